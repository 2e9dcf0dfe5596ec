/*
 * Lets the user enter an invite code and, once CodeManager accepts it, moves on to creating a new
 * text card. onCreateView inflates the layout, keeps its views in nullable fields, swaps in hint
 * texts from CMDManager when they are non-empty, and wires up the close and done buttons. onDone
 * trims the input and shows a loading overlay over rootView. In the checkCode callback it removes
 * the overlay, then either starts NewTextCardActivity with a config handed over through
 * IntentExtraManager or shows a failure toast.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.CodeManager
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.UIUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

class CheckInvodeCodeFragment : YYTitleFragment() {

    private var rootView: ViewGroup? = null

    private var editText: EditText? = null

    private var closeBtn: ViewGroup? = null
    private var doneBtn: TextView? = null

    private var textView1: TextView? = null
    private var textView2: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_code, container, false) as ViewGroup

        this.editText = rootView?.findViewById<EditText>(R.id.yy_code_edittext)
        this.closeBtn = rootView?.findViewById<ViewGroup>(R.id.yy_code_close)
        this.doneBtn = rootView?.findViewById<TextView>(R.id.yy_code_done)
        this.textView1 = rootView?.findViewById<TextView>(R.id.yy_code_hint1)
        this.textView2 = rootView?.findViewById<TextView>(R.id.yy_code_hint2)


        // An empty default keeps the layout's own hint text, because the two checks below only
        // overwrite it when a value is present.
        val str1 = CMDManager.getSharedInstance().stringValueForCMD("CMD_CODE_HINT1", "")
        val str2 = CMDManager.getSharedInstance().stringValueForCMD("CMD_CODE_HINT2", "")
        if (str1.length > 0 ) {
            this.textView1?.text = str1
        }

        if (str2.length > 0 ) {
            this.textView2?.text = str2
        }



        this.closeBtn?.onClick {
            activity?.onBackPressed()
        }

        this.doneBtn?.onClick {
            onDone()
        }

        return rootView
    }


    private fun onDone() {
        // Input of only spaces, such as "   ", trims to empty and returns here without any
        // feedback.
        val code = editText?.text?.toString()?.trim()
        if (code.isNullOrEmpty()) {
            return
        }

        closeKeyBoard()

        val loading = YYDotLoading(context)
        loading.setBgTransParent(false)
        loading.startLoading(rootView)
        CodeManager.checkCode(code) {
            // The overlay is cancelled before branching, so it is removed on both success and
            // failure.
            loading.cancel(true)

            if (CodeManager.isInvited()) {
                val config = NewTextCardActivityConfig(
                    null,
                    NewTextCardActType_NewCard,
                    true
                )
                // The config is stored before startActivity under the target activity's name, the
                // same keying ChooseTemplateActivity uses when it fetches its own extra.
                IntentExtraManager.addExtra("NewTextCardActivity", config)
                val intent = Intent(activity, NewTextCardActivity::class.java)
                this.startActivity(intent)
                this.activity?.finish()
            } else {
                YYToast.makeText(UIUtils.getContext(), "邀请码验证失败", 1000).show()
            }
        }
    }
}
