/*
 * Handles an avatar tap by loading the user's large avatar as a bitmap into AvatarPreviewTarget,
 * which then opens the preview.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import android.view.View
import com.taltenia.GongMing.Utils.FastClickUtils
import kotlinx.coroutines.experimental.CoroutineScope
import bramenix.kyle.library_third.GlideApp

internal class AvatarReloadAction(private val fragment:UserCenterFragment) {
    suspend fun invoke(scope: CoroutineScope, v:View?) {
        // Quick repeat taps are ignored.
        if (!(FastClickUtils.isFastClick())) {
            // Nothing loads while the avatar view is missing or shows no image.
            if ((fragment.avatarView)?.drawable != null) {
                    GlideApp.with(fragment.rootView as View).asBitmap().load(fragment.user?.largeavatar).into(AvatarPreviewTarget(fragment))
            }
        }

    }

}
