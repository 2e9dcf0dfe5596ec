// Stand-in for UMeng push's PushAgent (the registry serves only an older push SDK without these
// members): no push service is reached, so registration, alias and tag calls report failure to
// their callbacks, and the notification settings have nothing to apply to.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.tag.TagManager;

public class PushAgent {

    private static PushAgent instance;

    private final TagManager tagManager = new TagManager();
    private int displayNotificationNumber = 1;
    private UmengNotificationClickHandler notificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setResourcePackageName(String packageName) {
    }

    public void setNotificationChannelName(String name) {
    }

    public int getDisplayNotificationNumber() {
        return displayNotificationNumber;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public void register(UPushRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("-1", "push service not available");
        }
    }

    public void setAlias(String alias, String type, UPushAliasCallback callback) {
        if (callback != null) {
            callback.onMessage(false, "push service not available");
        }
    }

    public void deleteAlias(String alias, String type, UPushAliasCallback callback) {
        if (callback != null) {
            callback.onMessage(false, "push service not available");
        }
    }

    /** The launcher badge is drawn by the push service, which is not there. */
    public void setBadgeNum(int num) {
    }

    public void onAppStart() {
    }
}
