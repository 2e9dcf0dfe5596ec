/*
 * Exercises the explore tab against cards posted through the server API. It covers the six tabs
 * the server names, the separate requests behind the all, original and booklist lists, paging, the
 * like-based order of the hot list, the product tab and the jump links on cards and on the
 * operator banner. ServerData creates users and cards, and TestBackend logs in, taps and waits.
 * Fragments are located by type and by tag name once they hold data. openedLink ties the link
 * tests together: it takes the next activity, reads the URL its WebView loaded and goes back, so
 * the test can tap again.
 */
package com.taltenia.GongMing.UI.Activity.Find

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.UI.Activity.Home.OnePicCardViewHolder
import com.taltenia.GongMing.UI.Activity.ServerData
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListFragment
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageActivity
import com.taltenia.GongMing.UI.Component.TextCardView
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The explore tab's tag lists, with the tabs the server gives. */
@RunWith(AppRunner::class)
class ExploreTest {

    @Test
    fun theServersTabsEachListTheirCardsAndLoadMore() {
        // writer.second is the session that ServerData.post uses to author cards.
        val writer = ServerData.mailUser("writer@example.com", "作者")
        (1..21).forEach { ServerData.post(writer.second, "卡片$it") }
        // original set to 0 marks a card the 原创 list must leave out. The card with commercialtag 7
        // is the one the 书单 list must hold, and because it is posted last it heads 所有.
        ServerData.post(writer.second, "摘抄", "original" to "0")
        ServerData.post(writer.second, "书单卡", "commercialtag" to "7")

        val main = TestBackend.logInByPhone("13800009001")
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_find)
        // The fragment is polled until all six tags have arrived, so the name check below sees the
        // complete list.
        val explore = await { ServerData.fragments<ExploreFragment>(main).firstOrNull()?.takeIf { it.yanTags.size == 6 } }
        assertEquals(listOf("热门", "所有", "原创", "书单", "有想法", "话题"), explore.yanTags.map { it.tagname })
        // The three lists are awaited together before being keyed by tag name, so the later
        // lookups with !! cannot hit a missing entry.
        val lists = await { ServerData.fragments<TagTextCardListFragment>(main).filter { it.dataSource.yanTag?.tagname in listOf("所有", "原创", "书单") }.takeIf { it.size == 3 } }
            .associateBy { it.dataSource.yanTag!!.tagname }

        TestBackend.tap(main, "原创")
        // 所有 stops at 20 of the 23 cards, newest first, so its first card is the last one posted.
        val all = await { lists["所有"]!!.dataSource.textCardList.takeIf { it.size == 20 } }
        assertEquals("书单卡", all.first().content)
        val original = await { lists["原创"]!!.dataSource.textCardList.takeIf { it.isNotEmpty() } }
        assertTrue(original.none { it.content == "摘抄" })
        assertEquals(listOf("书单卡"), await { lists["书单"]!!.dataSource.textCardList.takeIf { it.isNotEmpty() } }.map { it.content })
        // Each list is required to have made its own request.
        assertTrue(server.calls().containsAll(listOf("getalltextcard", "getoriginaltextcard", "getcommercialtagtextcarad")))

        // the end of 所有 loads the cards after its last one
        lists["所有"]!!.tryLoadMore()
        // A size of 23 with 卡片1 last shows that the second page carried on after the first page's
        // oldest card.
        await { lists["所有"]!!.dataSource.textCardList.takeIf { it.size == 23 } }
        assertEquals("卡片1", lists["所有"]!!.dataSource.textCardList.last().content)
    }

    @Test
    fun theHotTabListsTheMostLikedCardsFirstThenTheNewest() {
        val writer = ServerData.mailUser("writer@example.com", "作者")
        val readers = listOf(ServerData.mailUser("a@example.com", "甲"), ServerData.mailUser("b@example.com", "乙"))
        ServerData.post(writer.second, "旧的")
        val two = ServerData.post(writer.second, "两人喜欢")
        val one = ServerData.post(writer.second, "一人喜欢")
        ServerData.post(writer.second, "新的")
        // Two readers like the card stored in two and one reader likes the card stored in one. 旧的
        // and 新的 get no likes, so they must fall back to newest first.
        readers.forEach { ServerData.call("newlike", mapOf("cardid" to two), it.second) }
        ServerData.call("newlike", mapOf("cardid" to one), readers[0].second)

        val main = TestBackend.logInByPhone("13800009002")
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_find)
        val hot = await { ServerData.fragments<TagTextCardListFragment>(main).firstOrNull { it.dataSource.yanTag?.tagname == "热门" }?.dataSource?.textCardList?.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("两人喜欢", "一人喜欢", "新的", "旧的"), hot.map { it.content })
    }

    @Test
    fun theProductTabShowsTheServersProductsAndATileOpensItsLink() {
        val writer = ServerData.mailUser("writer@example.com", "作者")
        // Only this card, which has a category, a title and a link, may appear in the product
        // list. The plain card below must not appear.
        ServerData.post(writer.second, "一沓手写的信纸", "title" to "信纸", "category" to "188888", "jumpurl" to "https://app.example/paper.html")
        ServerData.post(writer.second, "一张寻常卡片")

        val main = TestBackend.logInByPhone("13800009003")
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_find)
        TestBackend.tap(main, "有想法")
        val products = await { ServerData.fragments<YanProductFragment>(main).firstOrNull()?.takeIf { it.dataSource.textCardList.isNotEmpty() } }
        assertEquals(listOf("一沓手写的信纸"), products.dataSource.textCardList.map { it.content })
        // The tile is tapped by its title text, so the test first waits for a visible TextView
        // showing that title inside the product list.
        await { TestBackend.views<TextView>(products.shortTextCardListView!!).firstOrNull { it.isShown && it.text.toString() == "信纸" } }
        TestBackend.tap(main, "信纸")
        assertEquals("https://app.example/paper.html", openedLink())
    }

    @Test
    fun aCardsLinkOpensFromItsPictureItsJumpButtonOrTheCardItself() {
        val operator = ServerData.mailUser("operator@example.com", "运营")
        // The picture bytes are sent as an ISO-8859-1 string, a charset that maps each byte value
        // from 0 to 255 to exactly one char.
        ServerData.post(operator.second, "一张图", "category" to "100012", "pic" to String(ServerData.picture(), Charsets.ISO_8859_1), "jumpurl" to "https://app.example/picture.html")
        ServerData.post(operator.second, "有按钮的卡片", "jumpurl" to "https://app.example/button.html", "jumpbuttontext" to "去看看")
        ServerData.post(operator.second, "整张可点的卡片", "jumpurl" to "https://app.example/card.html")

        val main = TestBackend.logInByPhone("13800009005")
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_find)
        TestBackend.tap(main, "所有")
        // Waiting until 所有 holds all three cards fixes their positions: newest first puts the
        // whole-card link at 0, the button card at 1 and the picture card at 2.
        val list = await { ServerData.fragments<TagTextCardListFragment>(main).firstOrNull { it.dataSource.yanTag?.tagname == "所有" && it.dataSource.textCardList.size == 3 }?.shortTextCardListView }
        val card = await { TestBackend.views<TextCardView>(list).firstOrNull { it.isShown && it.textCard?.content == "整张可点的卡片" } }
        TestBackend.pause()
        card.performClick()
        assertEquals("https://app.example/card.html", openedLink())

        // Scrolling brings the button card into view so its button text can be found and tapped.
        list.scrollToPosition(1)
        TestBackend.tap(main, "去看看")
        assertEquals("https://app.example/button.html", openedLink())

        list.scrollToPosition(2)
        // The cast yields null until position 2 has been laid out as a picture holder, so await
        // keeps trying.
        val picture = await { list.findViewHolderForAdapterPosition(2) as? OnePicCardViewHolder }
        TestBackend.pause()
        picture.itemView.performClick()
        assertEquals("https://app.example/picture.html", openedLink())
    }

    /** The web page that the app opened: the link it loads; then back to where the tap was. */
    private fun openedLink(): String {
        val page = TestBackend.next()
        assertTrue(page is YYWebPageActivity)
        // lastLoadedUrl stays null until the page starts loading, so the search waits for a
        // WebView that has a URL.
        val web = await { TestBackend.views<WebView>(page.window.decorView).firstOrNull { shadowOf(it).lastLoadedUrl != null } }
        // Going back and waiting for the page to close returns the test to the screen where the
        // tap was made, ready for the next tap.
        page.onBackPressed()
        TestBackend.closed(page)
        return shadowOf(web).lastLoadedUrl
    }

    @Test
    fun theOperatorsBannerShowsAboveTheListAndInTheUserCenterAndOpensItsLink() {
        server.addBanner(ServerData.picture(), "https://app.example/banner.html")
        val main = TestBackend.logInByPhone("13800009004")
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_find)
        // The slide is the first image inside a visible Banner whose drawable is set, meaning its
        // picture has already loaded.
        val slide = await { TestBackend.views<Banner>(main.window.decorView).firstOrNull { it.isShown }?.let { b -> TestBackend.views<ImageView>(b).firstOrNull { it.drawable != null } } }
        TestBackend.pause()
        slide.performClick()
        assertEquals("https://app.example/banner.html", openedLink())

        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_user_center)
        // The same banner also makes the user center's own banner visible.
        await { main.findViewById<View>(R.id.uc_banner).takeIf { it.isShown } }
    }
}
