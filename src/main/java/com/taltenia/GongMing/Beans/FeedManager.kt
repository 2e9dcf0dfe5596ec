/*
 * Holds feed cards in memory, mirrors them into the feedsDBItemDao table and asks for the count of
 * newer feeds. appendFeedsList also persists cards while localFeedsCount is under
 * maxLocalFeedsCount, and readFeedListFromLocal rebuilds feedsList from stored JSON.
 * requestNewFeedsCount dispatches the first card's feedid and sets isGettingFeedsCount until
 * NewFeedsCountCallback or NewFeedsCountErrorCallback resets it. curIndex is loaded from SPUtils
 * at init and saved by saveCurIndex.
 */
package com.taltenia.GongMing.Beans

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.db.FeedsDBItemDao
import com.taltenia.GongMing.db.YYDBManager
import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.gson.GsonUtils

/**
 * Least time in ms between two resumes of the main page for a new-feeds count request.
 */
val maxFeedsCountRequestInterval = 5 * 60 * 1000L

object FeedManager {
    private var SPKey_FeedIndex = "SPKey_FeedIndex"
    /**
     * While this is true, requestNewFeedsCount returns at once, so only one count request is in
     * flight.
     */
    var isGettingFeedsCount = false
    var feedsList = ArrayList<BaseTextCard>()
        /**
         * Renamed getters avoid JVM signature clashes with the explicit getXxx functions below.
         */
        @JvmName("feedsListValue") get
    var localFeedsCount = 0
        @JvmName("localFeedsCountValue") get
    var maxLocalFeedsCount = 0
    var newFeedsCount = 0
        @JvmName("newFeedsCountValue") get
        @JvmName("setNewFeedsCountValue") set
    var curIndex: Int? = null
        @JvmName("curIndexValue") get
        @JvmName("setCurIndexValue") set

    // 页面以 getXxx()/setXxx() 读写上面几项
    fun getFeedsList() = feedsList
    fun getLocalFeedsCount() = localFeedsCount
    fun getNewFeedsCount() = newFeedsCount
    fun setNewFeedsCount(count: Int) { newFeedsCount = count }
    fun getCurIndex() = curIndex
    fun setCurIndex(index: Int?) { curIndex = index }

    init {
        maxLocalFeedsCount = CMDManager.getSharedInstance().integerValueForCMD("CMD_MaxLocalFeedsCount1", 2000)
        // Gives -1 when no index was saved, so curIndex is non-null after init.
        curIndex = SPUtils.getInstance(ContextUtils.getAppContext()).getInt(SPKey_FeedIndex, -1)
    }

    fun tryGetNewFeedsCount(interval: Long) {
        // Example: 360000 ms since the last resume with newFeedsCount 0 sends a request, while
        // 120000 ms or any positive count does not.
        if (interval >= maxFeedsCountRequestInterval && newFeedsCount <= 0) {
            requestNewFeedsCount()
        }
    }

    fun requestNewFeedsCount() {
        if (feedsList.size <= 0) {
            return
        }

        if (isGettingFeedsCount) {
            return
        }

        isGettingFeedsCount = true
        val map = hashMapOf<String, Any?>()
        // The first card is the reference point; after readFeedListFromLocal it has the largest
        // feedid.
        map.put("mtid", feedsList.first().feedid)

        asyncDispatch(
            NewFeedsCountTask(
                map
            )
        )
    }


    /**
     * Drops a card whose textcardid equals its left neighbour's: [a,a,b] becomes [a,b], while
     * [a,b,a] stays whole.
     */
    private fun distinctFeeds(cardList: ArrayList<BaseTextCard>) {
        val tmplist = arrayListOf<BaseTextCard>()
        val cardsize = cardList.size
        for (index in 0 until cardsize) {
            if (index == cardList.size - 1) {
                break
            }
            val cur_card = cardList[index]
            val next_card = cardList[index + 1]
            if (cur_card.textcardid.equals(next_card.textcardid, ignoreCase = false)) {
                tmplist.add(cardList[index + 1])
            }
        }
        cardList.removeAll(tmplist)
    }


    fun refreshMemoryFeeds_fully(cardList: ArrayList<BaseTextCard>) {
        if (cardList.isEmpty()) return
        distinctFeeds(cardList)
        feedsList.clear()
        feedsList.addAll(cardList)
        insertDebugCard()
    }

    fun appendFeedsList(cardList: ArrayList<BaseTextCard>) {
        if (cardList.isEmpty()) return
        // Only duplicates inside the new batch are dropped, not ones already in feedsList.
        distinctFeeds(cardList)
        feedsList.addAll(cardList)
        // The cap is checked before adding, so the count can pass it: 1990 plus a batch of 20
        // stores all 20 and reaches 2010.
        if (localFeedsCount < maxLocalFeedsCount) {
            addLocalFeeds(cardList)
            localFeedsCount += cardList.size
        }
    }

    fun readFeedListFromLocal(): ArrayList<BaseTextCard> {
        val items =
            YYDBManager.getInstance()?.mDaoSession?.feedsDBItemDao?.queryBuilder()?.orderDesc(
                FeedsDBItemDao.Properties.Feedid
            )?.list()
        feedsList.clear()
        items?.run {
            for (item in items) {
                val card =
                    GsonUtils.getGsonInstance().fromJson(item.json, BaseTextCard::class.java)
                feedsList.add(card)
            }
        }
        localFeedsCount = feedsList.size
        if (feedsList.size > 0) {
            // Cards with a null feedid sort last; the rest order by numeric feedid, descending, so
            // 10 comes before 9.
            feedsList.sortWith(Comparator { o1, o2 ->
                when {
                    o1.feedid == null -> {
                        1
                    }
                    o2.feedid == null -> {
                        -1
                    }
                    else -> {
                        o2.feedid!!.toInt().compareTo(o1.feedid!!.toInt())
                    }
                }
            })
        }
        // Returns feedsList itself, not a copy.
        return feedsList
    }

    fun refreshLocalFeedList_fully(cardList: ArrayList<BaseTextCard>) {
        if (cardList.isEmpty()) return
        clearLocalFeeds()
        addLocalFeeds(cardList)
        localFeedsCount = cardList.size
    }

    fun addLocalFeeds(cardList: ArrayList<BaseTextCard>) {
        // insertOrReplaceInTx writes the whole batch in one transaction, replacing rows whose key
        // already exists.
        val feeds = cardList.map { FeedsDBItem(it) }
        YYDBManager.getInstance()?.mDaoSession?.feedsDBItemDao?.insertOrReplaceInTx(feeds)
    }


    fun saveCurIndex() {
        if (curIndex == null) {
            return
        }
        SPUtils.getInstance(ContextUtils.getAppContext()).putInt(SPKey_FeedIndex, curIndex!!)
    }

    fun clearLocalFeeds() {
        YYDBManager.getInstance()?.mDaoSession?.feedsDBItemDao?.deleteAll()
    }


    /**
     * The counters and curIndex are left as they are.
     */
    fun clearData() {
        clearLocalFeeds()
        feedsList.clear()
    }

    private fun insertDebugCard() {
    }
}
