/*
 * Shows one tag's subtags as a row of tabs, with a card list for the selected subtag below it.
 * initFragments fills the tab view from yanTag's subtag names and wires taps to selectTabAtIndex.
 * That method builds a TagTextCardListFragment for a position on first use, caches it in
 * fragmentMap, hides every cached child, shows the chosen one and reports the tag's exposure.
 * yanTag and sindex must be set before onCreateView, because the view is built from them only
 * once. Only the tag with id 100002 gets a new-topic button, and only for it do the topic event
 * handlers switch to subtag 100004 and reload it.
 */
package com.taltenia.GongMing.UI.Activity.Find

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import androidx.fragment.app.FragmentTransaction

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.DidEditTopic
import com.taltenia.GongMing.Beans.DidJoinTopic
import com.taltenia.GongMing.Beans.DidNewTopic
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.YYStatisManager
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.Beans.YanTag
import com.taltenia.GongMing.UI.Activity.CreateCardPage.NewTextCardActivity
import com.taltenia.GongMing.UI.Activity.CreateCardPage.NewTextCardActivityConfig
import com.taltenia.GongMing.UI.Activity.CreateCardPage.NewTextCardActType_NewTopic
import com.taltenia.GongMing.UI.Activity.Setting.BindPhone.YYEnterPhoneActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Activity.TagCardListPage.getTagListStyle_Horizontal
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListFragment
import com.taltenia.GongMing.UI.Component.YYScrollTagView
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.PhoneNumber.PhoneNumberUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick

class YYMultiSubTagFragment: YYTitleFragment() {
    private val TAG = "YYMultiSubTagFragment"

    private var mRootView: FrameLayout? = null
    private var tagScrollView: YYScrollTagView? = null
    private var fragmentContainer: FrameLayout? = null
    private var createTopicButton: Button? = null

    /**
     * Keyed by tab position, not tag id. A child is created only the first time its tab is
     * selected, so refreshSkin and hideFragments reach only tabs already visited.
     */
    private val fragmentMap = HashMap<Int, TagTextCardListFragment>()

    override fun getTitleContent(): String {
        return ""
    }

    override fun getMultiTitle(): ArrayList<String>? {
        return null
    }

    var yanTag: YanTag? = null
    var sindex = 0
    /**
     * Copied into each child's data source when the child is built, so changing it later affects
     * only tabs not yet opened.
     */
    var listStyle = getTagListStyle_Horizontal()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mRootView  = inflater.inflate(R.layout.fragment_multisubtag, container, false) as FrameLayout

        fragmentContainer = mRootView!!.findViewById(R.id.yy_multisubtag_fragment_container)

        initFragments()

        if (isSquareTopicFragment()) {
            createTopicButton = mRootView?.findViewById(R.id.yy_new_topic_button)
            // The button is visible only when the CMD_ShowCTopic value is above zero. Other tags
            // never look the button up, so it stays null and refreshSubViews skips it.
            if (CMDManager.getSharedInstance().integerValueForCMD("CMD_ShowCTopic", 1) > 0) {
                createTopicButton?.visibility = View.VISIBLE
            } else {
                createTopicButton?.visibility = View.GONE
            }
            createTopicButton?.onClick { onClickNewTopic() }
        }

        refreshSubViews()
        return mRootView
    }

    override fun refreshSkin() {
        super.refreshSkin()
        for (entry in fragmentMap) {
            entry.value.refreshSkin()
        }
        refreshSubViews()
    }

    fun refreshSubViews() {
        tagScrollView?.refreshSkin()
        if (YanNightModeManager.isNight()) {
            createTopicButton?.setBackgroundResource(R.mipmap.icon_addtopic_3x_night)
        } else {
            createTopicButton?.setBackgroundResource(R.mipmap.icon_addtopic_3x)
        }
    }

    fun currentFragment(): TagTextCardListFragment? {
        // tagScrollView is set only by initFragments when yanTag has subtags, so this needs that
        // setup to have run.
        val index = this.tagScrollView!!.getSelectedIndex()
        val fragment = fragmentMap[index]
        return fragment
    }

    fun forceRefresh() {
        val fragment = this.currentFragment()
        fragment?.forceRefresh()
    }

    private fun newFragmentForSubTag(yanTag: YanTag): TagTextCardListFragment {
        val fragment = TagTextCardListFragment()
        val dataSource = TagTextCardListDataSource()
        dataSource.yanTag = yanTag
        dataSource.autoRefresh = true
        dataSource.hideTitleView = true
        dataSource.setBgLightColor = true
        dataSource.listStyle = listStyle
        dataSource.isShowingTagScrollView = true
        fragment.dataSource = dataSource
        return fragment
    }

    /**
     * 按 Tag 的 subtags 初始化 Tab，并选中 sindex 对应的 Tab
     */
    private fun initFragments() {
        // Without subtags, no tab view is looked up and no child is created, and tagScrollView
        // stays null.
        if (this.yanTag == null || this.yanTag!!.subtags == null) {
            return
        }

        val titles = ArrayList<String>()
        for (tag in this.yanTag!!.subtags) {
            titles.add(tag.tagname)
        }

        tagScrollView = mRootView?.findViewById(R.id.yy_multisubtag_tagview)
        tagScrollView?.fillData(titles, this.sindex)

        tagScrollView?.setOnTapItemAtIndex { index ->
            selectTabAtIndex(index)
        }

        // Tapping the tab that is already selected reloads its list instead of switching.
        tagScrollView?.setOnReTapItemAtIndex { _ ->
            this.forceRefresh()
        }

        selectTabAtIndex(this.sindex)
    }

    private fun selectTabAtIndex(index: Int) {
        val subtags = yanTag?.subtags
        if (subtags != null) {
            // Out-of-range indexes do nothing. With three subtags, index 3 or -1 leaves the
            // current child visible and reports nothing.
            if (index >= 0 && index < subtags.count()) {
                val ft = childFragmentManager.beginTransaction()
                // Every cached child is hidden first, so that only the selected one is visible
                // after the commit.
                hideFragments(ft)

                //1.取出fragmentMap中的fragment
                var fragment = fragmentMap[index]
                if (fragment == null) {
                    val yanTag = yanTag!!.subtags[index]
                    fragment = newFragmentForSubTag(yanTag)
                    fragmentMap[index] = fragment
                }

                //2.添加及显示
                if (!fragment.isAdded) {
                    ft.add(R.id.yy_multisubtag_fragment_container, fragment)
                }
                ft.show(fragment)
                // the topic events below come while a topic's screen covers this one (stopped)
                ft.commitAllowingStateLoss()

                //曝光上报
                val filterTags = yanTag?.subtags
                if (filterTags != null && index < filterTags.size) {
                    val filterTag = filterTags[index]
                    // Reported each time a tab is shown, not only the first time.
                    YYStatisManager.reportTagExpose(filterTag)
                }
            }
        }
    }

    fun jumpToSubTag(tagid: Int) {
        if (this.yanTag == null) {
            return
        }

        // Stays -1 when no subtag matches, and then nothing changes.
        var index = - 1
        var i = 0
        for (subTag in this.yanTag!!.subtags) {
            // Matches when the ids differ by less than 0.01, which for whole-number ids is plain
            // equality. The first matching position wins.
            if (Math.abs(tagid - subTag.tagid) < 0.01) {
                index = i
                break
            }
            i++
        }

        if (index >= 0) {
            // Moves the highlight in the tab view as well, since selectTabAtIndex only swaps the
            // child fragments.
            tagScrollView?.selectItemAtIndex(index)
            selectTabAtIndex(index)
        }
    }

    fun isSquareTopicFragment(): Boolean {
        if (this.yanTag == null) {
            return false
        }

        if (Math.abs(this.yanTag!!.tagid - 100002) < 0.01) {
            return true
        }

        return false
    }

    private fun hideFragments(ft: FragmentTransaction) {
        for (entry in fragmentMap) {
            ft.hide(entry.value)
        }
    }

    fun onClickNewTopic() {
        // Users who still need to bind a phone are sent to the phone-entry screen instead of the
        // topic editor.
        if (PhoneNumberUtils.needBindPhone()) {
            val intent = Intent(activity, YYEnterPhoneActivity::class.java)
            startActivity(intent)
        } else {
            val intent = Intent(activity, NewTextCardActivity::class.java)
            val newTextCardActivityConfig = NewTextCardActivityConfig(null, NewTextCardActType_NewTopic)
            // The config is handed over through IntentExtraManager under this key before
            // startActivity, not put on the Intent.
            IntentExtraManager.addExtra("NewTextCardActivity", newTextCardActivityConfig)
            startActivity(intent)
        }
    }

    /**
     * EventBus delivers this on the main thread, so the fragment transaction and view changes run
     * on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveNewTopicEvent(newTopicEvent: DidNewTopic) {
        if (isSquareTopicFragment()) {
            jumpToSubTag(100004)
            val fragment = currentFragment()
            // jumpToSubTag only shows the child, so the list is reloaded here. If no subtag has id
            // 100004, the list that is currently shown is refreshed instead.
            fragment?.forceRefresh()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJoinTopicEvent(joinTopic: DidJoinTopic) {
        // Handled the same way as onReceiveNewTopicEvent, for a joined topic.
        if (isSquareTopicFragment()) {
            jumpToSubTag(100004)
            val fragment = currentFragment()
            fragment?.forceRefresh()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEditTopicEvent(newTopicEvent: DidEditTopic) {
        // Handled the same way as onReceiveNewTopicEvent, for an edited topic.
        if (isSquareTopicFragment()) {
            jumpToSubTag(100004)
            val fragment = currentFragment()
            fragment?.forceRefresh()
        }
    }
}
