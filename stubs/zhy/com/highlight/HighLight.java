// Stand-in for zhy's HighLight guide library (not served by the registry): over the activity's
// decor view it lays a mask with a hole around each highlighted view and shows each view's tip
// layout beside it, placed by its position callback. With enableNext the tips come one at a
// time (next() moves on, and removes the guide after the last).
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.interfaces.HighLightInterface;

public class HighLight implements HighLightInterface {

    /** Where a tip goes: its margins inside the decor view. */
    public static class MarginInfo {
        public float topMargin;
        public float leftMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    /**
     * Places a tip. rightMargin and bottomMargin are the highlighted view's distances from the
     * decor view's right and bottom edges, rectF its bounds in the decor view.
     */
    public interface OnPosCallback {
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    /** Cuts the highlight's shape out of the mask. */
    public interface LightShape {
        void shape(Canvas mask, RectF rectF);
    }

    private static final class Tip {
        final int layoutId;
        final RectF rectF;
        final MarginInfo marginInfo;
        final LightShape lightShape;

        Tip(int layoutId, RectF rectF, MarginInfo marginInfo, LightShape lightShape) {
            this.layoutId = layoutId;
            this.rectF = rectF;
            this.marginInfo = marginInfo;
            this.lightShape = lightShape;
        }
    }

    private final Activity activity;
    private final ViewGroup anchor;
    private final List<Tip> tips = new ArrayList<>();
    private int maskColor = 0xCC000000;
    private boolean autoRemove = true;
    private boolean intercept = true;
    private boolean next;
    private int current;
    private OnClickCallback clickCallback;
    private OnLayoutCallback layoutCallback;
    private GuideView guideView;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            anchor.post(() -> {
                if (layoutCallback != null) {
                    layoutCallback.onLayouted();
                }
            });
        }
    };

    public HighLight(Context context) {
        activity = (Activity) context;
        anchor = (ViewGroup) activity.getWindow().getDecorView();
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public View getAnchor() {
        return anchor;
    }

    public HighLight maskColor(int maskColor) {
        this.maskColor = maskColor;
        return this;
    }

    /** Whether the guide takes the touches (a tap then reaches the click callback). */
    public HighLight intercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    /** Whether a tap removes the guide. */
    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    public HighLight enableNext() {
        next = true;
        return this;
    }

    public HighLight setClickCallback(OnClickCallback clickCallback) {
        this.clickCallback = clickCallback;
        return this;
    }

    public HighLight setOnLayoutCallback(OnLayoutCallback layoutCallback) {
        this.layoutCallback = layoutCallback;
        return this;
    }

    public boolean isShowing() {
        return guideView != null;
    }

    public boolean isNext() {
        return next;
    }

    /** Adds a view to highlight; its place is taken now, so add it once it is laid out. */
    public HighLight addHighLight(View view, int decorLayoutId, OnPosCallback onPosCallback, LightShape lightShape) {
        if (view == null) {
            return this;
        }
        int[] anchorAt = new int[2];
        int[] viewAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        view.getLocationInWindow(viewAt);
        float left = viewAt[0] - anchorAt[0];
        float top = viewAt[1] - anchorAt[1];
        RectF rectF = new RectF(left, top, left + view.getWidth(), top + view.getHeight());
        MarginInfo marginInfo = new MarginInfo();
        if (onPosCallback != null) {
            onPosCallback.getPos(anchor.getWidth() - rectF.right, anchor.getHeight() - rectF.bottom, rectF, marginInfo);
        }
        tips.add(new Tip(decorLayoutId, rectF, marginInfo, lightShape));
        return this;
    }

    public HighLight show() {
        if (guideView != null) {
            return this;
        }
        current = 0;
        guideView = new GuideView(activity);
        if (intercept) {
            guideView.setOnClickListener(v -> {
                if (clickCallback != null) {
                    clickCallback.onClick();
                }
                if (autoRemove) {
                    remove();
                }
            });
        }
        guideView.showTips();
        anchor.addView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    /** Moves on to the next tip; after the last one the guide is removed. */
    public HighLight next() {
        if (guideView == null) {
            throw new IllegalStateException("The guide is not showing; call show() first");
        }
        current++;
        if (current >= tips.size()) {
            remove();
        } else {
            guideView.showTips();
        }
        return this;
    }

    public HighLight remove() {
        if (guideView != null) {
            anchor.removeView(guideView);
            guideView.release();
            guideView = null;
        }
        anchor.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        return this;
    }

    private List<Tip> shownTips() {
        if (!next) {
            return tips;
        }
        return current < tips.size() ? tips.subList(current, current + 1) : new ArrayList<>();
    }

    /** The mask over the decor view, with the tips as its children. */
    private final class GuideView extends FrameLayout {

        private Bitmap mask;

        GuideView(Context context) {
            super(context);
        }

        void showTips() {
            removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (Tip tip : shownTips()) {
                View tipView = inflater.inflate(tip.layoutId, this, false);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tipView.getLayoutParams();
                lp.leftMargin = (int) tip.marginInfo.leftMargin;
                lp.topMargin = (int) tip.marginInfo.topMargin;
                lp.rightMargin = (int) tip.marginInfo.rightMargin;
                lp.bottomMargin = (int) tip.marginInfo.bottomMargin;
                // a tip is held by the sides it has a margin from
                lp.gravity = (lp.rightMargin != 0 ? Gravity.RIGHT : Gravity.LEFT)
                        | (lp.bottomMargin != 0 ? Gravity.BOTTOM : Gravity.TOP);
                addView(tipView, lp);
            }
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (getWidth() > 0 && getHeight() > 0) {
                if (mask == null || mask.getWidth() != getWidth() || mask.getHeight() != getHeight()) {
                    release();
                    mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                }
                mask.eraseColor(maskColor);
                Canvas maskCanvas = new Canvas(mask);
                for (Tip tip : shownTips()) {
                    if (tip.lightShape != null) {
                        tip.lightShape.shape(maskCanvas, tip.rectF);
                    }
                }
                canvas.drawBitmap(mask, 0, 0, null);
            }
            super.dispatchDraw(canvas);
        }

        void release() {
            if (mask != null) {
                mask.recycle();
                mask = null;
            }
        }
    }
}
