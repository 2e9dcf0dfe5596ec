/*
 * Opens a writable database named bramenix.db through YYDBOpenHelper and exposes a DaoSession over
 * it. A double-checked lock makes sure that construction happens once.
 */
package com.taltenia.GongMing.db

import android.content.Context

class YYDBManager private constructor(mContext: Context) {
    // 配置一个默认的默认名字
    private val DB_NAME = "bramenix.db"

    // 写数据库帮助类
    private var mDevOpenHelper: YYDBOpenHelper? = YYDBOpenHelper(mContext, DB_NAME)

    // 数据库操作管理工具
    var mDaoSession: DaoSession? = DaoMaster(mDevOpenHelper?.writableDb).newSession()
    
    companion object {
        /**
         * YYDBManager 单例
         */
        @Volatile
        private var instance: YYDBManager? = null

        /**
         * The instance the Application made with getInstance(context); null before that.
         */
        fun getInstance(): YYDBManager? = instance

        // Only the first call's context is used; later calls ignore their context and return the
        // existing instance.
        fun getInstance(mContext: Context): YYDBManager? {
            if(instance==null){
                synchronized(YYDBManager::class){
                    if(instance==null){
                        instance= YYDBManager(
                            mContext
                        )
                    }
                }
            }

            return instance
        }
    }
}
