/*
 * Hosts the card detail fragment and decides which card list it shows. onCreate reads an optional
 * today's card sent as JSON in the intent. If that card arrives while at most one activity is
 * alive, it is parked in the push handler and the app restarts from the launch screen instead.
 * Otherwise the activity shows the fragment with either a single-card, auto-refreshing data source
 * or a source handed over under this activity's key through IntentExtraManager.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.YYMusicManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.Launch.YYLaunchScreenActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.base.YYFragmentActivity
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.push.YYPushHandler
import com.taltenia.GongMing.push.YYPushMessage

import bramenix.kyle.library_third.gson.GsonUtils

class DetailTextCardActivity : YYFragmentActivity() {

    private var detailTextCardFragment: DetailTextCardFragment? = null
    /**
     * Replaced in onCreate before it is given to the fragment. A fresh default is kept when there
     * is neither a today card nor a handed-over source.
     */
    var dataSource = TagTextCardListDataSource()
    private var needRestart = false

    override fun onCreate(savedInstanceState: Bundle?) {

        setSwipeBackEnable(true)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)
        setUseFadeAnimation(true)
        super.onCreate(savedInstanceState)

        var todayCard: BaseTextCard? = null
        val i = intent
        // Only the presence of the extra is checked. If the value is not a String, getString gives
        // null, Gson returns null, and the card stays null.
        if (i?.extras?.get("today_card") != null) {
            todayCard =
                GsonUtils.gsonInstance.fromJson(
                    this.intent.extras?.getString("today_card"),
                    BaseTextCard::class.java
                )
        }
        // Opened from the widget with no other activity alive: hand the card over and restart from the launch screen
        if (todayCard != null && BaseApplication.activities().size <= 1) {
            LogUtils.i("widget intent get and finish detail.")
            YYPushHandler.message = YYPushMessage()
            YYPushHandler.message?.todaycard = todayCard
            needRestart = true
            val intent = Intent(this, YYLaunchScreenActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
            return
        }
        setContentView(R.layout.activity_detail_page)
        detailTextCardFragment = DetailTextCardFragment()
        addFragmentToView(R.id.yy_detail_root, detailTextCardFragment as Fragment, false)

        if (todayCard != null) {
            // Today Card.
            val ts = TagTextCardListDataSource()
            ts.textCardList = arrayListOf(todayCard)
            ts.autoRefresh = true
            ts.isTodayCard = true
            dataSource = ts
        } else {
            // fetchExtra can yield anything. The type check keeps the default source when nothing,
            // or another type, was stored under this key.
            val pre = IntentExtraManager.fetchExtra("DetailTextCardActivity")
            if (pre is TagTextCardListDataSource) {
                dataSource = pre
            }
        }
        detailTextCardFragment?.dataSource = dataSource
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs on every destroy, including the early finish on the restart path.
        YYMusicManager.onMusicDetailPageClose()
    }
}
