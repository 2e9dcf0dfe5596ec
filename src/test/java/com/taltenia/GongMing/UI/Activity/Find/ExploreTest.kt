package com.taltenia.GongMing.UI.Activity.Find

import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.UI.Activity.ServerData
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** J20: the explore tab's tag lists, with the tabs the server gives. */
@RunWith(AppRunner::class)
class ExploreTest {

    @Test
    fun theServersTabsEachListTheirCardsAndLoadMore() {
        val writer = ServerData.mailUser("writer@example.com", "作者")
        (1..21).forEach { ServerData.post(writer.second, "卡片$it") }
        ServerData.post(writer.second, "摘抄", "original" to "0")
        ServerData.post(writer.second, "书单卡", "commercialtag" to "7")

        val main = TestBackend.logInByPhone("13800009001")
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_find)
        val explore = await { ServerData.fragments<ExploreFragment>(main).firstOrNull()?.takeIf { it.yanTags.size == 5 } }
        assertEquals(listOf("热门", "所有", "原创", "书单", "话题"), explore.yanTags.map { it.tagname })
        val lists = await { ServerData.fragments<TagTextCardListFragment>(main).filter { it.dataSource.yanTag?.tagname in listOf("所有", "原创", "书单") }.takeIf { it.size == 3 } }
            .associateBy { it.dataSource.yanTag!!.tagname }

        TestBackend.tap(main, "原创")
        val all = await { lists["所有"]!!.dataSource.textCardList.takeIf { it.size == 20 } }
        assertEquals("书单卡", all.first().content)
        val original = await { lists["原创"]!!.dataSource.textCardList.takeIf { it.isNotEmpty() } }
        assertTrue(original.none { it.content == "摘抄" })
        assertEquals(listOf("书单卡"), await { lists["书单"]!!.dataSource.textCardList.takeIf { it.isNotEmpty() } }.map { it.content })
        assertTrue(server.calls().containsAll(listOf("getalltextcard", "getoriginaltextcard", "getcommercialtagtextcarad")))

        // the end of 所有 loads the cards after its last one
        lists["所有"]!!.tryLoadMore()
        await { lists["所有"]!!.dataSource.textCardList.takeIf { it.size == 23 } }
        assertEquals("卡片1", lists["所有"]!!.dataSource.textCardList.last().content)
    }
}
