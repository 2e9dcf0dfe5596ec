/*
 * Shows a user's profile page: a header with avatar, name and crown icon, intro, reader and
 * subscription counts and collection and card totals, above a two-column grid of the user's books.
 * It runs in two modes chosen by isMyUserCenter, which callers set together with user and
 * autoRefresh before the view is created. Own-page mode adds settings, search and night icons, a
 * settings red dot, a banner, a one-time hint overlay and drag-to-reorder for books. Other-user
 * mode adds a menu for shielding, blacklisting and reporting, plus a follow button. onRefresh
 * starts RefreshRequest asynchronously; reloadUserInfo rebuilds the grid adapter from booklist and
 * calls reloadUserHeaderInfo, which fills the header; main-thread EventBus events repeat these
 * reloads on the own page.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatchDelay
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.R
import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.BannerItem
import com.taltenia.GongMing.Beans.Book
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.CollectTextCardEvent
import com.taltenia.GongMing.Beans.DidAddCardEvent
import com.taltenia.GongMing.Beans.DidDeleteCardEvent
import com.taltenia.GongMing.Beans.DidEditCardEvent
import com.taltenia.GongMing.Beans.DidTransTextCardEvent
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.NewFeedBackNoticeEvent
import com.taltenia.GongMing.Beans.NewOrEditBookEvent
import com.taltenia.GongMing.Beans.ReloadMyUserCenterHeaderInfo
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.Beans.VipInfoChangedEvent
import com.taltenia.GongMing.Beans.YYFeedbackManager
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.Beans.YYStatisManager
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.Beans.NightImageAlpha
import com.taltenia.GongMing.UI.Activity.NewBook.NewBookActivity
import com.taltenia.GongMing.UI.Activity.NewBook.NewBookDataSource
import com.taltenia.GongMing.UI.Activity.NewBook.NewBookMode
import com.taltenia.GongMing.UI.Activity.NoticePage.NoticeFragmentDataSource
import com.taltenia.GongMing.UI.Activity.NoticePage.NoticeListType
import com.taltenia.GongMing.UI.Activity.Search.YYSearchActivity
import com.taltenia.GongMing.UI.Activity.Search.YYSearchFragment
import com.taltenia.GongMing.UI.Activity.Setting.YYSettingActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Activity.TagCardListPage.getTagListStyle_Vertical
import com.taltenia.GongMing.UI.Activity.UserListPage.UserListActivity
import com.taltenia.GongMing.UI.Activity.UserListPage.UserListDataSource
import com.taltenia.GongMing.UI.Activity.UserListPage.UserListType
import com.taltenia.GongMing.UI.Activity.VipPage.VipCenterActivity
import com.taltenia.GongMing.UI.Activity.YYMainActivity
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrHandler
import com.taltenia.GongMing.UI.Component.PtrRefresh.header.StoreHouseHeader
import com.taltenia.GongMing.UI.Component.RoundImageView
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYCenterImageSpan
import com.taltenia.GongMing.UI.Component.YYClickSpan
import com.taltenia.GongMing.UI.Component.YYImagePreviewView
import com.taltenia.GongMing.UI.Component.YYRedDotView
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.context.ContextUtils

import zhy.com.highlight.HighLight
import zhy.com.highlight.interfaces.HighLightInterface
import zhy.com.highlight.position.OnBottomPosCallback
import zhy.com.highlight.shape.CircleLightShape

class UserCenterFragment : YYTitleFragment() {

    //参数：user，isMyUserCenter

    var user: User? = null
    /**
     * Read during onCreateView by attachLongPressGesture, by the choice of first refresh and by
     * the red-dot setup, so it must be set before the view is created; the setter only stores the
     * value.
     */
    var isMyUserCenter: Boolean = false
    set(value) {
        field = value
    }
    /**
     * Used only once, in onCreateView: it is reset to false there and starts an animated
     * pull-to-refresh 100 ms later, with following disabled until then.
     */
    var autoRefresh: Boolean = false

    /**
     * The setter passes the flag to followBtn's enabled state. doFollow sets it to false before it
     * sends a request, so repeated taps cannot start a second request through the button.
     */
    var enableFollow = true
    set(value){
        field = value
        followBtn?.setEnabled(value)
    }

    /**
     * Preference key; it is written when the settings icon is tapped while its red dot shows, and
     * it is one of three conditions updateSettingRedDot needs before it hides the dot.
     */
    val YYHint_Setting = "YYHint_Setting2"

    internal var rootView: RelativeLayout? = null
    /**
     * Container shown in place of the tab area when the viewed user cannot be watched;
     * reloadUserInfo switches between the two.
     */
    private var blackHintView: ViewGroup? = null  //拉黑 隐私
    private var blackHintTextView: TextView? = null
    private var sadFaceImageView: ImageView? = null
    internal var avatarView: ImageView? = null
    private var userNameTv: TextView? = null
    private var userIntroTv: TextView? = null
    private var mTabZiJu: View? = null
    private var mTabMyLike: View? = null

    private var fansCountTV: TextView? = null  //粉丝数量
    private var followCountTV: TextView? = null  //关注数量
    private var bookCountTV: TextView? = null  //作者笔记数量

    private var cardCountTV: TextView? = null  //创建卡片数量

    private var myLikeTV: TextView? = null    //我同感的

    /**
     * Pull-to-refresh frame; it is disabled while a book is being dragged and re-enabled when the
     * drag goes idle.
     */
    internal var mPtrFrameLayout: PtrFrameLayout? = null
    private var mScrollView: NestedScrollView? = null
    private var recyclerView: RecyclerView? = null
    private var bookAdapter: BookListAdapter? = null
    private var followBtn: Button? = null
    private var settingRedDot: YYRedDotView? = null

    /**
     * Makes the automatic first refresh of the own page happen once per fragment instance, even if
     * onCreateView runs again.
     */
    private var hasRefreshHome = false
    /**
     * Stays false until onRefresh has passed its user check; until then reloadUserHeaderInfo keeps
     * the follow button invisible, so no follow state appears before a refresh has run.
     */
    private var hasDoRefresh = false


    /**
     * Latest comma-joined order of book ids. The delayed upload in updateBookOrder compares
     * against it, so only the last order set within 500 ms is posted.
     */
    private var mBookOrderString: String? = null
    /**
     * Set by onMove during a drag and cleared when the drag ends and the order upload has been
     * scheduled.
     */
    private var mOrderChanged = false


    private var mFansView: View? = null //读者
    private var mFollowsView: View? = null //订阅

    /**
     * Tags set on the items of the other-user action sheet in onRightIconClick, where
     * RightIconClickAction receives the tapped item.
     */
    internal val ActionTag_Shield = 2
    internal val ActionTag_Report = 3
    internal val ActionTag_Black = 4

    private var headerWrapView: ViewGroup? = null

    private var bannerView: ViewGroup? = null
    private var bannerImage: RoundImageView? = null
    private var bannerClose: View? = null
    private var curBannerItem: BannerItem? = null

    /**
     * Hint overlay built in onResume; clickKnown moves it to its next step or removes it.
     */
    private var mHightLight: HighLight?=null
    /**
     * Created only on the own page; elsewhere it stays null, so startDrag from a long press has no
     * effect.
     */
    private var touchHelper:ItemTouchHelper? = null

    /**
     * Book list shared by the grid adapter and by the collection and card counts; reloadUserInfo
     * hands the same reference to each new adapter.
     */
    var booklist: ArrayList<Book>? = null


    /**
     * Inflates the layout, binds views, builds the two-column grid and the pull-to-refresh frame,
     * picks the initial refresh path, then applies the skin and fills user data.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_user_center, container, false) as RelativeLayout

        addTitleViewToRoot(root)

        hideNavSepLine()

        rootView = root
        mScrollView = root.findViewById(R.id.yy_uc_scrollview)
        mPtrFrameLayout = root.findViewById(R.id.store_house_ptr_frame)
        avatarView = root.findViewById(R.id.yy_uc_avatar)
        userNameTv = root.findViewById(R.id.uc_username_tv)
        userIntroTv = root.findViewById(R.id.uc_intro_tv)
        blackHintView = root.findViewById(R.id.yy_uc_no_watch)
        blackHintTextView = root.findViewById(R.id.yy_uc_no_watch_hint)
        sadFaceImageView = root.findViewById(R.id.yy_uc_sadface)
        recyclerView = root.findViewById(R.id.yy_uc_gv_book)
        recyclerView?.setHasFixedSize(true)
        // Nested scrolling is off on the grid, which sits in the same view as mScrollView, the
        // scroll view that pull-to-refresh is attached to below.
        recyclerView?.setNestedScrollingEnabled(false)
        var layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        recyclerView?.setLayoutManager(layoutManager)
        var dividerItemDeco = BookGridDecoration()
        recyclerView?.addItemDecoration(dividerItemDeco)
        // Needs recyclerView bound above and isMyUserCenter already set, because the helper
        // attaches only on the own page.
        attachLongPressGesture()



        followBtn = root.findViewById(R.id.yy_uc_bt_follow)
        fansCountTV = root.findViewById(R.id.yy_uc_tv_reader_number)
        followCountTV = root.findViewById(R.id.yy_uc_tv_subscribe_number)
        bookCountTV = root.findViewById(R.id.yy_uc_tv_collection)
        cardCountTV = root.findViewById(R.id.yy_uc_tv_words)
        myLikeTV = root.findViewById(R.id.yy_uc_i_agree)

        mFansView = root.findViewById(R.id.yy_uc_ll_fans)
        mFollowsView = root.findViewById(R.id.yy_uc_ll_follows)

        mTabZiJu = root.findViewById(R.id.uc_tab_ziju)
        // Same view id as myLikeTV, so tapping the label opens the liked-items list.
        mTabMyLike = root.findViewById(R.id.yy_uc_i_agree)

        bannerView = root.findViewById(R.id.uc_banner)
        bannerImage = root.findViewById(R.id.uc_banner_image)
        bannerClose = root.findViewById(R.id.uc_banner_close)

        // LinkMovementMethod is needed for the YYClickSpan spans that refillUserName puts into the
        // name to receive taps.
        userNameTv?.movementMethod = LinkMovementMethod.getInstance()
        userIntroTv?.onClick {
            onTapUserName()
        }
        mTabZiJu?.onClick { openMyZiju() }
        mTabMyLike?.onClick { openMyLike() }



        // Binds the refresh frame to the scroll view it wraps; onSelectedChanged calls
        // checkSelfEnableForScrollView on the same view after a drag.
        mPtrFrameLayout?.attachToScrollView(mScrollView)
        val header = StoreHouseHeader(context)
        header.setPadding(0, UIUtils.dip2Px(10), 0, 0)
        header.initWithStringArray(R.array.pullRefreshRect)
        // The header takes 3000 ms to close after a refresh.
        mPtrFrameLayout?.setDurationToCloseHeader(3000)
        mPtrFrameLayout?.setHeaderView(header, true)
        val refreshUiHandler = RefreshUiHandler()
        mPtrFrameLayout?.addPtrUIHandler(header)
        mPtrFrameLayout?.addPtrUIHandler(refreshUiHandler)
        mPtrFrameLayout?.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                onRefresh(mPtrFrameLayout!!)
            }

            // Always true: refresh is gated only by the frame's enabled state, which the book drag
            // turns off and on.
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return true
            }
        })

        // autoRefresh leads to an animated refresh after 100 ms; otherwise the own page, on its
        // first creation, calls onRefresh directly after 200 ms; in all other cases nothing is
        // refreshed here.
        if(autoRefresh){
            autoRefresh = false
            this.enableFollow = false
            asyncUIDelay({
                mPtrFrameLayout?.autoRefresh(true,300)

            },100)
        }else if (isMyUserCenter && !hasRefreshHome) {
            //首次进入，刷新主页
            hasRefreshHome = true
            asyncUIDelay({
                onRefresh(mPtrFrameLayout!!)
            }, 200)
        }

        // Skin first, then data: refreshSkin only reassigns an existing adapter, while
        // reloadUserInfo then builds a new one.
        refreshSkin()
        reloadUserInfo()
        // The red dot exists only on the own page and sits on mIvRight, the first right icon of
        // the title bar, with a -5 dp offset on both axes.
        if(isMyUserCenter){
            settingRedDot = YYRedDotView(UIUtils.getContext())
            settingRedDot?.attachToView(mIvRight)
            settingRedDot?.setDotMargin(UIUtils.dip2Px(-5),UIUtils.dip2Px(-5))
            updateSettingRedDot()
        }
        return root
    }



    /**
     * Installs drag-to-reorder for the book grid on the own page only. Drags start from the
     * adapter's long-press callback, not from the helper's own long-press detection.
     */
    private fun attachLongPressGesture(){

        if(!isMyUserCenter)
            return

        var swipeToDeleteCallback = object: ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // All four directions because a two-column grid moves cells both across and down;
                // swiping is off.
                var dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                var swipeFlags = 0
                 return makeMovementFlags(dragFlags, swipeFlags);
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                if (viewHolder is BookListAdapter.BookViewHolder) {
                    // A holder whose index equals the list size is the create-book cell placed
                    // after the last book, and it cannot be moved.
                    val fromPos = viewHolder.index
                    if (fromPos == bookAdapter?.list?.size) {
                        //移动的是新建按钮
                        return false
                    }
                    val from = viewHolder.adapterPosition
                    val to = target.adapterPosition
                    // Moves are made as adjacent swaps: from 1 to 4 calls onItemMove(1,2), (2,3),
                    // (3,4); from 4 to 1 calls (4,3), (3,2), (2,1). One notifyItemMoved then
                    // updates the view.
                    if (from < to) {
                        for (i in from until to) {
                            bookAdapter?.onItemMove(i, i + 1)
                        }
                    } else if (from >= to + 1) {
                        var i = from
                        while (i >= to + 1) {
                            bookAdapter?.onItemMove(i, i - 1)
                            i--
                        }
                    }
                    bookAdapter?.notifyItemMoved(from, to)
                    // Records the change so the order is uploaded once, when the drag ends, rather
                    // than on every step.
                    mOrderChanged = true
                    return true
                } else {
                    return false
                }
            }

            // Refuses the create-book cell as a drop target, so no book can be placed after it.
            override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                if (target is BookListAdapter.BookViewHolder) {
                    val toPos = target.index
                    if (toPos == bookAdapter?.list?.size) {
                        //目标是新建按钮
                        return false
                    }
                }
                return super.canDropOver(recyclerView, current, target)
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                // The idle state means the drag has ended. Pull-to-refresh is switched back on
                // here because the long-press handler turned it off when the drag began. The
                // order is uploaded only when it actually changed.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    mPtrFrameLayout?.setEnabled(true)
                    mPtrFrameLayout?.checkSelfEnableForScrollView(mScrollView)
                    if (mOrderChanged) {
                        updateBookOrder()
                        mOrderChanged = false
                    }
                }
            }

            override fun isItemViewSwipeEnabled(): Boolean {
                return false  //两端滑动删除暂时关闭
            }


            // Drags start only from onLongPressBookView, which calls startDrag and also disables
            // pull-to-refresh.
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }


        }

        // Attached to the grid bound in onCreateView; touchHelper stays null on other users'
        // pages.
        touchHelper = ItemTouchHelper(swipeToDeleteCallback)
        touchHelper?.attachToRecyclerView(recyclerView)


    }


    /**
     * Joins book ids in the adapter's current order with commas, e.g. ids 7, 3, 9 give "7,3,9",
     * and posts them after 500 ms. The delayed block compares its own string with
     * mBookOrderString, so when a later drag has replaced the order, only the latest one is sent.
     */
    private fun updateBookOrder() {
        if (bookAdapter == null || bookAdapter!!.list == null) {
            return
        }
        val stringBuilder = StringBuilder()
        var index = 0
        for (b in bookAdapter!!.list!!) {
            if (index == bookAdapter!!.list!!.size - 1) {
                stringBuilder.append(b.bookid)
            } else {
                stringBuilder.append(b.bookid).append(",")
            }
            index++
        }
        mBookOrderString = stringBuilder.toString()
        // Runs off the main thread after the delay; BookOrderResponseAction and
        // BookOrderErrorAction receive the result.
        asyncDispatchDelay({
            if (mBookOrderString != null && mBookOrderString == stringBuilder.toString()) {
                val param = hashMapOf<String, String>()
                param.put("booksorder", mBookOrderString!!)
                YYHttpRequestUtils.postRequestForRspBody(
                        YYHttpRequestUtils.url_UpdateBooksOrder,
                        YYHttpRequestUtils.BASE_URL,
                        param,
                        BookOrderResponseAction,
                        BookOrderErrorAction)
            }
            // Makes the lambda's value Unit instead of the if expression's value.
            Unit
        },500)
    }




    /**
     * On the own page, shows a two-step hint once to non-VIP users. The preference is written
     * right after the overlay is built, not when it is dismissed, so leaving early does not show
     * it again.
     */
    override fun onResume() {
        super.onResume()
        if(isMyUserCenter){
            if(mHightLight==null || !mHightLight!!.isShowing()){
                val hightLightShow = SPUtils.getInstance(ContextUtils.getAppContext()).getBoolean("HSH_UCHightlight_2",false)
                //不是Vip    从未显示过
                if(!AccountManager.getSharedInstance().isVip() && !hightLightShow){
                    // intercept(true) makes the overlay take taps, and its click callback goes
                    // through clickKnown to move through the steps.
                    mHightLight = HighLight(activity).autoRemove(false).intercept(true).enableNext()
                            .maskColor(UIUtils.HintMaskColor)
                            .setClickCallback(object:HighLightInterface.OnClickCallback{
                                override fun onClick() {
                                    clickKnown()
                                }
                            })
                            .setOnLayoutCallback(object:HighLightInterface.OnLayoutCallback{
                        override fun onLayouted() {
                            // The layout callback can fire again while the overlay is showing; the
                            // guard keeps the highlights from being added twice.
                            if(mHightLight!=null && mHightLight!!.isShowing())
                                return
                            // Highlights the second and third right icons (search and night) in
                            // turn, each with a circle shape and a hint layout below it.
                            mHightLight?.addHighLight(mIvRightWrapper2,
                                    R.layout.ui_hint_knownbutton_search,
                                    OnBottomPosCallback(0f.toFloat()),
                                    CircleLightShape())
                            mHightLight?.addHighLight(mIvRightWrapper3,
                                    R.layout.ui_hint_knownbutton,
                                    OnBottomPosCallback(0f.toFloat()),
                                    CircleLightShape())
                            mHightLight?.show()
                        }
                    })
                    SPUtils.getInstance(ContextUtils.getAppContext()).putBoolean("HSH_UCHightlight_2",true)
                }
            }
        }
    }

    /**
     * Moves to the next highlight step if there is one; otherwise, and also when the overlay is
     * not showing, removes it.
     */
    fun clickKnown(){
        if(mHightLight!=null && mHightLight!!.isShowing()){
            if(mHightLight!!.isNext()){
                mHightLight?.next();
                return
            }
        }
        mHightLight?.remove()
    }

    /**
     * Reapplies theme colors after a day or night switch. Reassigning the adapter makes the grid
     * bind its cells again, so the book cells are redrawn too.
     */
    override fun refreshSkin() {
        super.refreshSkin()

        rootView?.setBackgroundColor(UIUtils.getColor(R.color.basicWhite))
        rootView?.findViewById<View>(R.id.uc_sepline)?.setBackgroundColor(UIUtils.getColor(R.color.lightBg))
        rootView?.findViewById<ViewGroup>(R.id.uc_tab_wrapper)?.setBackgroundColor(UIUtils.getColor(R.color.basicWhite))
        bookCountTV?.setTextColor(UIUtils.getColor(R.color.basicGray))
        cardCountTV?.setTextColor(UIUtils.getColor(R.color.JoelGray))
        myLikeTV?.setTextColor(UIUtils.getColor(R.color.JoelGray))
        userNameTv?.setTextColor(UIUtils.getColor(R.color.basicGray))
        userIntroTv?.setTextColor(UIUtils.getColor(R.color.JoelGray))
        fansCountTV?.setTextColor(UIUtils.getColor(R.color.basicGray))
        followCountTV?.setTextColor(UIUtils.getColor(R.color.basicGray))
        rootView?.findViewById<TextView>(R.id.yy_uc_tv_reader)?.setTextColor(UIUtils.getColor(R.color.JoelGray))
        rootView?.findViewById<TextView>(R.id.yy_uc_tv_subscribe)?.setTextColor(UIUtils.getColor(R.color.JoelGray))

        // The name is rebuilt because the crown's alpha depends on night mode.
        refillUserName()
        avatarView?.alpha = NightImageAlpha()
        blackHintTextView?.textColor = UIUtils.getColor(R.color.JoelGray)

        LogUtils.i("usercenter refreshskin")

        bookAdapter?.let {
            recyclerView?.adapter = bookAdapter
        }
    }




    /**
     * Shows the "more" icon only when viewing someone other than the logged-in account; the own
     * page and the own account viewed from elsewhere get null.
     */
    override fun getRightIconDrawble(): Drawable? {
        if(!isMyUserCenter && user?.uid != null && user?.uid == AccountManager.getSharedInstance().user.uid ){
            return null
        }
        if (!isMyUserCenter) {
            var editIcon = UIUtils.getContext().resources.getDrawable(R.mipmap.vmore_22_gray_3x)
            return editIcon
        }
        return null
    }

    /**
     * Order matters: onRightIconClickAtIndex treats 0 as settings, 1 as search and 2 as night
     * mode.
     */
    override fun getRightIconDrawableArray(): ArrayList<Drawable>? {
        var SettingDraw = UIUtils.getContext().resources.getDrawable(R.mipmap.icon_setting_22_f)
        var searchDraw = UIUtils.getContext().resources.getDrawable(R.mipmap.icon_serach_right_22)
        var nightDraw = UIUtils.getContext().resources.getDrawable(R.mipmap.icon_moon_22)
        if (isMyUserCenter) {
            return arrayListOf(SettingDraw,searchDraw,nightDraw)//设置按钮，搜索按钮，夜间模式按钮
        }
        return null
    }

    //右边第一个iconbtn---点击
    override fun onRightIconClick() {

        // Builds the menu for another user. shield 1 means shielded, so the shield item offers to
        // undo it; shield 2 means blacklisted, so the shield item is left out and the blacklist
        // item offers to undo it. The report item is always added, separated by a top margin.
        if(!isMyUserCenter && user!=null){
            var itemList = ArrayList<YYActionSheetItem>()
            var blackItem = YYActionSheetItem()
            blackItem.title = if(user!!.shield == 1) "取消屏蔽" else "屏蔽「"+user!!.shortName+"」的所有内容"
            blackItem.setTextColor(UIUtils.getColor(R.color.basicRed))
            blackItem.setTag(ActionTag_Shield)
            blackItem.setImageName(R.mipmap.icon_action_block_s)
            if(user!!.shield != 2){
                itemList.add(blackItem)
            }

            var shieldItem = YYActionSheetItem()
            shieldItem.title = if(user!!.shield == 2) "取消拉黑" else "拉黑"
            shieldItem.setTextColor(UIUtils.getColor(R.color.basicRed))
            shieldItem.setTag(ActionTag_Black)
            shieldItem.setImageName(R.mipmap.icon_action_blacklist_s)
            itemList.add(shieldItem)

            var reportItem = YYActionSheetItem()
            reportItem.title = "举报"
            reportItem.setTextColor(UIUtils.getColor(R.color.basicRed))
            reportItem.withTopMargin = true
            reportItem.setTag(ActionTag_Report)
            reportItem.setImageName(R.mipmap.icon_action_report_s)
            itemList.add(reportItem)

            // Shown in the global window found from rootView; RightIconClickAction tells the items
            // apart by tag.
            var dlg = YYActionSheet(UIUtils.getContext(), itemList)
            dlg.onClickActionSheetItem = RightIconClickAction(this)
            if (this.rootView is ViewGroup) {
                var viewRoot: ViewGroup = this.rootView as ViewGroup
                var globalWindow = UIUtils.getGlobalWindow(viewRoot)
                dlg.showInView(globalWindow as ViewGroup)
            }
        }
    }

    /**
     * Shows the blacklist explanation as a hint row above a confirm row tagged 1;
     * BlackConfirmAction handles the tap.
     */
    internal fun showBlackConfirm() {

        val warnningItem = YYActionSheetItem()
        warnningItem.title = "拉黑用户后，该用户将不能看到您的内容，并且不能与您进行点赞、评论、关注等互动，您也不会看到该用户的内容。"
        warnningItem.hint = true
        val confirmItem = YYActionSheetItem()
        confirmItem.title = "确定拉黑"
        confirmItem.setTextColor(-0x10000)
        confirmItem.tag = 1
        val dlg = YYActionSheet(UIUtils.getContext(), arrayListOf(warnningItem, confirmItem))
        dlg.onClickActionSheetItem = BlackConfirmAction(this)
        if (this.rootView is ViewGroup) {
            val viewRoot = this.rootView as ViewGroup?
            val globalWindow = UIUtils.getGlobalWindow(viewRoot!!)
            dlg.showInView(globalWindow)
        }
    }


    /**
     * Same layout as the blacklist confirm, with the warning above a confirm item tagged 1;
     * ShieldConfirmAction handles the choice.
     */
    internal fun showConfirmShield() {

        val confirmItem = YYActionSheetItem()
        confirmItem.title = "确定屏蔽「" + user?.shortName + "」的所有内容"
        confirmItem.setTextColor(-0x10000)
        confirmItem.tag = 1
        val warningItem = YYActionSheetItem()
        warningItem.title = "屏蔽该用户后，广场上将不会再出现该用户发布的内容。\n可在「设置」-「屏蔽管理」中管理屏蔽的用户。"
        warningItem.hint = true

        val dlg = YYActionSheet(UIUtils.getContext(), arrayListOf(warningItem, confirmItem))
        dlg.onClickActionSheetItem = ShieldConfirmAction(this)
        if (this.rootView is ViewGroup) {
            val viewRoot = this.rootView as ViewGroup?
            val globalWindow = UIUtils.getGlobalWindow(viewRoot!!)
            dlg.showInView(globalWindow)
        }
    }

    /**
     * The index matches the order of getRightIconDrawableArray.
     */
    override fun onRightIconClickAtIndex(index: Int) {
        LogUtils.i("onRightIconClickAtIndex" + index)
        if(index==0){
            // Tapping settings while the dot shows stores the seen flag; the dot can still stay on
            // if unread feedback exists or the VIP page has not been entered.
            if(settingRedDot?.isShowing()==true){
                SPUtils.getInstance(ContextUtils.getAppContext()).putBoolean(YYHint_Setting,true)
                updateSettingRedDot()
            }
            startActivity(Intent(activity, YYSettingActivity::class.java))
        }else if(index==1){
            // Search on own cards is VIP only; other users get an alert whose text gains an extra
            // clause when CMDManager.showSquareSearch() is false, and whose buttons go to
            // VipCenterAlertAction.
            if(AccountManager.getSharedInstance().isVip()){
                IntentExtraManager.addExtra("YYSearchActivity",YYSearchFragment.getSearchType_MyCard())
                var intent = Intent(activity, YYSearchActivity::class.java)
                activity?.startActivity(intent)
            }else{
                var alertView = YYAlertView(UIUtils.getContext())
                alertView.showImage(UIUtils.getDrawable(R.mipmap.icon_feature_search))
                var win = UIUtils.getGlobalWindow(rootView!!)
                alertView.showInView(win,"快速搜索","成为会员后，即可快速搜索自己创建/收藏的卡片"+(if(CMDManager.showSquareSearch()) "" else "和一言的卡片")+"，以及使用更多高级功能。","取消","了解会员")
                alertView.onClickAlertButtonAtIndex = VipCenterAlertAction
            }
            YYStatisManager.reportEvent("OnClickSearchButton")
        }else if(index==2){
            // VIP users who may use auto night get a three-way choice; everyone else toggles
            // directly between day and night.
            if(AccountManager.getSharedInstance().isVip() && YanNightModeManager.canShowAutoNight()){
                var itemDay = YYActionSheetItem()
                itemDay.title = "白昼模式"
                itemDay.imageName = R.mipmap.icon_sun_22_3x
                itemDay.imageTintColorId = R.color.basicGray
                itemDay.setTag(1)
                itemDay.imageWidth = UIUtils.dip2Px(20)

                var itemNight = YYActionSheetItem()
                itemNight.title = "夜间模式"
                itemNight.imageName = R.mipmap.icon_moon_22
                itemNight.imageTintColorId = R.color.basicGray
                itemNight.imageMarginRight = UIUtils.dip2Px(18)
                itemNight.setTag(2)

                var itemAuto = YYActionSheetItem()
                itemAuto.title = "跟随系统"
                itemAuto.imageName = R.mipmap.icon_night_auto_3x
                itemAuto.imageTintColorId = R.color.basicGray
                itemAuto.setTag(3)
                itemAuto.imageWidth = UIUtils.dip2Px(20)
                var dlgList = arrayListOf(itemDay,itemNight,itemAuto)
                // curNightMode 1 to 3 maps to list index 0 to 2, e.g. mode 2 paints the night item
                // blue; item tags 1 to 3 map to Day, Night and Auto below.
                if(YanNightModeManager.curNightMode in 1..3){
                    dlgList[YanNightModeManager.curNightMode - 1].imageTintColorId = R.color.basicBlue
                    dlgList[YanNightModeManager.curNightMode - 1].textColor = UIUtils.getColor(R.color.basicBlue)
                }

                var dlg = YYActionSheet(UIUtils.getContext(), dlgList)
                dlg.showInGlobalWindow()

                dlg.setOnClickActionSheetItem { clickItem ->
                    when(clickItem.tag){
                        1->YanNightModeManager.setNightMode(YanNightModeManager.YanNightMode_Day)
                        2->YanNightModeManager.setNightMode(YanNightModeManager.YanNightMode_Night)
                        3->YanNightModeManager.setNightMode(YanNightModeManager.YanNightMode_Auto)
                    }
                    // The config is updated before the main activity is notified. The cast expects
                    // this fragment to sit inside a parent fragment hosted by YYMainActivity.
                    YanNightModeManager.updateNightModeConfig()
                    (parentFragment?.activity as YYMainActivity).onNightModeChanged()
                }
            }else{
                // A non-VIP user still switches to night first, so night works as a preview: the
                // alert that follows turns the mode back to day whichever button is pressed, and
                // index 1 also opens the VIP center.
                YanNightModeManager.setNightMode(if(YanNightModeManager.isNight()) YanNightModeManager.YanNightMode_Day else YanNightModeManager.YanNightMode_Night)
                YanNightModeManager.updateNightModeConfig()
                (parentFragment?.activity as YYMainActivity).onNightModeChanged()
                if(YanNightModeManager.isNight()){
                    if(!AccountManager.getSharedInstance().isVip()){
                       var alertView = YYAlertView(UIUtils.getContext())
                        alertView.showImage(UIUtils.getDrawable(R.mipmap.icon_feature_night))
                        // Uses the application's current window view, or rootView when there is
                        // none.
                        var win = (ContextUtils.getAppContext() as BaseApplication).curWindowView() ?: rootView!!
                        alertView.showInView(win,"夜间模式","成为会员后，即可使用带有暗色主题的夜间模式、分享暗色主题卡片，以及更多高级功能。","取消","了解会员")
                        alertView.setOnClickAlertButtonAtIndex { alertView, index->
                            if(index==1){
                                val vipintent = Intent((ContextUtils.getAppContext() as BaseApplication).curTopActivity(), VipCenterActivity::class.java)
                                (ContextUtils.getAppContext() as BaseApplication).curTopActivity().startActivity(vipintent)
                            }
                            YanNightModeManager.setNightMode(YanNightModeManager.YanNightMode_Day)
                            YanNightModeManager.updateNightModeConfig()
                            (parentFragment?.activity as YYMainActivity).onNightModeChanged()
                        }
                    }
                }
            }
            YYStatisManager.reportEvent("OnClickNightButton")

        }
    }

    //点击用户名称
    fun onTapUserName() {
        // Only the logged-in account gets the edit sheet; for anyone else the tap does nothing.
        // The item tagged 100 leads to openEditInfoView.
        if (user == null) {
            return
        }
        if (user != AccountManager.getSharedInstance().user) {
            //对方
            return
        } else {
            // 我的用户中心
            //编辑资料
            var editInfoItem = YYActionSheetItem()
            editInfoItem.title = "编辑资料"
            editInfoItem.setTag(100)

            val itemArray = arrayListOf(editInfoItem)
            val dlg = YYActionSheet(UIUtils.getContext(), itemArray)
            dlg.setOnClickActionSheetItem {
                if(it.tag==100){
                    openEditInfoView()
                }
            }
            dlg.showInView(UIUtils.getGlobalWindow(rootView))
        }
    }

    /**
     * Repeats the own-account check, then opens NewBookActivity in EditUserInfo mode; the data
     * source goes through IntentExtraManager, keyed by the activity's simple name.
     */
    fun openEditInfoView() {
        if (user == null) {
            return
        }
        if (user != AccountManager.getSharedInstance().user) {
            return
        }
        val dataSource = NewBookDataSource()
        dataSource.user = AccountManager.getSharedInstance().user
        dataSource.mode = NewBookMode.EditUserInfo
        IntentExtraManager.addExtra(NewBookActivity::class.java.simpleName, dataSource)
        startActivity(Intent(activity, NewBookActivity::class.java))
    }

    //刷新用户信息
    internal fun reloadUserInfo() {

        // 取到了用户信息，填充相关内容
        if (user == null) {
            // Without a user nothing is filled and the adapter is not rebuilt.
            return
        }
        // The header is filled first, then the blocked state, then a new grid adapter.
        reloadUserHeaderInfo()

        // The own page uses the first-person label for liked items; openMyLike later reuses this
        // text as the list title.
        if (isMyUserCenter || (user != null && user!!.isMySelf)) {
            myLikeTV?.setText("我同感的")
        } else {
            myLikeTV?.setText("同感")
        }


        // When the user cannot be watched, the book list is cleared, the tabs are hidden and a
        // reason is shown.
        if (user!= null && user!!.canNotWatch()) {  //屏蔽
            booklist?.clear()
            rootView?.findViewById<ViewGroup>(R.id.uc_tab_wrapper)?.setVisibility(View.INVISIBLE)
            blackHintView?.setVisibility(View.VISIBLE)
            var hintText: String
            // shield 1 means the viewer shielded them, beshield 2 means the other side's setting
            // blocks viewing, and any other case is shown as a blacklist.
            if(user?.shield == 1) hintText = "您已将对方屏蔽，无法查看对方主页"
            else if(user?.beshield == 2) hintText = "由于对方设置，您无法查看对方主页"
            else hintText = "您已将对方拉黑，无法查看对方主页\n且对方不可与您进行评论、订阅等互动"
            blackHintTextView?.setText(hintText)
            YanNightModeManager.tintImageView(sadFaceImageView)
        } else {
            rootView?.findViewById<ViewGroup>(R.id.uc_tab_wrapper)?.setVisibility(View.VISIBLE)
            blackHintView?.setVisibility(View.GONE)
        }

        //笔记列表
        bookAdapter = BookListAdapter()
        // Each reload creates a new adapter over the same booklist reference; only the own page
        // adds the create-book cell.
        bookAdapter!!.list = booklist
        if (isMyUserCenter)
            bookAdapter!!.needNewBook = true

        recyclerView?.adapter = bookAdapter

        // The create cell opens NewBookActivity in NEWOREDIT mode; a book whose ava is false, on
        // someone else's page, shows a short toast; any other book opens through openBook.
        bookAdapter!!.onTapBookView = { bookView ->
            val book = bookView.book
            if (book != null && book.isCreateBook()) {
                //创书按钮
                val dataSource = NewBookDataSource()
                dataSource.mode = NewBookMode.NEWOREDIT
                IntentExtraManager.addExtra(NewBookActivity::class.java.simpleName, dataSource)
                var intent = Intent(activity, NewBookActivity::class.java)
                startActivity(intent)
            } else if (book != null && !book.ava&& AccountManager.getSharedInstance().user.uid!=user?.uid) {
                val view = YYToast.makeText(UIUtils.getContext(),"\u79c1\u5bc6\u6587\u96c6\u4e0d\u53ef\u67e5\u770b", 1000)
                view.show()
            } else {
                //笔记
                openBook(book)
            }

        }

        // Starts the drag by hand and disables pull-to-refresh; onSelectedChanged turns it back on
        // when the drag goes idle.
        bookAdapter!!.onLongPressBookView = { bookView ->
            touchHelper?.startDrag(bookView)
            mPtrFrameLayout?.setEnabled(false)
        }

    }


    /**
     * 刷新用户个人信息 刷新用户关系信息    （刷新fans、follow）
     */
    internal fun reloadUserHeaderInfo() {
        if (user == null) {
            return
        }

        refillUserName() //用户名称

        userIntroTv?.setText(user?.intro)

        // Loaded through Glide with the application context; without a URL the avatar is cleared
        // so no previous image stays.
        if(user?.largeavatar!=null){
            GlideApp.with(ContextUtils.getAppContext()).asDrawable()
                    .load(user?.largeavatar).into(avatarView!!)
        }else{
            avatarView?.setImageDrawable(null)
        }

        avatarView?.alpha = NightImageAlpha()

        // These views are only made visible here and never hidden.
        if (CMDManager.showFansAndFollow()) {
            mFansView?.visibility = View.VISIBLE
            mFollowsView?.visibility = View.VISIBLE
        }
        if (fansCountTV != null) {
            // The official account (isYY) shows "-" instead of counts.
            fansCountTV?.text = if (user?.isYY()?:false) "-" else user?.fanscnt.toString()
        }
        if (followCountTV != null) {
            followCountTV?.setText(if (user?.isYY()?:false) "-" else user?.followcnt.toString())
        }

        if (bookCountTV != null) {
            // Label plus list size, e.g. three books give the label followed by " 3"; a null list
            // shows 0.
            bookCountTV?.setText(if (booklist != null) "文集 " + booklist?.size.toString() else "文集" + " 0")
        }

        //卡片数量
        var cardCount = 0
        // Card total is the sum of cardcnt over the books, e.g. 2 and 5 give 7.
        booklist?.forEach { bk ->
            cardCount = cardCount + bk.cardcnt
        }
        cardCountTV?.setText("字句 " + cardCount)

        val userCopy = user
        // Hidden on the own page, for a null user or oneself, when the feature is off, or before
        // the first refresh; otherwise the text shows the follow state, and a user who cannot be
        // watched still hides it.
        if (isMyUserCenter == true || userCopy == null || userCopy.isMySelf == true || !CMDManager.showFansAndFollow() || hasDoRefresh==false) {
            followBtn?.visibility = View.INVISIBLE

        } else {
            followBtn?.visibility = View.VISIBLE
            if (userCopy.hasfollowed == true) {
                followBtn?.setText("已订阅")
            } else {
                followBtn?.setText("+ 订阅")
            }
            if(userCopy.canNotWatch()){
                followBtn?.visibility = View.INVISIBLE
            }
        }
        followBtn?.alpha = NightImageAlpha()
        // Banner on the own page only, using the first banner still to be shown. Height is 0.16 of
        // the screen width minus both side margins, e.g. (1080 - 2 x 48) x 0.16 = 157 px.
        if(isMyUserCenter){
            var needshowedbaners = AccountManager.getSharedInstance().needShowedBanners()
            if(needshowedbaners!=null && needshowedbaners.size>0){
                var imageurl = needshowedbaners.first().imageurl
                if(!imageurl.isNullOrEmpty()) {
                    bannerView?.layoutParams?.height = ((UIUtils.screenWidth - 2*(UIUtils.getDimentionInPixel(R.dimen.uc_intro_leftmargin)))*0.16).toInt()
                    bannerView?.visibility = View.VISIBLE
                    GlideApp.with(this).load(needshowedbaners.first().imageurl).into(bannerImage!!)
                    curBannerItem = needshowedbaners.first()
                    bannerView?.setOnClickListener { onTapBanner() }
                    bannerClose?.setOnClickListener{onTapBannerClose()}
                }else{
                    bannerView?.visibility = View.GONE
                }
            }else{
                //不显示banner
                bannerView?.visibility = View.GONE
            }
        }


        
        // Listeners are set again on each reload, replacing the earlier ones, so they act on the
        // current user.
        followBtn?.onClick {
            if(FastClickUtils.isFastClick()){
                return@onClick
            }
            //如果是黑名单 返回
            if(user!=null && user!!.canNotWatch()){
                return@onClick
            }
            // When not followed, it follows; otherwise, including a null hasfollowed, it goes
            // through the unfollow confirmation.
            if (user?.hasfollowed == false) {
                doFollow()
            } else {
                tryUnFollow()
            }
        }


        // Readers list for this user; fast taps, the official account and blocked users are
        // ignored.
        mFansView?.onClick {
            if(FastClickUtils.isFastClick()){
                return@onClick
            }
            //若是一言君 直接返回
            if(user?.isYY()?:false)
                return@onClick
            if(user?.canNotWatch()?:false)
                return@onClick

            var dataSource = UserListDataSource()
            dataSource.title = "读者"
            dataSource.user = user
            dataSource.type = UserListType.Fans
            IntentExtraManager.addExtra(UserListActivity::class.java.simpleName, dataSource)
            val intent = Intent(activity, UserListActivity::class.java)
            startActivity(intent)

        }
        // Subscriptions list, with the same guards as the readers list.
        mFollowsView?.onClick {
            if(FastClickUtils.isFastClick()){
                return@onClick
            }
            //若是一言君 直接返回
            if(user?.isYY()?:false)
                return@onClick
            if(user?.canNotWatch()?:false)
                return@onClick

            var dataSource = UserListDataSource()
            dataSource.title = "订阅"
            dataSource.user = user
            dataSource.type = UserListType.Followings
            IntentExtraManager.addExtra(UserListActivity::class.java.simpleName, dataSource)
            val intent = Intent(activity, UserListActivity::class.java)
            startActivity(intent)

        }

        // Avatar taps are handed to AvatarReloadAction together with the tapped view.
        avatarView?.onClick { AvatarReloadAction(this@UserCenterFragment).invoke(this, it) }
    }

    private fun onTapBanner(){
        // Opens the stored banner's jump URL.
        val jumpurl = curBannerItem?.jumpurl
        YYOpenApi.openWebPage(jumpurl)
    }

    private fun onTapBannerClose(){
        // Marks the banner closed in AccountManager, then reloads the header so the next banner
        // shows or the area hides.
        AccountManager.getSharedInstance().closeBanner(curBannerItem)
        reloadUserHeaderInfo()
    }

    //大v 小v 用户名
    fun refillUserName(){
        // Crown rule: on one's own page it is always shown, with a VIP or non-VIP image; for
        // others, only VIP users get it. With an icon, the text becomes the name plus two spaces
        // and the 18 dp icon replaces the second space: "abc" becomes "abc  " with the icon at
        // index 4. The name span calls onTapUserName and the icon span opens the VIP center.
        if (user != null) {
            var spannableString: SpannableString = SpannableString(user!!.username.toString())
            var cv2Drawable: Drawable? = null
            if(user!!.isMySelf){
                cv2Drawable = if(user!!.isVip) UIUtils.getDrawable(R.mipmap.icon_crown_3) else UIUtils.getDrawable(R.mipmap.icon_crown_3_1)
            }else if (user!!.isVip) {
                cv2Drawable = UIUtils.getDrawable(R.mipmap.icon_crown_3)
            }
            // Night mode draws the crown slightly transparent.
            cv2Drawable?.setAlpha(if(YanNightModeManager.isNight()) 0xcc else 0xff)
            var iconSize = UIUtils.dip2Px(18)
            cv2Drawable?.setBounds(0, 0, iconSize, iconSize)

            if (cv2Drawable != null) {
                spannableString = SpannableString(user!!.username + "  ")
                spannableString.setSpan(YYCenterImageSpan(cv2Drawable), user!!.username.length + 1, user!!.username.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }


            var span = YYClickSpan {
                onTapUserName()
            }
            var iconSpan = YYClickSpan {
                val intent = Intent(activity, VipCenterActivity::class.java)
                startActivity(intent)
            }


            if (user!!.username != null)
                spannableString.setSpan(span, 0, user!!.username.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            if (cv2Drawable != null)
                spannableString.setSpan(iconSpan, user!!.username.length + 1, user!!.username.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            userNameTv?.text = spannableString
        }
    }

    /**
     * Passes the source image's rectangle in window coordinates, e.g. a view at (20, 300) sized 80
     * x 80 gives Rect(20, 300, 100, 380).
     */
    internal fun openImagePreview(viewSource: ImageView, bitmap: Bitmap) {
        val array = intArrayOf(0, 0)
        viewSource.getLocationInWindow(array)
        val rect = Rect(array[0], array[1], array[0] + viewSource.width, array[1] + viewSource.height)
        val previewView = YYImagePreviewView(UIUtils.getContext())
        var globalWindow = UIUtils.getGlobalWindow(rootView)
        previewView.showInView(globalWindow, bitmap, rect)
    }

    /**
     * Unsubscribing from the official account first shows an explanatory alert; any button then
     * leads to the same action sheet as other users.
     */
    fun tryUnFollow() {
        if (user != null && user!!.isYY) {
            val appContext = UIUtils.getContext()
            val alertView = YYAlertView(appContext)
            alertView.showInView(rootView!!, "提示", CMDManager.AppName() + "会每天发布精心编辑的图文、音乐以及通知等内容，这些内容数量较少，尽量不会对您造成打扰。取消订阅" + CMDManager.AppName() + "后，将会错过这些内容。", "知道了", null)
            alertView.setOnClickAlertButtonAtIndex { alert, index ->
                showUnFollowActionSheet()
            }
        } else {
            showUnFollowActionSheet()
        }
    }

    /**
     * The sheet's only item has index 0 and calls doFollow, which sends a cancel because
     * hasfollowed is true; the cancel item does nothing.
     */
    fun showUnFollowActionSheet() {

        val item = YYActionSheetItem()
        item.title = "取消订阅"
        val dlg = YYActionSheet(UIUtils.getContext(), arrayListOf(item))
        dlg.setOnClickActionSheetItem { arg ->
            if (!arg.isCancelItem) {
                when (arg.index) {
                    0 -> doFollow()
                }
            }
        }
        dlg.showInView(rootView)
    }

    /**
     * Disables the button and shows "-" while the request runs. A followed user gets cancel=1 and
     * inFollow false, so the same request both follows and unfollows; a statistics event is
     * logged.
     */
    private fun doFollow() {
        if (user == null || user?.uid == null) {
            return
        }
        enableFollow = false
        followBtn?.setText("-")
        val params = HashMap<String, String>()
        params.put("fid", user!!.uid)
        var inFollow: Boolean = true
        if (user!!.hasfollowed == true) {
            params.put("cancel", "1")
            inFollow = false
        }
        asyncDispatch(FollowRequest(this, params, inFollow))
        MobclickAgent.onEvent(ContextUtils.getAppContext(), "Follow")
    }


    /**
     * Requires a user with a uid; sets hasDoRefresh so the follow button may appear, then runs
     * RefreshRequest off the main thread with the frame passed along.
     */
    fun onRefresh(frame: PtrFrameLayout) {
        if (user == null || user?.uid == null) {
            return
        }
        hasDoRefresh = true
        asyncDispatch(RefreshRequest(this, frame))
    }

    //字句
    fun openMyZiju() {
        // Opens the card list for this user with auto refresh, the vertical style, and the
        // own-book flag taken from the page mode.
        var source = TagTextCardListDataSource()
        source.user = user
        source.autoRefresh = true
        source.isInMyBook = isMyUserCenter
        source.listStyle = getTagListStyle_Vertical()
        IntentExtraManager.addExtra(TagTextCardListActivity::class.java.simpleName, source)
        startActivity(Intent(activity, TagTextCardListActivity::class.java))
    }

    //笔记
    fun openBook(book: Book?) {
        // A null book is ignored; the mode flag is passed on to YYOpenApi.
        if (book != null) {
            YYOpenApi.openBook(book, this, isMyUserCenter)
        }
    }

    //我同感的
    fun openMyLike() {
        // The list title is the label set in reloadUserInfo, so it differs between the own page
        // and other users.
        if (user != null) {
            var dataSource = NoticeFragmentDataSource()
            dataSource.autoRefresh = true
            dataSource.listType = NoticeListType.MyLike
            dataSource.title = myLikeTV?.getText().toString()
            dataSource.user = user
            IntentExtraManager.addExtra(MyCommentActivity::class.java.simpleName, dataSource)

            startActivity(Intent(activity, MyCommentActivity::class.java))
        }
    }


    /**
     * EventBus delivers these on the main thread. Header-only events call reloadUserHeaderInfo;
     * card and book events call reloadUserInfo, which rebuilds the grid. Each one acts only on the
     * own page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageReloadHeaderInfo(message:ReloadMyUserCenterHeaderInfo) {
        if(isMyUserCenter)
        {
            reloadUserHeaderInfo()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveCollectCardEvent(textCardEvent:CollectTextCardEvent) {
        if(isMyUserCenter)
        {
            reloadUserInfo()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveDidAddCardEvent(didAddCardEvent: DidAddCardEvent) {
        if(isMyUserCenter)
        {
            reloadUserInfo()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveDidDeleteCardEvent(didDeleteCardEvent: DidDeleteCardEvent) {
        if(isMyUserCenter)
        {
            reloadUserInfo()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveDidEditCardEvent(didEditCardEvent: DidEditCardEvent) {
        if(isMyUserCenter)
        {
            reloadUserInfo()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveNewOrEditBookEvent(newOrEditBookEvent: NewOrEditBookEvent) {
        if(isMyUserCenter)
        {
            reloadUserInfo()
        }
    }

    /**
     * The feedback event updates the dot in either mode; on other users' pages settingRedDot is
     * null, so nothing changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveFeedbackCountEvent(feedBackNoticeEvent: NewFeedBackNoticeEvent) {
        updateSettingRedDot()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveTransCardEvent(transTextCardEvent: DidTransTextCardEvent) {
        if(isMyUserCenter)
        {
            reloadUserInfo()
        }
    }

    /**
     * VIP changes affect the crown and banner, so a header reload is enough.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVipInfoChangedNotice(message: VipInfoChangedEvent){
        if(isMyUserCenter)
        {
            reloadUserHeaderInfo()
        }
    }

    /**
     * The dot hides only when all three hold: the settings icon has been tapped while the dot
     * showed, there is no unread feedback, and the VIP page has been entered; otherwise it shows.
     */
    fun updateSettingRedDot(){
        if(SPUtils.getInstance(ContextUtils.getAppContext()).getBoolean(YYHint_Setting,false)
                && YYFeedbackManager.unReadNoticeCount<=0 && AccountManager.getSharedInstance().hasEnterVipPage()==true){
            settingRedDot?.hide()
        }else{
            settingRedDot?.show()
        }
    }

}
