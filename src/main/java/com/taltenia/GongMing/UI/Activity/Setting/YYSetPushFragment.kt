/*
 * Shows a settings screen of switches for interaction notifications and for personalized ads and
 * push, all backed by one string of '1'/'0' characters that is fetched from and posted back to the
 * server. The view starts hidden while requestSettings fills oldValues and editValues, then
 * reloadData copies them into the switches and the view is shown. Each switch change rewrites one
 * character of editValues through setValueForPush. onPause uploads editValues when it differs from
 * oldValues, and onResume redraws from it. The four interaction switches show off, and refuse to
 * turn on, while the app's notifications are disabled.
 */
package com.taltenia.GongMing.UI.Activity.Setting

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.beizi.fusion.BeiZis
import com.taltenia.GongMing.App.AppConst
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageActivity
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageDataSource
import com.taltenia.GongMing.UI.Component.YYSettingItemView
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

class YYSetPushFragment : YYTitleFragment() {

    private var rootView: ViewGroup? = null
    private var itemLikeAndCollect : YYSettingItemView? = null
    private var itemComment : YYSettingItemView? = null
    private var itemCommentLike : YYSettingItemView? = null
    private var itemFollow : YYSettingItemView? = null
    private var itemSysPush: YYSettingItemView? = null
    private var itemADPersonal: YYSettingItemView? = null
    private var itemPushPersonal: YYSettingItemView? = null
    private var hintAdPersonal: TextView? = null
    private var hintPushPersonal: TextView? = null
    /**
     * Kept so the content can stay transparent until the first successful load.
     */
    internal var scrollView: ScrollView? = null
    private val detailLinkText = "查看详情"
    private val hintAdPersonalFull =
        "关闭后，您看到的广告数量并不会减少，但广告的相关性会降低。查看详情"
    private val hintPushPersonalFull =
        "关闭后，您看到的部分推送内容的相关性会降低。查看详情"

    /**
     * Raw string from the server, never padded; postValues compares against it to skip an upload
     * when nothing changed.
     */
    internal var oldValues = ""
    internal var editValues = ""   //编辑过程中保存的临时变量

    //第一个是点赞和收藏。
    //第二个评论。
    //第三个是评论点赞。
    //第四个是关注。
    //第五个是个性化广告。
    //第六个是个性化推送。
    private var PushSwitch_ZanOrCollect = 0
    /**
     * Each constant is both a character index into editValues and the tag stored on its switch
     * view.
     */
    private val PushSwitch_Comment = 1
    private val PushSwitch_LikeComment = 2
    private val PushSwitch_Follow = 3
    private val PushSwitch_ADPersonal = 4
    private val PushSwitch_PersonalizedPush = 5
    /**
     * Only these four indices are gated by notification permission in canOpenPushSwitch and
     * reloadData; the two personalized switches never are.
     */
    private val pushSwitchesNeedNotificationPermission = setOf(
        PushSwitch_ZanOrCollect,
        PushSwitch_Comment,
        PushSwitch_LikeComment,
        PushSwitch_Follow
    )
    private val openPushNeedPermissionToast = "请先打开下方通知权限设置以开启通知"
    /**
     * Minimum length that normalizePushValues pads to, one character for each index 0 through 5.
     */
    private val pushValuesLength = 6

    /**
     * Holds only the four interaction switches; the listener loop and reloadData walk it, while
     * the personalized switches are handled one by one.
     */
    private val itemViewList = ArrayList<YYSettingItemView?>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragmen_settingpush, container, false) as ViewGroup
        setAddBackButton(true)

        addTitleViewToRoot(rootView!!)
        itemLikeAndCollect = rootView!!.findViewById<YYSettingItemView>(R.id.st_push_like)
        itemComment = rootView!!.findViewById<YYSettingItemView>(R.id.st_push_comment)
        itemCommentLike = rootView!!.findViewById<YYSettingItemView>(R.id.st_push_likecomment)
        itemFollow = rootView!!.findViewById<YYSettingItemView>(R.id.st_push_follow)
        itemSysPush = rootView!!.findViewById<YYSettingItemView>(R.id.st_item_syspush)
        itemADPersonal = rootView!!.findViewById<YYSettingItemView>(R.id.st_ad_personal)
        itemPushPersonal = rootView!!.findViewById<YYSettingItemView>(R.id.st_push_personal)
        hintAdPersonal = rootView!!.findViewById<TextView>(R.id.st_ad_personal_hint)
        hintPushPersonal = rootView!!.findViewById<TextView>(R.id.st_push_personal_hint)
        scrollView = rootView!!.findViewById<ScrollView>(R.id.st_push_scrollview)

        bindDetailHintTextView(
            hintAdPersonal,
            hintAdPersonalFull,
            "https://app.vendor.example/View/personalizedad.html"
        )
        bindDetailHintTextView(
            hintPushPersonal,
            hintPushPersonalFull,
            "https://app.vendor.example/View/personalizedcontent.html"
        )

        // The ad switch also passes its new state to BeiZis at the moment it flips, not when
        // values are posted.
        itemADPersonal?.setTag(PushSwitch_ADPersonal)
        itemADPersonal?.setOnSwitchChanged { isOn: Boolean ->
            setValueForPush(PushSwitch_ADPersonal, isOn)
            BeiZis.setSupportPersonalized(isOn)
        }

        itemPushPersonal?.setTag(PushSwitch_PersonalizedPush)
        itemPushPersonal?.setOnSwitchChanged { isOn: Boolean ->
            setValueForPush(PushSwitch_PersonalizedPush, isOn)
        }
        
        itemLikeAndCollect?.setTag(PushSwitch_ZanOrCollect)
        itemComment?.setTag(PushSwitch_Comment)
        itemCommentLike?.setTag(PushSwitch_LikeComment)
        itemFollow?.setTag(PushSwitch_Follow)

        itemViewList.add(itemLikeAndCollect)
        itemViewList.add(itemComment)
        itemViewList.add(itemCommentLike)
        itemViewList.add(itemFollow)

        for (view in itemViewList) {
            // The tag is read back as Int, so each view must be tagged before this loop runs. When
            // turning on is refused, the switch is forced back off and editValues is left
            // unchanged.
            view?.setOnSwitchChanged { isOn: Boolean ->
                val settedTag = view.tag as Int
                if (!canOpenPushSwitch(settedTag, isOn)) {
                    view.setSwitchIsOn(false)
                    return@setOnSwitchChanged
                }
                setValueForPush(view.tag as Int, isOn)
            }
        }

        // After the user returns from system settings, onResume calls reloadData, which reads the
        // permission again.
        itemSysPush?.onClick {
            activity?.let { it1 -> YYOpenApi.jumpToNotiSetting(it1) }
        }

        // Only a response carrying "v" makes it visible again; after a failed request it stays
        // transparent and only a toast appears.
        scrollView?.alpha = 0f
        requestSettings()
        return attachToSwipeBack(rootView!!)
    }
    
    /**
     * The intent carries no extras; the page data goes through IntentExtraManager under the
     * activity's name.
     */
    private fun openExplainWebPage(url: String) {
        val dataSource = YYWebPageDataSource()
        dataSource.url = url
        dataSource.hideShare = true
        IntentExtraManager.addExtra("YYWebPageActivity", dataSource)
        val intent = Intent(activity, YYWebPageActivity::class.java)
        startActivity(intent)
    }
    
    /**
     * For the ad hint, the link text occurs once, at the end: indexOf gives its start, endIndex is
     * start plus 4, and the next search from endIndex returns -1, ending the loop. Each occurrence
     * gets its own span. LinkMovementMethod is what lets the spans receive taps, and the
     * transparent highlight hides the tap background.
     */
    private fun bindDetailHintTextView(textView: TextView?, fullText: String, detailUrl: String) {
        if (textView == null) {
            return
        }
        val spanText = SpannableString(fullText)
        var startIndex = fullText.indexOf(detailLinkText)
        while (startIndex >= 0) {
            val endIndex = startIndex + detailLinkText.length
            spanText.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        openExplainWebPage(detailUrl)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // Applied on every draw, so the link keeps its color and has no underline.
                        ds.color = UIUtils.getColor(R.color.basicBlue)
                        ds.isUnderlineText = false
                    }
                },
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            startIndex = fullText.indexOf(detailLinkText, endIndex)
        }
        textView.text = spanText
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = android.graphics.Color.TRANSPARENT
    }

    /**
     * With notifications off, the interaction switches only display off; their characters in
     * editValues keep their stored values. The personalized switches always come straight from
     * editValues.
     */
    internal fun reloadData(){
        val notificationEnabled = isNotificationPermissionEnabled()
        for (view in itemViewList) {
            if (view == null) continue
            val value = if (notificationEnabled) {
                valueForPushType(view.tag as Int)
            } else {
                false
            }
            view.setSwitchIsOn(value)
        }
        itemADPersonal?.setSwitchIsOn(valueForPushType(PushSwitch_ADPersonal))
        itemPushPersonal?.setSwitchIsOn(valueForPushType(PushSwitch_PersonalizedPush))
    }

    /**
     * With editValues "101101", index 1 gives "0" and so false. An index past the end returns
     * true, so missing positions count as on.
     */
    private fun valueForPushType(pushType: Int) : Boolean {
        if (pushType < editValues.length) {
            val argString = editValues.substring(pushType, pushType+1)
            return argString == "1"
        }
        return true
    }

    /**
     * Padding with '1' until the length exceeds pushType means the index always exists. For
     * example, "" with pushType 4 becomes "11111", then index 4 is replaced. The refresh flag is
     * set only when a personalized character actually changes.
     */
    private fun setValueForPush(pushType: Int,isOn: Boolean) {
        val targetValue = if (isOn) {"1"} else {"0"}
        val neededLength = pushType
        editValues = StringBuilder(editValues).apply {
            while (length <= neededLength) {
                append('1')
            }
        }.toString()
        if (pushType < editValues.length) {
            val priorValue = editValues.substring(pushType, pushType+1)
            editValues = editValues.replaceRange(pushType, pushType+1, targetValue)
            if ((pushType == PushSwitch_ADPersonal || pushType == PushSwitch_PersonalizedPush)
                && priorValue != targetValue) {
                AppConst.NeedRefreshExploreAfterPersonalizedChange = true
            }
        }
    }

    /**
     * For example, "1011" becomes "101111"; strings of six or more characters are returned
     * unchanged.
     */
    internal fun normalizePushValues(v: String): String {
        return StringBuilder(v).apply {
            while (length < pushValuesLength) {
                append('1')
            }
        }.toString()
    }

    private fun isNotificationPermissionEnabled(): Boolean {
        // Falls back to the application context when the fragment has no activity.
        return NotificationManagerCompat.from(activity ?: UIUtils.getContext()).areNotificationsEnabled()
    }

    /**
     * Turning a switch off, or changing a personalized switch, always passes; only turning on an
     * interaction switch while notifications are disabled is refused, with a one-second toast.
     */
    private fun canOpenPushSwitch(pushType: Int, isOn: Boolean): Boolean {
        if (!isOn || pushType !in pushSwitchesNeedNotificationPermission) {
            return true
        }
        if (isNotificationPermissionEnabled()) {
            return true
        }
        YYToast.makeText(UIUtils.getContext(),openPushNeedPermissionToast,1000).show()
        return false
    }


    /**
     * The request runs through asyncDispatch, and both callbacks hop back through asyncUI before
     * touching views.
     */
    private fun requestSettings() {
        asyncDispatch {
            YYHttpRequestUtils.getRequestForRspMap(
                YYHttpRequestUtils.url_GetUserPushSetting,
                YYHttpRequestUtils.BASE_URL,
                hashMapOf(),
                { values ->
                    asyncUI { 
                        if (values?.get("v") != null) {
                            // The value is stored with toString. Because only editValues is
                            // padded, a server string shorter than six characters differs from it,
                            // and the next pause posts the padded string even without edits.
                            oldValues = values["v"].toString()
                            editValues = normalizePushValues(oldValues)
                            reloadData()
                            scrollView?.alpha = 1f
                        }
                    }
                },
                { _, msg ->
                    asyncUI {
                        YYToast.makeText(UIUtils.getContext(), msg, 1000).show()
                    }
                })
        }
    }
    private fun postValues() {
        // Skips the upload before any load (empty editValues) or when nothing differs. The success
        // callback leaves oldValues as first loaded, so every later pause compares against that
        // string.
        if (editValues.length > 0 && editValues != oldValues) {
            asyncDispatch {
                YYHttpRequestUtils.getRequestForRspBody(
                    YYHttpRequestUtils.url_SetPushSettings,
                    YYHttpRequestUtils.BASE_URL,
                    hashMapOf("values" to editValues),
                    {},
                    { _, msg ->
                        asyncUI {
                            YYToast.makeText(UIUtils.getContext(), msg, 1000).show()
                        }
                    }
                )
            }
        }
    }

    /**
     * Uploading here sends edits whenever the screen is left or the app goes to the background.
     */
    override fun onPause() {
        super.onPause()
        postValues()
    }

    override fun onResume() {
        super.onResume()
        // The length check skips redrawing before the first load has filled editValues.
        if (editValues.length > 0 ){
            reloadData()
        }
    }


    override fun getTitleContent(): String {
        return "个性化及通知设置"
    }
}
