/*
 * Builds and drives the VIP member center screen. It inflates the layout, fills a grid of feature
 * tiles, fetches page data whose prices fill two product rows, and runs the purchase flow. A buy
 * tap stores the product in curBuyItem. The pay-method alert then sets curPlatform and dispatches
 * CreateOrderRequest. After payment, requestVipInfoAfterPay checks the result through
 * WXPayResultHandler or AliPayResultHandler. Those handlers and the page-data handlers call back
 * into the public fields and internal methods here, such as curYanOrderId, rootView and
 * showDotloading. WeChat results and coupon redemptions arrive as EventBus events on the main
 * thread.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.gridlayout.widget.GridLayout

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.CouponSuccessEvent
import com.taltenia.GongMing.Beans.VipInfoChangedEvent
import com.taltenia.GongMing.Beans.WxPayRespEvent
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.Beans.YYStatisManager
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrHandler
import com.taltenia.GongMing.UI.Component.PtrRefresh.header.StoreHouseHeader
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.DateTimeUtils
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick

import bramenix.kyle.library_third.GlideApp

/**
 * Platform codes sent as the "platform" order parameter; requestVipInfoAfterPay compares against
 * them to choose which check to run.
 */
val PayPlatform_Wechat: Int = 1;
val PayPlatform_Alipay: Int = 2;

class VipCenterFragment : YYTitleFragment() {

    /**
     * Root of the inflated layout; alerts and the loading overlay attach to it, and several
     * callers force-unwrap it, so it must be set by onCreateView before any of them show.
     */
    var rootView : ViewGroup? = null

    /**
     * Pull-to-refresh container attached to scrollView; a pull calls onRefresh, and onCreateView
     * leaves it INVISIBLE.
     */
    var refreshControl : PtrFrameLayout? = null

    private var avatarImageView : ImageView? = null
    private var  userNameTv : TextView? = null
    private var vipInfoTv : TextView? = null
    private var productWrap : ViewGroup? = null
    private var userWrap : ViewGroup? = null

    /**
     * Price rows for the two products, created once on the first reloadData that has page data and
     * refilled on every later call.
     */
    private var yearItemView : YanPriceItemView? = null
    private var permanenntItemView : YanPriceItemView? = null


    /**
     * Holds only the most recently shown overlay; each show creates a new one and hide cancels
     * just this one.
     */
    private var dotLoading : YYDotLoading? = null
    private var featureGridView : GridLayout? = null
    private var bottomHintTv : TextView? = null
    private var scrollView : NestedScrollView? = null
    private var vipStatement : TextView? = null

    /**
     * While null, reloadData and both buy handlers do nothing.
     */
    var pageData : YanVipPageData? = null

    /**
     * Set by requestPageData; while it is true a pull does not start another request.
     */
    var isRequestingPageData = false
    /**
     * Product picked by the last buy tap; doCreateOrder reads its pid.
     */
    private var curBuyItem : YYVipProduct? = null

    /**
     * Chosen pay platform, set before each order and read again after payment to pick the check
     * path.
     */
    var curPlatform = PayPlatform_Wechat

    /**
     * Order id of the pending purchase, passed to checkWXOrder and cleared by a result handler
     * once the check succeeds.
     */
    var curYanOrderId : String? = null

    override fun getRightTextViewContent(): String {
        return "兑换"
    }

    override fun getTitleContent(): String {
        return "会员中心"
    }

    /**
     * Order matters: views are looked up before refreshSkin and loadFeatureView use them, and the
     * refresh frame is attached to scrollView before its header and handlers are set. The view
     * returned is whatever attachToSwipeBack gives for rootView.
     */
    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.fragment_vipcenter, container, false) as ViewGroup

        setAddBackButton(true)
        addTitleViewToRoot(rootView!!)

        userWrap = rootView?.findViewById(R.id.vip_user_wrap)
        avatarImageView = rootView?.findViewById(R.id.vip_user_avatar)
        userNameTv = rootView?.findViewById(R.id.vip_username)
        vipInfoTv = rootView?.findViewById(R.id.vip_vipinfo)
        productWrap = rootView?.findViewById(R.id.vip_product_wrap)
        featureGridView = rootView?.findViewById(R.id.vip_feature_grid)
        bottomHintTv = rootView?.findViewById(R.id.vip_bottom_hint)
        scrollView = rootView?.findViewById(R.id.vip_scrollview)
        refreshControl = rootView?.findViewById(R.id.store_house_ptr_frame)
        vipStatement = rootView?.findViewById(R.id.vip_statement)

        // Lets clickable spans in the username text respond to taps.
        userNameTv?.movementMethod = LinkMovementMethod.getInstance()

        refreshControl?.attachToScrollView(scrollView)
        val header = StoreHouseHeader(context)
        header.setPadding(0, UIUtils.dip2Px(10), 0, 0)
        header.initWithStringArray(R.array.pullRefreshRect)
        refreshControl?.setDurationToCloseHeader(3000)
        refreshControl?.setHeaderView(header, true)
        refreshControl?.addPtrUIHandler(header)
        refreshControl?.addPtrUIHandler(VipCenterPtrUIHandler())
        refreshControl?.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                onRefresh()
            }

            // Pulls are always allowed; onRefresh is what stops overlapping requests.
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return true
            }
        })

        vipStatement?.onClick(handler = vipStatementClickListener)

        refreshControl?.visibility = View.INVISIBLE

        refreshSkin()

        loadFeatureView()

        // First fetch; the price rows only appear once reloadData runs with its result.
        requestPageData()

        YYStatisManager.reportEvent("VipCenterFragment")
        AccountManager.getSharedInstance().didEnterVipPage()

        return attachToSwipeBack(rootView)
    }

    private fun onRefresh() {
        if (isRequestingPageData) return
        requestPageData()
    }


    override fun onRightIconClick() {
        YYOpenApi.openCouponPage()
    }

    /**
     * Inserting at fixed indexes shifts later items. The six base tiles gain search at index 2,
     * then music at 4, then watermark at 4, so with every flag on watermark sits at 4, music at 5,
     * and there are nine tiles.
     */
    private fun loadFeatureView() {

        val list = arrayListOf<VipFeatureItem>()
        list.add(VipFeatureItem(R.mipmap.icon_feature_night, "夜间模式", "成为会员后，即可使用带有暗色主题的夜间模式、分享暗色主题卡片，以及更多高级功能。"))
        list.add(VipFeatureItem(R.mipmap.icon_feature_ad, "去除广告", "成为会员后，即可去除App内第三方广告如开屏广告（一言自办活动除外）。"))
        list.add(VipFeatureItem(R.mipmap.icon_feature_cardstyle, "更多模板", "成为会员后，可以使用更多图文排版样式和字体，以及更多高级功能。"))
        list.add(VipFeatureItem(R.mipmap.icon_feature_color_patterrn, "卡片配色", "成为会员后，即可在分享时定制多种背景色和文字颜色的卡片，以及使用更多功能。"))
        list.add(VipFeatureItem(R.mipmap.icon_feature_widget, "桌面小窗", "成为会员后，即可在桌面添加小部件，查看每日更新或随机浏览，以及使用更多功能。"))
        list.add(VipFeatureItem(R.mipmap.icon_feature_more, "更多功能\n持续更新", "成为会员后，未来将享有更多持续更新的高级功能。"))

        // Both branches insert the same search tile; only the description changes, and it is
        // longer when the square-search flag is off.
        if (!CMDManager.showSquareSearch()) {
            list.add(2, VipFeatureItem(R.mipmap.icon_feature_search, "高级搜索", "成为会员后，即可快速搜索自己创建/收藏的卡片和一言的卡片，以及使用更多高级功能。"))
        }
        else {
            list.add(2, VipFeatureItem(R.mipmap.icon_feature_search, "高级搜索", "成为会员后，即可快速搜索自己创建/收藏的卡片，以及使用更多高级功能。"))
        }

        if (CMDManager.getSharedInstance().integerValueForCMD("CMD_ShowNewMusic_Adr", 1) > 0) {
            list.add(4, VipFeatureItem(R.mipmap.icon_feature_music_, "音乐卡片", "成为会员后，即可发布音乐卡片，以及使用更多高级功能。"))
        }

        if (CMDManager.showWaterMarkFeature()) {
            list.add(4, VipFeatureItem(R.mipmap.icon_feature_watermark, "去除水印", "成为会员后，可以在分享时选择是否去除水印，以及使用更多高级功能。"))
        }

        // Four items per row in the grid
        list.forEachIndexed { index, vipFeatureItem ->
            val view = YanVipFeatureItemView(UIUtils.getContext())

            val layoutParams =  GridLayout.LayoutParams()
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Example: index 5 goes to column 1 of row 1; with weight 1f the four columns share
            // the width evenly.
            layoutParams.columnSpec = GridLayout.spec(index % 4, 1f)
            val rowIdx = index / 4
            layoutParams.rowSpec = GridLayout.spec(rowIdx, 1f)
            // Only rows after the first get a top margin, so the gap sits between rows.
            if (rowIdx > 0) {
                layoutParams.topMargin = UIUtils.getDimentionInPixel(R.dimen.yy_vip_feature_panel_top)
            }
            layoutParams.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)

            view.fillData(vipFeatureItem)
            view.onClick {
                onClickFeatureItem(view.featureItem)
            }
            featureGridView?.addView(view, layoutParams)
        }

        bottomHintTv?.text = "· 若付款成功后未显示会员状态，请尝试重启应用。 \n· 本页面仅作会员功能展示，并非会员功能入口，具体的会员功能在其他页面，例如「更多模板」在选择模板页可以看到。\n" +
        "· 会员服务购买成功后不支持退款。遇到任何问题可私信官方微博「一言App」或发送邮件至 support@mail.example，我们会帮助您解决问题。"
    }

    /**
     * Shows the tile's icon, title and full description in a one-button alert; a null item shows
     * nothing.
     */
    private fun onClickFeatureItem(featureItem: VipFeatureItem?) {
        featureItem?.let {
            val alert = YYAlertView(UIUtils.getContext())
            alert.showImage(UIUtils.getDrawable(it.resourceId))
            alert.showInView(UIUtils.getGlobalWindow(rootView), it.title, it.desc, "知道了", null)
        }
    }


    /**
     * Redraws the page from pageData and does nothing while it is null. The price rows and their
     * click listeners are created only on the first pass, so repeated calls refill the text
     * without stacking views or listeners. Each call also posts VipInfoChangedEvent(1), the same
     * event the payment handlers send.
     */
    internal fun reloadData() {

        if (pageData != null) {
            refillUserInfo()
            if (yearItemView == null) {
                yearItemView = YanPriceItemView(UIUtils.getContext())
                permanenntItemView = YanPriceItemView(UIUtils.getContext())

                productWrap?.addView(yearItemView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                productWrap?.addView(permanenntItemView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

                // The buy button and the whole row both start the purchase; taps that
                // FastClickUtils reports as fast are ignored.
                yearItemView?.buyButtonn?.onClick {
                    if (!FastClickUtils.isFastClick()) onBuyYearProduct()
                }

                permanenntItemView?.buyButtonn?.onClick {
                    if (!FastClickUtils.isFastClick()) onBuyPermanentProduct()
                }

                yearItemView?.onClick {
                    if (!FastClickUtils.isFastClick()) onBuyYearProduct()
                }

                permanenntItemView?.onClick {
                    if (!FastClickUtils.isFastClick()) onBuyPermanentProduct()
                }
            }
            // The final flag is true for the yearly row and false for the permanent row.
            yearItemView?.fillData(pageData?.yeartitle, pageData?.yeardesc, pageData?.yearprice, pageData?.yearprice_origin, true)
            permanenntItemView?.fillData(pageData?.permanenttitle, pageData?.permanentdesc, pageData?.permanentprice,
                    pageData?.permanentprice_origin, false)

            EventBus.getDefault().post(VipInfoChangedEvent(1))
        }
    }

    /**
     * Refills the avatar, name and VIP text from the account's current user. With no user, the
     * default avatar loads, the name is cleared and getVipStr returns an empty string.
     */
    internal fun refillUserInfo() {
        val account = AccountManager.getSharedInstance()
        val user = account.user
        if (user?.avatarPreferLarge(true) != null) {
            GlideApp.with(UIUtils.getContext()).load(user?.avatarPreferLarge(true))
                    .placeholder(R.mipmap.yy_default_avatar).into(avatarImageView)
        } else {
            GlideApp.with(UIUtils.getContext()).load(R.mipmap.yy_default_avatar).into(avatarImageView)
        }
        userNameTv?.text = user?.username

        if (user != null && user.isVip()) {
            // Two spaces are appended so the icon span can cover the second one. For the name
            // "abc" (length 3), the span runs from 4 to 5, leaving one plain space before the
            // icon.
            val sb = SpannableString(user.username + "  ")
            val span = UIUtils.smallVipIconSpan()
            // If no icon span is returned, the text keeps both trailing spaces.
            span?.let {
                val start = user.username.length + 1
                val end = user.username.length + 2
                sb.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            userNameTv?.text = sb
        }

        vipInfoTv?.text = getVipStr()
    }

    /**
     * Chooses the night or day panel background for the user, product and feature panels based on
     * YanNightModeManager.
     */
    override fun refreshSkin() {
        super.refreshSkin()

        rootView?.setBackgroundColor(UIUtils.getColor(R.color.lightBg))

        if (YanNightModeManager.isNight()) {
            userWrap?.setBackgroundResource(R.drawable.bg_vip_panel_night)
            productWrap?.setBackgroundResource(R.drawable.bg_vip_panel_night)
            featureGridView?.setBackgroundResource(R.drawable.bg_vip_panel_night)
        }
        else {
            userWrap?.setBackgroundResource(R.drawable.bg_vip_panel)
            productWrap?.setBackgroundResource(R.drawable.bg_vip_panel)
            featureGridView?.setBackgroundResource(R.drawable.bg_vip_panel)
        }
    }

    /**
     * Sends the page request with no parameters; the response and error handlers both get this
     * fragment so they can report back to it.
     */
    internal fun requestPageData() {

        isRequestingPageData = true
        YYHttpRequestUtils.getRequestForRspMap(YYHttpRequestUtils.url_requestVipPage, YYHttpRequestUtils.BASE_URL,
                HashMap(), PageDataResponseHandler(this), PageDataErrorHandler(this))
    }


    /**
     * Copies the yearly id, title and prices into a new curBuyItem before the pay alert opens; the
     * permanent variant below does the same with its own fields.
     */
    private fun onBuyYearProduct() {
        if (pageData != null) {
            curBuyItem = YYVipProduct()
            curBuyItem?.pid = pageData!!.yearpid
            curBuyItem?.name = pageData!!.yeartitle
            curBuyItem?.price = pageData!!.yearprice
            curBuyItem?.originPrice = pageData!!.yearprice_origin

            showPayAlert()
        }
    }

    private fun onBuyPermanentProduct() {
        if (pageData != null) {
            curBuyItem = YYVipProduct()
            curBuyItem?.pid = pageData!!.permanentpid
            curBuyItem?.name = pageData!!.permanenttitle
            curBuyItem?.price = pageData!!.permanentprice
            curBuyItem?.originPrice = pageData!!.permanentprice_origin

            showPayAlert()
        }
    }

    /**
     * Each button closes the alert first, then shows the loading overlay and creates the order for
     * its platform.
     */
    private fun showPayAlert() {
        if (curBuyItem != null) {
            val alertView = YYPayAlertView(UIUtils.getContext())
            alertView.wechatButton?.onClick {
                alertView.close()
                onClickWechatPay()
            }

            alertView.alipayButton?.onClick {
                alertView.close()
                onClickAliPay()
            }

            alertView.showInView(UIUtils.getGlobalWindow(rootView!!), "支付")
            YYStatisManager.reportEvent("ShowPayAlert")
        }
    }

    /**
     * The overlay stays up until a result handler or the payment-response event calls
     * showDotloading(false, null).
     */
    private fun onClickWechatPay() {
        showDotloading(true, "加载中...")
        curPlatform = PayPlatform_Wechat
        doCreateOrder(curPlatform)
    }

    private fun onClickAliPay() {
        showDotloading(true, "加载中...")
        curPlatform = PayPlatform_Alipay
        doCreateOrder(curPlatform)
    }


    /**
     * The order request runs through asyncDispatch. The pid is added only when one is set, and the
     * platform value comes from curPlatform.
     */
    private fun doCreateOrder(platform : Int) {

        val params = HashMap<String, Any>()
        curBuyItem?.pid?.let { params["pid"] = it }
        params["platform"] = curPlatform

        asyncDispatch(CreateOrderRequest(this, params))
    }

    /**
     * Maps viptype to the status line: 1 means not a member; 2 means expired, with the date; 3
     * means yearly, with the end date; 4 means lifetime. Any other value, or no user, gives an
     * empty string.
     */
    private fun getVipStr() : String {
        val user = AccountManager.getSharedInstance().user
        if (user == null) return ""

        return if (user.viptype == 1) {
            "暂未开通会员"
        }
        else if (user.viptype == 2) {
            "会员已到期 | 到期日" + DateTimeUtils.getDotYMD(user.vipdate)
        }
        else if (user.viptype == 3) {
            "年会员 | " + DateTimeUtils.getDotYMD(user.vipdate) + "到期"
        }
        else if (user.viptype == 4) {
            "终身会员"
        }
        else {
            ""
        }
    }


    /**
     * Showing builds a new overlay on rootView and turns off swipe-back while loading. Hiding
     * cancels the last overlay and turns swipe-back on again. If nothing was shown, hiding only
     * turns swipe-back back on.
     */
    internal fun showDotloading(show: Boolean, hint: String?) {
        if (show) {
            dotLoading = YYDotLoading(context)
            dotLoading?.setBgTransParent(false)
            dotLoading?.showPanel(true)
            dotLoading?.showHintText(hint)
            dotLoading?.startLoading(rootView)
            setSwipeBackEnable(false)
        } else {
            dotLoading?.cancel(true)
            setSwipeBackEnable(true)
        }
    }

    /**
     * After the delay, checks according to curPlatform: WeChat checks the order by curYanOrderId,
     * and any other platform checks the account's VIP info.
     */
    internal fun requestVipInfoAfterPay(delay : Long) {
        asyncUIDelay( {
            if (curPlatform == PayPlatform_Wechat) {
                requestVipInfoAfterWXPay()
            }
            else {
                requestVipInfoAfterAliPay()
            }
        },  delay)
    }


    internal fun requestVipInfoAfterWXPay() {
        YYOpenApi.checkWXOrder(curYanOrderId, WXPayResultHandler(this))
    }

    internal fun requestVipInfoAfterAliPay() {
        YYOpenApi.checkVipInfo(AliPayResultHandler(this))
    }


    /**
     * An errCode of 0 starts the check at once and leaves the overlay up for the result handler to
     * hide. An errCode of -2 or any other code shows a toast and hides the overlay here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPayRespEvent(event : WxPayRespEvent) {
        val resp = event.resp

        if (resp.errCode == 0) {
            requestVipInfoAfterPay(0)
            YYToast.makeText(UIUtils.getContext(), "购买成功，正在刷新会员状态", 1000).show()
        }
        else if(resp.errCode == -2) {
            YYToast.makeText(UIUtils.getContext(), "已取消支付", 1000).show()
            showDotloading(false, null)
        }
        else {
            YYToast.makeText(UIUtils.getContext(), "支付失败，请重试", 1000).show()
            showDotloading(false, null)
        }
    }

    /**
     * A redeemed coupon can change VIP status, so only the user panel is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCouponEvent(event : CouponSuccessEvent) {
        refillUserInfo()
    }
}
