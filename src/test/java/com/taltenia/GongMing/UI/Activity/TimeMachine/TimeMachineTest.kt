/*
 * Checks the time machine opened from the home title's right icon. Before anything runs, the test
 * moves the JVM default time zone to one where the current local hour is 15, and the @After method
 * puts the host's zone back. With a card posted today, tapping the first day in the day list must
 * open a card list holding just that card and call crosstime. The random button's list must carry
 * a crossDate at local midnight, which is read in the changed default zone.
 */
package com.taltenia.GongMing.UI.Activity.TimeMachine

import androidx.recyclerview.widget.RecyclerView
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.UI.Activity.Home.HomeFragment
import com.taltenia.GongMing.UI.Activity.ServerData
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.util.Calendar
import java.util.TimeZone

/** The home title's time-machine icon; a picked day lists that day's cards, the random button a whole day. */
@RunWith(AppRunner::class)
class TimeMachineTest {

    private val zone = TimeZone.getDefault()

    @After
    fun backToTheHostsZone() = TimeZone.setDefault(zone)

    /**
     * Picking the first zone whose current hour is 15 makes the run start at the same local hour
     * wherever and whenever it runs.
     */
    @Test
    fun theHomeIconOpensTheTimeMachineAndADayListsItsCards() {
        // the user's clock shows the afternoon
        TimeZone.setDefault(TimeZone.getAvailableIDs().map { TimeZone.getTimeZone(it) }.first { Calendar.getInstance(it).get(Calendar.HOUR_OF_DAY) == 15 })
        val writer = ServerData.mailUser("writer@example.com", "作者")
        ServerData.post(writer.second, "今天的卡")

        val main = TestBackend.logInByPhone("13800013001")
        val home = await { ServerData.fragments<HomeFragment>(main).firstOrNull()?.takeIf { it.mIvRightWrapper?.isShown == true } }
        TestBackend.pause()
        home.mIvRightWrapper!!.performClick()
        val cross = TestBackend.next() as YYCrossActivity

        // the day list starts with today
        val days = await { cross.findViewById<RecyclerView>(R.id.yy_cross_day_list)?.takeIf { it.childCount > 0 } }
        TestBackend.pause()
        // The first laid-out day row is clicked directly, rather than tapped by text.
        days.layoutManager!!.findViewByPosition(0)!!.performClick()
        val list = TestBackend.next() as TagTextCardListActivity
        val cards = await { ServerData.fragments<TagTextCardListFragment>(list).firstOrNull()?.dataSource?.textCardList?.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("今天的卡"), cards.map { it.content })
        // Only checks that the endpoint was called; the card content above shows that its answer
        // was used.
        assertTrue("crosstime" in server.calls())

        // the random button lists a whole day, from midnight
        list.finish()
        // The first list is closed before the random tap, so the next activity awaited is the
        // random button's list and not the old one.
        TestBackend.closed(list)
        TestBackend.tap(cross, R.id.yy_cross_random_button)
        val random = TestBackend.next() as TagTextCardListActivity
        val day = await { ServerData.fragments<TagTextCardListFragment>(random).firstOrNull()?.dataSource?.crossDate }
        // Calendar.getInstance uses the default zone set above, so hour 0 means midnight in the
        // user's zone.
        assertEquals(0, Calendar.getInstance().apply { time = day }.get(Calendar.HOUR_OF_DAY))
    }
}
