/*
 * Shows two linked lists: the months from YYTimeCrossManager.startDate up to now, newest first,
 * and the days of the chosen month in a two-column grid. Tapping a month refills the day grid.
 * Tapping a day, or pressing the random button, records an entry in YYTimeCrossManager's history
 * and opens TagTextCardListActivity for a target date. The target date reaches that activity
 * through IntentExtraManager, not through the Intent. Each of these actions also sends a
 * MobclickAgent event.
 */
package com.taltenia.GongMing.UI.Activity.TimeMachine

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.DateTimeUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.umeng.analytics.MobclickAgent
import java.util.Date
import org.jetbrains.anko.sdk25.coroutines.onClick
import bramenix.kyle.library_third.context.ContextUtils

class YYCrossFragment : YYTitleFragment() {
    private var rootView: ViewGroup? = null

    private var monthList: RecyclerView? = null
    private var dayList: RecyclerView? = null
    private var monthAdapter: YYDayListAdapter? = null
    private var dayAdapter: YYDayListAdapter? = null
    private var randomButton: Button? = null

    private var monthListLayoutManager: LinearLayoutManager? = null
    private var dayListLayoutManager: GridLayoutManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_cross, container, false) as ViewGroup
        setAddBackButton(true)
        addTitleViewToRoot(rootView!!)

        monthList = rootView?.findViewById(R.id.yy_cross_month_list)
        dayList = rootView?.findViewById(R.id.yy_cross_day_list)
        randomButton = rootView?.findViewById(R.id.yy_cross_random_button)

        // The left, right and top padding are each half of the day gap, while the bottom padding
        // comes from its own dimension.
        dayList?.let {
            val gap = UIUtils.getDimentionInPixel(R.dimen.yy_cross_day_gap)
            it.setPadding(gap / 2, gap / 2, gap / 2, UIUtils.getDimentionInPixel(R.dimen.yy_cross_day_list_bottom_padding))
        }

        val context = UIUtils.getContext()
        monthListLayoutManager = LinearLayoutManager(context)
        monthListLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        monthList?.layoutManager = monthListLayoutManager

        dayListLayoutManager = GridLayoutManager(context, 2)
        dayListLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        dayList?.layoutManager = dayListLayoutManager

        val startDate = YYTimeCrossManager.startDate
        // endDate is taken once, when the view is created, and the month-click handler keeps using
        // it. A screen left open past midnight therefore still stops its day lists at that earlier
        // moment.
        val endDate = Date()
        val monthList = DateTimeUtils.monthArrayBetween(startDate, endDate)
        // After the reverse, first() is the current month, so the day grid opens on it. first()
        // throws if monthArrayBetween returns an empty list.
        monthList.reverse()
        val dayList = DateTimeUtils.dayArrayInMonth(monthList.first(), endDate)

        // The local monthList and dayList shadow the properties of the same names, so the views
        // are reached through this.
        monthAdapter = YYDayListAdapter(monthList, YYDayListAdapter.ListType_Month)
        this.monthList?.adapter = monthAdapter
        dayAdapter = YYDayListAdapter(dayList, YYDayListAdapter.ListType_Day)
        this.dayList?.adapter = dayAdapter

        // Only the date is used; the whole day list is replaced for that month, capped at endDate.
        monthAdapter?.onClickDateItem = { date,position ->
            val newDayList = DateTimeUtils.dayArrayInMonth(date,endDate)
            dayAdapter?.updateList(newDayList)
        }

        // The tapped date goes into history, but the next day is opened. For example, tapping the
        // 10th records the 10th and opens the 11th.
        dayAdapter?.onClickDateItem = {date,position ->
            YYTimeCrossManager.addHistory(date)
            val gotoDate = DateTimeUtils.nextDay(date)
            crossToDate(gotoDate,false)
            MobclickAgent.onEvent(ContextUtils.getAppContext(),"DoCross")
        }

        // History gets the day before the opened date, matching the day-tap pairing of a recorded
        // day and the day after it.
        randomButton?.onClick {
            val randomDate = DateTimeUtils.randomDate(startDate)
            crossToDate(randomDate,true)
            YYTimeCrossManager.addHistory(DateTimeUtils.preDay(randomDate))
            MobclickAgent.onEvent(ContextUtils.getAppContext(),"RandomCross")
        }

        // There is no else branch, so outside night mode the button keeps the background set by
        // the layout.
        if (YanNightModeManager.isNight()){
            randomButton?.setBackgroundResource(R.mipmap.icon_random_night_3x)
        }

        MobclickAgent.onEvent(ContextUtils.getAppContext(),"CrossVC")
        // The returned view is the swipe-back wrapper, not rootView itself.
        return attachToSwipeBack(rootView!!)
    }

    /**
     * The Intent has no extras. The data source is stored under the key "TagTextCardListActivity"
     * before the activity starts, and showRandomButton is true only on the random path.
     */
    fun crossToDate(date : Date, showRandomButton : Boolean){
        val source = TagTextCardListDataSource()
        source.autoRefresh = true
        source.isCross = true
        source.crossDate = date
        source.showRandomButton = showRandomButton
        IntentExtraManager.addExtra("TagTextCardListActivity",source)
        startActivity(Intent(activity,TagTextCardListActivity::class.java))
    }

    override fun getTitleContent(): String {
        return "穿越"
    }
}
