/*
 * Shows a bitmap full-screen over a given container, animating it out from a source rectangle, and
 * lets the user save or dismiss it. Either constructor inflates the same layout and wires the same
 * two handlers: lifting a finger on the background dismisses, and the save button writes the held
 * bitmap through FileUtils and reports the result with a toast. showInView stores the bitmap,
 * attaches this view to fill the container and starts the entry animations. cancel clears the
 * bitmap and fades the whole view out before detaching it, so the save button only acts between
 * those two calls.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.fadeAnimation
import com.taltenia.GongMing.Utils.translateAnimation
import com.taltenia.GongMing.Utils.scaleAnimation
import com.taltenia.GongMing.Utils.FileUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

class YYImagePreviewView : FrameLayout {

    private var imageView: ImageView? = null
    private var imageBgView: View? = null
    private var saveButton: ViewGroup? = null
    private var bitmap: Bitmap? = null

    constructor(context: Context) : super(context) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.ui_image_preview, null)
        addView(contentView, ViewGroup.LayoutParams(-1, -1))

        imageView = contentView.findViewById(R.id.yy_preview_imageview)
        imageBgView = contentView.findViewById(R.id.yy_preview_imagebg)
        saveButton = contentView.findViewById(R.id.yy_preview_savebtn)

        // Returning true consumes every touch on the background so views underneath never get it;
        // only the release (ACTION_UP) dismisses.
        imageBgView?.setOnTouchListener { v, event ->
            if (event != null && event.action == MotionEvent.ACTION_UP) {
                cancel()
            }
            true
        }
        saveButton?.onClick {
            if (bitmap != null) {
                val rst = FileUtils.saveImageToPhotoAlbum(bitmap)
                // Only a result of 2 closes the preview after its toast; 1 and any other value
                // each show their own toast and keep the preview open so save can be tapped again.
                if (rst == 2) {
                    YYToast.makeText(UIUtils.getContext(), "已保存图片", 1000).show()
                    cancel()
                } else {
                    if (rst == 1) {
                        YYToast.makeText(UIUtils.getContext(), "保存图片失败，请重试", 1000).show()
                    } else {
                        YYToast.makeText(UIUtils.getContext(), "请重试", 1000).show()
                    }
                }
            }
        }
    }

    /**
     * Same setup as the one-argument constructor, used when the view is inflated from XML.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.ui_image_preview, null)
        addView(contentView, ViewGroup.LayoutParams(-1, -1))

        imageView = contentView.findViewById(R.id.yy_preview_imageview)
        imageBgView = contentView.findViewById(R.id.yy_preview_imagebg)
        saveButton = contentView.findViewById(R.id.yy_preview_savebtn)

        imageBgView?.setOnTouchListener { v, event ->
            if (event != null && event.action == MotionEvent.ACTION_UP) {
                cancel()
            }
            true
        }
        saveButton?.onClick {
            if (bitmap != null) {
                val rst = FileUtils.saveImageToPhotoAlbum(bitmap)
                if (rst == 2) {
                    YYToast.makeText(UIUtils.getContext(), "已保存图片", 1000).show()
                    cancel()
                } else {
                    if (rst == 1) {
                        YYToast.makeText(UIUtils.getContext(), "保存图片失败，请重试", 1000).show()
                    } else {
                        YYToast.makeText(UIUtils.getContext(), "请重试", 1000).show()
                    }
                }
            }
        }
    }

    fun showInView(viewGroup: ViewGroup, imageSource: Bitmap, fromRect: Rect) {
        imageView?.setImageBitmap(imageSource)
        bitmap = imageSource
        // Adding fails if this view still has a parent, so an instance must be removed from any
        // earlier container before it is shown again.
        viewGroup.addView(this, ViewGroup.LayoutParams(-1, -1))

        // 渐隐入
        fadeAnimation(imageBgView, 0f, 1f, 200, null)
        run {
            // With an empty rectangle or a zero screen width the image simply fades in; otherwise
            // it flies out from the rectangle.
            if (fromRect.width() > 0 && fromRect.height() > 0) {
                // The image starts offset by minus these amounts: on a 1080×1920 screen with the
                // rect centred at (200, 300), it moves from (−340, −660) back to 0, i.e. from the
                // rect's centre to the screen's centre.
                val translateX = UIUtils.screenWidth / 2 - fromRect.centerX()
                val translateY = UIUtils.screenHeight / 2 - fromRect.centerY()
                if (UIUtils.screenWidth > 0) {
                    // Scale uses width only: a 270-px-wide rect on a 1080-px screen starts the
                    // image at 0.25 and grows it to 1 over 300 ms, in step with the translation.
                    val scaleFactor = fromRect.width().toFloat() / UIUtils.screenWidth.toFloat()
                    translateAnimation(imageView, -translateX.toFloat(), 0f, -translateY.toFloat(), 0f, 300, null)
                    scaleAnimation(imageView, scaleFactor, 1f, 300, 0, 0, null)
                    // Skips the fallback fade below.
                    return@run
                }
            }
            fadeAnimation(imageView, 0f, 1f, 200, null)
        }
    }

    fun cancel() {
        // Clearing first means a save click during the fade-out does nothing.
        bitmap = null
        // Removal waits for the fade callback; if the view has no parent by then, the null-safe
        // cast makes it a no-op.
        fadeAnimation(this, 1f, 0f, 200) {
            (parent as ViewGroup?)?.removeView(this)
        }
    }
}
