/*
 * Sets up process-wide state when the application starts: the shared context, the main-thread
 * handler and thread id, stored values, MMKV and the database, then lifecycle callbacks and
 * third-party setup. The callbacks keep YYActivityTaskManager's list of live activities in step
 * with activity creation and destruction. They also count started activities, so that a return to
 * the foreground after a long enough stay in the background opens YYSplashActivity. The static
 * getters read fields set in onCreate, so before it runs they give null or 0.
 */
package com.taltenia.GongMing.App;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.taltenia.GongMing.Beans.AccountManager;
import com.taltenia.GongMing.Beans.CMDManager;
import com.taltenia.GongMing.UI.Activity.Launch.YYLaunchScreenActivity;
import com.taltenia.GongMing.UI.Activity.Launch.YYSplashActivity;
import com.taltenia.GongMing.common.YYActivityTaskManager;
import com.taltenia.GongMing.db.YYDBManager;
import com.tencent.mmkv.MMKV;

import java.util.Collections;
import java.util.List;

import bramenix.kyle.library_third.context.ContextUtils;
import bramenix.kyle.library_third.utils.AppUtils;

/**
 * Application: 初始化全局上下文、数据库、第三方 SDK，并通过 YYActivityTaskManager 记录打开的 Activity。
 */
public class BaseApplication extends Application {

    private static BaseApplication sInstance;
    private static Handler sMainHandler;
    private static long sMainThreadId;
    // 前台的 Activity 数与进入后台的时刻，用于回到前台时的热启动开屏
    private int startedActivities;
    /**
     * Stays 0 until every activity has stopped once; onActivityStarted reads 0 as "never in the
     * background", which skips the cold start.
     */
    private long backgroundSince;

    @Override
    public void onCreate() {
        super.onCreate();
        // 必须最先执行：许多单例在初始化时就读取 ContextUtils.appContext
        ContextUtils.Companion.init(this);
        sInstance = this;
        sMainHandler = new Handler(Looper.getMainLooper());
        // myTid here is the id of the thread running onCreate, the main thread, so callers can
        // compare it with their own thread id.
        sMainThreadId = android.os.Process.myTid();

        AppUtils.INSTANCE.initValues();
        MMKV.initialize(this);
        // Creates the database manager with this context; later code such as CommentZanManager
        // calls getInstance() without a context.
        YYDBManager.Companion.getInstance(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                YYActivityTaskManager.INSTANCE.addActivity(activity);
            }

            // The counter is raised on every start, since it is the first operand. The check
            // passes only for the first activity started after all were stopped, never for the
            // launch or splash pages themselves, and only when the user is logged in. The interval
            // is in seconds, so it is multiplied by 1000 to compare with milliseconds. Example
            // with the default of 300: stopped at 1,000,000 ms elapsed, a start at 1,300,000 ms
            // opens the splash page, while a start at 1,299,999 ms does not.
            @Override
            public void onActivityStarted(Activity activity) {
                // 热启动：在后台停留超过 CMD_ADRSPLINTERVAL 秒后回到前台，已登录时先显示开屏页
                if (startedActivities++ == 0 && backgroundSince > 0
                        && !(activity instanceof YYLaunchScreenActivity) && !(activity instanceof YYSplashActivity)
                        && SystemClock.elapsedRealtime() - backgroundSince >= CMDManager.getSharedInstance().integerValueForCMD(CMDManager.CMD_ADRSPLINTERVAL, 300) * 1000L
                        && AccountManager.getSharedInstance().hasLogined()) {
                    // The splash page is started on top of the activity that is coming back.
                    activity.startActivity(new Intent(activity, YYSplashActivity.class));
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement takes the time only when the last started activity stops.
                // elapsedRealtime keeps counting during deep sleep, so time asleep counts toward
                // the interval.
                if (--startedActivities == 0) {
                    backgroundSince = SystemClock.elapsedRealtime();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                YYActivityTaskManager.INSTANCE.removeActivity(activity);
            }
        });

        // 友盟预初始化不采集信息，总是执行；完整初始化要等用户同意隐私政策（首次由启动页同意后调用）
        AppInitManager.INSTANCE.preInitThirdPart();
        if (AppInitManager.INSTANCE.hasAgreedPrivacy()) {
            AppInitManager.INSTANCE.doThirdPartInit();
        }
    }

    public static Context getContext() {
        return sInstance;
    }

    public static Handler getMainHandler() {
        return sMainHandler;
    }

    public static long getMainThreadId() {
        return sMainThreadId;
    }

    /**
     * 当前最上层（最后创建且未销毁）的 Activity，没有时为 null
     */
    public static Activity getTopActivity() {
        return YYActivityTaskManager.INSTANCE.currentActivity();
    }

    /**
     * 当前存活的 Activity，按创建顺序排列
     */
    public static List<Activity> activities() {
        List<Activity> stack = YYActivityTaskManager.INSTANCE.getActivityStack();
        // A null stack becomes an empty list, so the result is never null and callers can iterate
        // it directly.
        return stack != null ? stack : Collections.<Activity>emptyList();
    }

    public Activity curTopActivity() {
        return getTopActivity();
    }

    /**
     * 最上层 Activity 的内容区域，用于在所有页面之上显示弹窗、ActionSheet；没有 Activity 时为 null
     */
    public ViewGroup curWindowView() {
        Activity activity = curTopActivity();
        // A top activity that has no window also gives null.
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        // android.R.id.content is the frame that holds the activity's content view.
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }
}
