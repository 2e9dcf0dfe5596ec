/*
 * Shows text cards one per page in a horizontally snapping RecyclerView, fed by the shared
 * TagTextCardListDataSource, and routes every tap on a card to another screen, an action sheet or
 * a helper handler class. The dataSource is the shared state: it holds the card list, the current
 * index, the paging flags and the page-mode flags that decide which buttons and menu items appear.
 * When scrolling settles, curIndex is updated and a pause event is posted. Reaching the last page
 * asks tryLoadMore, which dispatches LoadMoreTask; its success or failure callbacks clear
 * isLoadingMore. curTapShareIndex records which card a tap referred to, and the action sheets, the
 * share-center data-source methods and several EventBus handlers resolve the card or its view
 * through it. A Timer runs from onStart to onStop, and EventBus subscribers refresh the visible
 * cards when collect, comment, edit, font or music events arrive.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.R
import com.taltenia.GongMing.App.AppConst
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.CollectTextCardEvent
import com.taltenia.GongMing.Beans.DetailTextCardListPauseEvent
import com.taltenia.GongMing.Beans.DidChangeShareCardLayout
import com.taltenia.GongMing.Beans.DidEditCardEvent
import com.taltenia.GongMing.Beans.FontSizeChangeEvent
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.LightNightImageAlpha
import com.taltenia.GongMing.Beans.MusicProgressChangedEvent
import com.taltenia.GongMing.Beans.MusicStateChangedEvent
import com.taltenia.GongMing.Beans.NewCommentEvent
import com.taltenia.GongMing.Beans.PlayNextMusicEvent
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.UI.Activity.Setting.YYWidgetSettingActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Activity.TagCardListPage.getTagListStyle_Vertical
import com.taltenia.GongMing.UI.Activity.UserCenter.UserCenterActivity
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageActivity
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageDataSource
import com.taltenia.GongMing.UI.Component.DetailTextCardView
import com.taltenia.GongMing.UI.Component.FullScreenHintView
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.UI.Component.YYImagePreviewView
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.snapShotView
import com.taltenia.GongMing.share.YYShareCenter
import com.taltenia.GongMing.share.YYSharePlatform
import com.taltenia.GongMing.share.YYSharedDataType
import com.umeng.analytics.MobclickAgent

import java.util.ArrayList
import java.util.Timer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick

import bramenix.kyle.library_third.context.ContextUtils

class DetailTextCardFragment : YYTitleFragment(), YYShareCenter.YYShareCenterDataSource {

    /**
     * Position in dataSource.textCardList of the card last acted on; indexOf gives -1 for a card
     * not in the list, which currentShareTextCard treats as no card. currentShareView also uses
     * the same number as an adapter position.
     */
    internal var curTapShareIndex: Int = 0
    /**
     * The inflated FrameLayout root, set in onCreateView; openImagePreview dereferences it with
     * !!, so that method may only run after the view exists.
     */
    internal var rootView: ViewGroup? = null
    private val TAG = "DetailTextCardFragment"
    private var mListener: DetailTextCardInteractInterface? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Created together with the fragment, so onCreate can attach the tap callbacks before
     * onCreateView hands the adapter to the RecyclerView.
     */
    internal var cardListAdapter = DetailTextCardListAdapter()
    /**
     * Page state shared by every method here: the card list, curIndex, the loading flags and the
     * mode flags (isDetailPreview, isTodayCard, isInMyBook, isFeeds, isVipCardSearch). It must be
     * assigned before onCreateView reads it.
     */
    var dataSource = TagTextCardListDataSource()

    /**
     * Tags that identify the entries of the more-actions sheet to MoreActionSheetItemClick.
     * CopyTextTag is 0 and the others run from 1 to 9, so every entry gets a distinct value; the
     * confirm sheets further down use their own tag 1 independently.
     */
    internal val DislikeTag = 1
    internal var CopyTextTag: Int = 0
    internal val EditTag = 2
    internal val TransfromTag = 3
    internal val DeleteTag = 4
    private val ContributeTag = 5
    internal val CheckDeleteTag = 6
    internal val ReportTag = 7
    internal val ShieldTag = 8
    internal val BlackTag = 9

    private var mLayoutManager: LinearLayoutManager? = null

    /**
     * Set when a music card is edited; onResume consumes it and refreshes the first visible card
     * after a delay.
     */
    private var notifyNeedRefreshCurCard = false

    internal var previewCloseBtn: Button? = null
    internal var widgetSettingBtn: Button? = null
    internal var floatShareBtn: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.initAdapterTapActions()

    }

    var shareCenter: YYShareCenter? = null

    /**
     * Each callback runs from the adapter with the tapped card or user. Screens receive their
     * arguments through IntentExtraManager under the target activity's name and are then started
     * with a plain Intent.
     */
    private fun initAdapterTapActions() {

        this.cardListAdapter.onTapAuthor = { user ->
            user?.let {
                IntentExtraManager.addExtra("UserCenterActivity", user)
                val intent = Intent(activity, UserCenterActivity::class.java)
                startActivity(intent)
                MobclickAgent.onEvent(ContextUtils.getAppContext(), "TapUser")
            }
        }

        // Builds a fresh data source for the card's book, with autoRefresh on and the vertical
        // list style. The local dataSource shadows the fragment's field and leaves it untouched.
        this.cardListAdapter.onTapBook = { card ->
            card?.let {
                val dataSource = TagTextCardListDataSource()
                dataSource.book = card.originbook
                dataSource.autoRefresh = true
                dataSource.listStyle = getTagListStyle_Vertical()
                IntentExtraManager.addExtra("TagTextCardListActivity", dataSource)
                val intent = Intent(activity, TagTextCardListActivity::class.java)
                startActivity(intent)
            }
        }

        this.cardListAdapter.onTapBack = { card ->
            activity?.onBackPressed()
        }

        this.cardListAdapter.onTapShareButton = ShareCardTapHandler(this)

        // indexOf matches the first equal card; if the card is missing, the index becomes -1 and
        // showMoreActionSheet shows nothing.
        this.cardListAdapter.onTapMoreButton = { card ->
            this.curTapShareIndex = this@DetailTextCardFragment.dataSource.textCardList.indexOf(card)
            this@DetailTextCardFragment.showMoreActionSheet()
        }

        this.cardListAdapter.onTapCollectButton = { card ->
            this.curTapShareIndex = this@DetailTextCardFragment.dataSource.textCardList.indexOf(card)
            YYOpenApi.onClickCollect(card, this@DetailTextCardFragment)
        }

        this.cardListAdapter.onTapCommentButton = { card ->
            this.curTapShareIndex = this@DetailTextCardFragment.dataSource.textCardList.indexOf(card)
            YYOpenApi.onClickComment(card, this@DetailTextCardFragment)
        }

        this.cardListAdapter.onTapTopic = { card ->
            YYOpenApi.openTopic(card, this@DetailTextCardFragment)
        }

        this.cardListAdapter.onTapTopImage = CardImagePreviewHandler(this)

        this.cardListAdapter.onTapJumpButton = { card ->
            this@DetailTextCardFragment.openWebPage(card?.jumpurl)
        }

    }

    /**
     * A null URL, for example from a card without jumpurl, opens nothing.
     */
    private fun openWebPage(url: String?) {
        if (url != null) {
            val dataSource = YYWebPageDataSource()
            dataSource.url = url
            IntentExtraManager.addExtra("YYWebPageActivity", dataSource)
            this.startActivity(Intent(activity, YYWebPageActivity::class.java))
        }
    }

    /**
     * Turns the image view's window position into a Rect used as the preview's starting bounds; a
     * 200x150 view at (40, 300) gives Rect(40, 300, 240, 450).
     */
    internal fun openImagePreview(imageView: ImageView, image: Bitmap) {
        val location = intArrayOf(0, 0)
        imageView.getLocationInWindow(location)
        val left = location[0]
        val top = location[1]
        val right = location[0] + imageView.width
        val bottom = location[1] + imageView.height
        val rect = Rect(left, top, right, bottom)

        val previewView = YYImagePreviewView(UIUtils.getContext())
        previewView.showInView(UIUtils.getGlobalWindow(this.rootView!!), image, rect)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_detail_page, container, false)

        // The layout root is cast to FrameLayout; a different root type in fragment_detail_page
        // would throw here.
        val relativeLayout = view as FrameLayout
        this.rootView = relativeLayout

        this.recyclerView = relativeLayout.findViewById<RecyclerView>(R.id.yy_detail_recycler_view)

        // A horizontal LinearLayoutManager plus the YYPagerSnapHelper attached below gives
        // one-card-per-page swiping.
        this.mLayoutManager = LinearLayoutManager(getContext())
        this.mLayoutManager?.orientation = RecyclerView.HORIZONTAL
        this.recyclerView?.layoutManager = this.mLayoutManager

        this.recyclerView?.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

                    recyclerView.adapter?.let {
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                        val itemCount = it.itemCount
                        // Paging is only considered when the adapter has more than 10 items. With
                        // 25 items, checkItemCount is 24, so tryLoadMore runs once the last
                        // visible position reaches 24.
                        if (itemCount > 10) {
                            val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                            val visibleChildCount = layoutManager.childCount
                            val checkItemCount = itemCount - 1
                            if (lastVisiblePosition == checkItemCount && visibleChildCount > 0) {
                                if (!this@DetailTextCardFragment.dataSource.isLoadingMore) {
                                    this@DetailTextCardFragment.tryLoadMore()
                                }
                            }
                        }

                        // Only on settling to idle: the first visible position becomes curIndex,
                        // falling back to the old value when the manager is null. The pause event
                        // tells listeners that the page changed by scrolling.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && this@DetailTextCardFragment.dataSource.textCardList.size > 0) {
                            val detailPos = (recyclerView.layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition()
                            this@DetailTextCardFragment.dataSource.curIndex = detailPos?:this@DetailTextCardFragment.dataSource.curIndex

                            // 如果发生了滚动， 停止播放音乐
                            val event = DetailTextCardListPauseEvent(this@DetailTextCardFragment.dataSource)
                            EventBus.getDefault().post(event)
                        }
                    }
                }
            }
        )

        // Preview mode shows a close button and a floating share button, both dimmed through
        // LightNightImageAlpha for the current light or night mode.
        if (this.dataSource.isDetailPreview) {
            this.previewCloseBtn = relativeLayout.findViewById<Button>(R.id.yy_detail_close_btn)
            this.previewCloseBtn?.visibility = View.VISIBLE
            this.previewCloseBtn?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@DetailTextCardFragment.activity?.onBackPressed()
                }
            })

            this.previewCloseBtn?.alpha = LightNightImageAlpha()

            this.floatShareBtn = relativeLayout.findViewById<Button>(R.id.yy_detail_share_btn)
            this.floatShareBtn?.visibility = View.VISIBLE
            this.floatShareBtn?.setOnClickListener(ShareButtonClickListener(this, relativeLayout))
            this.floatShareBtn?.alpha = LightNightImageAlpha()
        }

        // The today card shows a widget-settings button, with a separate night icon when night
        // mode is on.
        if (this.dataSource.isTodayCard) {
            this.widgetSettingBtn = relativeLayout.findViewById<Button>(R.id.yy_detail_widgetsetting_button)
            this.widgetSettingBtn?.visibility = View.VISIBLE

            if (YanNightModeManager.isNight()) {
                this.widgetSettingBtn?.setBackgroundResource(R.mipmap.icon_round_setting_night)
            }
            this.widgetSettingBtn?.onClick {
                val intent = Intent(activity, YYWidgetSettingActivity::class.java)
                activity?.startActivity(intent)
            }
        }

        // The adapter must know the preview mode before it is attached and starts binding views.
        this.cardListAdapter.isDetailPreview = this.dataSource.isDetailPreview
        this.recyclerView?.adapter = cardListAdapter
        YYPagerSnapHelper().attachToRecyclerView(this.recyclerView)

        // A start index of 0 pushes the whole list to the adapter.
        this.notifyDataChanged(0)

        // The saved position is restored only when it is in range; curIndex 3 in a list of 5
        // scrolls there, while 5 or -1 are ignored.
        if (this.dataSource.curIndex >= 0 && this.dataSource.curIndex < this.dataSource.textCardList.size) {
            this.recyclerView?.scrollToPosition(this.dataSource.curIndex)
        }

        // autoRefresh is consumed once, so a recreated view does not repeat it. The 500 ms delay
        // gives layout time to happen, so findViewByPosition can find the first card.
        if (this.dataSource.autoRefresh && !this.dataSource.isDetailPreview) {
            this.dataSource.autoRefresh = false

            asyncUIDelay({
                val itemPos = this@DetailTextCardFragment.mLayoutManager?.findFirstVisibleItemPosition()
                if (itemPos != null && itemPos >= 0) {
                    val view = this@DetailTextCardFragment.mLayoutManager?.findViewByPosition(itemPos)
                    if (view is DetailTextCardView) {
                        view.autoRefresh()
                    }
                }
            }, 500)

        }

        // The slide hint shows once: the flag is read from SPUtils into AppConst, and after the
        // hint appears the flag is stored as true under the same key.
        if (!this.dataSource.isDetailPreview) {
            AppConst.hasShowDetailSlideHint = SPUtils.getInstance(ContextUtils.getAppContext()).getBoolean("HSH_DetailPage_", false)
            if (!AppConst.hasShowDetailSlideHint) {

                val hintView = FullScreenHintView(UIUtils.getContext())
                hintView.showInViewGroup(UIUtils.getGlobalWindow(), "左右滑动可切换上/下一条内容")

                SPUtils.getInstance(ContextUtils.getAppContext()).putBoolean("HSH_DetailPage_", true)
            }

        }

        return view
    }

    override fun refreshSkin() {
        super.refreshSkin()

    }

    /**
     * The listener is kept only when the host activity implements the interface, which declares no
     * methods.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DetailTextCardInteractInterface) {
            mListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface DetailTextCardInteractInterface {}

    /**
     * The timer runs only while the fragment is started. onDestroy stops it again, which does
     * nothing once the timer is already null.
     */
    override fun onStart() {
        super.onStart()

        this.startMusicTimer()
    }

    override fun onStop() {
        super.onStop()

        this.stopMusicTimer()
    }

    override fun onDestroy() {
        super.onDestroy()

        this.stopMusicTimer()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        if (this.notifyNeedRefreshCurCard) {
            this.notifyNeedRefreshCurCard = false
            asyncUIDelay({
                val itemPos = this@DetailTextCardFragment.mLayoutManager?.findFirstVisibleItemPosition()
                if (itemPos != null && itemPos >= 0) {
                    val view = this@DetailTextCardFragment.mLayoutManager?.findViewByPosition(itemPos)
                    if (view is DetailTextCardView) {
                        view.autoRefresh()
                    }
                }
            }, 500)
        }

    }

    /**
     * Three guards: preview pages never load more, noMoreData stops paging, and isLoadingMore
     * blocks duplicate requests. The flag is set before onLoadMore, and onLoadMoreSuccess or
     * onLoadMoreFailed clear it.
     */
    fun tryLoadMore() {
        if (this.dataSource.isDetailPreview) {
            return
        }

        if (this.dataSource.noMoreData) {
            return
        }

        if (this.dataSource.isLoadingMore) {
            return
        }

        this.dataSource.isLoadingMore = true
        this.onLoadMore()
    }

    /**
     * last() throws on an empty list; the adapter's itemCount > 0 check protects it as long as the
     * adapter holds the same list. The request itself runs through asyncDispatch as a LoadMoreTask
     * that is given this fragment.
     */
    fun onLoadMore() {
        cardListAdapter?.run {
            if (this.itemCount > 0) {
                if (this@DetailTextCardFragment.dataSource.isDetailPreview) {
                    return
                }
                val lastCard = this@DetailTextCardFragment.dataSource.textCardList.last()

                Log.v(TAG, "onLoadMore: ${lastCard.feedid}")

                asyncDispatch(LoadMoreTask(this@DetailTextCardFragment))
            }
        }
    }

    fun onLoadMoreFailed() {
        this.dataSource.isLoadingMore = false
    }

    fun onLoadMoreSuccess() {
        this.dataSource.isLoadingMore = false
    }

    fun onNoMoreData() {
        this.dataSource.noMoreData = true
    }

    /**
     * Hands the full current list to the adapter, plus the index from which items are new or
     * changed.
     */
    internal fun notifyDataChanged(notifyStartIndex: Int) {
        this.cardListAdapter?.updateDataList(this.dataSource.textCardList, notifyStartIndex)
    }

    /**
     * Uses curTapShareIndex as an adapter position; the result is null when that page is not laid
     * out. The cast assumes every item view is a DetailTextCardView.
     */
    private fun currentShareView(): DetailTextCardView? {
        val shareView = this.mLayoutManager?.findViewByPosition(this.curTapShareIndex)
        shareView?.run {
            return shareView as DetailTextCardView?
        }
        return null
    }

    /**
     * Bounds check, so -1 or an index left past the end of a shrunk list returns null instead of
     * throwing.
     */
    internal fun currentShareTextCard(): BaseTextCard? {
        if (this.curTapShareIndex < this.dataSource.textCardList.size && this.curTapShareIndex >= 0) {
            return this.dataSource.textCardList.get(this.curTapShareIndex)
        }
        return null
    }

    /**
     * Copy text always comes first. For someone else's card the order is: delete (only when in my
     * book), dislike, shield and blacklist (unless in feeds), then report. For my own card, edit
     * follows. Transfer is added for my own card or when in my book, and delete is added for my
     * own card or a VIP search if it is not already there. Whichever entry directly follows copy
     * gets the top margin. Example: my own card gives copy, edit (margin), transfer, delete.
     */
    private fun showMoreActionSheet() {
        currentShareTextCard()?.run {
                val copyTextItem = YYActionSheetItem()
                copyTextItem.title = "复制文字"
                copyTextItem.tag = CopyTextTag
                copyTextItem.imageName = R.mipmap.icon_action_copytext
                copyTextItem.imageTintColorId = R.color.basicGray

                val dislikeItem = YYActionSheetItem()
                dislikeItem.title = "反感"
                dislikeItem.tag = DislikeTag
                dislikeItem.imageName = R.mipmap.icon_action_dislike
                dislikeItem.imageTintColorId = R.color.basicGray

                val editItem = YYActionSheetItem()
                editItem.title = "编辑"
                editItem.tag = EditTag
                editItem.imageName = R.mipmap.icon_action_edit

                val transItem = YYActionSheetItem()
                transItem.title = "转移至其他文集"
                transItem.tag = TransfromTag
                transItem.imageName = R.mipmap.icon_action_transbook

                val deleteItem = YYActionSheetItem()
                deleteItem.title = "删除"
                deleteItem.tag = DeleteTag
                deleteItem.imageName = R.mipmap.icon_actionsheet_delete_s
                deleteItem.textColor = UIUtils.getColor(R.color.basicRed)

                val reportItem = YYActionSheetItem()
                reportItem.title = "举报"
                reportItem.tag = ReportTag
                reportItem.imageName = R.mipmap.icon_action_report_s
                reportItem.textColor = UIUtils.getColor(R.color.basicRed)

                val shieldItem = YYActionSheetItem()
                // The shield and blacklist titles switch to their undo wording when creator.shield
                // is 1 or 2 respectively.
                shieldItem.title = if (currentShareTextCard()?.creator?.shield == 1) "取消屏蔽" else "屏蔽「${currentShareTextCard()?.creator?.shortName}」"
                shieldItem.tag = ShieldTag
                shieldItem.imageName = R.mipmap.icon_action_block_s
                shieldItem.textColor = UIUtils.getColor(R.color.basicRed)

                val blackItem = YYActionSheetItem()
                blackItem.title = if (currentShareTextCard()?.creator?.shield == 2) "取消拉黑" else "拉黑"
                blackItem.tag = BlackTag
                blackItem.imageName = R.mipmap.icon_action_blacklist_s
                blackItem.textColor = UIUtils.getColor(R.color.basicRed)

                val arrays = ArrayList<YYActionSheetItem>()
                arrays.add(copyTextItem)

                if (!currentShareTextCard()!!.isMyTextCard()) {
                    var hasFlagNext = false
                    if (this@DetailTextCardFragment.dataSource.isInMyBook) {
                        arrays.add(deleteItem)
                        deleteItem.isWithTopMargin = true
                        hasFlagNext = true
                    }

                    arrays.add(dislikeItem)
                    if (!hasFlagNext) {
                        dislikeItem.isWithTopMargin = true
                    }

                    if (!this@DetailTextCardFragment.dataSource.isFeeds) {
                        arrays.add(shieldItem)
                        arrays.add(blackItem)
                    }

                    arrays.add(reportItem)
                }

                if (currentShareTextCard()!!.isMyTextCard()) {
                    editItem.isWithTopMargin = true
                    arrays.add(editItem)
                }

                if (currentShareTextCard()!!.isMyTextCard() || this@DetailTextCardFragment.dataSource.isInMyBook) {
                    arrays.add(transItem)
                    // Transfer gets the top margin only when it sits directly after copy, that is,
                    // when the list size is 2 right after it is added.
                    if (arrays!!.size == 2) {
                        transItem.isWithTopMargin = true
                    }
                }

                if ((currentShareTextCard()!!.isMyTextCard() || this@DetailTextCardFragment.dataSource.isVipCardSearch) && !(arrays!!.contains(deleteItem))) {
                    arrays.add(deleteItem)
                }

                // When AppConst.YanServerIsBroken is set, everything except copy text is dropped.
                if (AppConst.YanServerIsBroken == true) {
                    arrays.clear()
                    arrays.add(copyTextItem)
                }

                val actionSheet = YYActionSheet(UIUtils.getContext(), arrays)
                actionSheet.setOnClickActionSheetItem(MoreActionSheetItemClick(this@DetailTextCardFragment))

                actionSheet.showInGlobalWindow()
            }
    }

    /**
     * Shows the hint item above a red confirm item tagged 1, and ConfirmShieldAction receives the
     * click. Nothing shows when rootView is null.
     */
    internal fun showConfirmShield(textCard: BaseTextCard) {

        val infoItem = YYActionSheetItem()
        infoItem.title = "确定屏蔽「${textCard?.creator?.shortName}」的所有内容"
        infoItem.textColor = Color.RED
        infoItem.tag = 1

        val hintItem = YYActionSheetItem()
        hintItem.title = "屏蔽该用户后，广场上将不会再出现该用户发布的内容。\n可在「设置」-「屏蔽管理」中管理屏蔽的用户。"
        hintItem.isHint = true

        val items = arrayListOf<YYActionSheetItem>(hintItem, infoItem)

        val shieldActionSheet = YYActionSheet(UIUtils.getContext(), items)
        shieldActionSheet.setOnClickActionSheetItem(ConfirmShieldAction(textCard))

        rootView?.run {
            shieldActionSheet.showInView(UIUtils.getGlobalWindow(this))
        }
    }

    /**
     * Same layout as the shield confirmation: the explanation as a hint, then a red confirm item
     * tagged 1, handled by BlackConfirmAction.
     */
    internal fun showBlackConfirm(textCard: BaseTextCard) {
        val infoItem = YYActionSheetItem()
        infoItem.title = "拉黑用户后，该用户将不能看到您的内容，并且不能与您进行点赞、评论、关注等互动，您也不会看到该用户的内容。"
        infoItem.isHint = true

        val confirmItem = YYActionSheetItem()
        confirmItem.setTitle("确定拉黑")
        confirmItem.textColor = Color.RED
        confirmItem.tag = 1

        val items = arrayListOf<YYActionSheetItem>(infoItem, confirmItem)

        val dialog = YYActionSheet(UIUtils.getContext(), items)
        dialog.setOnClickActionSheetItem(BlackConfirmAction(textCard))

        rootView?.run {
            dialog.showInView(UIUtils.getGlobalWindow(this))
        }
    }

    /**
     * The loading overlay and the disabled swipe-back stay until showDotloading(false).
     * DeleteCurrentCardRequest is dispatched with this fragment and the current card.
     */
    internal fun doDeleteCurrentCard() {
        currentShareTextCard()?.run {
            this@DetailTextCardFragment.showDotloading(true)
            asyncDispatch(DeleteCurrentCardRequest(this@DetailTextCardFragment, this))
        }
    }

    private var dotLoadingView: YYDotLoading? = null

    /**
     * Each show creates a new YYDotLoading, and hiding cancels only the most recently created one.
     */
    internal fun showDotloading(show: Boolean) {
        if (show) {
            this.dotLoadingView = YYDotLoading(this.context)
            this.dotLoadingView?.setBgTransParent(false)
            this.dotLoadingView?.startLoading(this.rootView)
            this.setSwipeBackEnable(false)
        } else {
            this.dotLoadingView?.cancel(true)
            this.setSwipeBackEnable(true)
        }
    }

    /**
     * Snapshots the textCardView of the tapped card's page; returns null when that page is not
     * laid out.
     */
    override fun sharedImageForPlatform(platform: YYSharePlatform): Bitmap? {
        currentShareView()?.run {
            val shareBitmap = snapShotView(this.textCardView as View)
            return shareBitmap
        }
        return null
    }

    override fun sharedTextCard(): BaseTextCard? {
        return currentShareTextCard()
    }

    /**
     * Priority: a non-empty sharedtitle, then for music cards "音乐 | title - from 「AppName App」"
     * with a missing from left empty, then the title for cards with a jump button, else null. A
     * music card titled X with no from gives "音乐 | X - 「…App」".
     */
    override fun sharedLinkTitle(): String? {

        currentShareTextCard()?.run {
            if (this.sharedtitle != null && this.sharedtitle!!.length > 0) {
                return this.sharedtitle
            } else {
                if (this.isMusicCard()) {
                    return "音乐 | " + this.title + " - " + (this.from ?: "") + " 「" + CMDManager.AppName() +" App」"
                } else if (this.containsJumpButton()) {
                    return this.title
                }
            }
        }
        return null
    }

    override fun shareLinkDescription(): String? {
        currentShareTextCard()?.run {
            if (this.containsJumpButton()) {
                return this.content
            }
        }
        return null
    }

    /**
     * Same priority as the title: a non-empty sharedurl, then for music cards a fixed music page
     * address with textcardid appended, then jumpurl for jump cards, else null.
     */
    override fun sharedURL(): String? {
        currentShareTextCard()?.run {
            if (this.sharedurl != null && this.sharedurl!!.length > 0) {
                return this.sharedurl
            } else {
                if (this.isMusicCard()) {
                    return "http://app.example/page/music.jsp?cid=" + this.textcardid
                } else if (this.containsJumpButton()) {
                    return this.jumpurl
                }
            }
        }
        return null
    }

    /**
     * A thumbnail exists only when the top image's drawable is a BitmapDrawable.
     */
    override fun shareWebPageThumbImage(): Bitmap? {
        currentShareView()?.run {
            (this.textCardView?.curTopImageView()?.drawable as? BitmapDrawable)?.run {
                return this.bitmap
            }
        }
        return null
    }

    /**
     * Music and jump-button cards share as a web page, which matches sharedURL returning an
     * address for those cards; every other case shares as an image.
     */
    override fun sharedDataType(): YYSharedDataType {
        currentShareTextCard()?.run {
            if (this.isMusicCard()) {
                return YYSharedDataType.WebPage
            } else if (this.containsJumpButton()) {
                return YYSharedDataType.WebPage
            }
        }

        return YYSharedDataType.Image
    }

    /**
     * Rebinds only the page at curTapShareIndex from its own card, so the collect state shown
     * refreshes; it returns early when that page is not laid out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveCollectCardEvent(textCardEvent: CollectTextCardEvent) {
        if (this@DetailTextCardFragment.currentShareView()?.textCard == null) {
            return
        }
        this@DetailTextCardFragment.currentShareView()?.fillData(this@DetailTextCardFragment.currentShareView()?.textCard!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveNewCommentEvent(newCommentEvent: NewCommentEvent) {
        if (this@DetailTextCardFragment.currentShareView()?.textCard == null) {
            return
        }
        this@DetailTextCardFragment.currentShareView()?.fillData(this@DetailTextCardFragment.currentShareView()?.textCard!!)
    }

    /**
     * Music cards defer their refresh to onResume through notifyNeedRefreshCurCard; any other edit
     * rebinds the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEditCardEvent(textCardEvent: DidEditCardEvent) {
        if (textCardEvent.textCard.isMusicCard()) {
            this@DetailTextCardFragment.notifyNeedRefreshCurCard = true
        } else {
            this@DetailTextCardFragment.cardListAdapter.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveFontSizeChangeEvent(fontEvent: FontSizeChangeEvent) {
        this.cardListAdapter.notifyDataSetChanged()
    }

    /**
     * Walks every visible position from first to last; with the pager snapping, this is usually
     * one or two pages, and each one's music button is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMusicStateChangedEvent(musicStateChangedEvent: MusicStateChangedEvent) {
        this.mLayoutManager?.run {
            val firstVisibleItemPosition = this.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = this.findLastVisibleItemPosition()
            for (itemPos in firstVisibleItemPosition..lastVisibleItemPosition) {
                val holder = this@DetailTextCardFragment.recyclerView?.findViewHolderForAdapterPosition(itemPos)
                if (holder is DetailTextCardListAdapter.DetailTextCardViewHolder) {
                    holder.detailTextCardView?.run {
                        this.textCardView?.updateMusicButton()
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveChangeShareCardLayoutEvent(event: DidChangeShareCardLayout) {
        if (event.textCard == null) {
            return
        }

        // Forwards the layout change only while the share sheet is attached and its edit view
        // shows a card with the same textcardid.
        if (this.shareCenter?.actionSheet?.parent != null && this.shareCenter?.editView?.textCard?.textcardid.equals(event.textCard?.textcardid)) {
            this@DetailTextCardFragment.shareCenter?.editView?.onCardLayoutChanged(event.textCard!!)
        }
    }

    var timer: Timer? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicProgressChanged(event: MusicProgressChangedEvent) {
        detailFragmentUpdateMusicProgress()
    }

    /**
     * Cancels any earlier timer first, so only one runs. The task starts at once and then repeats
     * every 1000 ms on the Timer's own background thread.
     */
    fun startMusicTimer() {

        try {

            if (timer != null) {
                timer?.cancel()
                timer = null
            }

            timer = Timer()

            timer?.schedule(MusicTimerTask(this), 0, 1000)

        } catch (e: Exception) {

        }
    }

    /**
     * 停止任务
     */
    fun stopMusicTimer() {

        try {

            if (timer != null) {
                timer?.cancel()
                timer = null
            }
            LogUtils.i("detail timer stop")

        } catch (e: Exception) {

        }
    }

    /**
     * The !! requires onCreateView to have run. It updates the music progress on every visible
     * page, and the subscriber above calls it on the main thread.
     */
    fun detailFragmentUpdateMusicProgress() {
        LogUtils.i("detailFragmentUpdateMusicProgress")
        this.mLayoutManager!!.run {
            val firstVisibleItemPosition = this.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = this.findLastVisibleItemPosition()
            for (itemPos in firstVisibleItemPosition..lastVisibleItemPosition) {
                val holder = this@DetailTextCardFragment.recyclerView?.findViewHolderForAdapterPosition(itemPos)
                if (holder is DetailTextCardListAdapter.DetailTextCardViewHolder) {
                    holder.detailTextCardView?.run {
                        this.textCardView?.updateMusicProgress()
                    }
                }
            }
        }
    }

    /**
     * Passes the event to each visible page's card view; like the progress update, it needs the
     * layout manager created in onCreateView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayNextMusic(event: PlayNextMusicEvent) {
        this.mLayoutManager!!.run {
            val firstVisibleItemPosition = this.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = this.findLastVisibleItemPosition()
            for (itemPos in firstVisibleItemPosition..lastVisibleItemPosition) {
                val holder = this@DetailTextCardFragment.recyclerView?.findViewHolderForAdapterPosition(itemPos)
                if (holder is DetailTextCardListAdapter.DetailTextCardViewHolder) {
                    holder.detailTextCardView?.onPlayNextMusic(event)
                }
            }
        }
    }

    private var tmpDoLikeCards: ArrayList<BaseTextCard> = ArrayList<BaseTextCard>()

}
