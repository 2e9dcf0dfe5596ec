/*
 * Keeps one app-wide floating disc for the current music card: it shows the card's cover, can
 * spin, and opens that card's detail page when tapped. The single instance built in the companion
 * object measures its size and margins from UIUtils, then inflates the disc and wraps it in a
 * YYFloatView once. Callers attach and detach the float view per activity, feed a card through
 * fillDataWithTextCard, and show, hide or spin the disc. The click handler reads the textCard set
 * there to build a one-card data source for DetailTextCardActivity.
 */
package com.taltenia.GongMing.UI.Component

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View

import com.taltenia.GongMing.R
import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.UI.Activity.DetailPage.DetailTextCardActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Component.YYFloatView.YYFloatView
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.rotationAnimation

import org.jetbrains.anko.sdk25.coroutines.onClick

import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.context.ContextUtils

class YYMusicCircleViewManager {
    companion object {
        /**
         * Created when the companion loads, so UIUtils must already have a context and screen
         * metrics by the first sharedInstance call.
         */
        private val instance = YYMusicCircleViewManager()
        fun sharedInstance() = instance
    }

    private var floatView: YYFloatView? = null
    private var contentView: View? = null
    /**
     * Public and settable directly; a tap opens whatever card it holds and does nothing while it
     * is null.
     */
    var textCard: BaseTextCard? = null
    private var imageView: RoundImageView? = null
    /**
     * Set by startRolling(true) and cleared by startRolling(false); it serves as the guard against
     * starting a second spin.
     */
    private var rollingAnimator: ObjectAnimator? = null

    private val CircleViewWidth: Int
    private val CircleViewMarginLR: Int
    private val CircleViewTopMargin: Int
    private val CircleViewBottomMargin: Int

    private var mTouchStartX = 0
    private var mTouchStartY = 0

    init {
        CircleViewWidth = UIUtils.getContext().resources.getDimensionPixelSize(R.dimen.music_circle_width)
        CircleViewMarginLR = UIUtils.dip2Px(4)
        CircleViewTopMargin = UIUtils.navbarheight
        CircleViewBottomMargin = UIUtils.tabBarHeight

        commonInit()
    }

    private fun commonInit() {
        // Guard so inflating and building the float view happen at most once.
        if (imageView != null) {
            return
        }
        contentView = LayoutInflater.from(UIUtils.getContext()).inflate(R.layout.ui_music_circle_view, null)
        imageView = contentView?.findViewById(R.id.music_circle_view_image)
        // The disc starts bottom-right: with a 1080×1920 screen, 12 px margin, 150 px disc and 144
        // px tab bar, x = 1080 − 12 − 150 = 918 and y = 1920 − 144 − 150 − 12 = 1614.
        floatView = YYFloatView(UIUtils.getContext(),
                contentView!!,
                (UIUtils.screenWidth - CircleViewMarginLR - CircleViewWidth).toFloat(),
                (UIUtils.screenHeight - CircleViewBottomMargin - CircleViewWidth - CircleViewMarginLR).toFloat())

        floatView?.onClick {
            // Rapid repeated taps are dropped so the detail page is not started several times.
            if (FastClickUtils.isFastClick()) {
                return@onClick
            }
            val activity = (ContextUtils.getAppContext() as BaseApplication).curTopActivity()
            // If the top screen is already a detail page whose first card is this one, it returns
            // instead of stacking a duplicate.
            if (activity is DetailTextCardActivity) {
                if (activity.dataSource.textCardList.isNotEmpty() && activity.dataSource.textCardList[0] == textCard) {
                    return@onClick
                }
            }
            if (textCard != null) {
                val dataSource = TagTextCardListDataSource()
                // autoRefresh is turned off and the list holds only this card; the data source
                // reaches the new activity through IntentExtraManager under the key
                // "DetailTextCardActivity" rather than inside the intent.
                dataSource.autoRefresh = false
                dataSource.textCardList = arrayListOf(textCard!!)
                IntentExtraManager.addExtra("DetailTextCardActivity", dataSource)
                val intent = Intent(activity, DetailTextCardActivity::class.java)
                activity.startActivity(intent)
            }
        }
    }

    fun attachToActivity(activity: Activity) {
        floatView?.attachToActivity(activity)
    }

    fun deAttach(activity: Activity) {
        floatView?.deAttach(activity)
    }

    fun showInView() {
        floatView?.show()
    }

    fun hide() {
        floatView?.hide()
    }

    fun destroyView() {
        floatView?.hide()
    }

    fun isShowing(): Boolean {
        return floatView?.isShowing ?: false
    }

    fun fillDataWithTextCard(textCard: BaseTextCard) {
        // Non-music cards are ignored, leaving the previous card and cover in place.
        if (!textCard.isMusicCard()) {
            return
        }
        this.textCard = textCard
        if (!textCard.picpath.isNullOrEmpty()) {
            GlideApp.with(UIUtils.getContext()).load(textCard.picpath).into(imageView)
        } else {
            // Clearing the Glide request cancels any pending load, so an earlier card's cover
            // cannot land after the image is blanked.
            GlideApp.with(UIUtils.getContext()).clear(imageView)
            imageView?.setImageDrawable(null)
        }
    }

    fun showAndRolling() {
        showInView()
        startRolling(true)
    }

    fun startRolling(rolling: Boolean) {
        // true while a spin is running does nothing; false cancels the spin and drops it so the
        // next true starts a fresh one with 15000 as its duration argument.
        if (rolling) {
            if (rollingAnimator != null) {
                return
            }
            rollingAnimator = rotationAnimation(contentView, 15000, null)
        } else {
            if (rollingAnimator != null) {
                rollingAnimator?.cancel()
            }
            rollingAnimator = null
        }
    }
}
