/*
 * Collects a phone number, sends a verification code, and then opens the code-entry page. The done
 * button is enabled only for a number PhoneNumberUtils accepts. isRequestingCode blocks repeat
 * sends until the send either succeeds or fails on both services. The server is tried first, and
 * any server failure falls back to Umeng SMS with the same number. On success, the code source and
 * the entry type go to YYVerifyCodeFragment. dataSource must be set before the view is created,
 * because it supplies the custom title and fragType.
 */
package com.taltenia.GongMing.UI.Activity.Setting.BindPhone

import android.content.Context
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
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.App.AppConst
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.YYSmsManager
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYFragmentAnimationType
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.PhoneNumber.PhoneNumberUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.umeng.sms.UMSMS
import com.umeng.sms.listener.UMSMSCodeListener
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 输入手机号页：校验号码后发送验证码（先走服务器，失败时改用友盟短信），
 * 再进入 YYVerifyCodeFragment 校验验证码并完成 绑定 / 登录。
 */
class YYEnterPhoneFragment : YYTitleFragment() {

    /**
     * These are the values of dataSource.fragType. They choose the title, the unbind check and the
     * enterType passed to the code page.
     */
    companion object {
        const val type_Normal = 0          // 绑定手机号
        const val type_Login = 1           // 手机号登录
        const val type_EnterPhoneBind = 2  // 换绑手机号
        const val type_UnBind = 3          // 解绑手机号
    }

    /**
     * cusTitle, when non-null, replaces the top title text; fragType selects the mode.
     */
    var dataSource: YYEnterPhoneDataSource = YYEnterPhoneDataSource()

    private var rootView: ViewGroup? = null
    private var phoneEditText: EditText? = null
    private var doneButton: Button? = null
    private var questionTextView: TextView? = null
    private var topTitleTextView: TextView? = null
    private var dotLoading: YYDotLoading? = null
    /**
     * Keeps the auto-focus to the first resume, so coming back from the code page does not refocus
     * the field.
     */
    private var isFirstInit = true
    /**
     * Set when a send starts. It is cleared only by didSendVerifyCode or by the Umeng failure
     * path.
     */
    private var isRequestingCode = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_enter_phone, container, false) as ViewGroup
        setAddBackButton(true)
        // The title view is attached as soon as rootView exists; the !! relies on the assignment
        // just above.
        addTitleViewToRoot(rootView!!)

        phoneEditText = rootView?.findViewById(R.id.enter_phone_phonetxt)
        doneButton = rootView?.findViewById(R.id.enter_phone_done)
        questionTextView = rootView?.findViewById(R.id.enter_phone_question)
        topTitleTextView = rootView?.findViewById(R.id.enter_phone_toptitle)

        dataSource.cusTitle?.let {
            topTitleTextView?.text = it
        }

        // Sets the initial button state from the current text; an empty field leaves the button
        // disabled.
        updateDoneButtonEnable()
        doneButton?.setOnClickListener(View.OnClickListener {
            // Rapid repeat taps are dropped before any validation runs.
            if (FastClickUtils.isFastClick()) {
                return@OnClickListener
            }
            onClickDone()
        })

        questionTextView?.onClick {
            val alertView = YYAlertView(UIUtils.getContext())
            alertView.showInView(UIUtils.getGlobalWindow(rootView), "提示", "1.请确认手机号是否正确；短信发送时间有一定几率延迟，请您耐心等待。\n" +
                    "2.如果您需要人工帮助，请联系客服。", "知道了", null)
        }

        // The button state is recomputed on every text change.
        phoneEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateDoneButtonEnable()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // The view returned is the swipe-back wrapper, not rootView itself.
        return attachToSwipeBack(rootView)
    }

    override fun getTitleContent(): String {
        // type_Normal and any unknown value both show the bind title.
        return when (dataSource.fragType) {
            type_Login -> "手机号登录"
            type_EnterPhoneBind -> "换绑手机号"
            type_UnBind -> "解绑手机号"
            else -> "绑定手机号"
        }
    }

    override fun onResume() {
        super.onResume()
        if (isFirstInit) {
            // Focusing is deferred by 100 ms and happens only once, guarded by isFirstInit.
            asyncUIDelay({
                phoneEditText?.let { focusEditText(it) }
            }, 100L)
            isFirstInit = false
        }
    }

    override fun refreshSkin() {
        super.refreshSkin()
        // The background and alpha depend on night mode, so a skin change reapplies them.
        updateDoneButtonEnable()
    }

    private fun updateDoneButtonEnable() {
        val isValidPhone = PhoneNumberUtils.isValidPhoneNum(phoneEditText?.text?.toString())
        doneButton?.isEnabled = isValidPhone
        if (isValidPhone) {
            doneButton?.setBackgroundResource(R.drawable.bg_agree_btn)
            // In night mode the enabled alpha is 0.7 and the disabled alpha is 0.6; in day mode
            // both are 1.
            doneButton?.alpha = if (YanNightModeManager.isNight()) 0.7f else 1f
        } else {
            doneButton?.setBackgroundResource(R.drawable.bg_agree_btn_disable)
            doneButton?.alpha = if (YanNightModeManager.isNight()) 0.6f else 1f
        }
    }

    private fun onClickDone() {
        val phone = phoneEditText?.text?.toString()
        // The number is checked again here, even though the button is disabled for invalid
        // numbers.
        if (phone == null || !PhoneNumberUtils.isValidPhoneNum(phone)) {
            YYToast.makeText(UIUtils.getContext(), "号码格式不正确", 1000).show()
            return
        }
        // 解绑时只能输入当前绑定的手机号
        if (dataSource.fragType == type_UnBind && phone != AccountManager.getSharedInstance().user?.phone) {
            YYToast.makeText(UIUtils.getContext(), "请输入当前绑定的手机号", 1000).show()
            return
        }
        // This check comes after validation, so bad input still gets its toast while a send is
        // pending.
        if (isRequestingCode) {
            return
        }
        isRequestingCode = true
        closeKeyBoard()
        showDotloading(true, "发送中...")
        // The number is stored in AppConst before the request, whether or not the send succeeds.
        AppConst.phone = phone

        // 先由服务器发送验证码，失败时改用友盟短信
        YYSmsManager.requestServerVerifyCode(phone, {
            // The server's success goes straight to didSendVerifyCode. Any server failure,
            // whatever its code, falls back to Umeng without clearing isRequestingCode.
            didSendVerifyCode(YYSmsManager.VerifyCodeSource_Server)
        }, { _, _ ->
            requestVerifyCodeWithUmeng(phone)
        })
    }

    private fun requestVerifyCodeWithUmeng(phone: String) {
        // Both Umeng callbacks go through asyncUI because they update the views.
        UMSMS.getVerificationCode(phone, YYSmsManager.smsTemplateId(), object : UMSMSCodeListener {
            override fun getCodeSuccess(p0: String?) {
                asyncUI {
                    didSendVerifyCode(YYSmsManager.VerifyCodeSource_Umeng)
                }
            }

            override fun getCodeFailed(errcode: Int, errstring: String?) {
                asyncUI {
                    // This is the only failure path that releases the send guard, since no further
                    // fallback exists.
                    isRequestingCode = false
                    showDotloading(false, null)
                    // An empty Umeng error string is replaced with a generic retry message.
                    YYToast.makeText(UIUtils.getContext(), if (errstring.isNullOrEmpty()) "发送验证码失败，请重试" else errstring, 1000).show()
                }
            }
        })
    }

    private fun didSendVerifyCode(source: Int) {
        // The guard and the loading indicator are cleared for both code sources.
        isRequestingCode = false
        showDotloading(false, null)
        YYToast.makeText(UIUtils.getContext(), "发送成功，请等待查看短信", 1000).show()

        val verifyCodeFragment = YYVerifyCodeFragment()
        // The source tells the code page which service sent the code.
        verifyCodeFragment.verifyCodeSource = source
        // 换绑即绑定新号码；其余类型原样交给验证码页
        verifyCodeFragment.enterType = if (dataSource.fragType == type_EnterPhoneBind) type_Normal else dataSource.fragType
        openFragment(verifyCodeFragment, R.id.yy_common_activity_root, YYFragmentAnimationType.SLIDE)
    }

    private fun focusEditText(editText: EditText) {
        // Without an InputMethodManager, the field is neither focused nor given the keyboard.
        val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (null != inputMethodManager) {
            editText.requestFocus()
            // Places the caret after any existing text.
            editText.setSelection(editText.text.length)
            inputMethodManager.showSoftInput(editText, 0)
        }
    }

    private fun showDotloading(show: Boolean, hint: String?) {
        if (show) {
            // Each show creates a new YYDotLoading and replaces the previous reference; hiding
            // cancels only the latest one.
            dotLoading = YYDotLoading(context)
            dotLoading?.setBgTransParent(false)
            dotLoading?.showPanel(true)
            dotLoading?.showHintText(hint)
            dotLoading?.startLoading(UIUtils.getGlobalWindow(rootView))
            // Swipe-back is disabled while loading and re-enabled when the indicator is hidden.
            setSwipeBackEnable(false)
        } else {
            dotLoading?.cancel(true)
            setSwipeBackEnable(true)
        }
    }
}
