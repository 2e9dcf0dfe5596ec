/*
 * Requests runtime permissions through XXPermissions, in a broad group, a phone-state group or a
 * storage group. While a request is pending, a YYPermissionNoticeView over the global window shows
 * the matching explanation text, and either callback closes it. A boolean stored through SPUtils
 * under SPKey_PhoneStateReject stops the phone-state notice from being shown again. Failed storage
 * requests and named permission failures open a YYAlertView whose second button leads to the app's
 * info page.
 */
package com.taltenia.GongMing.Utils.Permission

import android.app.Activity

import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYPermissionNoticeView
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils

import bramenix.kyle.library_third.context.ContextUtils

object YYPermissionManager {

    val PerNoti_PhoneState = "一言读取手机及移动网络信息权限说明：\n用于实现绑定和验证手机号功能，保障账号及内容安全。"
    val PerNoti_Storage = "一言存储权限说明：\n读取存储是用于在图文和文集中插入图片、修改头像等需要图片的场景；修改存储是为了实现图片和卡片等存入本地相册的功能。"
    /**
     * Set to true both when phone state is granted and on a quick denial, so both outcomes stop
     * the notice from being shown later.
     */
    val SPKey_PhoneStateReject = "SPKey_PhoneStateReject"

    fun requestPermissions(activity: Activity, constant: Boolean) {
        // When constant is true, constantRequest is applied to the builder; otherwise it is used
        // as is. Both callbacks below are empty, so the result is ignored.
        var permissions = XXPermissions.with(activity).permission(Permission.Group.BrameNixPermissions).let {
            if (constant) {
                it.constantRequest()
            } else it
        }
        permissions.request(object : OnPermission {
            override fun hasPermission(granted: List<String>, isAll: Boolean) {
            }

            override fun noPermission(denied: MutableList<String>, quick: Boolean) {
            }
        })
    }

    fun requestPhoneStatePermissions(activity: Activity) {

        var permissions = XXPermissions.with(activity).permission(Permission.Group.PhoneStatePermission)
        var view: YYPermissionNoticeView? = null
        // The notice is shown only until the flag has been stored once
        if (!SPUtils.getInstance(ContextUtils.getAppContext()).getBoolean(SPKey_PhoneStateReject, false)) {
            view = YYPermissionNoticeView(UIUtils.getContext())
            view.showInView(UIUtils.getGlobalWindow(), PerNoti_PhoneState)
        }
        permissions.request(object : OnPermission {
            override fun hasPermission(granted: List<String>, isAll: Boolean) {
                // Storing the flag on grant means later calls run the request without the
                // explanation notice.
                SPUtils.getInstance(ContextUtils.getAppContext()).putBoolean(SPKey_PhoneStateReject, true)
                view?.close()
            }

            override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                if (quick) {
                    // Only a quick denial stores the flag; a plain denial leaves the notice to be
                    // shown again on the next call.
                    SPUtils.getInstance(ContextUtils.getAppContext()).putBoolean(SPKey_PhoneStateReject, true)
                }
                view?.close()
            }
        })
    }

    fun requestPhotoPermissions(activity: Activity) {

        var listener = XXPermissions.with(activity).permission(Permission.Group.STORAGE)

        // Unlike the phone-state path, no stored flag is checked, so this notice appears on every
        // call.
        val view = YYPermissionNoticeView(UIUtils.getContext())
        view.showInView(UIUtils.getGlobalWindow(), PerNoti_Storage)
        listener.request(object : OnPermission {
            override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                view.close()
            }

            override fun noPermission(denied: List<String>, quick: Boolean) {
                if (quick) {
                    // Only quick denials raise the settings alert; other denials just close the
                    // notice.
                    showPermissionAlert("访问相册和存储媒体文件", "该权限用途为：编辑图文、编辑头像、保存图像和卡片到本地相册。")
                }
                view.close()
            }
        })

    }

    fun checkPermissions(permissions: Array<String>): Boolean {
        val isPermission = XXPermissions.isHasPermission(ContextUtils.getAppContext(), permissions)
        return isPermission
    }

    fun toastPerMissionFail(permissionName: String) {
        if (permissionName == "访问相册") {
            // Only the exact name 访问相册 retries the storage request, and only when curTopActivity
            // returns an activity; if it is null, the call returns without any alert.
            requestPhotoPermissions((ContextUtils.getAppContext() as BaseApplication).curTopActivity() ?: return)
        } else showPermissionAlert(permissionName)
    }

    private fun showPermissionAlert(permissionName: String) {
        // With an empty description, the alert text ends right after 请到系统设置中打开。.
        showPermissionAlert(permissionName, "")
    }

    internal fun showPermissionAlert(permissionName: String, permissionDesc: String) {
        val alertView = YYAlertView(UIUtils.getContext())
        // The message is 未获得, the permission name, the settings hint and the optional description,
        // joined in that order; button index 0 is 取消.
        alertView.showInView(UIUtils.getGlobalWindow(), "未获得权限", "未获得" + permissionName + "权限，请到系统设置中打开。" + permissionDesc, "取消", "设置")
        alertView.setOnClickAlertButtonAtIndex { alert: YYAlertView, buttonIndex: Int ->
            // Index 1 is the "settings" button
            if (buttonIndex == 1) {

                YYOpenApi.openApplicationInfoPage()
            }
        }
    }

    fun gotoSetting(permissionName: String) {
        XXPermissions.gotoPermissionSettings(ContextUtils.getAppContext(), true)
    }

    fun showPermissionDesc(desc: String) {

    }

}
