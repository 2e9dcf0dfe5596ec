/*
 * Shows a pager of child fragments whose selection is mirrored into the inherited multiTitleView.
 * onCreateView inflates the layout and adds the title view. setupFramgmets then has the subclass
 * fill fragmentArray through initFragments and binds it to the pager with one adapter and one page
 * listener. Taps arrive through onSelectNavTitleAtIndex and move the pager, and the listener then
 * marks the title and calls onFragmentShowAtIndex, so the title's index and the fragment's index
 * in fragmentArray must agree.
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
import com.taltenia.GongMing.UI.base.YYMultiTitleView
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.UIUtils

import java.util.ArrayList

open class YYCommonMultiTagFragment : YYTitleFragment() {
    private val TAG: String = "YYCommonMultiTagFragment"
    var mRootView: FrameLayout? = null
    var viewPager: ViewPager? = null
    /**
     * The subclass fills this in initFragments. The adapter hands out these same instances by
     * position.
     */
    var fragmentArray = ArrayList<YYTitleFragment>()
    /**
     * Index of the first page. It is read only when the view is built in setupFramgmets.
     */
    var sindex = 0
    var fragmentPagerAdapter: FragmentPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mRootView =
            inflater.inflate(R.layout.fragment_multitag, container, false) as FrameLayout
        addTitleViewToRoot(mRootView!!)
        viewPager = mRootView!!.findViewById(R.id.multitag_viewpager)
        setupFramgmets()
        return mRootView
    }

    private fun setupFramgmets() {
        initFragments()

        fragmentPagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // FragmentPagerAdapter asks for a position only when childFragmentManager does not
                // already hold a fragment for it.
                return fragmentArray[position]
            }

            override fun getCount(): Int {
                return fragmentArray.size
            }
        }

        viewPager?.setAdapter(fragmentPagerAdapter)
        viewPager?.setOffscreenPageLimit(2)

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                viewPager?.setCurrentItem(position)
                // Each page change, from a swipe or from onSelectNavTitleAtIndex, is mirrored into
                // the inherited title view here.
                multiTitleView?.doSelectAtIndex(position)
                onFragmentShowAtIndex(position)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        if (fragmentArray.size > 0 && sindex < fragmentArray.size) {
            // When viewPager is null, this counts as already current, so onFragmentShowAtIndex
            // still runs for sindex.
            val alreadyCurrent = (viewPager?.currentItem ?: sindex) == sindex
            viewPager?.setCurrentItem(sindex, false)
            multiTitleView?.doSelectAtIndex(sindex)
            // Called directly only when sindex was already current, because setting the item that
            // is already current does not raise onPageSelected, as with sindex 0.
            if (alreadyCurrent) {
                onFragmentShowAtIndex(sindex)
            }
        }
    }

    /**
     * 子类需要复写的方法
     */


    open fun onFragmentShowAtIndex(index: Int) {}


    open fun initFragments() {

    }

    override fun refreshSkin() {
        super.refreshSkin()
        // Every fragment in the array is refreshed, whether or not it is the page on screen.
        fragmentArray.forEach {
            it.refreshSkin()
        }
        mRootView?.setBackgroundColor(UIUtils.getColor(R.color.lightBg))
    }

    fun currentFragment(): YYTitleFragment? {
        // Throws if called before onCreateView has set viewPager. Returns null when fragmentArray
        // has no entry at the current index.
        val cindex = viewPager!!.currentItem
        if (cindex >= 0 && cindex < fragmentArray.size) {
            val fmt = fragmentArray[cindex]
            return fmt
        }
        return null
    }


    override fun onSelectNavTitleAtIndex(index: Int) {
        // Tapping the title of the page already shown does nothing. Any other index scrolls
        // smoothly and reaches onFragmentShowAtIndex through the page listener.
        if (viewPager!!.currentItem != index) {
            viewPager?.setCurrentItem(index, true)
        }
    }

    override fun getTitleContent(): String? {
        return ""
    }
}
