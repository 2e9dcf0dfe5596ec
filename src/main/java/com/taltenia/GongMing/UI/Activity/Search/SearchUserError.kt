/*
 * Handles a failed user search for a SearchUserAction: inside asyncUI it hides the dot loading of
 * the action's fragment and shows the given error string in a toast.
 */
package com.taltenia.GongMing.UI.Activity.Search

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import java.io.IOException

class SearchUserError(
        val action: SearchUserAction
) : (IOException?, String) -> Unit {
    override fun invoke(e: IOException?, errString: String) {
        val fragment = action.fragment
        asyncUI {
            fragment.showDotloading(false)
            YYToast.makeText(
                    UIUtils.getContext(),
                    errString,
                    1000
            ).show()
        }

    }

}
