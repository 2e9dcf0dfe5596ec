/*
 * Parses a refresh response and, on the UI queue, replaces the fragment's user list, stores the
 * paging extras, closes the refresh header and redraws the whole list. A parse failure toasts a
 * fixed retry message and only closes the header. For a non-empty fans list it also shows a
 * floating hint until a preference flag records that it was closed.
 */
package com.taltenia.GongMing.UI.Activity.UserListPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.UserList
import com.taltenia.GongMing.UI.Component.YYFloatHint
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils
import okhttp3.ResponseBody
import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.gson.GsonUtils

class RefreshResponseHandler(private val fragment: UserListFragment) : (ResponseBody?) -> Unit {
    override fun invoke(p1: ResponseBody?) {
        val userList: UserList?

        try {
            val str = p1?.string()
            // A null body yields a null userList, which skips the replacement below but still
            // completes the refresh and redraws.
            userList = GsonUtils.getGsonInstance().fromJson(str, UserList::class.java)

        } catch (e: Exception) {
            asyncUI {

                val toast = YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000)
                toast.show()
                fragment.ptrFrameLayout?.refreshComplete()
            }

            return
        }

        asyncUI {
            // The list is replaced on the UI thread, where the adapter reads it, before it is
            // notified.
            if (userList != null) {
                fragment.dataSource?.userList?.clear()
                fragment.dataSource?.userList?.addAll(userList.userlist)

                // Fewer than 10 users after a refresh marks the end of data, so scrolling to the
                // bottom will not request more.
                val size = fragment.dataSource?.userList!!.size

                if (size < 10) {
                    fragment.onNoMoreData()
                }

                // Extras are only overwritten when present, so a response without them keeps the
                // previous values for later requests.
                if (userList.refreshextra != null) {
                    fragment.dataSource?.refreshextra = userList.refreshextra
                }
                if (userList.moreextra != null) {
                    fragment.dataSource?.moreextra = userList.moreextra
                }

            }

            // 刷新列表
            fragment.ptrFrameLayout?.refreshComplete()
            fragment.adapter?.notifyDataSetChanged()

            val ds = fragment.dataSource
            val users = ds?.userList

            if (ds?.type == UserListType.Fans && users != null && users.size > 0)
            {
                val preferences = SPUtils.getInstance(ContextUtils.appContext)
                val hasShow = preferences.getBoolean("HSH_DeleteFollower_2", false)
                // The flag is only saved when the hint is closed, so the hint comes back on every
                // refresh of a non-empty fans list until the user closes it.
                if (!hasShow)
                {
                    val hint = YYFloatHint(UIUtils.getContext())
                    hint.showInView(fragment.rootView!!, "长按可选择移除读者")
                    hint.setOnClose {
                        SPUtils.getInstance(ContextUtils.appContext).putBoolean("HSH_DeleteFollower_2", true)
                    }
                }
            }
        }
    }
}
