/*
 * Shows one topic card in detail: a header with the topic image, title, content, author, time and
 * reply count, plus a tag bar over a ViewPager that holds one card list per tag. `topicCard` must
 * be set before the view is created, because `onCreateView` fills the header from it and hands it
 * to every list's data source. The content starts hidden. It fades in only when `updateTopicInfo`
 * runs, usually through the `GotRefreshNewTopicInfo` event, which also recomputes the list insets
 * after layout. Scrolling any list moves the shared header and keeps the other lists aligned with
 * it. Menu, collect and join actions send network requests or open other screens, and EventBus
 * handlers on the main thread keep the reply count, the header and its visibility in step with
 * changes made elsewhere.
 */
package com.taltenia.GongMing.UI.Activity.Topic

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.CardZanManager
import com.taltenia.GongMing.Beans.DidDeleteCardEvent
import com.taltenia.GongMing.Beans.DidEditCardEvent
import com.taltenia.GongMing.Beans.DidJoinTopic
import com.taltenia.GongMing.Beans.GotRefreshNewTopicInfo
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.NightImageAlpha
import com.taltenia.GongMing.Beans.RequestTopicHasBeenDeleted
import com.taltenia.GongMing.Beans.YanTag
import com.taltenia.GongMing.UI.Activity.CreateCardPage.NewTextCardActivity
import com.taltenia.GongMing.UI.Activity.CreateCardPage.NewTextCardActivityConfig
import com.taltenia.GongMing.UI.Activity.CreateCardPage.NewTextCardActType_NewTopic
import com.taltenia.GongMing.UI.Activity.CreateCardPage.NewTextCardActType_NewTopicComment
import com.taltenia.GongMing.UI.Activity.Find.YYMultiSubTagFragment
import com.taltenia.GongMing.UI.Activity.Setting.BindPhone.YYEnterPhoneActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListFragment
import com.taltenia.GongMing.UI.Activity.TagCardListPage.getTagListStyle_Vertical
import com.taltenia.GongMing.UI.Activity.UserCenter.UserCenterActivity
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.UI.Component.YYReportActionManager
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYMultiTitleView
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.DateTimeUtils
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.PhoneNumber.PhoneNumberUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.backgroundAnimation
import com.taltenia.GongMing.Utils.fadeAnimation
import com.taltenia.GongMing.network.YYHttpRequestUtils

import java.io.IOException

import okhttp3.ResponseBody

import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.context.ContextUtils

import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Detail screen for a single topic; the header container floats above the pager and is moved by
 * list scrolling, not scrolled with the lists.
 */
class DetailTopicFragment: YYTitleFragment() {

    private var rootView: ViewGroup? = null // 整体容器 View
    private var headerAndBar: ViewGroup? = null  // header + anchorbar 一起移动
    private var headerView: ViewGroup? = null
    /**
     * Topic being shown; it is read by the header, the action sheets and each list's data source,
     * and null only leaves those parts empty or skipped.
     */
    var topicCard: BaseTextCard? = null
    private var dotLoadingView: YYDotLoading? = null
    /**
     * Set by onListScroll once the header is fully collapsed and read by updateTitle, so the topic
     * title appears in the nav bar only when the header title has scrolled away.
     */
    private var shouldShowTitle = false // 是否应该显示title

    private var fragmentPagerAdapter: FragmentPagerAdapter? = null
    /**
     * One fragment per entry of yanTags, in the same order, so a pager position, a tag bar index
     * and a list index all refer to the same tag.
     */
    private var fragmentArray = ArrayList<YYTitleFragment>()

    private var viewPager: ViewPager? = null
    private var headerAvatar: ImageView? = null
    private var headerTitle: TextView? = null
    private var headerContent: TextView? = null
    private var headerUserName: TextView? = null
    private var headerTime: TextView? = null
    private var headerReplyCount: TextView? = null
    private var topImageView: ImageView? = null

    private var joinInputTextView: TextView? = null
    private var collectButton: ImageView? = null
    /**
     * Guards against overlapping collect requests; both the success and the failure callbacks
     * clear it on the UI thread.
     */
    private var isCollecting: Boolean = false
    private var bottomView: ViewGroup? = null

    /**
     * Page that initFragments selects first; the shown code leaves it at 0.
     */
    private var sindex = 0

    // 分类 TagView
    private var multiTagView: YYMultiTitleView? = null
    /**
     * Filled in onCreate; its order fixes the page order and the titles in the tag bar.
     */
    private val yanTags = arrayListOf<YanTag>()
    private var listStyle = getTagListStyle_Vertical()


    /**
     * Tags are built here, before onCreateView, because initFragments and fillHeaderData both
     * iterate yanTags.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 生成所有数据和分类标签
        var allTag = YanTag(YanTag.TagId_CardInTopic_Newest, "所有", 0)
        yanTags.add(allTag)
        var hotTag = YanTag(YanTag.TagId_CardInTopic_Hot, "热门", 0)
        // The hot tag differs from the newest tag only by its id and this extra, which reaches the
        // list through dataSource.yanTag.
        hotTag.refreshextra = "{\"hot\":\"1\"}"
        yanTags.add(hotTag)
    }

    /**
     * The order of steps matters: views are bound, then content is hidden, then the header is
     * filled, then the pages are built, and only then is the z-order fixed.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        var contentView = inflater.inflate(R.layout.fragment_topic_detail, container, false)
        rootView = contentView as ViewGroup

        setAddBackButton(true)
        addTitleViewToRoot(rootView!!)
        hideNavSepLine()

        viewPager = rootView?.findViewById(R.id.topic_detail_viewpager)
        headerAvatar = rootView?.findViewById(R.id.yy_topic_detial_avatar)
        headerTitle = rootView?.findViewById(R.id.topic_detail_titletv)
        headerContent = rootView?.findViewById(R.id.topic_detail_contenttv)
        headerUserName = rootView?.findViewById(R.id.yy_topic_detial_username)
        headerTime = rootView?.findViewById(R.id.yy_topic_detail_time)
        headerReplyCount = rootView?.findViewById(R.id.yy_topic_detail_replycnt)
        headerAndBar = rootView?.findViewById(R.id.topic_detail_headerandbar)
        multiTagView = rootView?.findViewById(R.id.topic_detail_multitagview)
        headerView = rootView?.findViewById(R.id.topic_detail_header)
        joinInputTextView = rootView?.findViewById(R.id.topic_detail_join_tv)
        collectButton = rootView?.findViewById(R.id.topic_detail_collect)
        bottomView = rootView?.findViewById(R.id.topic_detail_bottomview)
        topImageView = rootView?.findViewById(R.id.topic_detail_header_image)
        // Dims the header image according to the night-mode alpha value.
        topImageView?.setAlpha(NightImageAlpha())

        // FastClickUtils drops rapid repeat taps so a double tap does not send two collect
        // requests.
        collectButton?.onClick {
            if (!FastClickUtils.isFastClick()){
                onClickCollectButton()
            }

        }

        joinInputTextView?.onClick {
            if (!FastClickUtils.isFastClick()){
                joinToic()
            }

        }

        // 点击头像进入用户详情
        headerAvatar?.onClick {
            // The creator is passed to UserCenterActivity through IntentExtraManager under the
            // activity's name rather than through the Intent.
            if (!FastClickUtils.isFastClick() && topicCard?.creator != null) {
                IntentExtraManager.addExtra("UserCenterActivity", topicCard?.creator!!)
                val intent = Intent(activity, UserCenterActivity::class.java)
                startActivity(intent)
            }
        }

        // Tapping a tag switches pages, or refreshes the list if that tag is already selected; see
        // onSelectTagAtIndex.
        multiTagView?.onSelectTitleAtIndex = {index -> onSelectTagAtIndex(index)}

        // Everything starts transparent so a half-filled header is not shown; updateTopicInfo
        // later fades it in.
        hideAllViews(true, false)
        // Called before fillHeaderData so that whatever it applies to topicCard is already in
        // place when the header and the collect icon are filled.
        CardZanManager.getSharedManager().fillCardZan(topicCard)
        fillHeaderData()
        // headerAndBar has not been laid out yet at this point, so the top padding read from its
        // bottom edge is provisional until updateFrames runs again after layout.
        initFragments()

        // The header must sit above the pager because the lists scroll underneath it.
        rootView?.bringChildToFront(headerAndBar) // 设置 headerView 在子 view 最前边
        titleView?.bringToFront() // 保证原来的 titleView 在最前面，最上面
        updateFrames()
        refreshSkin()
        // Returns the root wrapped for swipe-back, not rootView itself.
        return attachToSwipeBack(rootView)
    }

    override fun refreshSkin() {
        super.refreshSkin()
        headerAvatar?.alpha = NightImageAlpha()
    }

    /**
     * With needhide set, all three parts go to alpha 0 at once. Otherwise, if needAnim is set and
     * the header or the pager is not fully opaque, all three fade from 0 to 1 over 250 ms. In
     * every other case they snap to alpha 1.
     */
    private fun hideAllViews(needhide: Boolean, needAnim: Boolean){

        if (needhide) { // 隐藏所有内容
            headerAndBar?.alpha = 0.0F
            viewPager?.alpha = 0.0F
            bottomView?.alpha = 0.0F
        }
        else {
            // 添加动画直接展示
            if (needAnim){
                if (headerAndBar!!.alpha < 1.0){
                    headerAndBar.fadeAnimation(0.0F, 1.0F , 250, null)
                    viewPager.fadeAnimation(0.0F, 1.0F, 250, null)
                    bottomView.fadeAnimation(0.0F,1.0F, 250, null)
                    return
                }
                else if (viewPager!!.alpha < 1.0F){
                    headerAndBar.fadeAnimation(0.0F, 1.0F , 250, null)
                    viewPager.fadeAnimation(0.0F, 1.0F, 250, null)
                    bottomView.fadeAnimation(0.0F,1.0F, 250, null)
                    return
                }
            }
            headerAndBar?.alpha = 1.0F
            viewPager?.alpha = 1.0F
            bottomView?.alpha = 1.0F
        }
    }

    /**
     * Nav bar title is the topic title only while the header is collapsed; otherwise it is
     * cleared.
     */
    override fun updateTitle(){
        if (shouldShowTitle) {
            mTvTitle?.text = topicCard?.topicTitleSpannableString()
        } else {
            mTvTitle?.text = ""
        }
    }

    override fun getRightIconDrawble(): Drawable?{
        return context?.resources?.getDrawable(R.mipmap.vmore_22_gray_3x)
    }


    /**
     * Item tags compared in the action sheet callbacks; ACTAG_DeleteTopic is used by both the menu
     * sheet and the confirm sheet.
     */
    val ACTAG_EditTopic = 0
    val ACTAG_DeleteTopic = 1
    val ACTAG_ReportTopic = 2

        /**
         * The creator, matched by comparing uid with the logged-in user's uid, gets edit and
         * delete; any other user, or a card without a creator, gets only report.
         */
        override fun onRightIconClick(){
        val tapActions = arrayListOf<YYActionSheetItem>()

            // 作者有权利删除和编辑自己的话题
        if (topicCard != null && topicCard?.creator != null
            && topicCard?.creator?.uid != null && topicCard?.creator?.uid.equals(AccountManager.getSharedInstance().user.uid)) {

            var editAction: YYActionSheetItem = YYActionSheetItem()
            editAction.setTitle("编辑话题")
            editAction.setTag(ACTAG_EditTopic)
            tapActions.add(editAction)

            var deleteAction: YYActionSheetItem = YYActionSheetItem()
            deleteAction.setTitle("删除话题")
            deleteAction.setTag(ACTAG_DeleteTopic)
            deleteAction.setTextColor(Color.RED)
            tapActions.add(deleteAction)

        }
        else{
            var reportAction: YYActionSheetItem = YYActionSheetItem()
            reportAction.setTitle("举报该话题")
            reportAction.setTag(ACTAG_ReportTopic)
            tapActions.add(reportAction)
        }


        // Shown in the global window so the sheet covers the whole screen, not only this
        // fragment's view.
        val actionSheet = YYActionSheet(UIUtils.getContext(), tapActions)
        actionSheet.setOnClickActionSheetItem {
            val item = it
            if (item.tag == ACTAG_EditTopic){
                // 编辑话题
                val config = NewTextCardActivityConfig(this.topicCard, NewTextCardActType_NewTopic)
                IntentExtraManager.addExtra("NewTextCardActivity", config)
                val intent = Intent(activity, NewTextCardActivity::class.java)
                startActivity(intent)
            }
            else if (item.tag == ACTAG_DeleteTopic){
                // 删除话题
                onTapDeleteTopic()

            }
            else if (item.tag == ACTAG_ReportTopic){
                // Reporting is anchored to rootView for its UI and is skipped when there is no
                // card.
                if (this.topicCard != null){
                    val mReportManager = YYReportActionManager()
                    mReportManager.reportCard(this.topicCard!!, rootView)
                }
            }
        }
        actionSheet.showInView(UIUtils.getGlobalWindow(rootView))
    }

    override fun getTitleContent(): String{
        return ""
    }

    override fun onBackPress(): Boolean{
        return false
    }

    /**
     * Second sheet with a single confirm item, so deleting always takes two taps.
     */
    private fun onTapDeleteTopic(){

        val deleteAction = YYActionSheetItem()
        deleteAction.setTitle("确定删除该话题")
        deleteAction.setTag(ACTAG_DeleteTopic)
        deleteAction.setTextColor(Color.RED)

        val tapActions = arrayListOf(deleteAction)

        val actionSheet = YYActionSheet(UIUtils.getContext(), tapActions)
        actionSheet.setOnClickActionSheetItem {
            val item = it
            if (item.tag == ACTAG_DeleteTopic){
                doDeleteTopic()
            }
        }
        actionSheet.showInView(UIUtils.getGlobalWindow(rootView))
    }

    /**
     * Shows a blocking loader, which also disables swipe-back, then sends the delete request off
     * the UI thread. On success it toasts and leaves the screen; on failure it only hides the
     * loader and shows the server's error text.
     */
    private fun doDeleteTopic(){
        if (topicCard != null){
            showDotloading(true)

            asyncDispatch {
                YYHttpRequestUtils.postRequestForRspBody(YYHttpRequestUtils.url_DeleteCard,
                    YYHttpRequestUtils.BASE_URL, hashMapOf(Pair("cardid", topicCard!!.textcardid) ),
                    {str: ResponseBody? ->
                        val eventBus = EventBus.getDefault()
                        // Posted from the request callback before switching to the UI thread;
                        // subscribers declared with ThreadMode.MAIN still receive it on the main
                        // thread.
                        eventBus.post(DidDeleteCardEvent(topicCard!!))

                        asyncUI {
                            showDotloading(false)
                            YYToast.makeText(UIUtils.getContext(), "已删除话题", 1000).show()
                            activity?.onBackPressed()
                        }
                    },
                    {e: IOException?, errString: String ->
                        asyncUI {
                            showDotloading(false)
                            // 提示出现错误
                            YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
                        }
                    }
                )

            }

    }

    }


    /**
     * Builds one page per tag, wires the pager and the tag bar both ways, then selects sindex if
     * it is within range.
     */
    fun initFragments(){
        for (tag in yanTags) {
            val baseFragment = fragmentsForTag(tag)
            fragmentArray.add(baseFragment)
        }
        // Returns the same stored instances on every call, so page fragments are never rebuilt by
        // the adapter.
        fragmentPagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmentArray.get(position)
            }

            override fun getCount(): Int {

                return fragmentArray.size
            }
        }
        viewPager?.setAdapter(fragmentPagerAdapter)
        // With two tags, a limit of 2 keeps both pages alive, which onListScroll depends on to
        // scroll the list that is not visible.
        viewPager?.setOffscreenPageLimit(2)
        viewPager?.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{

            override fun onPageScrollStateChanged(position: Int){

            }

            override fun onPageScrolled(position: Int, position2: Float, Position: Int){

            }
            // Keeps the tag bar in step when the user swipes between pages.
            override fun onPageSelected(position: Int){

                viewPager?.setCurrentItem(position)
                multiTagView?.doSelectAtIndex(position)
            }
        })
        if (fragmentArray.size > 0 && sindex < fragmentArray.size){
            viewPager?.setCurrentItem(sindex, false)
            multiTagView?.doSelectAtIndex(sindex)
        }
    }

    /**
     * A tag with subtags gets a YYMultiSubTagFragment, which receives neither the data source nor
     * the scroll callbacks. Any other tag gets a TagTextCardListFragment driven by a data source
     * that carries the topic.
     */
    private fun fragmentsForTag(yanTag: YanTag): YYTitleFragment{

        // 需要传数据进去
        // 有两种 fragment， 一种是为了二级分类， 一种是普通的列表
        val dataSource = TagTextCardListDataSource()
        dataSource.yanTag = yanTag
        dataSource.autoRefresh = true
        dataSource.hideTitleView = true
        dataSource.setBgLightColor = true
        dataSource.topicCard = this.topicCard
        dataSource.listStyle = listStyle
        // Top padding equals the header's bottom edge, so the first card starts just below the
        // header and tag bar.
        dataSource.defaultTopPadding = headerAndBar!!.bottom.toFloat()

        if (yanTag.subtags != null && yanTag.subtags.size > 0) {
            val fragment = YYMultiSubTagFragment()
            fragment.yanTag = yanTag
            fragment.listStyle = listStyle
            return fragment
        }
        else {
            val fragment = TagTextCardListFragment()
            fragment.dataSource = dataSource
            // Each list reports its scroll to this fragment, which moves the header and syncs the
            // other pages.
            fragment.onListScroll = {recyclerView, dx, dy, scrollY -> onListScroll(recyclerView, dx, dy, scrollY) }
            fragment.onListScrollStateChanged = {recyclerView, newState -> onListScrollStateChanged(recyclerView, newState)}
            return fragment
        }
    }

    // 滚动监听这个 list 对其他的页面联动
    private fun onListScroll(recyclerView: RecyclerView?, dx: Int, dy:Int, scrollOffset: Int){

        val maxScrollY = headerView!!.getHeight() - UIUtils.navbarheight - UIUtils.navbarheight
        val originY = UIUtils.navbarheight - scrollOffset
        var mvY = originY

        if (mvY <= -maxScrollY){
            mvY = -maxScrollY
        }
        if (mvY >= UIUtils.navbarheight){
            mvY = UIUtils.navbarheight
        }

        // Skips the work when the clamped position has not changed, so the background and the
        // title are only updated on real moves.
        if (headerAndBar!!.y != mvY.toFloat()){
            headerAndBar!!.y = mvY.toFloat()

            // 展示title
            if (mvY <= -maxScrollY){
                // Fully collapsed: the bar background animates from the light background colour to
                // white and the topic title moves into the nav bar.
                multiTagView.backgroundAnimation(UIUtils.getColor(R.color.lightBg), UIUtils.getColor(R.color.basicWhite))
                shouldShowTitle = true
                updateTitle()
            }
            else{
                multiTagView?.setBackgroundColor(UIUtils.getColor(R.color.lightBg))
                shouldShowTitle = false
                updateTitle()
            }
        }

        // 其他的分页跟着滚动（按未截取的偏移判断）
        if (originY <= UIUtils.navbarheight && originY >= -maxScrollY && recyclerView != null){
            var currentList: TagTextCardListFragment? = null

            for (fragment in fragmentArray){
                if ((fragment is TagTextCardListFragment) && fragment.shortTextCardListView != recyclerView){
                    val anchorfragment = fragment
                    (anchorfragment.shortTextCardListView?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0,  -scrollOffset)
                    if (anchorfragment.mPtrFrameLayout_Vertical != null){
                        // Re-evaluates whether pull-to-refresh may start on that list, since its
                        // position was changed from outside.
                        anchorfragment.mPtrFrameLayout_Vertical!!.checkSelfEnabled(anchorfragment.shortTextCardListView, 0)
                    }
                }
                else{
                    // Reached for the fragment that owns the scrolling RecyclerView, which becomes
                    // the source offset copied below.
                    currentList = fragment as TagTextCardListFragment
                }
            }

            // Copies the stored offset so that the other pages start from the same value when they
            // scroll next.
            for (fragment in fragmentArray){
                if (currentList != null && fragment != currentList){
                    (fragment as TagTextCardListFragment).scrollOffset = currentList.scrollOffset
                }
            }
        }
    }

    private fun onListScrollStateChanged(recyclerView: RecyclerView?, newState: Int){

    }

    /**
     * Safe to call repeatedly: it re-reads topicCard into every header view and fills the tag
     * titles only once.
     */
    fun fillHeaderData(){

        if (topicCard != null && topicCard?.picpath != null && topicCard!!.picpath!!.length > 0){
            var lp = topImageView?.getLayoutParams()
            if (lp != null){
                // The image height is half the screen width, for example 540 px on a 1080 px wide
                // screen.
                lp.height = (UIUtils.screenWidth * 0.5).toInt()
            }
            topImageView?.setVisibility(View.VISIBLE)
            GlideApp.with(this)
                ?.load(topicCard?.picpath!!)
                ?.into(topImageView)
        }
        else{
            topImageView?.setVisibility(View.GONE)
        }

        headerTitle?.text = topicCard?.topicTitleSpannableString()
        headerContent?.text = topicCard?.content

        val user = topicCard?.creator
        if (user?.smallavatar != null){
            // A missing avatar falls back to the default avatar resource, which also serves as the
            // placeholder while loading.
            GlideApp.with(UIUtils.getContext())
                .load(user.smallavatar)
                .placeholder(R.mipmap.yy_default_avatar)
                .into(headerAvatar)
        }
        else{
            GlideApp.with(UIUtils.getContext()).load(R.mipmap.yy_default_avatar).into(headerAvatar)
        }
        headerUserName?.text = user?.username
        headerTime?.text = DateTimeUtils.getCommentTimeString(topicCard?.datetime)

        updateReplyCount()

        // 数据列表设定
        if (multiTagView?.titles != null && multiTagView?.titles!!.size == 0) {
            var mTitles = arrayListOf<String>()
            for (tag in yanTags) {
                // A tag without a name shows an empty title rather than failing.
                mTitles.add(tag.tagname ?: "")
            }
            multiTagView?.fillData(mTitles, "null", null, UIUtils.getColor(R.color.basicBlue))
        }
        // Only an explicit true counts as collected; a null card shows the empty star.
        refreshCollectButton(topicCard?.hasliked == true)
    }

    // 在回复增加的时候，也要刷新
    private fun updateReplyCount(){
        // A null card or count shows as the text null in front of the reply label.
        headerReplyCount?.text = "${topicCard?.replycnt}条回复"
    }


    /**
     * Gives every card list a top inset equal to the header's current bottom edge; the value is
     * only correct after the header has been laid out.
     */
    fun updateFrames(){

        val newInset = headerAndBar!!.bottom

        for (fragment in fragmentArray ){
            if (fragment is TagTextCardListFragment){
                (fragment as TagTextCardListFragment).setTopInset(newInset.toFloat())
            }
        }
    }

    /**
     * When a different object arrives, its data is applied to the existing topicCard instead of
     * replacing the reference, so the instance held by each list's data source stays the one
     * shown; a null topicCard takes nothing.
     */
    fun updateTopicInfo(topic: BaseTextCard){
        if (topic != this.topicCard) {
            this.topicCard?.fillDataWithTextCard(topic)
        }

        fillHeaderData()

        // Deferred to after the next layout pass so that headerAndBar.bottom reflects the newly
        // filled header before the insets are set and the content fades in.
        headerAndBar?.post(object: Runnable {
            override fun run(){
                updateFrames()
                hideAllViews(false, true)
            }
        })
    }

    /**
     * Returns null when the pager position has no fragment, for example before any pages exist.
     */
    fun currentFragment(): YYTitleFragment?{
        val sIndex = viewPager!!.currentItem
        if (sIndex >= 0 && sIndex < fragmentArray.size){
            return fragmentArray.get(sIndex)
        }
        return null
    }

    /**
     * Tapping the tag of the page already shown forces that list to refresh instead of switching
     * pages.
     */
    fun onSelectTagAtIndex(index: Int){
        if (viewPager!!.currentItem != index) {
            viewPager?.setCurrentItem(index, true)
        }
        else{
            var temp = currentFragment()
            if (temp is  TagTextCardListFragment) {
                temp.forceRefresh()
            }
        }
    }

    fun refreshCollectButton(hasLiked:Boolean){
        if (hasLiked){
            collectButton?.setImageDrawable(UIUtils.getResource().getDrawable(R.mipmap.icon_star_fill_3x))
        }
        else{
            collectButton?.setImageDrawable(UIUtils.getResource().getDrawable(R.mipmap.icon_star_line_3x))
        }
    }

    fun onClickCollectButton(){

        // Ignores taps while a request is running or when there is no card id to send.
        if (isCollecting == true || this.topicCard == null || this.topicCard?.textcardid == null){
            return
        }

        // Toggles the current state: l is sent as 1 to collect and 0 to uncollect.
        val toLike = !(topicCard != null && topicCard!!.hasliked)
        isCollecting = true
        val l_para = if (toLike) "1" else "0"

        // The icon changes before the server replies; the failure path restores it from hasliked,
        // which is only changed on success.
        refreshCollectButton(toLike) // 立即显示效果
        asyncDispatch {
            YYHttpRequestUtils.postRequestForRspBody(YYHttpRequestUtils.url_CollectTopic,
                YYHttpRequestUtils.BASE_URL, hashMapOf(Pair("cardid", topicCard?.textcardid), Pair("l", l_para)),
                { str ->
                    asyncUI {
                        // On success the new state is stored on the card and in CardZanManager
                        // under the numeric card id; the analytics event is sent only when
                        // collecting.
                        topicCard?.hasliked = toLike
                        var toast_text = if (toLike) "已收藏" else "已取消收藏"
                        YYToast.makeText(UIUtils.getContext(), toast_text, 1000).show()
                        // 设置预加载数据
                        var likeState = if(toLike) CardZanManager.CardZanState_Zan else CardZanManager.CardZanState_NotZan
                        CardZanManager.getSharedManager().addItem(topicCard!!.textcardid!!.toLong(), likeState)
                        refreshCollectButton(topicCard!!.hasliked)
                        if (toLike) {
                            MobclickAgent.onEvent(ContextUtils.getAppContext(), "CollectTopic")
                        }
                        isCollecting = false
                    }
                },
                {e, errString ->
                    asyncUI {
                        // hasliked was never changed, so this puts back the icon the card had
                        // before the tap.
                        refreshCollectButton(topicCard!!.hasliked) // 显示真实效果
                        YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
                        isCollecting = false
                    }
                }
            )
        }
    }

    /**
     * Users who still need to bind a phone number go to the phone entry screen; everyone else
     * opens the editor in topic-comment mode for this topic.
     */
    private fun joinToic(){
        if (PhoneNumberUtils.needBindPhone()) {
            val intent = Intent(activity, YYEnterPhoneActivity::class.java)
            startActivity(intent)
        }
        else{
            val intent = Intent(activity, NewTextCardActivity::class.java)
            val config = NewTextCardActivityConfig(this.topicCard, NewTextCardActType_NewTopicComment)
            IntentExtraManager.addExtra("NewTextCardActivity", config)
            startActivity(intent)
        }
    }

    /**
     * Each show creates a new loader attached to rootView and disables swipe-back until hide
     * cancels the last loader and enables swipe-back again.
     */
    fun showDotloading(show: Boolean){
        if (show){
            dotLoadingView = YYDotLoading(context)
            dotLoadingView?.setBgTransParent(false)
            dotLoadingView?.startLoading(rootView)
            setSwipeBackEnable(false)

        }
        else{
            dotLoadingView?.cancel(true)
            setSwipeBackEnable(true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveGotNewTopicEvent(topicInfoEvent: GotRefreshNewTopicInfo){
        updateTopicInfo(topicInfoEvent.topic)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestTopicHasDeleted(topicDeleteEvent: RequestTopicHasBeenDeleted){
        // Only a deletion request for this topic's id hides the content; the content is not
        // removed, only made transparent.
        if (topicDeleteEvent.topic.textcardid != null && topicDeleteEvent.topic.textcardid.equals(this.topicCard?.textcardid)){
            // 布局隐藏
            hideAllViews(true, false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJoinTopicEvent(joinTopic: DidJoinTopic){
        // A new comment counts for this topic when its topicid equals this topic's textcardid; the
        // count is increased locally without a request.
        if (joinTopic.textcard.topicid != null && joinTopic.textcard.topicid == this.topicCard?.textcardid){
            // 更新回复数
            val topicCard = this.topicCard
            topicCard?.replycnt = topicCard!!.replycnt + 1
            updateReplyCount()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditCardEvent(editCardEvent: DidEditCardEvent){
        // Compared case-sensitively; after an edit the header is refilled and the list insets are
        // reset from the current header bottom.
        if (editCardEvent.textCard.textcardid.equals(this.topicCard?.textcardid, false)){
            this.fillHeaderData()
            this.updateFrames()
        }
    }

}
