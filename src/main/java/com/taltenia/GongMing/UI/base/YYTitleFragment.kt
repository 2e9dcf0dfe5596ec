/*
 * Builds a navigation bar for a fragment: it inflates the bar layout, finds the title, left icon,
 * right texts and up to three right icons, and adds the bar to a root view the caller supplies.
 * Subclasses set the bar's content by overriding the open getters and react to taps through the
 * open click callbacks. addTitleViewToRoot reads those getters once, so later changes need
 * updateTitle, the reload methods or resetTitleView. refreshSkin recolors the bar and any
 * pull-to-refresh frames through YanNightModeManager.
 */
package com.taltenia.GongMing.UI.base

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout
import com.taltenia.GongMing.UI.Component.YYRedDotView
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.UIUtils

/**
 * 带 TitleView 的页面的 Fragment 父类
 */

@Suppress("UNCHECKED_CAST")
open class YYTitleFragment : YYFragment() {
    /**
     * When true, getLeftIconDrawable returns the back arrow and onLeftIconClick calls
     * onBackPressed. Set it before addTitleViewToRoot, because the left icon is only loaded there
     * or in reloadNavLeftTextOrIcoon.
     */
    private var addBackButton = false
    fun setAddBackButton(add: Boolean) {
        addBackButton = add
    }

    private var mIvLeft: ImageView? = null
    var mIvRight: ImageView? = null
    var mIvRight2: ImageView? = null
    var mIvRight3: ImageView? = null


    var mRlRight: ViewGroup? = null
    var mRlRight2: ViewGroup? = null
    private var mRlLeft: ViewGroup? = null

    var mIvRightWrapper2: ViewGroup? = null

    var mIvRightWrapper3: ViewGroup? = null
    var mIvRightWrapper: ViewGroup? = null

    /**
     * Matches rightImageViewArray index by index: index 0 holds mIvRightWrapper, 1 holds
     * mIvRightWrapper2 and 2 holds mIvRightWrapper3, so drawable i, image view i and wrapper i
     * belong together.
     */
    private val rightImageWrapperArray = ArrayList<ViewGroup?>()

    private val rightImageViewArray = ArrayList<ImageView?>()

    var mTvRight: TextView? = null

    var mTvRight2: TextView? = null

    var mTvTitle: TextView? = null


    var multiTitleView: YYMultiTitleView? = null

    var titleView: ViewGroup? = null

    private var sepLine: View? = null

    private var newStyleRedDotView: YYRedDotView? = null

    override fun onDestroy() {
        super.onDestroy()
        mIvRight?.setImageDrawable(null)
        mIvLeft?.setImageDrawable(null)
    }

    fun addTitleViewToRoot(rootView: ViewGroup) {
        // Throws if the fragment is not attached, so call this only while an activity is present.
        val activity = activity!!

        // Inflated with attachToRoot false, so rootView's layout params apply but the bar is added
        // only at the end, once it is filled in and skinned.
        val titleView = LayoutInflater.from(activity).inflate(R.layout.ui_navbar, rootView, false)
        mIvLeft = titleView?.findViewById<ImageView>(R.id.iv_left_icon)
        mRlLeft = titleView?.findViewById<ViewGroup>(R.id.rl_left_tv_wrapper)
        mTvRight = titleView?.findViewById<TextView>(R.id.tv_right_text)
        mTvTitle = titleView?.findViewById<TextView>(R.id.tv_title)
        mRlRight = titleView?.findViewById<ViewGroup>(R.id.rl_right_tv_wrapper)

        mTvRight2 = titleView?.findViewById<TextView>(R.id.tv_right_text2)
        mRlRight2 = titleView?.findViewById<ViewGroup>(R.id.rl_right_tv_wrapper2)

        mIvRight = titleView?.findViewById<ImageView>(R.id.iv_right_icon)
        mIvRightWrapper = titleView?.findViewById<ViewGroup>(R.id.rl_right_iv_wrapper)

        mIvRight2 = titleView?.findViewById<ImageView>(R.id.iv_right_icon2)
        mIvRightWrapper2 = titleView?.findViewById<ViewGroup>(R.id.rl_right_iv_wrapper2)

        mIvRight3 = titleView?.findViewById<ImageView>(R.id.iv_right_icon3)
        mIvRightWrapper3 = titleView?.findViewById<ViewGroup>(R.id.rl_right_iv_wrapper3)

        multiTitleView = titleView?.findViewById<YYMultiTitleView>(R.id.navbar_multititleview)
        this.sepLine = titleView?.findViewById<View>(R.id.yy_nav_bar_sepline)
        this.newStyleRedDotView = titleView?.findViewById(R.id.nav_new_red_dot)


        // Only the views of the current title bar are kept, so a reset does not target stale views
        rightImageViewArray.clear()
        rightImageWrapperArray.clear()
        rightImageViewArray.addAll(arrayListOf(mIvRight, mIvRight2, mIvRight3))
        rightImageWrapperArray.addAll(arrayListOf(mIvRightWrapper, mIvRightWrapper2, mIvRightWrapper3 ))

        // Any non-null list, even an empty one, hides the plain title and uses the multi-title
        // view, and getTitleContent is then ignored. getMultiTitle is called twice, so an override
        // should return the same list each time.
        if (getMultiTitle() != null) {
            mTvTitle?.visibility = View.GONE
            multiTitleView?.visibility = View.VISIBLE
            multiTitleView?.fillData(getMultiTitle()!!)

            // A title picked in the multi-title view reaches subclasses as its index through
            // onSelectNavTitleAtIndex.
            multiTitleView?.onSelectTitleAtIndex = {
                onSelectNavTitleAtIndex(it)
            }
        } else {
            mTvTitle?.text = getTitleContent()
        }

        mIvLeft = titleView?.findViewById(R.id.iv_left_icon)

        mIvRight = titleView?.findViewById(R.id.iv_right_icon)

        // Must run after the right-icon lists are filled, because reloadNavRightTextOrIcon reads
        // views from them by index.
        reloadNavLeftTextOrIcoon()
        reloadNavRightTextOrIcon()

        // Stored before refreshSkin, which looks up nav_bar_root through this field.
        this.titleView = titleView as ViewGroup
        refreshSkin()

        rootView.addView(titleView)
    }

    /**
     * Inflates and adds another bar but does not remove one added before. The fields then point
     * only at the new bar.
     */
    fun resetTitleView(rootView: ViewGroup) {
        addTitleViewToRoot(rootView)
    }

    /**
     * With a non-empty list, the first element goes to the first right text and the last element
     * to the second. A one-item list shows the same text in both.
     */
    open fun getRightTextArray(): ArrayList<String>? {
        return null
    }

    open fun getRightTextViewContent(): String? {
        return ""
    }

    /**
     * Only acts when a drawable exists. A null drawable hides nothing, so an icon that is already
     * showing stays as it is.
     */
    fun reloadNavLeftTextOrIcoon() {
        getLeftIconDrawable()?.let {
            mIvLeft?.setImageDrawable(it)
            mRlLeft?.setOnClickListener { onLeftIconClick() }
            mIvLeft?.visibility = View.VISIBLE
        }
    }

    open fun getRightIconDrawableArray(): ArrayList<Drawable>? {
        return null
    }

    /**
     * Checks in order: icon array, then single icon, then text array, then single text, and uses
     * only the first that applies. For example, an array of two drawables shows wrappers 0 and 1,
     * and a tap on the second calls onRightIconClickAtIndex(1). Taps that FastClickUtils reports
     * as too fast are dropped.
     */
    fun reloadNavRightTextOrIcon() {
        if (getRightIconDrawableArray() != null) {
            for ((index, it) in getRightIconDrawableArray()!!.withIndex()) {
                // Only three icon slots exist, so a fourth drawable onward is ignored.
                if (index >= rightImageViewArray.size) break
                val imageView = rightImageViewArray[index]
                val wrapper = rightImageWrapperArray[index]

                imageView?.setImageDrawable(it)
                wrapper?.setOnClickListener {
                    if (FastClickUtils.isFastClick()) {
                        return@setOnClickListener
                    }
                    onRightIconClickAtIndex(index)
                }
                wrapper?.visibility = View.VISIBLE

            }
            // Returns even for an empty array, which shows nothing and skips the single-icon and
            // text paths.
            return
        }
        if (getRightIconDrawble() != null) {
            getRightIconDrawble()?.let {
                mIvRight?.setImageDrawable(it)
                mIvRightWrapper?.setOnClickListener {
                    if (FastClickUtils.isFastClick()) {
                        return@setOnClickListener
                    }
                    onRightIconClick()
                }
                mIvRightWrapper?.visibility = View.VISIBLE
            }
        } else {
            val rightText = getRightTextViewContent()
            val rightTextArray = getRightTextArray()
            if (rightTextArray.isNullOrEmpty().not()) {
                rightTextArray?.let {
                    mTvRight?.text = it.first()
                    mTvRight?.setTextColor(getRightTextColor())
                    mTvRight?.visibility = View.VISIBLE
                    mRlRight?.visibility = View.VISIBLE
                    mRlRight?.setOnClickListener {
                        if (FastClickUtils.isFastClick()) {
                            return@setOnClickListener
                        }

                        onRightIconClick()
                    }

                    mTvRight2?.text = it.last()
                    mTvRight2?.setTextColor(getRightTextColor())
                    mTvRight2?.visibility = View.VISIBLE
                    mRlRight2?.visibility = View.VISIBLE
                    mRlRight2?.setOnClickListener {
                        if (FastClickUtils.isFastClick()) {
                            return@setOnClickListener
                        }
                        onSecondRightTextClick()
                    }
                }
            } else if (!TextUtils.isEmpty(rightText)) {
                mTvRight?.text = rightText
                mTvRight?.setTextColor(getRightTextColor())
                mTvRight?.visibility = View.VISIBLE
                mRlRight?.visibility = View.VISIBLE
                mRlRight?.setOnClickListener {
                    if (FastClickUtils.isFastClick()) {
                        return@setOnClickListener
                    }
                    onRightIconClick()
                }
            }
        }
    }

    open fun getRightIconDrawble(): Drawable? {
        return null
    }

    open fun getRightTextColor(): Int {
        return UIUtils.getColor(R.color.basicBlue)
    }

    open fun getMultiTitle(): ArrayList<String>? {
        return null
    }

    open fun getLeftIconDrawable(): Drawable? {
        return if (addBackButton) {
            // context!! throws if the fragment is detached when the left icon is loaded.
            context!!.resources.getDrawable(R.mipmap.arrow_left_60_gray)
        } else {
            null
        }
    }

    open fun onLeftIconClick() {
        if (addBackButton) activity?.onBackPressed()
    }

    open fun onRightIconClickAtIndex(index: Int) {

    }

    open fun onRightIconClick() {
    }

    open fun onSecondRightTextClick() {

    }

    open fun getTitleContent(): String? {
        return ""
    }

    override fun refreshSkin() {
        super.refreshSkin()

        // Before addTitleViewToRoot has filled the list, only mIvRight is tinted.
        if (rightImageViewArray.size > 0) {
            rightImageViewArray.forEach {
                YanNightModeManager.tintImageView(it)
            }
        } else {
            YanNightModeManager.tintImageView(mIvRight)
        }

        YanNightModeManager.tintImageView(mIvLeft)

        this.titleView?.let {
            val rootView = it.findViewById<RelativeLayout>(R.id.nav_bar_root)
            rootView?.setBackgroundColor(UIUtils.getColor(R.color.navBg))
        }

        mTvTitle?.setTextColor(UIUtils.getColor(R.color.basicGray))

        sepLine?.setBackgroundColor(UIUtils.getColor(R.color.navBarLine))

        multiTitleView?.refreshSkin()

        // Also re-skins pull-to-refresh frames with either of these ids anywhere in the fragment's
        // view, not only in the bar.
        view?.findViewById<PtrFrameLayout?>(R.id.vertical_store_house_ptr_frame)?.refreshSkin()
        view?.findViewById<PtrFrameLayout?>(R.id.store_house_ptr_frame)?.refreshSkin()
    }

    /**
     * Rereads getTitleContent into the plain title. It has no effect on a multi-title bar.
     */
    open fun updateTitle() {
        mTvTitle?.text = getTitleContent()
    }

    fun setTitleContent(title: String) {
        mTvTitle?.text = title
    }

    fun setTitleSpannaleString(title: SpannableString) {
        mTvTitle?.text = title
    }

    fun hideNavSepLine() {
        // INVISIBLE keeps the line's space in the layout, so the bar's height does not change.
        sepLine?.visibility = View.INVISIBLE
    }

    fun navTitleItemViewAtIndex(index: Int): View? {
        return multiTitleView?.itemViewAtIndex(index)
    }

    open fun onSelectNavTitleAtIndex(index: Int) {

    }

    fun getTitleWrapView(): ViewGroup? {
        return multiTitleView?.titleContainer as ViewGroup?
    }

    /**
     * Selects the item in the view and then calls the subclass callback directly, so the callback
     * runs even when the view itself does not report the selection.
     */
    fun forceSelectNavTitleAtIndex(index: Int) {
        multiTitleView?.doSelectAtIndex(index)
        onSelectNavTitleAtIndex(index)
    }

    fun showRedDotAtIndex(index: Int, show: Boolean) {
        showRedDotAtIndex(index, show, false)
    }

    /**
     * Without newStyle, the dot is handled by the multi-title view. With newStyle, a single shared
     * dot view is moved over the item, so only one such dot shows at a time.
     */
    fun showRedDotAtIndex(index: Int, show: Boolean, newStyle: Boolean) {
        if (!newStyle) {
            multiTitleView?.showRedDotAtIndex(index, show)
            return
        }

        val itemView = multiTitleView?.itemViewAtIndex(index)
        // Indexes without a YYTitleItem leave the dot unchanged, even when show is false.
        if (itemView == null || itemView !is YYTitleItem) return

        if (show) {
            newStyleRedDotView?.setNewStyle(true)
            // Posted so the dot is placed after layout, when left and width hold measured values.
            // For example, multiTitleView.left 100, item left 40 and width 60 give parentX 170,
            // and the left margin becomes 170 minus dip2Px(8).
            newStyleRedDotView?.post {
                val lp = newStyleRedDotView?.layoutParams as RelativeLayout.LayoutParams?
                val parentX = this.multiTitleView!!.left + itemView.left.toFloat() + itemView.width.toFloat() / 2f
                lp?.leftMargin = parentX.toInt() - UIUtils.dip2Px(8)
                lp?.topMargin = UIUtils.dip2Px(4)
                newStyleRedDotView?.layoutParams = lp
                newStyleRedDotView?.show()
            }
        } else {
            newStyleRedDotView?.hide()
        }
    }
}
