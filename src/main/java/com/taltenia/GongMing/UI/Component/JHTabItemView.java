/*
 * Holds one centred icon and swaps its image on selection: setImages stores a normal and a
 * selected resource, and both setImages and setSelected go through updateImage, which shows the
 * resource that matches isSelected().
 */
package com.taltenia.GongMing.UI.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Bottom tab item: one centred icon that shows the selected image while the tab is selected and the
 * normal image otherwise.
 */
public class JHTabItemView extends FrameLayout {

    private final ImageView mImageView;
    private int mNormalImage = 0;
    private int mSelectedImage = 0;

    public JHTabItemView(Context context) {
        this(context, null);
    }

    public JHTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setImages(int normalImage, int selectedImage) {
        mNormalImage = normalImage;
        mSelectedImage = selectedImage;
        updateImage();
    }

    /**
     * Resizes only the inner icon. The same params object is written back, so the centred gravity
     * set in the constructor is kept.
     */
    public void setImageSize(int width, int height) {
        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        params.width = width;
        params.height = height;
        mImageView.setLayoutParams(params);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateImage();
    }

    private void updateImage() {
        int image = isSelected() ? mSelectedImage : mNormalImage;
        // A resource of 0 counts as not set, so the icon already showing stays. For example,
        // setImages(icon, 0) followed by setSelected(true) keeps the normal icon.
        if (image != 0) {
            mImageView.setImageResource(image);
        }
    }
}
