// Stand-in for HighLight's callbacks (not served by the registry).
package zhy.com.highlight.interfaces;

public interface HighLightInterface {

    /** A tap on the guide overlay. */
    interface OnClickCallback {
        void onClick();
    }

    /** The anchor has been laid out: the views to highlight have their positions now. */
    interface OnLayoutCallback {
        void onLayouted();
    }
}
