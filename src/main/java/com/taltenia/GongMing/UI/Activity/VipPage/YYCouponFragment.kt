/*
 * Lets the user redeem a code: the done button turns on only once the entered text is long enough,
 * and tapping it posts the code plus a hash token to the coupon endpoint. On success the returned
 * map is written into the shared account user and saved, the activity is finished, coupon and
 * VIP-changed events go out over EventBus, and the widget is refreshed. On failure a toast shows
 * the server message or a fallback. The dot-loading overlay and the swipe-back lock cover the
 * request.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.CouponSuccessEvent
import com.taltenia.GongMing.Beans.VipInfoChangedEvent
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.StringUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import com.taltenia.GongMing.widget.forceRefreshWidget

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk25.coroutines.onClick

import bramenix.kyle.library_third.context.ContextUtils

class YYCouponFragment : YYTitleFragment() {
    private var rootView: ViewGroup? = null
    private var phoneEditText: EditText? = null
    private var doneButton: Button? = null
    private var questionTextView: TextView? = null
    private var topTitleTextView: TextView? = null
    private var wrapView: ViewGroup? = null
    private var isFirstInit: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_coupon, container, false) as ViewGroup

        setAddBackButton(true)
        addTitleViewToRoot(rootView!!)

        phoneEditText = rootView?.findViewById(R.id.enter_phone_phonetxt)
        doneButton = rootView?.findViewById(R.id.enter_phone_done)
        questionTextView = rootView?.findViewById(R.id.enter_phone_question)
        topTitleTextView = rootView?.findViewById(R.id.enter_phone_toptitle)
        wrapView = rootView?.findViewById(R.id.enter_phone_wrap)

        // Called once here so the button starts disabled for empty text; after that, the watcher's
        // onTextChanged keeps it current on every edit.
        updateDoneButtonEnable()
        doneButton?.onClick {
            onClickDone()
        }

        questionTextView?.onClick {
            val alertView = YYAlertView(UIUtils.getContext())
            // The literal is passed as the default value for this CMD key.
            var message = CMDManager.getSharedInstance().stringValueForCMD("CMD_Coupon_Noti_Adr", "请联系官方微博“一言App”进行咨询。")
            alertView.showInView(UIUtils.getGlobalWindow(rootView), "", message, "知道了", null)
        }

        phoneEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateDoneButtonEnable()
            }
        })

        // The swipe-back wrapper, not rootView itself, is returned as the fragment's view.
        return attachToSwipeBack(rootView)
    }
    private var closeActivity: Boolean = false

    override fun onResume() {
        super.onResume()

        // Auto-focus happens only on the first resume, after a 100 ms delay, and only if the wrap
        // view is visible. The flag is cleared even when the view was hidden, so later resumes
        // never open the keyboard.
        if (isFirstInit) {
            if (wrapView != null && wrapView?.visibility == View.VISIBLE) {
                asyncUIDelay({
                    focusEditText(phoneEditText!!)
                }, 100)
            }
            isFirstInit = false
        }
    }

    override fun refreshSkin() {
        super.refreshSkin()

        // Night mode sets 0.7 whether or not the button is enabled, while setDoneButtonEnalbe uses
        // 0.6 for the disabled night state.
        if (YanNightModeManager.isNight()) {
            doneButton?.alpha = 0.7f
        } else {
            doneButton?.alpha = 1.0f
        }
    }

    private fun updateDoneButtonEnable() {
        var phonestr = phoneEditText?.text?.toString()
        var enable = false
        // Enabled only for non-blank text of at least 4 characters: "abc" stays disabled, "ab12"
        // enables, and four spaces stay disabled because the text is blank.
        if (phonestr != null && !phonestr.isNullOrBlank() && phonestr.length >= 4) enable = true
        setDoneButtonEnalbe(enable)
    }

    private fun setDoneButtonEnalbe(enable: Boolean) {
        if (enable) {
            doneButton?.setBackgroundResource(R.drawable.bg_agree_btn)
            if (YanNightModeManager.isNight()) {
                doneButton?.alpha = 0.7f
            } else {
                doneButton?.alpha = 1.0f
            }
            doneButton?.isEnabled = true
        } else {
            doneButton?.setBackgroundResource(R.drawable.bg_agree_btn_disable)
            if (YanNightModeManager.isNight()) {
                doneButton?.alpha = 0.6f
            } else {
                doneButton?.alpha = 1.0f
            }
            doneButton?.isEnabled = false
        }
    }


    /**
     * Does nothing, not even requestFocus, when the activity is gone or no input manager comes
     * back; setSelection puts the cursor after any existing text.
     */
    private fun focusEditText(editText: EditText) {
        var context = activity
        (context?.getSystemService("input_method") as InputMethodManager?)?.let {
            editText.requestFocus()
            editText.setSelection(editText.text.length);
            it.showSoftInput(editText, 0)
        }
    }


    private fun onClickDone() {
        closeKeyBoard()
        var phonestr = phoneEditText?.text?.toString()
        // The request token is the md5 of the entered code with a fixed suffix
        var token = StringUtils.md5(phonestr + "yyc", null)
        showDotloading(true, "加载中...")
        asyncDispatch {
            YYHttpRequestUtils.postRequestForRspMap(YYHttpRequestUtils.url_coupon, YYHttpRequestUtils.BASE_URL, hashMapOf("code" to phonestr, "token" to token), { map ->
                if (map != null) {
                    var user = AccountManager.getSharedInstance().user
                    user.fillVipData(map)
                    AccountManager.getSharedInstance().saveToDB()
                }
                asyncUI {
                    showDotloading(false, null)
                    activity?.finish()
                    EventBus.getDefault().post(CouponSuccessEvent(1))
                    EventBus.getDefault().post(VipInfoChangedEvent(1))
                    forceRefreshWidget(ContextUtils.getAppContext(), true)
                    UIUtils.showToast("兑换成功✨")
                }

            }, { e, errmsg ->
                asyncUI {
                    showDotloading(false, null)
                    UIUtils.showToast(if (!errmsg.isNullOrBlank()) errmsg else "兑换失败，请重试")
                }

            })
        }

    }

    private var dotLoading: YYDotLoading? = null
    /**
     * Each show creates a new YYDotLoading and drops the reference to any earlier one; hide
     * cancels only the latest, and hiding before any show just re-enables swipe-back.
     */
    fun showDotloading(show: Boolean, hint: String?) {
        if (show) {
            dotLoading = YYDotLoading(context)
            dotLoading?.setBgTransParent(false)
            dotLoading?.showPanel(true)
            dotLoading?.showHintText(hint)
            dotLoading?.startLoading(UIUtils.getGlobalWindow(rootView))
            // Swipe-back stays off while loading so the page can't be dismissed mid-request; the
            // hide branch turns it back on.
            setSwipeBackEnable(false)
        } else {
            dotLoading?.cancel(true)
            setSwipeBackEnable(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBackPress(): Boolean {
        return super.onBackPress()
    }
}
