/*
 * Shows one text card in detail. The layout has a top bar with avatar, author, book and time, a
 * TextCardView body inside a pull-to-refresh scroll view, and a bottom toolbar of collect,
 * comment, like, share and more buttons. commonInit wires the views and click lambdas once;
 * fillData then pushes a BaseTextCard into every view. Each tap forwards the current textCard to
 * the matching host-set onTap callback, and that card is null until fillData runs. Pull-to-refresh
 * and the like check each send a YYHttpRequestUtils request and finish in separate callback
 * classes, which return to the UI through asyncUI and call fillData or updateLikeState. Like icons
 * and the share-hint flag are top-level vars, so all instances share them.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.App.AppConst
import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.PlayNextMusicEvent
import com.taltenia.GongMing.Beans.SkinInterface
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.Beans.YYMusicManager
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrHandler
import com.taltenia.GongMing.UI.Component.PtrRefresh.header.StoreHouseHeader
import com.taltenia.GongMing.Utils.DateTimeUtils
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.scaleAnimation
import com.taltenia.GongMing.network.YYHttpRequestUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.context.ContextUtils

import zhy.com.highlight.HighLight
import zhy.com.highlight.interfaces.HighLightInterface
import zhy.com.highlight.shape.CircleLightShape

/**
 * The like icons (day and night, outline and filled) are created by the first updateLikeState call
 * in any instance and then shared by all instances. They stay null until that call.
 */
var likeBtnDrawable: Drawable? = null
var likeBtnDrawable_night: Drawable? = null
var likeFullBtnDrawable_night: Drawable? = null
var likeFullBtnDrawable: Drawable? = null
/**
 * null means the flag has not yet been read from SPUtils. showShareButtonHint reads it on first
 * use and sets it true once the hint is built, so later views skip the storage read.
 */
var hasShowShareBtnHint: Boolean? = null

class DetailTextCardView : RelativeLayout, SkinInterface {
    var textCardView : TextCardView? = null
    var textCard: BaseTextCard? = null

    /**
     * Root inflated from ui_detail_textcard with no parent, then added to this RelativeLayout at
     * full size at the end of commonInit.
     */
    var view: View? = null

    var toolbar : ViewGroup? = null //最下面的点赞，评论，收藏，分享等工具条

    var authorTextView: TextView? = null
    var tagTextView: TextView? = null
    var bookTextView: TextView? = null

    var collectTv: TextView? = null
    /**
     * Host-supplied tap handlers. Each receives the current textCard, which is null before
     * fillData, and again if onPlayNextMusic finds no current card.
     */
    var onTapCollectButton: ((BaseTextCard?) -> Unit)? = null

    var commentTv: TextView? = null
    var onTapCommentButton: ((BaseTextCard?) -> Unit)? = null

    var onTapShareButton: ((BaseTextCard?) -> Unit)? = null
    var onTapMoreButton: ((BaseTextCard?) -> Unit)? = null

    var likeTv: TextView? = null
    var likeImage: ImageView? = null

    var scrollView: NestedScrollView? = null
    var ptrFrameLayout: PtrFrameLayout? = null

    var collectBtn: LinearLayout? = null
    var commentBtn: LinearLayout? = null
    var likeBtn: LinearLayout? = null
    var shareBtn: LinearLayout? = null
    var moreBtn: LinearLayout? = null

    var topBar: ViewGroup? = null
    var topicBanner: TextView? = null
    var timeTextView: TextView? = null
    var avatarView: ImageView? = null

    var backBtn: LinearLayout? = null
    var onTapJumpButton: ((BaseTextCard?) -> Unit)? = null
    var onTapAuthor: ((User?) -> Unit)? = null
    var onTapBook: ((BaseTextCard?) -> Unit)? = null

    var onTapBack: ((BaseTextCard?) -> Unit)? = null
    var onTapTopImage: ((ImageView, BaseTextCard?) -> Unit)? = null
    var onTapTopic: ((BaseTextCard?) -> Unit)? = null

    /**
     * Overlay for the share-button hint. It is kept so that a second showShareButtonHint call can
     * see it is already showing, and so clickKnown can step through it or remove it.
     */
    private var mHightLight : HighLight? = null

    // 详情预览模式：隐藏底部栏并禁用顶部的点击
    var isDetailPreview: Boolean = false
        set(value) {
            // Only true changes anything: it hides the bottom bar and disables the top-bar taps
            // and pull-to-refresh. Setting false afterwards stores the flag but leaves those views
            // disabled; showShareButtonHint also reads the flag.
            field = value
            if (value) {
                hideBottomBar()
                toolbar?.isEnabled = false
                avatarView?.isEnabled = false
                authorTextView?.isEnabled = false
                bookTextView?.isEnabled = false
                ptrFrameLayout?.setForceDisable(true)
            }
        }

    constructor(context: Context) : super(context) {
        commonInit(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        commonInit(context)
    }

    /**
     * Order matters here. Views are looked up before listeners are attached and before
     * refreshSkin, which reads the same fields. The inflated layout is added to this view only
     * after all the wiring is done.
     */
    private fun commonInit(context: Context) {
        view = LayoutInflater.from(context).inflate(R.layout.ui_detail_textcard, null)

        topBar = view?.findViewById<ViewGroup>(R.id.detail_top_bar)
        toolbar = view?.findViewById<ViewGroup>(R.id.detail_toolbar)
        textCardView = view?.findViewById<TextCardView>(R.id.yy_detailcard_textcardview)
        avatarView = view?.findViewById<ImageView>(R.id.detail_top_bar_avatar)
        authorTextView = view?.findViewById<TextView>(R.id.detail_top_bar_author)
        bookTextView = view?.findViewById<TextView>(R.id.detail_top_bar_book)
        scrollView = view?.findViewById<NestedScrollView>(R.id.detail_scrollview)
        timeTextView = view?.findViewById<TextView>(R.id.detail_top_bar_time)
        topicBanner = view?.findViewById<TextView>(R.id.detail_top_topicbanner)

        // 作者文本支持链接点击
        authorTextView?.movementMethod = LinkMovementMethod.getInstance()

        // Decided by YYOpenApi.needSoftwareLayer. fillData repeats the same check and also puts
        // the web view on a software layer.
        if (needSoftwareLayer()) {
            scrollView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        avatarView?.onClick { onTapAuthor?.invoke(textCard?.creator) }
        authorTextView?.onClick { onTapAuthor?.invoke(textCard?.creator) }
        bookTextView?.onClick { onTapBook?.invoke(textCard) }

        // All three top image variants, plus whichever is current, share one handler. It passes
        // the image that curTopImageView returns at tap time, not necessarily the view that was
        // tapped.
        textCardView?.roundImageView?.onClick { onTapTopImage?.invoke(textCardView?.curTopImageView()!!, textCard) }
        textCardView?.rectImageView?.onClick { onTapTopImage?.invoke(textCardView?.curTopImageView()!!, textCard) }
        textCardView?.fullImageView?.onClick { onTapTopImage?.invoke(textCardView?.curTopImageView()!!, textCard) }
        textCardView?.curTopImageView()?.onClick { onTapTopImage?.invoke(textCardView?.curTopImageView()!!, textCard) }

        // Taps for which FastClickUtils.isFastClick() returns true are dropped here and on the
        // collect, comment, share and more buttons. Back has no such check, and toggleLike does
        // its own check.
        textCardView?.jumpButton?.onClick {
            if (FastClickUtils.isFastClick()) return@onClick
            onTapJumpButton?.invoke(textCard)
        }

        topicBanner?.onClick {
            if (FastClickUtils.isFastClick()) return@onClick
            // Only topic comments react. A new BaseTextCard carrying the card's topicid and
            // topictitle is handed to onTapTopic, not the comment card itself.
            if (textCard?.isTopicComment() == true) {
                val topicCard = BaseTextCard()
                topicCard.textcardid = textCard?.topicid
                topicCard.title = textCard?.topictitle
                onTapTopic?.invoke(topicCard)
            }
        }

        backBtn = view?.findViewById<LinearLayout>(R.id.detail_tabbar_back)
        collectBtn = view?.findViewById<LinearLayout>(R.id.detail_tabbar_collectbtn)
        collectTv = view?.findViewById<TextView>(R.id.detail_tabbar_collecttv)
        commentBtn = view?.findViewById<LinearLayout>(R.id.detail_tabbar_commentbtn)
        commentTv = view?.findViewById<TextView>(R.id.detail_tabbar_commenttv)
        likeBtn = view?.findViewById<LinearLayout>(R.id.detail_tabbar_like)
        likeTv = view?.findViewById<TextView>(R.id.detail_tabbar_liketv)
        shareBtn = view?.findViewById<LinearLayout>(R.id.detail_tabbar_share)
        moreBtn = view?.findViewById<LinearLayout>(R.id.detail_tabbar_more)
        likeImage = view?.findViewById<ImageView>(R.id.detail_tabbar_like_image)

        ptrFrameLayout = view?.findViewById<PtrFrameLayout>(R.id.store_house_ptr_frame)
        tagTextView = view?.findViewById<TextView>(R.id.detail_tag_textview)

        // A pull starts onRefresh. checkCanDoRefresh always answers true, so this handler never
        // vetoes a pull.
        ptrFrameLayout?.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                this@DetailTextCardView.onRefresh()
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return true
            }
        })
        ptrFrameLayout?.attachToScrollView(scrollView)
        ptrFrameLayout?.disableWhenHorizontalMove(false)
        // The header draws from the pullRefreshRect array with 10 dp of top padding. It is also
        // registered as a UI handler so it follows the pull. setDurationToCloseHeader is given
        // 3000.
        val header = StoreHouseHeader(context)
        header.setPadding(0, UIUtils.dip2Px(10), 0, 0)
        header.initWithStringArray(R.array.pullRefreshRect)
        ptrFrameLayout?.setDurationToCloseHeader(3000)
        ptrFrameLayout?.setHeaderView(header, true)
        ptrFrameLayout?.addPtrUIHandler(header)

        backBtn?.onClick { onTapBack?.invoke(textCard) }

        collectBtn?.onClick {
            if (FastClickUtils.isFastClick()) return@onClick
            onTapCollectButton?.invoke(textCard)
        }
        collectTv?.onClick {
            if (FastClickUtils.isFastClick()) return@onClick
            onTapCollectButton?.invoke(textCard)
        }

        commentBtn?.onClick {
            if (FastClickUtils.isFastClick()) return@onClick
            onTapCommentButton?.invoke(textCard)
        }
        commentTv?.onClick {
            if (FastClickUtils.isFastClick()) return@onClick
            onTapCommentButton?.invoke(textCard)
        }

        // 点赞与取消点赞见 toggleLike
        likeBtn?.onClick { toggleLike() }

        shareBtn?.onClick {
            if (FastClickUtils.isFastClick()) return@onClick
            onTapShareButton?.invoke(textCard)
        }

        moreBtn?.onClick {
            if (FastClickUtils.isFastClick()) return@onClick
            onTapMoreButton?.invoke(textCard)
        }

        // MATCH_PARENT in both directions, so the inflated layout fills this RelativeLayout.
        addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Applies the current skin colours once. refreshSkin is also this view's SkinInterface
        // hook.
        refreshSkin()

        // Waits for the first global layout so that shareBtn has a hit rect, then unregisters
        // itself so the hint is tried only once per view. showShareButtonHint still returns early
        // if the rect is empty.
        if (AppConst.hasShowDetailSlideHint) {
            viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    showShareButtonHint()
                }
            })
        }
    }

    /**
     * Tints the first child of the back, collect, comment, share and more buttons when that child
     * is an ImageView. The like button is left out because updateLikeState picks its day or night
     * drawable itself.
     */
    override fun refreshSkin() {
        textCardView?.refreshSkin()
        textCardView?.setBackgroundColor(UIUtils.getColor(R.color.basicWhite))

        tagTextView?.setTextColor(UIUtils.getColor(R.color.editTextHintColor))
        val buttonViews = arrayListOf<ViewGroup?>(
                backBtn,
                collectBtn,
                commentBtn,
                shareBtn,
                moreBtn
                )
        for (buttonView in buttonViews) {
            val imageView: View? = buttonView?.getChildAt(0)
            if (imageView != null && imageView is ImageView) {
                YanNightModeManager.tintImageViewWithTagMark(imageView)
            }
        }
        collectTv?.setTextColor(UIUtils.getColor(R.color.dimGray))
        commentTv?.setTextColor(UIUtils.getColor(R.color.dimGray))
        likeTv?.setTextColor(UIUtils.getColor(R.color.dimGray))
    }

    private fun needSoftwareLayer(): Boolean {
        return YYOpenApi.needSoftwareLayer()
    }

    /**
     * After 100 ms, starts an automatic pull with autoRefresh(true, 300). That pull reaches
     * onRefresh through the PtrHandler.
     */
    fun autoRefresh() {
        asyncUIDelay({ ptrFrameLayout?.autoRefresh(true, 300) }, 100)
    }

    /**
     * Every path closes the header. With no card, or when AppConst.YanServerIsBroken is set, it
     * closes at once. Otherwise the response or error callback calls refreshComplete later.
     */
    fun onRefresh() {
        if (textCard == null) {
            ptrFrameLayout?.refreshComplete()
            return
        } else if (AppConst.YanServerIsBroken) {
            ptrFrameLayout?.refreshComplete()
            return
        } else {
            asyncDispatch {
                // 后台处理完成后回到主线程收起下拉头
                val params = hashMapOf("cardid" to (textCard?.textcardid ?: ""))
                // A missing textcardid is sent as an empty cardid. On success
                // DetailTextCardViewRefreshCallback parses the body; on failure the header is only
                // closed.
                YYHttpRequestUtils.getRequestForRspBody(YYHttpRequestUtils.url_GetTextCard, YYHttpRequestUtils.BASE_URL, params,
                        DetailTextCardViewRefreshCallback(this), DetailTextCardViewRefreshErrorCallback(this))
            }
        }
    }
    
    private fun onInjectJSFinish() {
    }

    /**
     * Binds a card to every view. It runs again from the refresh callback and from
     * onPlayNextMusic, so each branch sets both states of a view (visible or gone, text or empty)
     * instead of assuming a fresh layout.
     */
    fun fillData(baseTextCard: BaseTextCard) {
        if (needSoftwareLayer()) {
            // The layer type is changed only when it differs, so repeated fills do not reset it.
            if (scrollView?.layerType != View.LAYER_TYPE_SOFTWARE) {
                scrollView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                textCardView?.webView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
        }
        LogUtils.i("layer to software")

        // Stored first because the tap lambdas, loadLikeState and updateLikeCountAndState all read
        // textCard.
        textCard = baseTextCard
        val layoutType = textCard?.layoutType
        // 布局类型要求隐藏操作栏时，隐藏点赞、收藏、评论等按钮
        if (textCard != null && layoutType != null && layoutType.hideOperationBar()) {
            hideOperationViews(true)
        } else {
            hideOperationViews(false)
        }
        // 话题评论时显示话题横幅
        var topicNeedLayout = false
        // topicNeedLayout records whether the banner's visibility actually changed. Only then is
        // the pull-to-refresh frame laid out again, after the body is filled.
        if (baseTextCard.isTopicComment() && !baseTextCard.topictitle.isNullOrEmpty()) {
            topicBanner?.text = baseTextCard.topicBannerString()
            if (topicBanner?.visibility != View.VISIBLE) {
                topicBanner?.visibility = View.VISIBLE
                topicNeedLayout = true
            }
        } else {
            if (topicBanner?.visibility != View.GONE) {
                topicBanner?.visibility = View.GONE
                topicNeedLayout = true
            }
        }

        // With a small avatar URL, the default avatar serves as the placeholder; without one, the
        // default avatar is loaded directly.
        if(baseTextCard.creator?.smallavatar != null) {
            GlideApp.with(UIUtils.getContext()).load(baseTextCard.creator?.smallavatar).placeholder(R.mipmap.yy_default_avatar).into(avatarView)
        } else {
            GlideApp.with(UIUtils.getContext()).load(R.mipmap.yy_default_avatar).into(avatarView)
        }
        if(baseTextCard.creator?.username != null) {
            var spannableStringBuilder = SpannableStringBuilder()
            if(baseTextCard.originbook?.canShowBookName() == true){
                // When the book name can be shown, the suffix " 创建于" follows the username.
                spannableStringBuilder = SpannableStringBuilder(baseTextCard.creator?.username + " 创建于")
            }else{
                spannableStringBuilder = SpannableStringBuilder(baseTextCard.creator?.username.toString())
            }
            // Elvis binds tighter than &&, so this is read as (isVip, or false when null) and (the
            // CMD_SVIcon_Detail_Adr value is above 0).
            val hotFixVIPPositionNotFound = baseTextCard.creator?.isVip?:false && CMDManager.getSharedInstance().integerValueForCMD("CMD_SVIcon_Detail_Adr", 1) > 0
            // 会员且开关打开时，在用户名后插入会员图标
            if (hotFixVIPPositionNotFound) {
                // Inserting at the username's length puts the icon right after the name and before
                // any suffix. For "Ann 创建于" it goes in at index 3.
                spannableStringBuilder.insert(baseTextCard.creator?.username!!.length, UIUtils.smallVipIconWithSpaceSpan())
            }
            authorTextView?.text = spannableStringBuilder
        } else {
            authorTextView?.text = ""
        }
        if(baseTextCard.datetime != null) {
            timeTextView?.text = DateTimeUtils.getCardDetailTime(baseTextCard.datetime)
        } else {
            timeTextView?.text = ""
        }

        // The book name is wrapped in 「」 only when canShowBookName() is true; otherwise the field
        // is left blank.
        bookTextView?.text = if(baseTextCard.originbook?.canShowBookName() == true) "「${baseTextCard.originbook?.bookname}」" else ""
        tagTextView?.text = baseTextCard.tagLine

        collectTv?.text = getCollectString(baseTextCard.collectcnt)
        commentTv?.text = getCommentString(baseTextCard.replycnt)
        likeTv?.text = baseTextCard.likecnt.toString()

        // Shows the cached hasliked value straight away. loadLikeState then asks the server and
        // corrects it, unless this card was already checked.
        updateLikeState(textCard?.hasliked ?: false)
        loadLikeState() // 检测一下卡片点赞按钮状态

        // The body is filled at full screen width, and the banner-driven relayout comes only after
        // it.
        textCardView?.fillData(baseTextCard, true, UIUtils.screenWidth)
        if (topicNeedLayout) {
            ptrFrameLayout?.requestLayout()
        }

        // In server-broken mode, like, collect and comment are hidden with GONE and the top-bar
        // taps are disabled. This overrides the visibility that hideOperationViews set just above.
        if (AppConst.YanServerIsBroken) {
            likeBtn?.visibility = View.GONE
            likeTv?.visibility = View.GONE

            collectBtn?.visibility = View.GONE
            collectTv?.visibility = View.GONE

            commentBtn?.visibility = View.GONE
            commentTv?.visibility = View.GONE

            avatarView?.isEnabled = false
            authorTextView?.isEnabled = false
            bookTextView?.isEnabled = false

            topicBanner?.isEnabled = false
        }

        // The comment entry is removed entirely when CMDManager.showComment() is false, whatever
        // the earlier branches set.
        if (!CMDManager.showComment()) {
            commentBtn?.visibility = View.GONE
            commentTv?.visibility = View.GONE
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the toolbar keeps its spacing. The top bar and tag line
     * are left untouched.
     */
    fun hideOperationViews(hide: Boolean) {
        val code = if (hide) View.INVISIBLE else View.VISIBLE
        likeBtn?.visibility = code
        likeTv?.visibility = code

        collectBtn?.visibility = code
        collectTv?.visibility = code

        commentBtn?.visibility = code
        commentTv?.visibility = code

        shareBtn?.visibility = code
        moreBtn?.visibility = code
    }

    /**
     * Shows a one-time highlight bubble over the share button. Once hasShowShareBtnHint is true
     * (cached in memory and stored under HSH_Detail_ShareBtn_3), no instance shows it again.
     */
    fun showShareButtonHint() {
        // 未缓存时从本地读取是否已展示过分享按钮提示
        if (hasShowShareBtnHint == null) {
            hasShowShareBtnHint = SPUtils.getInstance(ContextUtils.getAppContext()).getBoolean("HSH_Detail_ShareBtn_3", false)
        }

        // All three must hold: no overlay is currently showing, the view is not in preview mode,
        // and the flag is false.
        if ((mHightLight == null || (mHightLight != null && !mHightLight!!.isShowing))
                && !isDetailPreview // 如果是预览详情页不展示气泡
                && hasShowShareBtnHint == false) {
            if (shareBtn == null)
                return
            val rect = Rect()
            shareBtn?.getHitRect(rect)
            // 按钮尚未布局时 rect 的左右坐标都是0
            if ((rect.left == 0 && rect.right == 0)) {
                return
            }

            // HighLight needs the top Activity from BaseApplication. If there is none, nothing is
            // built and the flag stays false, so a later call can try again.
            val activity = (ContextUtils.getAppContext() as BaseApplication).curTopActivity()
            if (activity != null) {
                mHightLight = HighLight(activity)
                        .autoRemove(false)
                        .intercept(true)
                        .enableNext()
                        .maskColor(UIUtils.HintMaskColor)
                        .setClickCallback(object : HighLightInterface.OnClickCallback {
                            override fun onClick() {
                                clickKnown()
                            }
                        })
                        .setOnLayoutCallback(object : HighLightInterface.OnLayoutCallback {
                            // The target is added inside the layout callback, which returns early
                            // once the overlay is showing. This keeps repeated layout passes from
                            // adding it twice.
                            override fun onLayouted() {
                                if (mHightLight != null && mHightLight!!.isShowing)
                                    return

                                if (shareBtn == null)
                                    return

                                mHightLight?.addHighLight(shareBtn, R.layout.ui_hint_knownbutton_detail_sharebtn,
                                        DetailTextCardViewShareButtonHintPosCallback, CircleLightShape())
                                mHightLight?.show()
                            }
                        })
                // Marked as shown and persisted as soon as the overlay is built, before it is
                // actually displayed.
                hasShowShareBtnHint = true
                SPUtils.getInstance(ContextUtils.getAppContext()).putBoolean("HSH_Detail_ShareBtn_3", true)
            }
        }
    }

    /**
     * Bound to the hint's click callback. It moves to the next highlight while one is showing and
     * isNext is set; otherwise it removes the overlay.
     */
    fun clickKnown() {
        if (mHightLight != null && mHightLight!!.isShowing && mHightLight!!.isNext) {
            mHightLight?.next()
        } else {
            mHightLight?.remove()
        }
    }

    private fun getCollectString(collectCount: Int) : String{
        return "${collectCount}"
    }

    private fun getCommentString(commentCount: Int) : String{
        return "${commentCount}"
    }

    /**
     * Re-reads the like state and count from textCard. toggleLike calls this after the like
     * request answers for the card still on screen.
     */
    fun updateLikeCountAndState() {
        textCard?.let {
            updateLikeState(textCard!!.hasliked)
            likeTv?.text = textCard!!.likecnt.toString()
        }
    }

    /**
     * Skips a null card, a null or empty id, and cards already checked.
     * DetailTextCardViewLikeStateCallback sets hasCheckedLikeState, so after one answer the card
     * is not checked again.
     */
    fun loadLikeState() {
        if (textCard == null || textCard?.textcardid == null)
            return
        if (textCard!!.hasCheckedLikeState) //避免重复检查
            return
        if (textCard!!.textcardid!!.isEmpty())
            return
        asyncDispatch {
            // 回到主线程刷新点赞数与状态
            val params = hashMapOf("cardid" to textCard!!.textcardid!!)
            YYHttpRequestUtils.getRequestForRspMap(YYHttpRequestUtils.url_CheckLiked, YYHttpRequestUtils.BASE_URL, params,
                    DetailTextCardViewLikeStateCallback(this), DetailTextCardViewLikeStateErrorCallback)
        }
    }

    /**
     * toLike chooses the filled or outline heart. The day or night variant follows
     * YanNightModeManager.isNight() at the moment of the call.
     */
    fun updateLikeState(toLike : Boolean) {
        if (likeBtnDrawable == null) { // 首次使用时创建并缓存日间、夜间两套点赞图标
            likeBtnDrawable = UIUtils.getResource().getDrawable(R.mipmap.heart_line_gray_50)
            likeBtnDrawable_night = YanNightModeManager.tintImage(UIUtils.getResource().getDrawable(R.mipmap.heart_line_gray_50), UIUtils.getNightColor(R.color.basicGray))

            likeFullBtnDrawable = UIUtils.getResource().getDrawable(R.mipmap.icon_heart_fill_36_gray_3x)
            likeFullBtnDrawable_night = YanNightModeManager.tintImage(UIUtils.getResource().getDrawable(R.mipmap.icon_heart_fill_36_gray_3x), UIUtils.getNightColor(R.color.basicGray))
        }

        if(toLike) {
            likeImage?.setImageDrawable(if (YanNightModeManager.isNight()) likeFullBtnDrawable_night else likeFullBtnDrawable)
        } else {
            likeImage?.setImageDrawable(if (YanNightModeManager.isNight()) likeBtnDrawable_night else likeBtnDrawable)
        }

        // The button stays disabled during the scale pulse (1.0 to 1.2, 300, RESTART, 2) and is
        // re-enabled in the block passed to scaleAnimation. Every call runs this pulse, including
        // the one made from each fillData.
        likeBtn?.isEnabled = false
        likeBtn.scaleAnimation(1.0f,1.2f, 300, Animation.RESTART,2){
            likeBtn?.isEnabled = true
        }
    }

    /**
     * Hides the toolbar and tag line with INVISIBLE, so they keep their space. Nothing in this
     * class shows them again.
     */
    fun hideBottomBar() {
        toolbar?.visibility = View.INVISIBLE
        tagTextView?.visibility = View.INVISIBLE
    }

    /**
     * Reacts only when this view shows the card the event names as old. It swaps in
     * YYMusicManager.curCard() and refills; if that returns null, textCard becomes null and
     * nothing is refilled.
     */
    fun onPlayNextMusic(event: PlayNextMusicEvent) {
        if(textCard == event.oldCard) {
            textCard = YYMusicManager.curCard()
            textCard?.let {
                fillData(it)
            }
        }
    }
}
