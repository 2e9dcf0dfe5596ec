/*
 * Shows a login screen with a login panel and a register panel, switched by 300 ms cross-fades,
 * inside a root view that starts hidden. The login, register and close actions only invoke the
 * callbacks the host assigns, so the host supplies the real behaviour. The privacy button opens
 * the web page activity, and its page settings travel through IntentExtraManager. On resume, an
 * empty account field is filled from the shared-preferences value stored under "kltma".
 */
package com.taltenia.GongMing.UI.Activity.Login

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout

import androidx.core.content.res.ResourcesCompat

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageActivity
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageDataSource
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.fadeAnimation

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 显示用户登陆界面的Fragment
 *
 */

class YYLoginFragment : YYTitleFragment() {

    private val TAG = YYLoginFragment::class.java.simpleName

    var mLoginPanel: View? = null
    var mLoginBtn: Button? = null
    private var mToRegisterBtn: Button? = null
    var mLoginAccountInput: EditText? = null
    var mLoginPwdInput: EditText? = null

    var privacyBtn: Button? = null

    private var mRegisterPanel: View? = null
    private var mRegisterBtn: Button? = null
    private var mToLoginBtn: Button? = null

    private var mRootView: FrameLayout? = null

    /**
     * These callbacks are null by default, so their clicks do nothing until the host assigns them.
     */
    var onClickLogin: ((() -> Unit)?) = null
    var onClickRegister: ((() -> Unit)?) = null
    var onClickCloseLoginFragment: ((() -> Unit)?) = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cast needs the layout root to be a FrameLayout, or it throws ClassCastException.
        mRootView = inflater.inflate(R.layout.fragment_login, container, false) as FrameLayout
        addTitleViewToRoot(mRootView!!)

        mLoginPanel = mRootView?.findViewById<View>(R.id.rl_login_loginPanel)
        mLoginBtn = mRootView?.findViewById<Button>(R.id.btn_login_login)
        mToRegisterBtn = mRootView?.findViewById<Button>(R.id.btn_login_toRegister)
        mLoginAccountInput = mRootView?.findViewById<EditText>(R.id.et_login_account)
        mLoginPwdInput = mRootView?.findViewById<EditText>(R.id.et_login_password)
        privacyBtn = mRootView?.findViewById<Button>(R.id.btn_launch_privacy)

        mRegisterPanel = mRootView?.findViewById<View>(R.id.ll_login_registerPanel)
        mRegisterBtn = mRootView?.findViewById<Button>(R.id.btn_login_register)
        mToLoginBtn = mRootView?.findViewById<Button>(R.id.btn_register_toLogin)

        mLoginBtn?.onClick {
            this@YYLoginFragment.onClickLogin?.invoke()
        }
        mToRegisterBtn?.onClick {
            // The register panel is made visible before its fade-in so the animation can be seen.
            // The login panel is set to GONE only in the fade-out completion callback, so it
            // doesn't vanish mid-fade.
            mRegisterPanel?.visibility = View.VISIBLE
            fadeAnimation(mRegisterPanel, 0f, 1f, 300, null)
            fadeAnimation(mLoginPanel, 1f, 0f, 300, {
                mLoginPanel?.visibility = View.GONE
            })

        }

        mRegisterBtn?.onClick {
            this@YYLoginFragment.onClickRegister?.invoke()
        }
        mToLoginBtn?.onClick {
            // This mirrors the switch to the register panel, with the two panels' roles swapped.
            mLoginPanel?.visibility = View.VISIBLE
            fadeAnimation(mLoginPanel, 0f, 1f, 300, null)
            fadeAnimation(mRegisterPanel, 1f, 0f, 300, {
                mRegisterPanel?.visibility = View.GONE
            })
        }

        privacyBtn?.onClick {
            val yyWebPageDataSource = YYWebPageDataSource()
            yyWebPageDataSource.url = "https://app.example/app/View/privacy.html"
            yyWebPageDataSource.hideShare = true
            // The page settings are stored under the activity's name before the activity starts,
            // so they exist when it opens.
            IntentExtraManager.addExtra("YYWebPageActivity", yyWebPageDataSource)

            val i = Intent(activity, YYWebPageActivity::class.java)
            startActivity(i)
        }

        // The root starts as GONE, so adding this fragment shows nothing until the root's
        // visibility is changed.
        mRootView?.visibility = View.GONE
        return mRootView
    }

    override fun getLeftIconDrawable(): Drawable? {
        return ResourcesCompat.getDrawable(resources, R.mipmap.cross_60_gray, null)
    }

    /**
     * The cross icon from getLeftIconDrawable closes the fragment only through the host's
     * callback.
     */
    override fun onLeftIconClick() {
        this@YYLoginFragment.onClickCloseLoginFragment?.invoke()
    }

    override fun onResume() {
        super.onResume()
        // The account is pre-filled only when the field is empty, so text the user typed before
        // pausing is kept. An empty stored value is skipped.
        if (mLoginAccountInput?.text?.isNullOrEmpty() == null || mLoginAccountInput?.text?.isEmpty() == true) {
            SPUtils.getInstance(context).getString("kltma", "")?.let {
                if (it.isNotEmpty()) {
                    mLoginAccountInput?.setText(it)
                }
            }
        }
    }

}
