/*
 * onUpgrade ignores both version numbers: every upgrade takes the same drop-then-onCreate path,
 * with ifExists set.
 */
package com.taltenia.GongMing.db

import android.content.Context
import org.greenrobot.greendao.database.Database

/**
 * 数据库帮助类：首次打开时建表；升级时删表重建（本地表都是可重新拉取的缓存和账号行）。
 */
class YYDBOpenHelper(context: Context, name: String) : DaoMaster.OpenHelper(context, name) {

    override fun onUpgrade(db: Database?, oldVersion: Int, newVersion: Int) {
        DaoMaster.dropAllTables(db, true)
        onCreate(db)
    }
}
