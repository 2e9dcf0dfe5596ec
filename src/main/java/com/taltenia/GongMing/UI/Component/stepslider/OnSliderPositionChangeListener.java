/*
 * Callback contract a slider uses to report its newly selected integer position.
 */
package com.taltenia.GongMing.UI.Component.stepslider;

public interface OnSliderPositionChangeListener {
	void onPositionChanged(int position);
}
