/*
 * Shows a pager of child fragments under a row of sub-titles and keeps the two in step.
 * onCreateView fills the sub-title view from getSubTitles and sends title taps to
 * onSelectSubTitleAtIndex. setupFramgmets then has the subclass fill fragmentArray through
 * initFragments and binds that array to the pager. Swipes and taps both end in the page listener,
 * which marks the matching title and calls onFragmentShowAtIndex, so a title's position and a
 * fragment's position in fragmentArray name the same page.
 */
package com.taltenia.GongMing.UI.Activity.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.YYInterceptTouchViewPager
import com.taltenia.GongMing.UI.base.YYMultiTitleView
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.UIUtils

import java.util.ArrayList

open class YYCommonMultiSubTagFragment : YYTitleFragment() {
    private val TAG: String = "YYCommonMultiTagFragment"
    var mRootView:FrameLayout? = null
    var viewPager:YYInterceptTouchViewPager? = null
    var subTitleScrollView:YYMultiTitleView? = null
    /**
     * The subclass fills this in initFragments. The adapter returns these same instances, and
     * refreshSkin and currentFragment read from it by page index.
     */
    var fragmentArray = ArrayList<YYTitleFragment>()
    /**
     * Index of the page shown first. It is read only in setupFramgmets, so it must be set before
     * onCreateView runs, and later changes take no effect until the view is built again.
     */
    var sindex = 0
    var fragmentPagerAdapter:FragmentPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_common_multisubtag, container, false) as FrameLayout
        addTitleViewToRoot(mRootView!!)
        viewPager = mRootView!!.findViewById(R.id.commonmst_viewpager)
        subTitleScrollView = mRootView!!.findViewById(R.id.commonmst_multititleview)
        // Titles are read here, before initFragments runs, so getSubTitles cannot rely on
        // fragments built there.
        subTitleScrollView?.fillData(getSubTitles(), "null", null, UIUtils.getColor(R.color.basicBlue))
        subTitleScrollView?.onSelectTitleAtIndex = { index ->
            this@YYCommonMultiSubTagFragment.run {
                onSelectSubTitleAtIndex(index)
            }
        }

        setupFramgmets()
        return mRootView
    }

    private fun setupFramgmets() {
        initFragments()

        fragmentPagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // FragmentPagerAdapter calls getItem only when a position has no fragment in
                // childFragmentManager yet, so each array entry is attached at most once per
                // manager.
                return  fragmentArray[position]
            }

            override fun getCount(): Int {
                return fragmentArray.size
            }
        }

        viewPager?.setAdapter(fragmentPagerAdapter)
        // Keeps up to two pages on each side of the current one alive instead of destroying their
        // views.
        viewPager?.setOffscreenPageLimit(2)

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageSelected(position: Int) {
                viewPager?.setCurrentItem(position)
                subTitleScrollView?.doSelectAtIndex(position)
                onFragmentShowAtIndex(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        if (fragmentArray.size > 0 && sindex < fragmentArray.size) {
            // With sindex 2 on a fresh pager, currentItem is 0, so alreadyCurrent is false and
            // setCurrentItem raises onPageSelected, which calls onFragmentShowAtIndex once.
            val alreadyCurrent = (viewPager?.currentItem ?: sindex) == sindex
            viewPager?.setCurrentItem(sindex, false)
            subTitleScrollView?.doSelectAtIndex(sindex)
            // Called directly only when the item is already current, because setting it does not
            // raise onPageSelected, as with sindex 0.
            if (alreadyCurrent) {
                onFragmentShowAtIndex(sindex)
            }
        }
    }

    /**
     * 子类需要复写的方法
     */

    open fun getSubTitles():ArrayList<String> {
        return ArrayList<String>()
    }

    open fun onFragmentShowAtIndex(index: Int) {}



    open fun initFragments() {

    }

    override fun refreshSkin() {
        super.refreshSkin()
        fragmentArray.forEach {
            it.refreshSkin()
        }
        // Every fragment in the array is refreshed, whether or not it is the page on screen.
        mRootView?.setBackgroundColor(UIUtils.getColor(R.color.lightBg))
    }

    fun currentFragment():YYTitleFragment? {
        // Throws if called before onCreateView has set viewPager. Returns null when fragmentArray
        // has no entry at the current index, as when it is empty.
        val cindex = viewPager!!.currentItem
        if (cindex >= 0 && cindex < fragmentArray.size) {
            val fmt = fragmentArray[cindex]
            return fmt
        }
        return null
    }

    private fun onSelectSubTitleAtIndex(index: Int) {
        // A tap on a different title scrolls the pager smoothly, and the page listener then marks
        // the title and calls onFragmentShowAtIndex. afterSelectSubTitleAtIndex runs on every tap,
        // even on the title already shown.
        if (viewPager!!.currentItem != index) {
            viewPager?.setCurrentItem(index, true)
        }
        afterSelectSubTitleAtIndex(index)

    }

    open fun afterSelectSubTitleAtIndex(index:Int) {

    }

    override fun getTitleContent(): String? {
        return ""
    }




}
