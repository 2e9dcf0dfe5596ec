/*
 * A base fragment that registers with EventBus from onCreate to onDestroy and reports page start
 * and end to MobclickAgent in onResume and onPause, keyed by the runtime class. It also offers
 * back-navigation helpers. onBackPress tries three steps in a fixed order: hide the soft keyboard,
 * then pop the child back stack, then pop the parent back stack. openFragment adds a fragment to
 * this fragment's own manager, with an optional animation, under a tag built from the fragment's
 * hash code and pushed onto the back stack.
 */
package com.taltenia.GongMing.UI.base

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentTransaction
import com.taltenia.GongMing.Beans.SampleMessage
import com.taltenia.GongMing.Beans.SkinInterface
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.SwipeBackFragment.SwipeBackFragment
import com.taltenia.GongMing.Utils.UIUtils
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class YYFragment : SwipeBackFragment(), SkinInterface {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This registration is paired with the unregister in onDestroy, so events are delivered
        // even while the fragment is stopped.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // The page name is the class's toString, for example "class com...SomeFragment", so each
        // subclass is reported on its own; it must match the onPageEnd call in onPause.
        MobclickAgent.onPageStart(javaClass.toString())
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(javaClass.toString())
    }

    override fun onStop() {
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: SampleMessage) {
        event.info
    }

    override fun refreshSkin() {

    }

    open fun viewDidAppear() {

    }

    open fun viewDidDisappear() {

    }

    /**
     * Returns true when the press was consumed. Hiding the keyboard comes first, so a back press
     * with the keyboard open only closes it.
     */
    open fun onBackPress(): Boolean {
        // first close keyboard
        if (closeKeyBoard()) return true
        // second test children fragment
        val fm = this.childFragmentManager
        // This needs more than one child fragment and a back stack entry, so a lone child fragment
        // is never popped here.
        if (fm.fragments.size > 1 && fm.backStackEntryCount > 0) {
            fm.popBackStack()
            return true
        }
        // third test parent fragment
        if (fragmentManager != null && fragmentManager!!.backStackEntryCount > 1) {
            fragmentManager?.popBackStack()
            return true
        }
        return false
    }

    open fun fragmentCanGoBack(): Boolean {
        // test children fragment
        val fm = this.childFragmentManager
        // This counts attached fragments, not back stack entries, so it can report true when
        // onBackPress would return false.
        if (fm.fragments.size > 1) {
            return true
        }
        // test parent fragment
        if (fragmentManager != null && fragmentManager!!.fragments.size > 1) {
            return true
        }
        return false
    }

    open fun removeAllChildFragment(): Boolean {
        return false
    }

    open fun topFragmentClass(): Class<*> {
        return this.javaClass
    }

    open fun closeKeyBoard(): Boolean {
        // close keyboard
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null && isKeyboardShowing()) {
            // requireView throws if the fragment has no view, so this is only reached while a view
            // exists.
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)
            return true
        }
        return false
    }


    fun isKeyboardShowing(): Boolean {
        val r = Rect()
        activity?.window?.decorView?.getWindowVisibleDisplayFrame(r)
        // This is a heuristic: the keyboard counts as showing when the visible frame ends above
        // 70% of the screen, e.g. screenHeight 2000 gives bottom < 1400. A bottom of 0, such as
        // when there is no activity and the Rect stays empty, counts as hidden.
        return r.bottom > 0 && r.bottom < UIUtils.screenHeight * 0.7
    }

    fun openFragment(fragment: YYFragment, parentId: Int, animationType: YYFragmentAnimationType) {
        // The hash-code tag is used both to skip duplicate adds and as the back stack name.
        val tag = fragment.hashCode().toString()
        if(fragment.isAdded) return
        // fragmentManager is the manager holding this fragment, so the new fragment becomes a
        // sibling placed into parentId.
        if (fragmentManager?.findFragmentByTag(tag) != null) return
        val tran = fragmentManager?.beginTransaction()
        if (animationType == YYFragmentAnimationType.FADE) {
            tran?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        } else if (animationType == YYFragmentAnimationType.SLIDE) {
            // The order is enter, exit, pop-enter, pop-exit, so popping the back stack plays the
            // reverse slide.
            tran?.setCustomAnimations(
                    R.anim.yy_fragment_target_slide_in,
                    R.anim.yy_fragment_source_slide_out,
                    R.anim.yy_fragment_source_slide_in,
                    R.anim.yy_fragment_target_slide_out
            )
        }
        tran?.add(parentId, fragment, tag)
        tran?.addToBackStack(tag)
        // This commit is allowed after state is saved, but the transaction may then be lost when
        // the state is restored.
        tran?.commitAllowingStateLoss()
    }
}
