/*
 * Shows the find screen: a search box that opens YYSearchActivity, and a stack of titled tag grids
 * built from a JSON section layout. initAdapterData parses that layout into sectionDataArray and
 * builds one YYFindYanItemAdapter for each section that has tags. relayoutItems then inflates one
 * section view per entry and pairs it with the adapter at the same index, so the data must exist
 * first; onCreate runs before onCreateView, which ensures this. A CMDChangedEvent repeats both
 * steps. Tapping a tag goes through openPage to either a hot-user list or a tag card list.
 */
package com.taltenia.GongMing.UI.Activity.Find

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.CMDChangedEvent
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.TextCategoryManager
import com.taltenia.GongMing.Beans.YanTag
import com.taltenia.GongMing.UI.Activity.NoticePage.NoticeFragmentDataSource
import com.taltenia.GongMing.UI.Activity.NoticePage.NoticeListType
import com.taltenia.GongMing.UI.Activity.Search.YYSearchActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListFragment
import com.taltenia.GongMing.UI.Component.JHFontTextView
import com.taltenia.GongMing.UI.base.YYFragmentAnimationType
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.UIUtils
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.gson.GsonUtils

class FindFragment : YYTitleFragment() {

    // views

    private var mRootView: FrameLayout? = null
    private var mLLSearchBox: LinearLayout? = null
    private var mSectionContainer: LinearLayout? = null
    private val TAG = "FindFragment"

    // data
    private var adapterArray: ArrayList<YYFindYanItemAdapter> = arrayListOf()
    /**
     * Parsed sections in display order; the adapter for the section at index i is adapterArray[i].
     */
    private var sectionDataArray : ArrayList<FindSectionDataItem> = arrayListOf()
    private var sectionViewArray: ArrayList<ViewGroup> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Builds the data here so relayoutItems in onCreateView already finds the adapters; the
        // event handler reruns it whenever command data changes.
        initAdapterData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_find, container, false) as FrameLayout
        addTitleViewToRoot(mRootView!!)

        mLLSearchBox = mRootView!!.findViewById(R.id.yy_find_ll_search_box)
        mLLSearchBox?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, YYSearchActivity::class.java)
                startActivity(intent)
            }
        })

        mSectionContainer = mRootView!!.findViewById(R.id.yy_find_ll_section_wrapper)

        relayoutItems()

        return mRootView
    }

    /**
     * Rebuilds every section view from sectionDataArray and adapterArray. It first detaches the
     * views of the previous pass, so repeated calls from onCreateView and from each
     * CMDChangedEvent do not stack duplicate sections.
     */
    private fun relayoutItems() {

        // remove old section view
        sectionViewArray.forEach {
            if (it.parent is ViewGroup) {
                (it.parent as ViewGroup).removeView(it)
            }
        }
        sectionViewArray.clear()


        // values
        var sectionItemVSpace = resources.getDimension(R.dimen.find_yan_item_space)
        var sectionItemHeight = UIUtils.getYanItemHeight(context)
        sectionDataArray.forEach {
            // Inflated without a parent, so the layout root's own params are dropped; addView
            // below supplies full width and wrap-content height instead.
            val sectionView = layoutInflater.inflate(R.layout.ui_square_section, null)
            val sectionTV = sectionView?.findViewById<TextView>(R.id.yy_square_section_title)
            var sectionGV: GridView? = null
            if (sectionView != null) {
                sectionGV = sectionView!!.findViewById<GridView>(R.id.yy_square_section_gridview)
            }
            sectionTV?.text = it.title ?: ""
            // The adapter list was filled in section order, so the section's index selects its
            // adapter.
            val adapterIdx = sectionDataArray.indexOf(it)
            val adapter = adapterArray.get(adapterIdx)
            sectionGV?.adapter = adapter

            // calc height.
            val lineCnt = adapter.count / 2 + ((adapter.count * 1) % 2)
            // The rows are the tag count split into pairs and rounded up, and one vertical space
            // is added per half count. With 7 tags that gives 3 + 1 = 4 rows of item height plus
            // 3.5 spaces; with 2 tags it gives one row plus one space. The grid is given this
            // explicit pixel height instead of measuring itself.
            var sectionContentHeight: Float =  ((lineCnt * sectionItemHeight) + (sectionItemVSpace * adapter.count/2)).toFloat()
            sectionGV?.layoutParams?.height = sectionContentHeight.toInt()
            sectionGV?.requestLayout()

            // Each listener captures this section's adapter, so the position maps to a tag in the
            // tapped section.
            sectionGV?.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    openPage(adapter.getItem(position))
                }
            }

            mSectionContainer?.addView(sectionView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // remember the section view so the next relayout can remove it
            (sectionView as? ViewGroup)?.let { sectionViewArray.add(it) }
        }

        // request layout
        mSectionContainer?.requestLayout()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    interface OnFindFragmentInteractionListener {
    }

    companion object {
        // The parameters are currently unused.
        fun newInstance(param1: String, param2: String) =
                FindFragment().apply {
                    arguments = Bundle().apply {
                    }
                }
    }

    /**
     * Delivered on the main thread because the handler rebuilds views. Tags are reloaded first,
     * then adapters, then sections, because relayoutItems reads the new adapters by section index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(cmdChangedEvent: CMDChangedEvent) {
        TextCategoryManager.getSharedInstance().reloadYanTagsData()
        initAdapterData()
        relayoutItems()
    }

    override fun getTitleContent(): String {
        return resources.getString(R.string.find_title)
    }

    /**
     * Replaces the section list wholesale from the JSON that CMDManager returns for
     * CMD_SquareLayout1, which is called together with the embedded default string. Sections whose
     * tagitems are null get no adapter.
     */
    private fun initAdapterData(): Unit {
        adapterArray.clear()
        var defaultSectionJsonStr =
                "[{\"secid\":\"Square\",\"title\":\"广场\",\"linecnt\":0,\"tagitems\":[" +
                        "{\"tagid\":\"-1\",\"tagtype\":\"1\",\"tagname\":\"所有\"},{\"tagid\":\"-2\",\"tagtype\":\"1\",\"tagname\":\"原创\"}" +
                        ",{\"tagid\":\"0\",\"tagtype\":\"0\",\"tagname\":\"文字\"},{\"tagid\":\"1\",\"tagtype\":\"0\",\"tagname\":\"语录\"}" +
                        ",{\"tagid\":\"2\",\"tagtype\":\"0\",\"tagname\":\"歌词\"},{\"tagid\":\"3\",\"tagtype\":\"0\",\"tagname\":\"电影\"}" +
                        ",{\"tagid\":\"1000\",\"tagtype\":\"0\",\"tagname\":\"诗\"}]},{\"secid\":\"More\",\"title\":\"更多\",\"linecnt\":1,\"tagitems\":[" +
                        "{\"tagid\":\"10000\",\"tagtype\":\"0\",\"tagname\":\"最近获关注作者\"},{\"tagid\":\"10010\",\"tagtype\":\"0\",\"tagname\":\"最近热门\"}]}]";

        var defaultSectionJson = CMDManager.getSharedInstance().stringValueForCMD("CMD_SquareLayout1", defaultSectionJsonStr);
        sectionDataArray = GsonUtils.getGsonInstance().fromJson(defaultSectionJson, object : TypeToken<ArrayList<FindSectionDataItem>>() {}.getType()) as ArrayList<FindSectionDataItem>

        sectionDataArray.forEach {
            val tagitems = it.tagitems
            if (tagitems != null) {
                // Built with the application context rather than the fragment's own context.
                val adapter = YYFindYanItemAdapter(ContextUtils.getAppContext(), tagitems)
                adapterArray.add(adapter)
            }
        }
    }


    /**
     * Renders each YanTag as a label of fixed item size. Resource id 0 is passed to the superclass
     * because getView inflates ui_find_item itself.
     */
    private class YYFindYanItemAdapter : ArrayAdapter<YanTag> {

        constructor(context: Context, tags: List<YanTag>) : super(context, 0, tags) {}


        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView

            // Check if an existing view is being reused, otherwise inflate the view
            // 获取数据
            val item = getItem(position)

            if (convertView == null) {
                // The size is applied only when a view is newly inflated; recycled views keep the
                // size they were given then.
                convertView = LayoutInflater.from(context).inflate(R.layout.ui_find_item, parent, false)
                convertView.layoutParams.width = UIUtils.getYanItemWidth(context)
                convertView.layoutParams.height = UIUtils.getYanItemHeight(context)
            }

            // The item layout root is the label itself
            val label = convertView as? JHFontTextView
            // If the item root is not a JHFontTextView, the cast yields null and the text is left
            // unset.
            label?.text= "「 " + item?.tagname + " 」"

            // Return the completed view to render on screen
            return convertView!!
        }

    }

    /**
     * Opens a child fragment in yy_wrap_find_fl_root with a fade. Tags flagged isFindMoreUserTag
     * go to RecentHotUserFragment with a HotUser notice source. Every other tag, including a null
     * one, goes to a tag card list.
     */
    private fun openPage(yanItem: YanTag?): Unit {
        if (yanItem != null && yanItem.isFindMoreUserTag) {
            var dataSource: NoticeFragmentDataSource = NoticeFragmentDataSource()
            dataSource.autoRefresh = true
            dataSource.listType = NoticeListType.HotUser
            dataSource.title = yanItem.tagname
            dataSource.enableFragmentBackGesture = true
            var fragment : RecentHotUserFragment? = RecentHotUserFragment();
            // The tagid string becomes the user type; toInt throws NumberFormatException for a
            // non-integer tagid.
            fragment!!.setUserType(yanItem.tagid.toInt())
            fragment!!.dataSource = dataSource
            openFragment(fragment, R.id.yy_wrap_find_fl_root, YYFragmentAnimationType.FADE)
        } else
        {
            var dataSource: TagTextCardListDataSource = TagTextCardListDataSource()
            dataSource.yanTag = yanItem
            dataSource.autoRefresh = true
            dataSource.enableFragmentBackGesture = true
            var fragment : TagTextCardListFragment? = TagTextCardListFragment();
            fragment!!.dataSource = dataSource
            openFragment(fragment, R.id.yy_wrap_find_fl_root, YYFragmentAnimationType.FADE)

            if (yanItem != null && yanItem.tagid.toDouble() == -1.0) {
                MobclickAgent.onEvent(ContextUtils.getAppContext(), "SquareTag",
                        hashMapOf("category" to "所有") as Map<String, String>?)
            } else if (yanItem != null && yanItem.tagid.toDouble() == -2.0) {
                MobclickAgent.onEvent(ContextUtils.getAppContext(),  "SquareTag",
                        hashMapOf("category" to "原创") as Map<String, String>?)
            } else {
                val tag = yanItem?.tagname
                if (tag != null) {
                    MobclickAgent.onEvent(ContextUtils.getAppContext(),  "SquareTag",
                            hashMapOf("category" to tag) as Map<String, String>?)
                }
            }
        }
    }
}
