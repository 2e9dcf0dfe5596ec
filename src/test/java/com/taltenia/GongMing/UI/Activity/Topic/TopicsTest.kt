/*
 * Sets up one topic with 24 cards and checks how the explore tab's topic tag and the topic page
 * show them. The cards are posted in order "早的", 22 middle ones, then "晚的", and only "早的" gets a
 * like from a second user. The topic page must hold two lists keyed by tag name. "所有" is newest
 * first, and "热门" puts the liked card first. Each list shows a first page of 20, and loading more
 * on "所有" must bring all 24 with no duplicates.
 */
package com.taltenia.GongMing.UI.Activity.Topic

import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.UI.Activity.ServerData
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The explore tab's topic tag lists the topics; a topic shows its cards, all and hot, page by page, and counts them. */
@RunWith(AppRunner::class)
class TopicsTest {

    @Test
    fun theTopicTagListsTopicsAndATopicShowsItsCardsAllAndHotPageByPage() {
        val writer = ServerData.mailUser("writer@example.com", "作者")
        val reader = ServerData.mailUser("reader@example.com", "读者")
        val topic = ServerData.topic(writer.second, "今天读什么")
        val early = ServerData.post(writer.second, "早的", "topicid" to topic)
        (1..22).forEach { ServerData.post(writer.second, "中间$it", "topicid" to topic) }
        ServerData.post(writer.second, "晚的", "topicid" to topic)
        // The single like is what makes "早的" lead the 热门 list below.
        ServerData.call("newlike", mapOf("cardid" to early), reader.second)

        val main = TestBackend.logInByPhone("13800010001")
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_find)
        TestBackend.tap(main, "话题")
        // The topic tag's list fragment carries the tag name "发现"; the wait also requires it to be
        // filled.
        val found = await { ServerData.fragments<TagTextCardListFragment>(main).firstOrNull { it.dataSource.yanTag?.tagname == "发现" && it.dataSource.textCardList.isNotEmpty() } }
        assertEquals(listOf("今天读什么"), found.dataSource.textCardList.map { it.title })

        TestBackend.pause()
        // Invokes the adapter's click callback with the first topic, as a tap on it would.
        found.cardListAdapter!!.onClickItem!!.invoke(found.dataSource.textCardList[0]) // the tap on the topic
        val detail = TestBackend.next() as DetailTopicActivity
        // Waits for exactly two list fragments that each hold a full first page of 20 (out of 24
        // cards), then keys them by tag name.
        val lists = await { ServerData.fragments<TagTextCardListFragment>(detail).takeIf { l -> l.size == 2 && l.all { it.dataSource.textCardList.size == 20 } } }
            .associateBy { it.dataSource.yanTag!!.tagname }
        assertEquals("晚的", lists["所有"]!!.dataSource.textCardList.first().content)
        // 热门 puts the liked card ahead of the newest, so the first two are "早的" then "晚的".
        assertEquals(listOf("早的", "晚的"), lists["热门"]!!.dataSource.textCardList.take(2).map { it.content })
        // The count covers all 24 cards, not just the 20 loaded.
        await { TestBackend.shows(detail, "24条回复").takeIf { it } }

        // the end of 所有 loads the rest of the topic's cards, none twice
        lists["所有"]!!.tryLoadMore()
        val all = await { lists["所有"]!!.dataSource.textCardList.takeIf { it.size > 20 } }
        // Checking the distinct ids and the size, both 24, shows no card is missing or repeated
        // after the second page; the last card is the oldest.
        assertEquals(24, all.map { it.textcardid }.distinct().size)
        assertEquals(24, all.size)
        assertEquals("早的", all.last().content)
    }
}
