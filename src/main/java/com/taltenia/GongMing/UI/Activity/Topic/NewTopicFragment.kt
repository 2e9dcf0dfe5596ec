/*
 * Provides the topic-creation screen on top of the text-card editor it extends. It hides the
 * editor's settings rows, retitles the inputs, and on the right-hand button checks the title and
 * description, fills a BaseTextCard and posts it off the UI thread. Any chosen image is compressed
 * and written to a temporary JPEG first, and the endpoint depends on whether an image exists.
 * After a parsed reply the card's draft is deleted, and on the UI thread a new-topic or edit event
 * is posted on EventBus before the activity finishes. A one-time guidance alert is shown on
 * resume, tracked by a preference flag.
 */
package com.taltenia.GongMing.UI.Activity.Topic

import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.DidEditCardEvent
import com.taltenia.GongMing.Beans.DidNewTopic
import com.taltenia.GongMing.Beans.DraftManager
import com.taltenia.GongMing.UI.Activity.CreateCardPage.NewTextCardFragment
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.FileUtils
import com.taltenia.GongMing.Utils.ImageUtils
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import com.umeng.analytics.MobclickAgent
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.gson.GsonUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Preference key; once it is stored as true, onResume stops showing the topic guidance alert.
 */
val SPKEY_HasShowCreateTopicHint = "HS_CreateTopc" // 是否展示过创建话题的弹层引导

class NewTopicFragment : NewTextCardFragment() {

    override fun getContentTopPadding(): Int
        = UIUtils.dip2Px(8)

    override fun getContentBottomPadding(): Int
        = UIUtils.dip2Px(8)

    override fun getContentBottomPadding_Expand(): Int
        = UIUtils.dip2Px(8)

    override fun getContentTextViewHeight(): Int
        = UIUtils.dip2Px(140)

    override fun getRightTextViewContent(): String
        = "完成"


    override fun getTitleContent(): String
        = "创建话题"

    override fun onRightIconClick() {
        // A missing or empty title shows a toast and returns before textCard is touched.
        if (inputTitle?.text.isNullOrEmpty()) {
            YYToast.makeText(UIUtils.getContext(), "还未写下文字", 1000).show()
            return
        }
        // The description is optional; only a length above 500 characters is rejected, so exactly
        // 500 passes.
        if (!inputContent?.text.isNullOrEmpty() && inputContent?.text!!.length > 500) {
            YYToast.makeText(UIUtils.getContext(), "话题描述过长", 1000).show()
            return
        }

        // Reusing an existing card keeps its textcardid and draftid, which doNewTopic later uses
        // to choose the edit branch and to delete the saved draft.
        if (textCard == null) {
            textCard = BaseTextCard()
        }
        textCard?.title = inputTitle!!.text.toString()
        textCard?.content = inputContent!!.text.toString()
        textCard?.tmpImage = tmpTopImageBitmap
        // Mirrors the chosen image as a flag: 1 when a top image bitmap exists, 0 otherwise.
        textCard?.hasTmpImage = if (tmpTopImageBitmap == null) 0 else 1
        textCard?.original = true
        textCard?.priv = 0
        // The card's b is only ever set to true here; a false user value leaves whatever the card
        // already held.
        if (AccountManager.getSharedInstance().user.b) {
            textCard?.b = true
        }

        doNewTopic()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The parent must build the full editor view first, because the hidden rows and inputs
        // below are only populated after this call.
        val rlView = super.onCreateView(inflater, container, savedInstanceState)
        originSettingItem?.visibility = View.GONE
        privLabel?.visibility = View.GONE
        privateSettingItem?.visibility = View.GONE
        tagSettingItem?.visibility = View.GONE
        inputFrom?.visibility = View.GONE
        contentSep?.visibility = View.GONE
        settingBook?.visibility = View.GONE

        inputTitle?.hint = "话题"
        inputTitle?.textAlignment = TextView.TEXT_ALIGNMENT_TEXT_START
        inputContent?.hint = "话题描述（一个好的话题一般不需太多描述）"
        inputContent?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        inputTitle?.clearFocus()
        inputContent?.clearFocus()

        // Hidden by alpha rather than GONE, so the word counter still takes up its layout space.
        wordNumTextView?.alpha = 0f
        return rlView
    }

    /**
     * Expects onRightIconClick to have filled textCard; the textCard!! in the request throws if it
     * is null.
     */
    fun doNewTopic() {
        showDotloading(true)

        // The endpoint is picked on the calling thread from tmpImage as it is at call time, before
        // the background block runs.
        val url = if (textCard?.tmpImage == null) YYHttpRequestUtils.url_NewTopic_np else YYHttpRequestUtils.url_NewTopic
        asyncDispatch {
            if (textCard?.tmpImage != null) {
                // The compressed bitmap replaces tmpImage, so the file written below and the card
                // both hold the size-limited image.
                val compressBitmap = ImageUtils.compressBitmap(textCard?.tmpImage!!,
                        ImageUtils.MAX_IMAGE_WIDTH,
                        ImageUtils.MAX_IMAGE_BYTES)
                textCard?.tmpImage = compressBitmap
                // The file name is fixed, so each upload reuses the same path; deleting it first
                // leaves no stale bytes from an earlier, larger image.
                val tmpFile = File(FileUtils.tmpUploadImageCachePath("yytmp.jpg"))

                // success only becomes true after compress and flush finish; any exception is
                // swallowed and leaves it false.
                var success = false
                try {
                    if (tmpFile.exists()) {
                        tmpFile.delete()
                    }
                    FileOutputStream(tmpFile).use { out ->
                        textCard?.tmpImage?.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        out.flush()
                    }
                    success = true
                } catch (e: Exception) {

                }

                //图片处理失败则视为发布失败
                if (!success) {
                    asyncUI {
                        showDotloading(false)
                        YYToast.makeText(UIUtils.getContext(), "图片处理失败，请重试", 1000).show()
                    }
                    // Leaves the background block, so no request is sent; the loading indicator
                    // was cleared on the UI thread.
                    return@asyncDispatch
                }

                // The file is attached to the card only after a successful write.
                textCard?.tmpImageFile = tmpFile
            }

            YYHttpRequestUtils.postRequestForRspBody(url,
                    YYHttpRequestUtils.BASE_URL,
                    textCard!!.parametersForNewTopic(),
                    { responseBody: ResponseBody? ->
                        var newTextCard: BaseTextCard? = null
                        try {
                            // A parse exception shows a toast and leaves newTextCard null, which
                            // the check below turns into an early return that clears loading.
                            newTextCard = GsonUtils.getGsonInstance().fromJson<BaseTextCard>(responseBody?.string(), BaseTextCard::class.java)
                        } catch (e: Exception) {
                            asyncUI {
                                YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000).show()
                            }
                        }

                        ////////////// network bad
                        if (newTextCard == null) {
                            asyncUI {
                                showDotloading(false)
                            }
                            return@postRequestForRspBody
                        }

                        //本文章是草稿箱已保存的草稿
                        if (textCard?.draftid != null) {
                            // The draft is deleted on the callback thread before the UI work;
                            // draftid then becomes -99, so it is no longer null.
                            DraftManager.sharedInstance().deleteDraft(textCard?.draftid)
                            textCard?.draftid = -99
                        }
                        asyncUI {
                            // An empty textcardid means a new topic, so the server result fills
                            // the card and DidNewTopic is posted. Otherwise only picpath is copied
                            // and DidEditCardEvent is posted.
                            if (textCard?.textcardid.isNullOrEmpty()) {
                                textCard?.fillDataAfterNewTextCard(newTextCard)
                                EventBus.getDefault().post(DidNewTopic(textCard!!))
                                YYToast.makeText(UIUtils.getContext(), "新建话题成功", 1000).show()
                                MobclickAgent.onEvent(ContextUtils.getAppContext(), "NewTopic")
                            }
                            else {
                                textCard?.picpath = newTextCard?.picpath
                                EventBus.getDefault().post(DidEditCardEvent(textCard!!))
                                YYToast.makeText(UIUtils.getContext(), "编辑成功", 1000).show()
                                MobclickAgent.onEvent(ContextUtils.getAppContext(), "EditTopic")
                            }
                            showDotloading(false)
                            // The activity closes only on success; every failure path clears
                            // loading and keeps the screen open for another try.
                            activity?.finish()
                        }
                    },
                    { e:IOException?, errString:String ->
                        asyncUI {
                            // Request failures show the error string exactly as the request
                            // utility supplies it.
                            showDotloading(false)
                            YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
                        }
                    })

        }//方法区分有图无图
    }

    override fun onResume() {
        super.onResume()

        // The flag defaults to false, so the first resume shows the alert, and it is stored right
        // after. This relies on rootView being non-null.
        if (!SPUtils.getInstance(ContextUtils.getAppContext()).getBoolean(SPKEY_HasShowCreateTopicHint, false)) {
            YYAlertView(UIUtils.getContext()).showInView(UIUtils.getGlobalWindow(rootView!!), "创建话题须知", "建议创建有互动性、趣味性的话题，让他人能基于话题进行创作和讨论。\n请避免创建重复、描述不清、无意义的话题。", "知道了", null)
            SPUtils.getInstance(ContextUtils.getAppContext()).putBoolean(SPKEY_HasShowCreateTopicHint, true)
        }
    }

}
