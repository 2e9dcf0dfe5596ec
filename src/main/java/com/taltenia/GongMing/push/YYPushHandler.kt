/*
 * Sets up UMeng push for the app, binds and unbinds the logged-in user's alias and tag, manages
 * notifications and the launcher badge, and routes a tapped push to a screen. A push reaches the
 * shared message field either from the notification click handler installed by registerUMPush or
 * from JSON passed to handlePushMessage. processCurMessage later reads that field with a host
 * activity, schedules the matching navigation or event on the UI thread, and clears the field.
 * Only the latest push is kept, since each new one overwrites the field.
 */
package com.taltenia.GongMing.push

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.HomePageForceRefresh
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.YanTag
import com.taltenia.GongMing.UI.Activity.DetailPage.DetailTextCardActivity
import com.taltenia.GongMing.UI.Activity.Setting.YYWidgetSettingActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Activity.VipPage.VipCenterActivity
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageActivity
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageDataSource
import com.taltenia.GongMing.Utils.StringUtils
import com.taltenia.GongMing.Utils.YanRomUtils
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.api.UPushAliasCallback
import com.umeng.message.api.UPushRegisterCallback
import com.umeng.message.common.inter.ITagManager
import com.umeng.message.entity.UMessage
import com.umeng.message.tag.TagManager

import org.greenrobot.eventbus.EventBus

import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.gson.GsonUtils

object YYPushHandler {

    /**
     * Pending push waiting for processCurMessage; written by the click handler and
     * handlePushMessage, set back to null once processed.
     */
    var message: YYPushMessage? = null

    fun requestPushPermission() {
    }

    /**
     * Gate checked by registerUMPush, bindUMPushAccount and logout; it returns true, so those
     * paths go on.
     */
    fun useUMPush(): Boolean {
        return true
    }

    fun registerUMPush (){

        if (!useUMPush()) {
            return
        }

        val cmdManager = CMDManager.getSharedInstance()

        val mPushAgent = PushAgent.getInstance(ContextUtils.appContext)

        mPushAgent.setResourcePackageName("com.taltenia.GongMing")


        mPushAgent.setNotificationChannelName(CMDManager.AppName() + "推送")
        mPushAgent.displayNotificationNumber = 0



        // Notification channels exist only from API 26, so older devices skip this; the channel is
        // created before register so pushes have a high-importance channel to post to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(
                "upush_default",
                CMDManager.AppName() + "推送",
                NotificationManager.IMPORTANCE_HIGH)

            // The nullable cast means a missing service just skips channel creation instead of
            // throwing.
            val notificationManager =
                ContextUtils.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.createNotificationChannel(mChannel)
        }

        //注册推送服务
        mPushAgent.register(object : UPushRegisterCallback {
            override fun onSuccess(deviceToken: String) {
            }
            override fun onFailure(s: String, s1: String) {
            }
        })

        // Each override first lets the SDK's default behaviour run, then launchApp and
        // openActivity also capture the push's extras for later routing.
        mPushAgent.notificationClickHandler = object : UmengNotificationClickHandler() {

            override fun launchApp(p0: Context?, p1: UMessage ?) {

                super.launchApp(p0, p1)

                // Pushes without extras leave any earlier pending message in place.
                if (p1?.extra != null && !(p1.extra.isNullOrEmpty())) {
                    val pushMessage = YYPushMessage()
                    pushMessage.initWithMap(p1.extra)
                    YYPushHandler.message = pushMessage
                }
            }

            override fun openUrl(p0: Context?, p1: UMessage ?) {
                super.openUrl(p0, p1)

            }

            override fun openActivity(p0: Context?, p1: UMessage ?) {
                super.openActivity(p0, p1)

                if (p1?.extra != null && !(p1.extra.isNullOrEmpty())) {
                    val pushMessage = YYPushMessage()
                    pushMessage.initWithMap(p1.extra)
                    YYPushHandler.message = pushMessage
                }
            }

            override fun dealWithCustomAction(p0: Context?, p1: UMessage ?) {
                super.dealWithCustomAction(p0, p1)

            }
        }
    }

    //绑定UM账号
    fun bindUMPushAccount() {
        if (!useUMPush()) {
            return
        }

        // A null uid, such as for a logged-out user, means neither alias nor tag is set.
        val uid = AccountManager.getSharedInstance().user.uid
        val mPushAgent = PushAgent.getInstance(ContextUtils.appContext)

        mPushAgent.setResourcePackageName("com.taltenia.GongMing")

        uid?.let {

            mPushAgent.setAlias(it, "uid", object :UPushAliasCallback{
                override fun onMessage(success: Boolean, result: String?) {
                }
            })

            // The tag is the last digit of the int that getIntValue yields for the uid, e.g. 1234
            // % 10 = 4; Kotlin's remainder keeps the sign, so -1234 gives -4.
            val userTag = StringUtils.getIntValue(it, 0) % 10

            mPushAgent.tagManager.addTags(object : TagManager.TCallBack {
                override fun onMessage(success: Boolean, result: ITagManager.Result?) {
                }
            }, userTag.toString())
        }
    }

    /**
     * Removes only the "uid" alias set in bindUMPushAccount.
     */
    fun logout (){

        val uid = AccountManager.getSharedInstance().user.uid

        uid?.let {
            // This return is a non-local return from logout, since let is inline.
            if (!useUMPush()) {
                return
            }

            val mPushAgent = PushAgent.getInstance(ContextUtils.appContext)
            mPushAgent.setResourcePackageName("com.taltenia.GongMing")

            mPushAgent.deleteAlias(it,"uid") { _, _ ->
            }
        }

    }

    /**
     * Cancels every notification this app has posted.
     */
    fun clearRedDot () {
        val notificationManager =
            ContextUtils.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }

    /**
     * Takes a serialized UMessage, reads its extra map like the click handler does, and stores the
     * result as the pending message.
     */
    fun handlePushMessage (content: String) {
        val pushMessage = try {
            // A UMeng message's JSON: its custom keys are in extra, as the click handler gets them.
            YYPushMessage().apply { initWithMap(GsonUtils.getGsonInstance().fromJson(content, UMessage::class.java).extra) }
        } catch (e: Exception) {
            // On a parse failure the result is null, so the existing pending message is kept.
            Log.d(e.localizedMessage ?: "", "")
            null
        }
        if (pushMessage != null) {
            message = pushMessage
        }
    }

    /**
     * 新通知数写到桌面图标角标上
     */
    fun updateNewNoticeCount(count: Int) {
        setBadge(count)
    }

    fun setBadge(num: Int) {
        // On EMUI the badge is set through the launcher's content provider with package, launcher
        // class and count; elsewhere the UMeng SDK sets it.
        val isEmui = YanRomUtils.isEmui()
        try {
            if (isEmui) {
                //华为
                val bundle = Bundle()
                bundle.putString("package", ContextUtils.appContext.packageName)
                // Null when the package has no launch intent.
                bundle.putString("class", ContextUtils.appContext.packageManager.getLaunchIntentForPackage(ContextUtils.appContext.packageName)?.component?.className)
                bundle.putInt("badgenumber", num)
                ContextUtils.appContext.contentResolver.call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null,bundle)
            } else {
                PushAgent.getInstance(ContextUtils.appContext).setBadgeNum(num)
            }
        } catch (e: Exception) { }
    }

    /**
     * Checks fields in a fixed order (textcardid, todaycard, webviewurl, the three actions, tag)
     * and runs only the first match. Navigation is delayed via asyncUIDelay, 500 or 1000 ms, or
     * the helper's default for the widget branch.
     */
    fun processCurMessage (activity: Activity) {
        message?.let { cMessage ->

            if (cMessage.textcardid != null) {
                // Values are copied to locals before scheduling because message is cleared below,
                // before the delayed blocks run.
                val cCardId = message?.textcardid
                asyncUIDelay(CurMessageTextCardAction(cCardId, activity), 1000)
            } else if (cMessage.todaycard != null) {
                val textCard = cMessage.todaycard!!

                asyncUIDelay({
                    val extra = TagTextCardListDataSource()
                    extra.autoRefresh = true
                    extra.isTodayCard = true
                    extra.textCardList = arrayListOf(textCard)
                    // The extra is stored under the target activity's name before that activity is
                    // started.
                    IntentExtraManager.addExtra("DetailTextCardActivity", extra)
                    val intent = Intent(activity, DetailTextCardActivity::class.java)
                    activity.startActivity(intent)
                }, 500)
            } else if(cMessage.webviewurl != null) {
                val url = message?.webviewurl

                asyncUIDelay({
                    //启动。
                    val extra = YYWebPageDataSource()
                    extra.url = url!!
                    IntentExtraManager.addExtra("YYWebPageActivity", extra)
                    val intent = Intent(activity, YYWebPageActivity::class.java)
                    activity.startActivity(intent)

                }, 1000)

            } else if (cMessage.action == YYPushMessage.action_HomePageRefresh) {
                asyncUIDelay({
                    EventBus.getDefault().post(HomePageForceRefresh(0))
                }, 500)

            } else if (cMessage.action == YYPushMessage.action_OpenVip) {
                asyncUIDelay({
                    val intent = Intent(activity, VipCenterActivity::class.java)
                    activity.startActivity(intent)
                }, 500)

            } else if (cMessage.action == YYPushMessage.action_OpenWidgetSet) {

                // Read now, not inside the delayed block, for the same reason as the card id
                // above.
                val widgetType = cMessage.widgetType

                asyncUIDelay({
                    val intent = Intent(activity, YYWidgetSettingActivity::class.java)
                    // Passed as the extra the activity reads into fromWidgetType, so it opens on
                    // that type's tab.
                    widgetType?.let { intent.putExtra("today_widget_set", it) }
                    activity.startActivity(intent)
                })

            } else if (cMessage.tag != null) {

                // The tag field holds JSON for a YanTag; if it fails to parse, nothing opens, but
                // the message is still cleared.
                val tagContent = message?.tag

                var yanTag: YanTag? = null

                yanTag = try {
                    val messageIntent = GsonUtils.getGsonInstance().fromJson(tagContent, YanTag::class.java)
                    messageIntent
                } catch (e: Exception) {
                    Log.d(e.localizedMessage ?: "", "")
                    null
                }

                yanTag?.let { tag ->

                    asyncUIDelay({

                        // Tags marked isFindMoreUserTag open no list.
                        if (!tag.isFindMoreUserTag) {
                            val extra = TagTextCardListDataSource()
                            extra.yanTag = tag
                            extra.autoRefresh = true
                            //标签
                            IntentExtraManager.addExtra("TagTextCardListActivity", extra)
                            val intent = Intent(activity, TagTextCardListActivity::class.java)
                            activity.startActivity(intent)
                        }
                    }, 1000)

                }
            }
            // Cleared after every branch, including when none matched, so each push is handled at
            // most once.
            message = null
        }
    }

}
