/*
 * Lets the user bind a phone number by requesting an SMS verification code and then submitting it
 * for checking. A code is requested from the app server through YYSmsManager first, and from UMSMS
 * only if that request fails. verifyCodeSource records which provider sent the code, so the submit
 * step checks it with that same provider. A 60-second countdown is shown as the get-code button's
 * label, and that label is also what decides whether the button can be pressed. The submit step
 * runs automatically when the code field first becomes valid.
 */
package com.taltenia.GongMing.UI.Activity.Setting

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.YYSmsManager
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.PhoneNumber.PhoneNumberUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.umeng.sms.UMSMS
import com.umeng.sms.listener.UMSMSCheckListener
import com.umeng.sms.listener.UMSMSCodeListener

import org.jetbrains.anko.sdk25.coroutines.onClick

class YYBindPhoneFragment : YYTitleFragment() {
    /**
     * 1 means the code came from YYSmsManager's server and 0 means it came from UMSMS. It starts
     * at 0, so if no send has succeeded, onClickDone commits to UMSMS.
     */
    private var verifyCodeSource = 0

    private var rootView: ViewGroup? = null
    private var phoneEditText: EditText? = null
    private var codeEditText: EditText? = null
    private var getCodeButton: Button? = null
    private var doneButton: Button? = null

    private var countDownTimer: CountDownTimer? = null

    private var dotLoading: YYDotLoading? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_bind_phone, container, false) as ViewGroup
        setAddBackButton(true)
        addTitleViewToRoot(rootView!!)
        // This runs before any code request can be made; requestVerifyCodeWithUmeng later reads
        // YYSmsManager.smsTemplateId().
        YYSmsManager.requestSmsTemplateId()

        // These casts are nullable and every later use goes through ?., so a view that is not
        // found makes those calls do nothing.
        phoneEditText = rootView?.findViewById(R.id.bind_phone_phonetxt) as EditText?
        codeEditText = rootView?.findViewById(R.id.bind_phone_codetxt) as EditText?
        getCodeButton = rootView?.findViewById(R.id.bind_phone_getcode) as Button?
        doneButton = rootView?.findViewById(R.id.bind_phone_done) as Button?

        setCountDownSec(0)

        getCodeButton?.onClick { onClickGetCode() }
        doneButton?.onClick { onClickDone() }

        phoneEditText?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {  } // 添加监听事件，当电话号码框发生改变时，更新验证码按钮颜色（是否可用）
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each edit to the phone field re-checks the get-code button, which stays disabled
                // while a countdown label is showing.
                updateCodeButtonEnable()
            }

        })
        codeEditText?.addTextChangedListener(object: TextWatcher { // 添加监听事件，当电话验证码输入框发生改变时，更新提交按钮颜色（是否可用）
            override fun afterTextChanged(s: Editable?) {   }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateDoneButtonEnable()
            }

        })

        return attachToSwipeBack(rootView)
    }

    override fun refreshSkin() {
        super.refreshSkin()

        // Comparing with true means only a true result picks the dimmed alpha.
        if (YanNightModeManager.isNight() == true) {
            doneButton?.alpha = 0.7f
        } else {
            doneButton?.alpha = 1.0f
        }
    }

    /**
     * For example, sec 59 sets the label to "59s", and updateCodeButtonEnable then disables the
     * button because the label no longer equals the idle text; 0 or less restores the idle text.
     */
    private fun setCountDownSec(sec: Int) {
        if (sec <= 0) {
            getCodeButton?.text = "获取验证码"
            updateCodeButtonEnable()
        } else {
            getCodeButton?.text = "${sec}s"
            updateCodeButtonEnable()
        }
    }

    private fun updateCodeButtonEnable() {
        val title = getCodeButton?.text?.toString()
        // No separate countdown flag exists: the button counts as idle only while its label is
        // exactly the idle string, so that literal must match the one in setCountDownSec.
        val isTitleNormal = title.equals("获取验证码", ignoreCase = false)
        val phone = phoneEditText?.text?.toString()
        // A valid number alone is not enough; with the label at "42s" the button stays gray and
        // disabled.
        val isPhoneRight = PhoneNumberUtils.isValidPhoneNum(phone)
        if (isTitleNormal && isPhoneRight) {
            getCodeButton?.setTextColor(UIUtils.getColor(R.color.basicBlue))
            getCodeButton?.isEnabled = true
        } else {
            getCodeButton?.setTextColor(UIUtils.getColor(R.color.JoelGray))
            getCodeButton?.isEnabled = false
        }
    }

    /**
     * Only code-field edits call this, so changing the phone number does not refresh the done
     * button. Example: with a valid phone, typing the last digit of a valid code moves isEnabled
     * from false to true and submits once. Further valid edits do not resubmit, but deleting a
     * digit and retyping it submits again.
     */
    private fun updateDoneButtonEnable() {
        // needAutoDone reads isEnabled as it was before this change; the new state is stored below.
        var needAutoDone = doneButton?.isEnabled == true
        var isEnable = false
        val phone = phoneEditText?.text?.toString()
        val code = codeEditText?.text?.toString()

        if (PhoneNumberUtils.isValidPhoneCode(code) && PhoneNumberUtils.isValidPhoneNum(phone)) {
            isEnable = true
        }


        if (isEnable) {
            doneButton?.setBackgroundResource(R.drawable.bg_agree_btn)

            // At night an enabled button is drawn at 0.7 alpha and a disabled one at 0.6; by day
            // both are at full alpha.
            if (YanNightModeManager.isNight() == true) {
                doneButton?.alpha = 0.7f
            } else {
                doneButton?.alpha = 1.0f
            }
        } else {

            doneButton?.setBackgroundResource(R.drawable.bg_agree_btn_disable)

            if (YanNightModeManager.isNight() == true) {
                doneButton?.alpha = 0.6f
            } else {
                doneButton?.alpha = 1.0f
            }
        }

        doneButton?.isEnabled = isEnable

        // 第一次为不可用，第二次为可用，自动提交
        if (!needAutoDone && isEnable) {
            onClickDone()
        }
    }

    private fun setDoneButtonEnable(b: Boolean) {
        if (b) {
            doneButton?.setBackgroundResource(R.drawable.bg_agree_btn)
            doneButton?.isEnabled = true
        } else {
            doneButton?.setBackgroundResource(R.drawable.bg_agree_btn_disable)
            doneButton?.isEnabled = false
        }
    }

    private fun onClickGetCode() {
        val phone = phoneEditText?.text?.toString()

        if (PhoneNumberUtils.isValidPhoneNum(phone) == false) {
            YYToast.makeText(UIUtils.getContext(), "号码格式不正确", 1000).show()
            return
        }

        // A null phone skips the request. The server is tried first, and its error code is ignored
        // on failure, which falls back to UMSMS with the same number.
        phone?.let {
            YYSmsManager.requestServerVerifyCode(it, successCallback = {
                verifyCodeSource = 1
                didSendVerifyCode()
            }, failCallback = { errCode, _ ->
                requestVerifyCodeWithUmeng(it)
            })
        }
    }

    private fun requestVerifyCodeWithUmeng(phone: String) {
        // Both listener callbacks are wrapped in asyncUI so that toasts and view updates run on
        // the UI thread, whatever thread UMSMS calls back on.
        UMSMS.getVerificationCode(phone, YYSmsManager.smsTemplateId(), object : UMSMSCodeListener {
            override fun getCodeSuccess(p0: String?) {
                asyncUI {
                    LogUtils.i("获取验证码成功：", p0)
                    verifyCodeSource = 0
                    didSendVerifyCode()
                }
            }

            override fun getCodeFailed(errcode: Int, errstring: String?) {
                asyncUI {
                    val context = UIUtils.getContext()
                    // A null error string falls back to a generic retry message.
                    if (errstring == null) {
                        YYToast.makeText(context, "发送验证码失败，请重试", 1000).show()
                    } else {
                        YYToast.makeText(context, errstring, 1000).show()
                    }
                }
            }
        })
    }

    /**
     * The timer is built once and reused; cancelling before start makes every successful send
     * restart the full 60 seconds instead of stacking timers.
     */
    fun didSendVerifyCode() {
        if (countDownTimer == null) {
            // The timer runs for 60,000 ms and ticks every 1,000 ms. Integer division truncates,
            // so 59,980 ms left shows as 59s, and onFinish returns the label to idle, which
            // re-enables the button if the phone number is valid.
            countDownTimer = object : CountDownTimer(60 * 1000, 1000) {

                override fun onTick(millisUntilFinished: Long) {
                    // A null activity means the fragment is detached, so the tick leaves the views
                    // alone.
                    activity ?: return
                    val sec = (millisUntilFinished / 1000).toInt()
                    setCountDownSec(sec)
                }

                override fun onFinish() {
                    activity ?: return
                    setCountDownSec(0)
                }
            }
        }

        countDownTimer?.cancel()
        countDownTimer?.start()

        YYToast.makeText(UIUtils.getContext(), "发送成功，请等待查看短信", 1000).show()
        focusEditText(codeEditText!!)
    }

    private fun focusEditText(editText: EditText) {
        // If no InputMethodManager is obtained, focus and keyboard are left unchanged.
        val im = this@YYBindPhoneFragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?

        if (im != null) {
            editText.requestFocus()
            // The caret is placed after any text already in the field.
            editText.setSelection(editText.text.length)
            im.showSoftInput(editText, 0)
        }
    }

    /**
     * Both checks are repeated here because this method is also reached by the automatic submit in
     * updateDoneButtonEnable, not only by a click.
     */
    private fun onClickDone() {
        val phone = phoneEditText?.text?.toString()
        val code = codeEditText?.text?.toString()

        if (PhoneNumberUtils.isValidPhoneNum(phone) == false) {
            YYToast.makeText(UIUtils.getContext(), "号码格式不正确", 1000).show()
            return
        }

        if (PhoneNumberUtils.isValidPhoneCode(code) == false) {
            YYToast.makeText(UIUtils.getContext(), "验证码格式不正确", 1000).show()
            return
        }

        closeKeyBoard()
        showDotloading(true, "验证中...")

        // The code is checked with the same provider that sent it, as recorded by onClickGetCode
        // or requestVerifyCodeWithUmeng.
        if (verifyCodeSource == 1) {
            // Success only hides the overlay and shows a toast; this method does not navigate
            // anywhere.
            YYSmsManager.checkServerVerifyCode(phone, code, successCallback = {
                showDotloading(false, null)
                YYToast.makeText(UIUtils.getContext(), "验证成功", 1000).show()
            }, failCallback = { _, errString ->
                showDotloading(false, null)
                YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
            })
        } else {
            UMSMS.commitVerificationCode(phone, code, object : UMSMSCheckListener {
                override fun checkCodeSuccess(p0: String?) {
                    asyncUI {
                        showDotloading(false,null)
                        YYToast.makeText(UIUtils.getContext(), "验证成功", 1000).show()
                    }
                }

                // The code parameter shadows the outer code string inside this callback.
                override fun checkCodeFailed(code: Int, errstring: String?) {
                    asyncUI {
                        showDotloading(false,null)
                        if (errstring == null) {
                            YYToast.makeText(UIUtils.getContext(), "验证失败，请重试", 1000).show()
                        } else {
                            YYToast.makeText(UIUtils.getContext(), errstring, 1000).show()
                        }
                    }
                }
            })
        }
    }

    /**
     * Each show creates a new YYDotLoading and overwrites the field, so a hide cancels only the
     * most recent one. Swipe-back is turned off while the overlay is up and turned back on when it
     * is hidden.
     */
    fun showDotloading(show: Boolean, hint: String?) {
        if (show) {
            dotLoading = YYDotLoading(context)
            dotLoading?.setBgTransParent(false)
            dotLoading?.showPanel(true)
            dotLoading?.showHintText(hint)
            dotLoading?.startLoading(UIUtils.getGlobalWindow(rootView))

            setSwipeBackEnable(false)
        } else {
            dotLoading?.cancel(true)

            setSwipeBackEnable(true)
        }
    }

    /**
     * Cancelling here stops the countdown from ticking after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }
}
