/*
 * Drives the profile edit from the user center to the saved result. It logs in by phone, opens the
 * Me tab, taps the clickable span in the username to reach the profile page, then taps "编辑资料" to
 * open the edit screen. There the avatar is replaced by handing a generated JPEG back as the
 * album's result, the intro and nickname are typed, and done is pressed. The checks that follow
 * need the edit screen closed first: the server saw updateuserinfo, the main screen shows both new
 * texts, and the account's small avatar holds the uploaded picture path.
 */
package com.taltenia.GongMing.UI.Activity.NewBook

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.EditText
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.TestBackend.shows
import com.taltenia.GongMing.TestBackend.tap
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AppRunner::class)
class ProfileTest {



    @Test
    fun myNicknameIntroAndAvatarChangeAndTheUserCenterShowsThem() {
        val main = TestBackend.logInByPhone("13800003301")
        tap(main, R.id.yy_toolbar_rl_tab_user_center)
        // await keeps polling until the block gives a non-null view; the tab may hold more than
        // one view with this id, so only the one on screen is taken.
        val name = await { TestBackend.views<android.widget.TextView>(main.window.decorView).firstOrNull { it.id == R.id.uc_username_tv && it.isShown } }
        TestBackend.pause()
        // the name is a link in its text: a tap on it runs its span
        (name.text as android.text.Spanned).getSpans(0, 4, android.text.style.ClickableSpan::class.java).first().onClick(name)
        tap(main, "编辑资料")
        val edit = TestBackend.next()

        // the avatar: the album hands back a picture
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(edit, R.id.yy_nb_imageview)
        // The album request the avatar tap started; its intent is passed back below so the result
        // reaches that request.
        val pick = shadowOf(edit).nextStartedActivityForResult
        val picture = File(app.cacheDir, "avatar.jpg")
        // A blank 200×200 bitmap, saved as JPEG at quality 90, so the returned Uri points at a
        // real file that can be decoded.
        picture.outputStream().use { Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Answers RESULT_OK with the file's Uri as data, as a picture picker does.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        await { edit.findViewById<EditText>(R.id.yy_edit_intro) }.setText("在路上")
        // Types the nickname and taps done, which saves the nickname and the intro set just above.
        TestBackend.enter(edit, R.id.yy_nb_edittext, "山间行者", R.id.yy_nb_done)
        // Waits for the edit screen to finish, so the save has gone out before the server's call
        // log is read.
        TestBackend.closed(edit)
        assertTrue(server.calls().contains("updateuserinfo"))
        await { (shows(main, "山间行者") && shows(main, "在路上")).takeIf { it } }
        // smallavatar is only checked for the uploaded path; the !! fails the test if the account
        // has no avatar.
        assertTrue(AccountManager.getSharedInstance().user.smallavatar!!.contains("/pic/avatar"))
    }
}
