/*
 * Hosts the comment list for one user: the signed-in user gets a LikeAndCommentFragment with likes
 * and comments tabs, and anyone else gets a single MyCommentFragment. The user comes from the
 * NoticeFragmentDataSource passed in IntentExtraManager under the MyCommentActivity key.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import android.os.Bundle
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.NoticePage.NoticeFragmentDataSource
import com.taltenia.GongMing.UI.base.YYFragmentActivity

/**
 * 用户的评论（查看自己时还有同感）
 */
class MyCommentActivity : YYFragmentActivity() {

    private var myCommentFragment : MyCommentFragment? = null
    private var myCommentAndLikeFragment : LikeAndCommentFragment? = null
    var dataSource : NoticeFragmentDataSource? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        swipeBackEnable = true
        useSlideActivityAnimation = false
        transparentStatusBar = false
        useFadeAnimation = true
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_page)

        // An extra of any other type is ignored, and dataSource stays null.
        val extra = IntentExtraManager.fetchExtra("MyCommentActivity")
        if (extra is NoticeFragmentDataSource) {
            dataSource = extra
        }
        //判断是查看自己（有同感tab）还是查看他人 (只显示评论的tab）
        if (dataSource?.user?.uid.equals(AccountManager.getSharedInstance().user.uid)) {
            myCommentAndLikeFragment = LikeAndCommentFragment()
            addFragmentToView(R.id.yy_detail_root, myCommentAndLikeFragment, false)
        } else {
            myCommentFragment = MyCommentFragment()
            addFragmentToView(R.id.yy_detail_root, myCommentFragment, false)
            myCommentFragment?.dataSource = this.dataSource
        }
    }
}
