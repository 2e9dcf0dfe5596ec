package com.taltenia.GongMing.Beans

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.taltenia.GongMing.db.NoticeDBItemDao
import com.taltenia.GongMing.db.YYDBManager

import bramenix.kyle.library_third.gson.GsonUtils

/**
 * Notice 的管理类
 */
object NoticeManager {

    var noticeList = ArrayList<Notice>()
        @JvmName("noticeListValue") get
    internal var newNoticeCount : Int = 0
    var localNoticeCount : Int = 0
    val MaxLocalSavedNoticeSum = 60
    val GetNoticeMinInterval = 15000
    var commentNoticeList = ArrayList<Notice>()
        @JvmName("commentNoticeListValue") get

    // 页面以 getXxx() 读取这两个列表
    fun getNoticeList() = noticeList
    fun getCommentNoticeList() = commentNoticeList

    internal var isGettingNotice : Boolean = false

    private var lastTimeGetNotice : Long = 0





    fun newNoticeCount(): Int {
        return newNoticeCount
    }

    fun readNoticeListFromLocal(): ArrayList<Notice> {

        noticeList.clear();

        val dao = YYDBManager.getInstance()?.mDaoSession?.noticeDBItemDao

        // Newest first by Dbid; rows whose JSON parses to null are skipped, so localNoticeCount
        // counts only parsed notices.
        val list = dao?.queryBuilder()?.orderDesc(NoticeDBItemDao.Properties.Dbid)?.list();

        val result = ArrayList<Notice>()

        if (list != null) {
            for (item in list) {
                val note = GsonUtils.getGsonInstance().fromJson(item.json, Notice::class.java)

                if (note != null) {
                    result.add(note)
                }

            }
        }

        this.localNoticeCount = result.size

        this.noticeList.addAll(result)

        return this.noticeList

    }

    fun addNoticeListToLocal(list: ArrayList<Notice>) {
        val dbList = ArrayList<NoticeDBItem>()

        for (item in list) {
            val dbItem = NoticeDBItem(item)
            dbList.add(dbItem)
        }

        YYDBManager.getInstance()?.mDaoSession?.noticeDBItemDao?.insertOrReplaceInTx(dbList)
    }

    fun clearData() {
        newNoticeCount = 0
        localNoticeCount = 0
        noticeList.clear()
        YYDBManager.getInstance()?.mDaoSession?.noticeDBItemDao?.deleteAll()
    }

    fun deleteNoticeInlocal(noticeIds: ArrayList<Long>) {
        YYDBManager.getInstance()?.mDaoSession?.noticeDBItemDao?.deleteByKeyInTx(noticeIds)
    }


    /**
     * 插入新的通知
     *
     * @param list
     */
    @Synchronized
    fun insertNoticeList(list: ArrayList<Notice>) {
        if (list.size <= 0) return

        try {
            // A batch larger than 25 replaces everything held in memory and storage instead of
            // being merged.
            if (list.size > 25) {
                //干掉所有了再来保存
                clearData()
            }
        } catch (e: Exception) {
        }

        //把 list里面的数据插入到 noticeList
        run {
            var i = 0
            val len = list.size
            while (i < len) {
                // Walking the batch backwards while inserting at index 0 keeps its order at the
                // front: [a,b,c] gives [a,b,c,old…].
                noticeList.add(0, list[list.size - i - 1])
                ++i
            }
        }


        addNoticeListToLocal(list)
        localNoticeCount += list.size

        try {
            // Storage is trimmed once it passes 60 rows; the in-memory list is never trimmed here.
            if (localNoticeCount > MaxLocalSavedNoticeSum) {
                val ids = ArrayList<Long>()
                //第 MaxLocalSavedNoticeSum 条消息的id， 比这个id小的数据要删除
                val last_id = noticeList[MaxLocalSavedNoticeSum - 1].notiid!!.toLong()


                for (item in noticeList) {
                    val id = item.notiid!!

                    if (id.toLong() < last_id) {
                        ids.add(id.toLong())
                    }
                }
                deleteNoticeInlocal(ids)

            }
        } catch (e: Exception) {

        }

    }

    @Synchronized
    fun appendNoticeList(list: ArrayList<Notice>) {
        if (list.size == 0) return

        noticeList.addAll(list)

        // Appended pages are persisted only while the local count is under the cap.
        if (localNoticeCount < MaxLocalSavedNoticeSum) {
            addNoticeListToLocal(list)
            localNoticeCount += list.size
        }

    }

    @Synchronized
    fun insertCommentNoticeList(notiList: ArrayList<Notice>) {
        var i = 0
        val len = notiList.size
        while (i < len) {
            commentNoticeList.add(0, notiList[notiList.size - i - 1])
            ++i
        }
    }

    @Synchronized
    fun appendCommentNoticeList(notiList: ArrayList<Notice>) {
        commentNoticeList.addAll(notiList)
    }


    fun setNewNoticeZero() {
        newNoticeCount = 0
    }

    /**
     * 向服务器请求最新的notice是多少条
     *
     * 只有当 newNoticeCount 为 0 时 才会向 server 请求
     */
    @Synchronized
    fun doRequestNewNotiCountWithCompletion(completion: (newNoticeCount: Int) -> Unit) {
        // No new request while one is in flight, while unread notices are still pending, or within
        // 15000 ms of the last attempt.
        if (isGettingNotice) {
            return
        }

        if (newNoticeCount > 0) {
            return
        }


        val nowTimeSetemp = System.currentTimeMillis()
        if (nowTimeSetemp - lastTimeGetNotice < GetNoticeMinInterval) {
            //距上次获取少于 GetNoticeMinInterval 毫秒，则不进行获取
            return
        }

        // The time is recorded before dispatch, so a failed request still throttles the next
        // attempt.
        lastTimeGetNotice = nowTimeSetemp

        isGettingNotice = true

        var last_notice_anid: String? = null
        var last_notice_date: String? = null

        // The newest notice id is the server anchor; without any notices, the last check time is
        // sent instead.
        if (noticeList.size > 0) {
            //获取最新的一条notice的 anid
            last_notice_anid = noticeList.first().notiid
        } else {
            val notice_time = SystemConfigManager.getConf(SysConf_LastCheckNoticeTime)
            last_notice_date = notice_time?.toString()
            //获取 上一次 拉取服务器消息的 时间
        }

        //向server请求data
        val dataParam = HashMap<String, Any>()

        if (last_notice_anid != null) {
            dataParam["anid"] = last_notice_anid
        }
        // A date string of 4 characters or fewer is not sent.
        if (last_notice_date != null && last_notice_date.length > 4) {
            dataParam["datetime"] = last_notice_date
        }

        val notiTask = NewNotiCountTask(dataParam,completion)
        asyncDispatch(notiTask)

    }



}
