/*
 * Handles the item picked from the user page's menu sheet by matching its tag against the
 * fragment's shield, blacklist and report tags. Shield and blacklist work as toggles: a user
 * already in that state is reverted straight through shieldUser. Otherwise the first use shows an
 * explanation alert, and later uses open the fragment's confirm sheet. Report passes the user to
 * YYReportActionManager, and an item matching no tag is ignored.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import android.view.ViewGroup
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYReportActionManager
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils
import bramenix.kyle.library_third.context.ContextUtils

internal class RightIconClickAction(val fragment: UserCenterFragment)
    : Function1<YYActionSheetItem, Unit> {
    override fun invoke(item: YYActionSheetItem) {
        if (item.tag == fragment.ActionTag_Shield) {
            val user = fragment.user!!
            val curShield = user.shield
            // Shield value 1 means the user is already shielded, so this request with false undoes
            // it.
            if (curShield == 1) {
                YYOpenApi.shieldUser(fragment.user, false, 1, ShieldUserCallback(this));
            } else {
                // The explanation alert is shown only once; afterwards the confirm sheet is used
                val lastTime = SPUtils.getInstance(ContextUtils.getAppContext()).getBoolean("HSH_Shield_", false);
                if (!lastTime) {
                    val alertView = YYAlertView(UIUtils.getContext())
                    // If rootView is not a ViewGroup, no alert appears, yet the flag below is
                    // still saved.
                    if (fragment.rootView is ViewGroup) {
                        alertView.showInView(UIUtils.getGlobalWindow((fragment.rootView) as ViewGroup), "屏蔽用户", "屏蔽用户后，广场上将不会再出现该用户发布的内容。\n可在「设置」-「屏蔽管理」中管理您屏蔽的用户。", "我知道了", null)
                    }
                    // The flag is saved before any button is pressed, so closing the alert still
                    // counts as seen.
                    SPUtils.getInstance(ContextUtils.getAppContext()).putBoolean("HSH_Shield_", true);
                    // Button clicks go to ShieldAlertButtonListener, which receives this action
                    // and through it the fragment.
                    alertView.setOnClickAlertButtonAtIndex(ShieldAlertButtonListener(this))
                } else {
                    fragment.showConfirmShield()
                }
            }
        } else if (item.tag == fragment.ActionTag_Black) {
            val user = fragment.user!!
            val curShield = user.shield
            // Only value 2 counts as blacklisted here. A user with shield 1 fails this check and
            // takes the blacklist prompt path below.
            if (curShield == 2) {
                YYOpenApi.shieldUser(fragment.user, false, 2, BlackUserCallback(this));
            } else {
                // The explanation alert is shown only once; afterwards the confirm sheet is used
                val lastTime = SPUtils.getInstance(ContextUtils.getAppContext()).getBoolean("HSH_black_", false);
                if (!lastTime) {
                    val alertView = YYAlertView(UIUtils.getContext())
                    if (fragment.rootView is ViewGroup) {
                        alertView.showInView(UIUtils.getGlobalWindow((fragment.rootView) as ViewGroup), "拉黑用户", "拉黑用户后，该用户将不能看到您的内容，并且不能与您进行点赞、评论、关注等互动，您也不会看到该用户的内容。\n可在「设置」-「屏蔽管理」中管理黑名单。", "我知道了", null)
                    }
                    // Blacklisting uses the same once-only flag pattern as shielding, but with its
                    // own key, so each explanation appears once.
                    SPUtils.getInstance(ContextUtils.getAppContext()).putBoolean("HSH_black_", true);
                    alertView.setOnClickAlertButtonAtIndex(BlackAlertButtonListener(this))
                } else {
                    fragment.showBlackConfirm()
                }
            }
        } else if (item.tag == fragment.ActionTag_Report) {
            val reportManager = YYReportActionManager()
            // Reporting needs a ViewGroup root to find the global window; otherwise nothing
            // happens.
            if (fragment.rootView is ViewGroup) {
                reportManager.reportUser(fragment.user!!, UIUtils.getGlobalWindow((fragment.rootView) as ViewGroup))
            }
        }
    }
}
