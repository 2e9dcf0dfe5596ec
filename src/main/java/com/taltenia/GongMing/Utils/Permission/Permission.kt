/*
 * Names the dangerous runtime permissions the app asks for, both as single constants equal to the
 * platform strings and as arrays grouped by feature for permission requests and checks.
 */
package com.taltenia.GongMing.Utils.Permission

import android.Manifest

/**
 * 应用用到的危险权限及权限组，交给 XXPermissions / YYPermissionManager.checkPermissions 使用
 */
object Permission {
    const val READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE
    const val WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE
    const val READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE

    /**
     * Each group is an array built once; the full set is the storage pair followed by the
     * phone-state entry.
     */
    object Group {
        // 读写存储：插入图片、修改头像、保存图片到相册
        val STORAGE = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)

        // 读取手机状态：绑定和验证手机号
        val PhoneStatePermission = arrayOf(READ_PHONE_STATE)

        // 应用需要的全部权限
        val BrameNixPermissions = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE)
    }
}
