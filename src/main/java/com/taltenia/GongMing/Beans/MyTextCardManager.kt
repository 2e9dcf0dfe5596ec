/*
 * Keeps the current user's cards mirrored in a local database and serves them back from it.
 * startSyncCard builds one shared data source, seeded with the oldest stored card. doSyncCard then
 * fetches pages in the background and stores each one through onRefreshMyCard, rescheduling itself
 * while pages stay large. An empty page, or an account with no cards, sets a per-user finish flag,
 * and later runs stop on that flag. The UI hooks insert, replace or delete rows, and the db_
 * queries read rows back newest first; most methods return early when the offline-mode command
 * value is below 1.
 */
package com.taltenia.GongMing.Beans

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatchDelay
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.db.MyTextCardDBItemDao
import com.taltenia.GongMing.db.YYDBManager
import com.taltenia.GongMing.network.YYHttpRequestUtils
import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.gson.GsonUtils
import java.util.Date

// 从服务器逐页同步我的卡片到本地数据库，单页多于10条时延迟500ms再拉取下一页
object MyTextCardManager {


    fun startSyncCard() {

        // Only command values of 0 or less disable the sync; the same guard repeats in most
        // methods below.
        if (1 > CMDManager.getSharedInstance().integerValueForCMD("CMD_UseOfflineMode", 1)) {
            return
        }

        // dataSource is never set back to null, so only the first call in a process gets past this
        // check.
        if (null != dataSource) {
            return
        }

        // No cards on the account, so the sync is marked finished without any request.
        if (AccountManager.getSharedInstance().cardCount <= 0) {
            onSyncFinish()
            return
        }

        dataSource = TagTextCardListDataSource()
        dataSource?.user = AccountManager.getSharedInstance().user
        dataSource?.autoRefresh = true
        dataSource?.isInMyBook = true
        // The list the paging parameters are built from starts with this locally stored card
        // instead of being empty.
        val lastCard = db_getLastSyncCard()
        if (null != lastCard) {
            dataSource?.textCardList?.add(lastCard)
        }

        // The request and the database writes run off the calling thread.
        asyncDispatch { doSyncCard() }
    }

    internal fun doSyncCard() {

        // The flag is kept per uid; once it is set, no page is requested for that user again.
        if (SPUtils.getInstance(ContextUtils.getAppContext()).getBoolean(SPKey_SyncFinish_Prefix + "_" + AccountManager.getSharedInstance().user.uid, false)) {
            return
        }

        // noMoreData is set only after an empty page (see below).
        if (dataSource?.noMoreData == true) {
            onSyncFinish()
            return
        }

        val params = dataSource?.loadMoreHttpParams
        params?.put("issync", "1")

        // The error callback does nothing, so a failed request ends the chain without setting the
        // finish flag; params!! throws if startSyncCard never created dataSource.
        YYHttpRequestUtils.getRequestForRspBody(dataSource!!.httpURL, YYHttpRequestUtils.BASE_URL, params!!, { body ->
            var textCardList: TextCardList? = null
            // Parse errors are swallowed; textCardList stays null, so nothing is stored and no
            // next page is scheduled.
            try {
                textCardList = GsonUtils.getGsonInstance().fromJson(body?.string(), TextCardList::class.java)
            } catch (e: Exception) {
            }

            if (null != textCardList) {

                if (null != textCardList.moreextra) {
                    dataSource?.moreextra = textCardList.moreextra
                }

                // Cards go into the data source, which feeds the next loadMoreHttpParams, and into
                // the database.
                if (textCardList.textcardlist.size > 0) {
                    dataSource?.textCardList?.addAll(textCardList.textcardlist)
                    onRefreshMyCard(textCardList.textcardlist)
                } else {
                    dataSource?.noMoreData = true
                    onSyncFinish()
                }

                // A page of 11 or more cards schedules the next fetch; a page of 1 to 10 is stored
                // but ends the chain unflagged. For example, pages of 20, 20 and 7 cause two
                // follow-up fetches and then stop.
                if (textCardList.textcardlist.size > 10) {
                    asyncDispatchDelay( { doSyncCard() }, 500)
                }
            }
        }, { _, _ -> })

    }

    /**
     * Writes the flag checked in doSyncCard; nothing here ever clears it.
     */
    internal fun onSyncFinish() {
        SPUtils.getInstance(ContextUtils.getAppContext()).putBoolean(SPKey_SyncFinish_Prefix + "_" + AccountManager.getSharedInstance().user.uid, true)
    }

    /**
     * Paging state for the single sync run, shared between startSyncCard and doSyncCard.
     */
    private var dataSource: TagTextCardListDataSource? = null
    /**
     * Converts every card to a MyTextCardDBItem and writes them in one transaction. Replace
     * semantics overwrite a row with the same key instead of duplicating it. Null or empty lists
     * write nothing.
     */
    fun onRefreshMyCard(cardList: ArrayList<BaseTextCard>?) {
        if (null == cardList) {
            return
        }


        if (1 > CMDManager.getSharedInstance().integerValueForCMD("CMD_UseOfflineMode", 1)) {
            return
        }

        if (cardList.size <= 0) {
            return
        }

        val dbItems = ArrayList<MyTextCardDBItem>()
        for (card in cardList) {
            val item = MyTextCardDBItem(card)
            dbItems.add(item)
        }

        // If the manager, session or dao is null, the write is silently skipped.
        YYDBManager.getInstance()?.mDaoSession?.myTextCardDBItemDao?.insertOrReplaceInTx(dbItems)
    }

    // UI操作
    // 1. 发卡
    fun onNewCard(textCard: BaseTextCard) {
        if (1 > CMDManager.getSharedInstance().integerValueForCMD("CMD_UseOfflineMode", 1)) {
            return
        }
        // A single-row replace, also reused by the edit and collect paths.
        val item = MyTextCardDBItem(textCard)
        YYDBManager.getInstance()?.mDaoSession?.myTextCardDBItemDao?.insertOrReplace(item)
    }

    // 2. 删除卡片
    fun onDeleteCard(textCard: BaseTextCard) {
        if (1 > CMDManager.getSharedInstance().integerValueForCMD("CMD_UseOfflineMode", 1)) {
            return
        }
        // Removes the row whose primary key is the card's id.
        YYDBManager.getInstance()?.mDaoSession?.myTextCardDBItemDao?.deleteByKey(textCard.textcardid?.toLong())
    }

    fun onDeleteBook(bookId: String) {
        if (1 > CMDManager.getSharedInstance().integerValueForCMD("CMD_UseOfflineMode", 1)) {
            return
        }
        // Bulk SQL delete of every row with this book id; entities already loaded in the session
        // stay attached.
        YYDBManager.getInstance()?.mDaoSession?.myTextCardDBItemDao?.queryBuilder()?.where(MyTextCardDBItemDao.Properties.Dbbookid.eq(bookId))?.buildDelete()?.executeDeleteWithoutDetachingEntities()
    }

    // 3. UI编辑所有者卡片
    fun onEditMyCard(textCard: BaseTextCard) {
        if (1 > CMDManager.getSharedInstance().integerValueForCMD("CMD_UseOfflineMode", 1)) {
            return
        }
        // An edited card overwrites its stored row by the same replace path.
        onNewCard(textCard)
    }

    // 收集卡片
    fun onCollectCard(textCard: BaseTextCard) {
        if (1 > CMDManager.getSharedInstance().integerValueForCMD("CMD_UseOfflineMode", 1)) {
            return
        }

        // Cards the current user created are not stored again through the collect path.
        if (textCard.creator?.uid == AccountManager.getSharedInstance().user.uid) {
            return
        }

        // Stamping now makes the collected card sort first in the Cibdatetime-descending queries.
        textCard.cibdatetime = Date()
        onNewCard(textCard)
    }

    /**
     * Reads up to limit of the user's cards in one book, newest first. Pass the previous page's
     * oldest cibdatetime as beforeDate; lt is strict, so cards sharing that exact time are
     * skipped. The completion runs synchronously and is never called when offline mode is off.
     */
    fun db_getMyTextCardFromLocalInBook(bookId: String, beforeDate: Date?, limit: Int, completion: (ArrayList<BaseTextCard>?) -> (Unit)) {
        if (1 > CMDManager.getSharedInstance().integerValueForCMD("CMD_UseOfflineMode", 1)) {
            return
        }
        val queryBuilder = YYDBManager.getInstance()?.mDaoSession?.myTextCardDBItemDao?.queryBuilder()
        if (null != beforeDate) {
            queryBuilder?.where(MyTextCardDBItemDao.Properties.Dbbookid.eq(bookId), MyTextCardDBItemDao.Properties.Cibdatetime.lt(beforeDate), MyTextCardDBItemDao.Properties.Author.eq(AccountManager.getSharedInstance().user.uid))
        } else {
            queryBuilder?.where(MyTextCardDBItemDao.Properties.Dbbookid.eq(bookId), MyTextCardDBItemDao.Properties.Author.eq(AccountManager.getSharedInstance().user.uid))
        }
        queryBuilder?.orderDesc(MyTextCardDBItemDao.Properties.Cibdatetime)
        queryBuilder?.limit(limit)
        val resultList = queryBuilder?.list()

        if (null != resultList) {
            val cardList = ArrayList<BaseTextCard>()
            for (item in resultList) {
                cardList.add(item.readTextCard())
            }
            completion.invoke(cardList)
        } else {
            // A null result means the database was unavailable, not that it holds no cards.
            completion.invoke(null)
        }
    }

    /**
     * Same paging as the book query, over all of the user's cards.
     */
    fun db_getMyTextCardFromLocal(beforeDate: Date?, limit: Int, completion: (ArrayList<BaseTextCard>?) -> (Unit)) {


        if (1 > CMDManager.getSharedInstance().integerValueForCMD("CMD_UseOfflineMode", 1)) {
            return
        }

        val queryBuilder = YYDBManager.getInstance()?.mDaoSession?.myTextCardDBItemDao?.queryBuilder()
        if (null != beforeDate) {
            queryBuilder?.where(MyTextCardDBItemDao.Properties.Cibdatetime.lt(beforeDate), MyTextCardDBItemDao.Properties.Author.eq(AccountManager.getSharedInstance().user.uid))
        } else {
            queryBuilder?.where(MyTextCardDBItemDao.Properties.Author.eq(AccountManager.getSharedInstance().user.uid))
        }
        queryBuilder?.orderDesc(MyTextCardDBItemDao.Properties.Cibdatetime)
        queryBuilder?.limit(limit)
        val resultList = queryBuilder?.list()

        if (null != resultList) {
            val cardList = ArrayList<BaseTextCard>()
            for (item in resultList) {
                cardList.add(item.readTextCard())
            }
            completion.invoke(cardList)
        } else {
            completion.invoke(null)
        }
    }

    /**
     * Ascending order with limit 1 yields the user's oldest stored card, or null. Unlike its
     * neighbours, it skips the offline-mode check.
     */
    fun db_getLastSyncCard(): BaseTextCard? {

        val queryBuilder = YYDBManager.getInstance()?.mDaoSession?.myTextCardDBItemDao?.queryBuilder()
        queryBuilder?.where(MyTextCardDBItemDao.Properties.Author.eq(AccountManager.getSharedInstance().user.uid))
        queryBuilder?.orderAsc(MyTextCardDBItemDao.Properties.Cibdatetime)
        queryBuilder?.limit(1)
        val resultList = queryBuilder?.list()
        if (null != resultList && resultList.size > 0) {
            return resultList[0].readTextCard()
        }

        return null
    }

}
