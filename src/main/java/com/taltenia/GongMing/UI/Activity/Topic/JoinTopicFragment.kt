/*
 * Provides a screen for posting a reply to a topic by reusing the card-creation fragment.
 * onCreateView builds a fresh card linked to topicCard, hides the title, origin, privacy and tag
 * inputs, and leaves only the collection setting. Tapping the right icon fills the card from the
 * input and the current user. doNewTextCard then sends it through YYOpenApi.newTextCard, and
 * onSucceed or onFail update the UI inside asyncUI. topicCard has to be set before the view is
 * created, because its title and id are copied at that point.
 */
package com.taltenia.GongMing.UI.Activity.Topic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.DidEditCardEvent
import com.taltenia.GongMing.Beans.DidJoinTopic
import com.taltenia.GongMing.Beans.TextCardLayoutType
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.Beans.EmptyBookId
import com.taltenia.GongMing.UI.Activity.CreateCardPage.NewTextCardFragment
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus

import bramenix.kyle.library_third.context.ContextUtils

class JoinTopicFragment : NewTextCardFragment() {
    /**
     * Read in onCreateView and getTitleContent. If it is null, the reply gets null topic fields
     * and the title reads "#null".
     */
    var topicCard: BaseTextCard? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var fragmentView = super.onCreateView(inflater, container, savedInstanceState)

        textCard = BaseTextCard()
        textCard?.topictitle = topicCard?.title
        textCard?.topicid = topicCard?.textcardid
        textCard?.layoutType = TextCardLayoutType.DefaultLayouts.textCardLayoutForTopicComment()
        // With no id, onSucceed takes the new-reply branch rather than the edit branch.
        textCard?.textcardid = null

        originSettingItem?.visibility = View.GONE
        privateSettingItem?.visibility = View.GONE
        tagSettingItem?.visibility = View.GONE

        inputFrom?.visibility = View.GONE
        contentSep?.visibility = View.GONE

        inputTitle?.visibility = View.GONE
        titleSep?.visibility = View.GONE

        privLabel?.visibility = View.GONE

        settingBook?.visibility = View.VISIBLE

        inputContent?.hint = "参与话题..."

        refreshBookInfo()

        refreshSkin()

        return fragmentView
    }

    /**
     * Top and bottom padding are both 20 dp, converted to pixels by dip2Px.
     */
    override fun getContentTopPadding(): Int {
        return UIUtils.dip2Px(20)
    }

    override fun getContentBottomPadding(): Int {
        return UIUtils.dip2Px(20)
    }

    override fun getContentBottomPadding_Expand(): Int {
        return super.getContentBottomPadding_Expand()
    }

    /**
     * The content text area has a fixed height of 200 dp.
     */
    override fun getContentTextViewHeight(): Int {
        return UIUtils.dip2Px(200)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun getTitleContent(): String {
        return "#" + topicCard?.title
    }

    override fun refreshSkin() {
        super.refreshSkin()

        wordNumTextView?.background = null
        wordNumTextView?.setPadding(0, 0, 0, 0)
        wordNumTextView?.minWidth = 0
        wordNumTextView?.minimumWidth = 0
    }

    override fun refreshBookInfo() {
        super.refreshBookInfo()

        // A null result from isEmptyBook is not equal to false, so a card with no origin book also
        // shows the "no collection" label.
        if (textCard?.originbook?.bookname.isNullOrEmpty() || textCard?.originbook?.isEmptyBook() != false) {
            settingBook?.setRightText("不存入文集")
        }
    }

    override fun createChooseBookView() {
        super.createChooseBookView()

        // Replaces the view built by the superclass with one that preselects EmptyBookId and lists
        // the empty-book choice, so a reply starts out in no collection.
        chooseBookView = ChooseBookView(UIUtils.getContext())
        chooseBookView?.initSelectedBookId = EmptyBookId
        chooseBookView?.showEmptyBook = true
        chooseBookView?.setSelectedBookId_init(chooseBookView?.initSelectedBookId)
        chooseBookView?.notifyDataSetChanged()
    }

    override fun onRightIconClick() {
        // Input that is empty or only whitespace stops here with a toast. Otherwise the content is
        // stored trimmed.
        if (inputContent?.text.isNullOrBlank()) {
            YYToast.makeText(UIUtils.getContext(), "还未写下文字", 1000).show()
            return
        }
        val content = inputContent?.text?.trim()?.toString()

        if (textCard == null) {
            textCard = BaseTextCard()
        }

        // inputTitle is hidden on this screen but is still read with !!, which throws if that view
        // is null.
        textCard?.title = inputTitle!!.text?.toString()
        textCard?.content = content
        textCard?.tmpImage = tmpTopImageBitmap
        // Set to 1 when a top image bitmap exists, otherwise 0.
        textCard?.hasTmpImage = if (tmpTopImageBitmap != null) 1 else 0

        textCard?.original = true
        textCard?.priv = 0
        textCard?.creator = AccountManager.getSharedInstance().user
        // b is copied only when the user's b is true; otherwise the card keeps its existing value.
        if (AccountManager.getSharedInstance().user.b) {
            textCard?.b = true
        }

        doNewTextCard()
    }

    fun doNewTextCard() {
        // The loading indicator stays on until onSucceed or onFail hides it.
        showDotloading(true)

        YYOpenApi.newTextCard(textCard, {newTextCard ->
            onSucceed(newTextCard)
        }, {e, errString ->
            onFail(e, errString)
        })
    }

    fun onSucceed(newTextCard: BaseTextCard?) {
        // A null result only hides the loading indicator. No toast is shown and the screen stays
        // open.
        if (newTextCard == null) {
            asyncUI {
                showDotloading(false)
            }
            return
        }

        asyncUI {
            // A card without an id was just created; otherwise an existing one was edited
            if (textCard?.textcardid.isNullOrEmpty()) {

                // This runs before the post, so DidJoinTopic listeners receive the card filled
                // from the response.
                textCard?.fillDataAfterNewTextCard(newTextCard)

                EventBus.getDefault().post(DidJoinTopic(textCard!!))

                YYToast.makeText(UIUtils.getContext(), "回复成功", 1000).show()

                // The analytics event is sent only for a non-empty topic id, and that id is
                // attached to it.
                if (topicCard?.textcardid.isNullOrEmpty() == false) {
                    MobclickAgent.onEvent(ContextUtils.getAppContext(), "JoinTopic",hashMapOf("topicid" to topicCard?.textcardid))
                }
            } else {
                // In the edit branch, only picpath is taken from the response.
                textCard?.picpath = newTextCard.picpath

                EventBus.getDefault().post(DidEditCardEvent(textCard!!))

                YYToast.makeText(UIUtils.getContext(), "编辑成功", 1000).show()
            }

            showDotloading(false)

            // The activity closes after either branch.
            activity?.finish()
        }
    }

    fun onFail(exception: Exception?, errString: String) {
        // On failure, the indicator is hidden and the error text is shown as a toast. The screen
        // is left open.
        asyncUI {
            showDotloading(false)
            YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
        }
    }

    override fun getRightTextViewContent(): String {
        return "完成"
    }
}
