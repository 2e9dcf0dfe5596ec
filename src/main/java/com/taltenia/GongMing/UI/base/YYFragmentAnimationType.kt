/*
 * Holds two choices, a slide and a fade.
 */
package com.taltenia.GongMing.UI.base

/**
 * YYFragment.openFragment 打开子页面时使用的转场动画
 */
enum class YYFragmentAnimationType {
    SLIDE,
    FADE
}
