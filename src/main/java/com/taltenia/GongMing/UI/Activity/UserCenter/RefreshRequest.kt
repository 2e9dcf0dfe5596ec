/*
 * Fetches the user's info and book list, parses the body on the callback thread, then applies the
 * result on the UI thread. The response's user is merged into the fragment's user, and its book
 * list replaces the fragment's. On the user's own center, the list and banner are also saved to
 * the shared account. Both paths end the pull-to-refresh and set enableFollow back to true.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.Book
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import bramenix.kyle.library_third.gson.GsonUtils

/**
 * 下拉刷新个人中心：取用户信息与文集列表（{user, booklist, banner}）。
 * 用户信息填进当前的 user；自己的主页还把文集与 banner 存回 AccountManager。
 */
internal class RefreshRequest(
        private val fragment: UserCenterFragment,
        private val frame: PtrFrameLayout?
) : () -> Unit {
    override fun invoke() {
        // With no user loaded, an empty uid is sent.
        val params = hashMapOf("uid" to (fragment.user?.uid ?: ""))
        YYHttpRequestUtils.getRequestForRspBody(YYHttpRequestUtils.url_GetUserInfoAndBookList, YYHttpRequestUtils.BASE_URL, params, { body ->
            val info: AccountManager? = try {
                GsonUtils.getGsonInstance().fromJson(body?.string(), AccountManager::class.java)
            } catch (e: Exception) {
                null
            }
            asyncUI {
                // The indicator stops before the null check, so it also ends when parsing failed.
                frame?.refreshComplete()
                fragment.enableFollow = true
                if (info == null) {
                    YYToast.makeText(UIUtils.getContext(), YYHttpRequestUtils.SERVER_ERR_STRING, 1000).show()
                    return@asyncUI
                }
                val newUser = info.user
                // A response without a user leaves the current user unchanged.
                if (newUser != null) {
                    fragment.user?.fillData(newUser)
                }
                // A missing booklist becomes an empty list, so the old list is cleared rather than
                // kept.
                val books: ArrayList<Book> = info.booklist ?: ArrayList()
                if (fragment.isMyUserCenter) {
                    val account = AccountManager.getSharedInstance()
                    account.booklist = books
                    account.banner = info.banner
                    // The list and banner are stored on the shared instance before it is saved.
                    account.saveToDB()
                }
                fragment.booklist = books
                fragment.reloadUserInfo()
            }
        }, { _, errString ->
            asyncUI {
                frame?.refreshComplete()
                fragment.enableFollow = true
                YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
            }
        })
    }
}
