/*
 * Checks the share sheet of a card's detail page. shareSheet has an author post a card through the
 * API, logs in a different phone user, opens a card from the explore tab, taps share and returns
 * the detail activity with the sheet open. The album test first points the Robolectric content
 * resolver at an in-memory stream, so the saved picture can be read back and checked. Each test
 * builds its own sheet and relies on no state from another.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import android.app.Activity
import android.content.ContentUris
import android.provider.MediaStore
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import android.view.View
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.UI.Activity.CreateCardPage.ChooseTemplateActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.taltenia.GongMing.UI.Activity.ServerData.call as post

/** The share button prepares the card's picture for WeChat, Weibo and the album; "change layout" opens the templates. */
@RunWith(AppRunner::class)
class ShareCardTest {

    private fun shareSheet(): Activity {
        TestBackend.server.addMailUser("author@mail.test", "pw", "作者")
        val author = post("yiyanlogin", mapOf("ac" to "author@mail.test", "p" to "pw")).second
        post("newtextcard", mapOf("content" to "别人的一句话"), author)
        val main = TestBackend.logInByPhone("13800001234")
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_find)
        // The card view is awaited rather than read at once, because the explore list fills only
        // after its request returns.
        val card = await { TestBackend.views<View>(main.window.decorView).firstOrNull { it.id == R.id.shortTextCardView_CardView && it.isShown } }
        TestBackend.pause()
        card.performClick()
        val detail = TestBackend.next()
        TestBackend.tap(detail, R.id.detail_tabbar_share)
        return detail
    }

    @Test
    fun theCardsPictureGoesToTheAlbumAndWeChatAbsentIsToldSo() {
        // the host has no media provider: the album's stream for the picture inserted is kept here
        val album = ByteArrayOutputStream()
        val resolver = shadowOf(RuntimeEnvironment.getApplication().contentResolver)
        // The next insert is given id 1, and the stream registered just below is keyed to the
        // image URI with that same id. The two must match or the app's write would not reach
        // album.
        resolver.setNextDatabaseIdForInserts(1)
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album)
        val detail = shareSheet()
        TestBackend.tap(detail, R.id.rl_share_wechat)
        // With no WeChat app present, the WeChat button ends in this failure toast.
        await { TestBackend.lastToast()?.takeIf { it == "分享失败，请尝试先存入相册再分享" } }
        TestBackend.tap(detail, R.id.rl_share_photo_album)
        await { TestBackend.lastToast()?.takeIf { it == "已存入相册" } }
        // Exactly one insert shows that the album save created a single media entry.
        assertEquals(1, resolver.insertStatements.size)
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), album.toByteArray().take(2)) // a JPEG
    }

    @Test
    fun weiboAbsentTakesThePictureAndTheSheetCloses() {
        val detail = shareSheet()
        val weibo = detail.findViewById<View>(R.id.rl_share_weibo)
        TestBackend.tap(detail, R.id.rl_share_weibo)
        // handed to the Weibo SDK, which has no Weibo app here to open: the code counts it done
        await { (!weibo.isShown).takeIf { it } }
        // Unlike the WeChat path, the Weibo path must not end in the failure toast.
        assertTrue(TestBackend.lastToast() != "分享失败，请尝试先存入相册再分享")
    }

    @Test
    fun changeLayoutOpensTheTemplates() {
        val detail = shareSheet()
        TestBackend.tap(detail, R.id.share_edit_btn_layout)
        // The activity started by the layout button must be the template chooser.
        assertTrue(TestBackend.next() is ChooseTemplateActivity)
    }
}
