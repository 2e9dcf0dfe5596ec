/*
 * Shows a horizontally paged set of tag pages, one child fragment per entry of yanTags, kept in
 * step with the multi-title strip above it. onCreateView inflates the layout, attaches the title
 * view and calls initFragments, which builds the children, binds a pager adapter over
 * fragmentArray and links page changes to the title strip. Selecting a page reports an exposure
 * for its tag and calls the overridable onFragmentShowAtIndex hook. A title tap for another page
 * scrolls the pager, while a tap on the current page's title refreshes that page. yanTags, sindex
 * and listStyle must be set before the view is created, because initFragments reads them at that
 * point.
 */
package com.taltenia.GongMing.UI.Activity.Find

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.taltenia.GongMing.Beans.YYStatisManager
import com.taltenia.GongMing.Beans.YanTag
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListFragment
import com.taltenia.GongMing.UI.Activity.TagCardListPage.getTagListStyle_Horizontal
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.UIUtils

open class YYMultiTagFragment : YYTitleFragment()
{
    private val TAG="YYMultiTagFragment"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private var fragmentPagerAdapter: FragmentPagerAdapter? = null
    private var viewPager: ViewPager? = null
    /**
     * Filled in yanTags order, so pager index i is also the index of yanTags[i] while yanTags
     * stays unchanged.
     */
    private var fragmentArray: ArrayList<YYTitleFragment> = ArrayList()

    var  mRootView:FrameLayout? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view =
            inflater.inflate(R.layout.fragment_multitag,
                container,false) as FrameLayout
        mRootView = view
        addTitleViewToRoot(view)
        viewPager = view.findViewById(R.id.multitag_viewpager)


        initFragments()
        return mRootView
    }

    /**
     * The first call appends one fragment per tag to fragmentArray; later calls reuse them.
     */
    fun initFragments()
    {
        if (fragmentArray.isEmpty())
        {
            for (yantag in yanTags)
            {
                var tempF = fragmentsForTag(yantag)
                fragmentArray.add(tempF)
            }
        }


        // A new adapter is made on each call and works on childFragmentManager, so the pages are
        // child fragments of this one.
        fragmentPagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(i: Int): Fragment {
                return fragmentArray[i]
            }

            override fun getCount(): Int {
                return fragmentArray.size
            }
        }
        viewPager?.setAdapter(fragmentPagerAdapter)
        // Keeps up to five pages on each side of the current one alive, so with 11 or fewer tags
        // no page is destroyed while swiping.
        viewPager?.setOffscreenPageLimit(5)
        viewPager?.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                viewPager?.setCurrentItem(position)
                multiTitleView?.doSelectAtIndex(position)
                // Guards the tag lookup for the case where yanTags has become shorter than
                // fragmentArray.
                if(position < yanTags.size)
                    YYStatisManager.reportTagExpose(yanTags[position])
                onFragmentShowAtIndex(position)
            }
        })



        // Moving to a nonzero sindex changes the current item, so the listener above reports it.
        // Index 0 is already current, so no selection event fires and the same steps are run here.
        // An sindex at or past the end leaves page 0 with no report or hook call.
        if(!fragmentArray.isEmpty() && sindex < fragmentArray.size)
        {
            viewPager?.setCurrentItem(sindex , false)
            multiTitleView?.doSelectAtIndex(sindex)
            if (sindex == 0) {
                onFragmentShowAtIndex(sindex)

                if(sindex < yanTags.size)
                    YYStatisManager.reportTagExpose(yanTags[sindex])
            }
        }

    }


    /**
     * One title per tag in yanTags order, so a title index matches a pager index.
     */
    open override fun getMultiTitle(): ArrayList<String> {
        var list = ArrayList<String>()
        for (tag in yanTags)
        {
            list.add(tag.tagname)
        }
        return list
    }

    override fun getTitleContent(): String? {

        return ""
    }

    override fun refreshSkin() {
        super.refreshSkin()
        // Every child built so far gets the skin refresh, not only the visible page.
        for (f:YYTitleFragment in fragmentArray)
        {
            f.refreshSkin()
        }
        mRootView?.setBackgroundColor(UIUtils.getColor(R.color.lightBg))

    }

    /**
     * Checks the cases in order. A tag with a non-empty subtags list gets a YYMultiSubTagFragment
     * even if it is the product tag. Otherwise the product tag id gets a YanProductFragment, and
     * every other tag gets a TagTextCardListFragment. The product and text-list pages share a
     * source with auto refresh on, the title hidden and the light background.
     */
    private fun fragmentsForTag(yantag: YanTag): YYTitleFragment
    {
        var source = TagTextCardListDataSource()
        source.yanTag = yantag
        source.autoRefresh = true
        source.hideTitleView = true
        source.setBgLightColor = true
        source.listStyle = listStyle
        if (yantag.subtags != null && yantag.subtags.size > 0) {
             var fragment = YYMultiSubTagFragment()
            fragment.yanTag = yantag
            fragment.listStyle = this.listStyle
            return fragment
        }

        else if (yantag.tagid == YanTag.TagId_Product ) {
            var pf = YanProductFragment()
            pf.dataSource = source
            return  pf
        }
        else {
            var f = TagTextCardListFragment()

            f.dataSource = source
            return f
        }
    }

    /**
     * Returns null before the view exists or when the pager index has no matching fragment.
     */
    fun currentFragment() : YYTitleFragment?
    {
        viewPager?.run {
            var index = currentItem
            if(index >= 0 && index<fragmentArray.size) {
                return fragmentArray[index]
            }

        }

        return null
    }

    /**
     * Tapping a different title scrolls smoothly to it. Tapping the current title forces a
     * refresh, but only for the three page types checked below; other types are left unchanged.
     */
    override fun onSelectNavTitleAtIndex(index: Int) {
        viewPager?.run {
            if(currentItem != index) {
                setCurrentItem(index, true)
            }
            else
            {
                var fragment = currentFragment()
                if (fragment is TagTextCardListFragment)
                {
                    fragment
                        .forceRefresh()
                }
                else if (fragment is YYMultiSubTagFragment)
                {
                    fragment
                        .forceRefresh()
                }
                else if(fragment is YanProductFragment)
                {
                    fragment
                        .forceRefresh()
                }
            }
        }

    }

    var listStyle : Int = getTagListStyle_Horizontal()

    var sindex: Int = 0  //默认显示第几个

    var yanTags :ArrayList<YanTag> = ArrayList<YanTag>()
    /**
     * Called for each page selection, and once for an initial page 0. The base version only logs.
     */
    open  fun onFragmentShowAtIndex(index:Int)
    {
        LogUtils.i("onFragmentShowAtIndex : "+index)
        return
    }

    /**
     * Returns the first index whose tagid equals the given value, or -1 if none does. For example,
     * tags with ids 3.0 and 7.0 give 1 for 7.0.
     */
    fun getTagIndex(tagid: Float) : Int
    {
        for (i in 0 until yanTags.size)
        {
            var tag = yanTags[i]
            if(tag.tagid == tagid)
            {
                return i
            }
        }
        return -1
    }

}
