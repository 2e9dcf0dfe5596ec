/*
 * A fragment where the user types an SMS verification code for the number in AppConst.phone, then
 * binds, unbinds or logs in with that number. Each text change re-checks the code and restyles the
 * done button. A tap on done goes to onClickDone, which checks the code with the app server when
 * verifyCodeSource is 1 and with the UMSMS SDK otherwise. A passed check calls
 * onVerifyCodeSuccess, which picks a bind or login request by enterType. isCommitingCode blocks
 * double submits, showDotloading shows one blocking overlay at a time, and closeActivity changes
 * how onBackPress answers once a bind has finished.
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
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.App.AppConst
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.BindPhoeneEvent
import com.taltenia.GongMing.Beans.PhoneLoginSucceed
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.Beans.YYSmsManager
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.PhoneNumber.PhoneNumberUtils
import com.taltenia.GongMing.Utils.StringUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.sms.UMSMS
import com.umeng.sms.listener.UMSMSCheckListener
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONObject
import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.gson.GsonUtils

class YYVerifyCodeFragment : YYTitleFragment() {
    private var rootView: ViewGroup? = null
    private var codeEditText: EditText? = null
    private var doneButton: Button? = null
    private var dotLoading: YYDotLoading? = null
    private var questionTextView: TextView? = null
    /**
     * Makes sure the keyboard is raised only on the first onResume, not every time the fragment
     * comes back.
     */
    private var isFirstInit = true
    /**
     * Set after a bind or unbind succeeds, so that onBackPress returns false instead of calling
     * the base implementation.
     */
    internal var closeActivity = false
    /**
     * A value of 1 sends the code to the app server for checking; any other value sends it to the
     * UMSMS SDK.
     */
    var verifyCodeSource: Int = 0
    /**
     * Chooses what a passed check leads to: type_Login logs in, while type_Normal and type_UnBind
     * call the bind endpoint.
     */
    var enterType: Int = YYEnterPhoneFragment.type_Normal
    /**
     * Numbers that already passed a UMSMS check in this fragment; any later check for such a
     * number counts as passed, whatever the response says.
     */
    internal var succeedPhoneNumber = HashSet<String>()

    /**
     * Set in onClickDone and cleared when the code check calls back, which is before any bind or
     * login request that follows has finished.
     */
    internal var isCommitingCode: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_enter_phonecode, container, false) as ViewGroup
        setAddBackButton(true)
        addTitleViewToRoot(rootView!!)
        codeEditText = rootView?.findViewById<EditText>(R.id.vcode_text)
        doneButton = rootView?.findViewById<Button>(R.id.vcode_done)
        questionTextView = rootView?.findViewById<TextView>(R.id.vcode_question)
        // Tapping the question text shows a help dialog in the global window with a single dismiss
        // button.
        questionTextView?.onClick {
            val alertView = YYAlertView(UIUtils.getContext())
            alertView.showInView(UIUtils.getGlobalWindow(rootView), "提示", "1.请先确认手机号是否正确；短信发送时间有一定几率延迟，请您耐心等待。\n" +
                    "2.如果出现“验证失败”、“绑定失败”的情况，可能是验证码错误或网络问题引起，请尝试重新绑定。\n" +
                    "3.如果您需要人工帮助，请联系微博“一言App”。", "知道了", null)
        }
        doneButton?.setOnClickListener(View.OnClickListener {
            // Taps that come too soon after the last one are dropped before they reach
            // onClickDone.
            if (FastClickUtils.isFastClick()) {
                return@OnClickListener
            }
            onClickDone()
        })
        codeEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every edit, so the button state always matches the current text.
                updateCodeButtonEnable()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // The inflated root is returned through attachToSwipeBack, so swipe-back is wired to this
        // view.
        return attachToSwipeBack(rootView)
    }

    override fun onResume() {
        super.onResume()
        if (isFirstInit) {
            // Waits 100 ms after the first resume, then focuses the field and asks for the soft
            // keyboard.
            asyncUIDelay({
                focusEditText(codeEditText!!)
            }, 100L)
            isFirstInit = false
        }
    }

    override fun refreshSkin() {
        super.refreshSkin()
        if (YanNightModeManager.isNight()) {
            // In night mode the done button is drawn at alpha 0.7; otherwise it is drawn fully
            // opaque.
            doneButton?.alpha = 0.7f
        } else {
            doneButton?.alpha = 1f
        }
    }

    private fun updateCodeButtonEnable() {
        if (doneButton != null && doneButton!!.isEnabled()) {
        }
        val codeString = codeEditText?.text?.toString()
        // A null text, which can happen before the views exist, is passed to isValidPhoneCode
        // unchanged.
        val isValidCode = PhoneNumberUtils.isValidPhoneCode(codeString)
        doneButton?.isEnabled = isValidCode
        // A valid code gets the active background with alpha 0.7 at night, while an invalid one
        // gets the disabled background with alpha 0.6 at night. Day mode uses alpha 1 in both
        // cases.
        if (isValidCode) {
            doneButton?.setBackgroundResource(R.drawable.bg_agree_btn)
            if (YanNightModeManager.isNight()) {
                doneButton?.alpha = 0.7f
            } else {
                doneButton?.alpha = 1f
            }
        } else {
            doneButton?.setBackgroundResource(R.drawable.bg_agree_btn_disable)
            if (YanNightModeManager.isNight()) {
                doneButton?.alpha = 0.6f
            } else {
                doneButton?.alpha = 1.0f
            }
        }
    }

    internal fun showDotloading(showDotloading: Boolean, content: String?) {
        if (showDotloading) {
            // Returns early while an overlay is still attached, so repeated calls never stack a
            // second loader.
            if (null != dotLoading && null != dotLoading!!.parent) {
                return
            }
            dotLoading = YYDotLoading(context)
            dotLoading?.setBgTransParent(false)
            dotLoading?.showPanel(true)
            dotLoading?.showHintText(content)
            dotLoading?.startLoading(UIUtils.getGlobalWindow(rootView))
            // Swipe-back is turned off while the overlay shows and turned on again when it is
            // hidden.
            setSwipeBackEnable(false)
        } else {
            dotLoading?.cancel(true)
            setSwipeBackEnable(true)
        }
    }

    private fun onClickDone() {
        val codeString = codeEditText?.text?.toString()
        // The code is checked again here because this method does not rely on the button's enabled
        // state.
        if (!PhoneNumberUtils.isValidPhoneCode(codeString)) {
            return
        }
        // Drops the tap while an earlier submission has not yet called back.
        if (isCommitingCode) {
            return
        }
        isCommitingCode = true
        closeKeyBoard()
        showDotloading(true, "验证中...")
        // verifyCodeSource picks the checking service; both paths end in onVerifyCodeSuccess on
        // success.
        if (verifyCodeSource == 1) {
            checkCodeWithServer(codeString)
        } else {
            checkCodeWithUmeng(codeString)
        }
    }

    // 服务器校验验证码
    private fun checkCodeWithServer(code: String?) {
        // On failure the flag is cleared, the overlay is hidden and the service's message is shown
        // as a toast.
        YYSmsManager.checkServerVerifyCode(AppConst.phone, code, {
            isCommitingCode = false
            onVerifyCodeSuccess()
        }, { error, msg ->
            val errString = msg
            isCommitingCode = false
            showDotloading(false, null)
            YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
        })
    }

    private fun checkCodeWithUmeng(code: String?) {
        UMSMS.commitVerificationCode(AppConst.phone, code, object : UMSMSCheckListener {
            override fun checkCodeSuccess(s: String?) {
                // The listener's results are moved onto the UI thread with asyncUI before any view
                // is touched.
                asyncUI {
                    val verifyResultObj = JSONObject(s)
                    var isSuccess: Boolean
                    // The check passes only if the number already passed before, or if the
                    // response has success true and data.verifyStatus true. For example,
                    // {"success":true,"data":{}} fails.
                    isSuccess = if (succeedPhoneNumber.contains(AppConst.phone)) {
                        true
                    } else if (verifyResultObj.has("success") && verifyResultObj.getBoolean("success")) {
                        val dataObj = verifyResultObj.getJSONObject("data")
                        dataObj.has("verifyStatus") && dataObj.getBoolean("verifyStatus")
                    } else {
                        false
                    }
                    if (isSuccess) {
                        AppConst.phone?.let { succeedPhoneNumber.add(it) }
                        onVerifyCodeSuccess()
                    } else {
                        showDotloading(false, null)
                        // The error text is the response's message or a default, with -(code)
                        // added when a code is present. For example, message "x" with code "12"
                        // gives "x-(12)".
                        var errmsg = "验证失败，请重试-1"
                        if (verifyResultObj.has("message")) {
                            errmsg = verifyResultObj.getString("message")
                        }
                        if (verifyResultObj.has("code")) {
                            errmsg = errmsg + "-(" + verifyResultObj.getString("code") + ")"
                        }
                        YYToast.makeText(UIUtils.getContext(), errmsg, 1000).show()
                        // The raw response goes to analytics, or a placeholder when the response
                        // was null.
                        MobclickAgent.onEvent(ContextUtils.appContext, "YYVerifyCodeFail", hashMapOf("result" to if (s == null) "空" else s))
                    }
                    isCommitingCode = false
                }
            }

            override fun checkCodeFailed(i: Int, msg: String?) {
                asyncUI {
                    isCommitingCode = false
                    showDotloading(false, null)
                    var errString = "验证失败，请重试-2"
                    // A non-empty message from the SDK replaces the default text.
                    if (msg != null && msg.isNotEmpty()) errString = msg
                    YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
                }
            }
        })
    }

    internal fun onVerifyCodeSuccess() {
        // A null phone is treated as an empty string, so the key and sign are still computed.
        val phone = AppConst.phone ?: ""
        // k is the MD5 of "jh" + phone + "yy". For phone 138 the input string is "jh138yy".
        val key = StringUtils.md5("jh" + phone + "yy", null)
        // The timestamp is in seconds, and the login sign uses it.
        val timestamp: Long = System.currentTimeMillis() / 1000
        var url = ""
        var params = HashMap<String, Any>()
        var sign = ""
        if (enterType == YYEnterPhoneFragment.type_Login) {
            url = YYHttpRequestUtils.url_phoneLogin
            val rule = "jh" + phone + timestamp
            // The sign is the MD5 of "jh" + phone + timestamp, computed in login mode only.
            sign = StringUtils.md5(rule, null)
        }
        if (enterType == YYEnterPhoneFragment.type_Normal || enterType == YYEnterPhoneFragment.type_UnBind) {
            // 解绑即绑定到空号码
            val unbind = enterType == YYEnterPhoneFragment.type_UnBind
            url = YYHttpRequestUtils.url_BindPhone
            // An unbind posts the same request as a bind, but with pn set to an empty string.
            params["pn"] = if (unbind) "" else phone
            params["k"] = key
            params["timestamp"] = timestamp.toString()
            params["sign"] = sign
            // The HTTP call runs through asyncDispatch, and each callback switches back with
            // asyncUI before it touches views.
            asyncDispatch {
                YYHttpRequestUtils.postRequestForRspBody(url, YYHttpRequestUtils.BASE_URL, params,
                        { rspbody ->
                            asyncUI {
                                showDotloading(false, null)
                                // The local user's phone is set, or cleared on unbind, and saved.
                                // BindPhoeneEvent is posted before the screen is left.
                                AccountManager.getSharedInstance().user.phone = if (unbind) null else AppConst.phone
                                AccountManager.getSharedInstance().saveToDB()
                                YYToast.makeText(UIUtils.getContext(), if (unbind) "手机号解绑成功" else "手机号绑定成功", 1000).show()
                                EventBus.getDefault().post(BindPhoeneEvent(1))
                                closeActivity = true
                                // closeActivity is set first, so this back press is not answered
                                // by the base implementation.
                                activity?.onBackPressed()
                            }
                        },
                        { e, msg ->
                            asyncUI {
                                // A non-empty server message is shown; otherwise the fallback text
                                // matches the mode.
                                val content = if (msg.isNotEmpty()) msg else if (unbind) "解绑失败，请重试" else "绑定失败，请重试"
                                showDotloading(false, null)
                                YYToast.makeText(UIUtils.getContext(), content, 1000).show()
                            }
                        }
                )
            }
        } else if (enterType == YYEnterPhoneFragment.type_Login) {
            params["pn"] = phone
            params["k"] = key
            // In login mode the timestamp is put as a Long, while the bind path puts it as a
            // String.
            params.put("timestamp", timestamp)
            params.put("sign", sign)
            asyncDispatch {
                YYHttpRequestUtils.postRequestForRspBody(url, YYHttpRequestUtils.BASE_URL, params,
                        { rspbody ->
                            var jsonData: String? = null
                            // A failure while reading the body or parsing it is swallowed, leaving
                            // jsonData or manager null; the uid check further down handles that
                            // case.
                            try {
                                jsonData = rspbody?.string()
                            } catch (e: Exception) {
                            }
                            var manager: AccountManager? = null
                            try {
                                manager = GsonUtils.getGsonInstance().fromJson(jsonData, AccountManager::class.java)
                            } catch (e: Exception) {
                            }
                            if (manager != null) {
                                // The parsed user data and book list are copied into the shared
                                // AccountManager, the account type is set to User.AC_BRAMENIX, and
                                // the result is saved.
                                AccountManager.getSharedInstance().user.fillData(manager.user)
                                AccountManager.getSharedInstance().user.actype = User.AC_BRAMENIX
                                AccountManager.getSharedInstance().booklist = manager.booklist
                                AccountManager.getSharedInstance().saveToDB()
                            }

                            // The analytics profile signs in with the uid whenever the shared user
                            // has one, even if parsing failed.
                            if (AccountManager.getSharedInstance().user?.uid != null) {
                                MobclickAgent.onProfileSignIn(AccountManager.getSharedInstance().user?.uid)
                            }
                            if (jsonData != null && jsonData.contains("_yannewuser_")) {
                            }

                            // A login counts as failed when parsing gave nothing or the shared
                            // user still has no uid.
                            if (manager == null || AccountManager.getSharedInstance().user?.uid == null) {
                                asyncUI {
                                    showDotloading(false, null)
                                    UIUtils.showToast("数据解析出错，请重试")
                                }
                            } else {
                                asyncUI {
                                    YYToast.makeText(UIUtils.getContext(), "登录成功", 1000).show()
                                    // The activity is finished first, and then PhoneLoginSucceed
                                    // is posted.
                                    activity?.finish()
                                    EventBus.getDefault().post(PhoneLoginSucceed(1))
                                }
                            }
                        },
                        { e, msg ->
                            asyncUI {
                                val content = if (msg.isEmpty()) "登录失败，请重试" else msg
                                showDotloading(false, null)
                                YYToast.makeText(UIUtils.getContext(), content, 1000).show()
                            }
                        }
                )
            }
        }
    }

    private fun focusEditText(editText: EditText) {
        // Focus, caret placement and the keyboard request happen only when an InputMethodManager
        // can be obtained. The caret is placed after the last character.
        val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (null != inputMethodManager) {
            editText.requestFocus()
            editText.setSelection(editText.text.length)
            inputMethodManager.showSoftInput(editText, 0)
        }
    }

    override fun onBackPress(): Boolean {
        // After a finished bind this returns false, so the base implementation is not asked.
        if (closeActivity) {
            return false
        }
        return super.onBackPress()
    }
}
