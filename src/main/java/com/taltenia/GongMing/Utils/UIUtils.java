/*
 * Static UI helpers for the whole app: they reach the application Context, resources and
 * main-thread Handler through BaseApplication, read colors through the night-mode manager, keep a
 * single Toast, and cache screen metrics in public static fields. GetInfo fills those metrics and
 * the text-card sizes derived from them. It must run before dip2Px, px2dip, isSmallScreen or
 * getYanItemWidth are used, because they read density and screenWidth, which start at 0.
 * getDisplayWidth and getDisplayHeight call GetInfo lazily when their value is still 0. The
 * full-screen check and the real screen height are each computed once and then served from
 * volatile static fields.
 */
package com.taltenia.GongMing.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.taltenia.GongMing.App.BaseApplication;
import com.taltenia.GongMing.Beans.YYOpenApi;
import com.taltenia.GongMing.Beans.YanNightModeManager;
import com.taltenia.GongMing.R;
import com.taltenia.GongMing.UI.Component.YYCenterImageSpan;
import com.taltenia.GongMing.UI.Component.YYClickSpan;
import com.taltenia.GongMing.UI.Component.YYToast;

import java.lang.reflect.Field;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import bramenix.kyle.library_third.context.ContextUtils;

public class UIUtils {

    public static final float FullImageMaskAlpha=0.3f;
    /**
     * Same values as ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT, usable in layout params
     * built in code.
     */
    public static final int HintMaskColor=0xAC000000;
    public static final int MatchPrent = -1;
    public static final int WrapContent = -2;

    /**
     * These text-card fields, like the screen fields below, stay 0 until GetInfo assigns them.
     */
    public static float textCardMaxTransition = 0;
    public static float textCardActionDistance = 0;
    public static float textCardMinScale;

    public static int textCardWidthWithShadow = 0;
    public static int textCardHeightWithShadow = 0;

    public static int textCardHeightWithTopic = 0;

    public static int textCardWidthWithLeftTime = 0;
    public static int textCardWidth = 0;
    public static int textCardHeight = 0;

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int screenMin = 00;
    public static int screenMax = 00;
    public static float density = 0;
    public static int densityDpi = 0;
    public static int statusbarheight = 0;
    public static int navbarheight = 0;
    public static int tabBarHeight = 0;
    public static float scaleDensity = 0;//文字缩放
    public static float xdpi = 0;
    public static float ydpi = 0;

    private static final int LANDSCAPE = 1;
    private static final int PORTRAIT = 0;
    private static volatile boolean mHasCheckAllScreen = false;
    private static volatile boolean mIsAllScreenDevice = false;
    /**
     * Slot PORTRAIT caches the real display size as a portrait Point after the first
     * getScreenRealHeight call on a full-screen device.
     */
    private static volatile Point[] mRealSizes = new Point[2];

    /**
     * The last Toast shown; each new toast cancels it first, so only the latest message is on
     * screen.
     */
    public static Toast mToast;

    public static void showToast(String toastStr) {
        showToast(toastStr, Toast.LENGTH_SHORT);
    }

    /**
     * Creates and shows the toast on the calling thread; use showToastSafely from background
     * threads.
     */
    public static void showToast(String toastStr, int duration) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = YYToast.INSTANCE.makeText(UIUtils.getContext(), toastStr, duration);
        mToast.show();
    }

    public static void showToastSafely(final String str) {
        // Posts to the main Handler so callers on any thread can use it; the duration is always
        // LENGTH_LONG.
        UIUtils.getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = YYToast.INSTANCE.makeText(UIUtils.getContext(), str, Toast.LENGTH_LONG);
                mToast.show();
            }
        });
    }

    public static void expandTouchArea(final View view, final int expandTouchWidth) {
        final View parentView = (View) view.getParent();
        // Posting to the parent waits until layout has given the view a hit rect. The view must
        // already have a View parent. setTouchDelegate replaces any delegate the parent already
        // has, so only one child per parent can be enlarged this way.
        parentView.post(new Runnable() {
            @Override

            public void run() {
                Rect touchRect = new Rect();
                view.getHitRect(touchRect);
                // Grows the hit rect by expandTouchWidth pixels on every side; a 20 px value adds
                // 40 px to both width and height.
                touchRect.top -= expandTouchWidth;
                touchRect.bottom += expandTouchWidth;
                touchRect.left -= expandTouchWidth;
                touchRect.right += expandTouchWidth;
                TouchDelegate touchDelegate = new TouchDelegate(touchRect, view);
                parentView.setTouchDelegate(touchDelegate);
            }
        });
    }

    public static Context getContext() {
        return BaseApplication.getContext();
    }

    public static Resources getResource() {
        return getContext().getResources();
    }

    public static String getString(int id) {
        return getResource().getString(id);
    }

    public static String getString(int id, Object... formatArgs) {
        return getResource().getString(id, formatArgs);
    }

    public static String[] getStringArr(int id) {
        return getResource().getStringArray(id);
    }

    public static int getColor(int id) {
        return YanNightModeManager.INSTANCE.getColorById(id);
    }

    public static int getColor(int id, boolean isDark) {
        if (isDark) {
            return getNightColor(id);
        }
        return getDayColor(id);
    }

    public static int getDayColor(int id) {
        return YanNightModeManager.INSTANCE.getColorById(id, false);
    }

    public static int getNightColor(int id) {
        return YanNightModeManager.INSTANCE.getColorById(id, true);
    }

    public static Drawable getDrawable(int id) {
        return getResource().getDrawable(id);
    }

    public static int getThemeColor(Context context, int colorResId) {
        // Resolves the attribute against the context's theme; an unresolved color gives opaque
        // white. recycle in finally frees the TypedArray even when getColor throws.
        TypedArray colorTypeArray = context.obtainStyledAttributes(null, new int[]{colorResId});
        try {
            return colorTypeArray.getColor(0, 0xffffffff);
        } finally {
            colorTypeArray.recycle();
        }
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static Handler getMainThreadHandler() {
        return BaseApplication.getMainHandler();
    }

    public static long getMainThreadId() {
        return BaseApplication.getMainThreadId();
    }

    /**
     * 运行在主线程
     */
    public static void postTaskSafely(Runnable task) {
        // Compares the kernel thread id with the id saved by BaseApplication; the task runs inline
        // on the main thread and is queued otherwise.
        int curThreadId = android.os.Process.myTid();
        if (curThreadId == getMainThreadId()) {
            task.run();
        } else {
            getMainThreadHandler().post(task);
        }
    }

    public static void postTaskDelay(Runnable task, int delayMillis) {
        getMainThreadHandler().postDelayed(task, delayMillis);
    }

    public static void removeTask(Runnable task) {
        getMainThreadHandler().removeCallbacks(task);
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dip2Px(int dip) {
        final float scale = density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 13 dp at density 2.75 is 35.75
        // + 0.5 = 36.25, giving 36.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(int px) {
        final float scale = density;
        return (int) (px / scale + 0.5f);
    }


    public static int sp2px(int sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResource().getDisplayMetrics()) + 0.5f);
    }

    public static int getDisplayWidth() {
        if (screenWidth == 0) {
            GetInfo(getContext());
        }
        return screenWidth;
    }

    public static int getDisplayHeight() {
        if (screenHeight == 0) {
            GetInfo(getContext());
        }
        return screenHeight;
    }

    /**
     * A null context leaves every cached metric unchanged.
     */
    public static void GetInfo(Context context) {
        if (context == null) {
            return;
        }
        final DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // The smaller side is stored as the width and the larger as the height, so a 2400x1080
        // landscape reading gives screenWidth 1080 and screenHeight 2400 whatever the current
        // orientation.
        screenMin = screenWidth > screenHeight ? screenHeight : screenWidth;
        screenMax = screenWidth < screenHeight ? screenHeight : screenWidth;
        screenWidth = screenMin;
        screenHeight = screenMax;
        density = displayMetrics.density;
        scaleDensity = displayMetrics.scaledDensity;
        xdpi = displayMetrics.xdpi;
        ydpi = displayMetrics.ydpi;

        densityDpi = displayMetrics.densityDpi;
        statusbarheight = getStatusBarHeight(context);
        navbarheight = getNavBarHeight(context);
        tabBarHeight = getTabBarHeight(context);

        // Card is 70% of the portrait width at a 9:16 ratio: 1080 px gives 756 x 1344.
        textCardWidth = (int) (screenWidth * 0.70);
        textCardHeight = (int) (textCardWidth * 16f / 9f);

        // getDimension returns float pixels; the shadow padding is added on both sides before
        // truncating to int.
        textCardWidthWithShadow = (int) (textCardWidth + 2 * context.getResources().getDimension(
                R.dimen.short_textcard_shadow_padding));
        textCardHeightWithShadow = (int) (textCardHeight + 2 * context.getResources()
                .getDimension(R.dimen.short_textcard_shadow_padding));

        textCardHeightWithTopic = textCardHeightWithShadow + context.getResources()
                .getDimensionPixelSize(R.dimen.short_textcard_topic_area_height);

        textCardWidthWithLeftTime = (int) (textCardWidthWithShadow
                + context.getResources().getDimension(R.dimen.short_textcard_lefttime_leftmargin)
                + context.getResources().getDimension(R.dimen.short_textcard_lefttime_width)
                + context.getResources().getDimension(R.dimen.short_textcard_lefttime_rightmargin));

        textCardMinScale = 0.95f;
        // screenWidth / 2 is integer division, done before the float assignment, so 1081 gives
        // 540.
        textCardActionDistance = screenWidth / 2;
        // Relies on density having been set above in this method; moving it earlier would make it
        // 0.
        textCardMaxTransition = dip2Px(10);
    }

    public static boolean isSmallScreen() {
        // With density 3, a 1080 px width is 360 dp and is not small; 1079 px rounds to 360 too,
        // while 1077 px gives 359.
        return px2dip(screenWidth) < 360;
    }

    public static int getNavBarHeight(Context context) {
        int navBarHeight = (int) context.getResources().getDimension(R.dimen.nav_height);
        return navBarHeight;
    }

    public static int getTabBarHeight(Context context) {
        int tabBarHeight = (int) context.getResources().getDimension(R.dimen.tabbar_height);
        return tabBarHeight;
    }

    public static int getStatusBarHeight(Context context) {

        // Falls back to 75 px if any reflective step throws. The field is read from the internal
        // R$dimen class to get the resource id, which is then resolved to pixels.
        int statusBarHeight = 75;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public static int getDimentionInPixel(int res) {
        return getResource().getDimensionPixelSize(res);
    }

    public static int getYanItemWidth(Context context) {
        // Two columns: the screen width minus the left and right padding and one gap between
        // items, halved. 1080 px with 48 px padding and a 30 px gap gives (1080 - 96 - 30) / 2 =
        // 477.
        int width = (int) ((screenWidth - (2 * context.getResources()
                .getDimension(R.dimen.find_root_padding_left_and_right))
                - context.getResources().getDimension(R.dimen.find_yan_item_space)) / 2);
        return width;
    }

    public static int getYanItemHeight(Context context) {
        int width = getYanItemWidth(context);
        // Height is 0.618 of the width: 477 gives 294.
        return (int) (width * 0.618);
    }

    /**
     * 是否是全面屏设备
     */
    public static boolean isAllScreenDevice() {
        if (mHasCheckAllScreen) {
            return mIsAllScreenDevice;
        }
        // The flag is set before the check, so later calls return the cached answer, including the
        // false returned below API 21.
        mHasCheckAllScreen = true;
        mIsAllScreenDevice = false;
        // 低于 API 21的，都不会是全面屏。。。
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        WindowManager windowManager = (WindowManager) ContextUtils.Companion.getAppContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            int width;
            int height;
            if (point.x < point.y) {
                width = point.x;
                height = point.y;
            } else {
                width = point.y;
                height = point.x;
            }
            // Uses the real display size, system bars included, in portrait order. Ratios of 1.97
            // or more count as full screen: 1080x2340 is about 2.17 (true), 1080x1920 about 1.78
            // (false).
            if (height / (width * 1.0f) >= 1.97f) {
                mIsAllScreenDevice = true;
            }
        }
        return mIsAllScreenDevice;
    }

    public static int getScreenRealHeight(Context context) {
        try {
            if (!isAllScreenDevice()) {
                // Non-full-screen devices and every failure path return screenHeight from GetInfo,
                // which is 0 if GetInfo has not run.
                return screenHeight;
            }
            if (mRealSizes[PORTRAIT] == null) {
                WindowManager windowManager;
                if (context != null) {
                    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                } else {
                    windowManager = (WindowManager) ContextUtils.Companion.getAppContext()
                            .getSystemService(Context.WINDOW_SERVICE);
                }

                if (windowManager == null) {
                    return screenHeight;
                }
                Display display = windowManager.getDefaultDisplay();
                Point point = new Point();
                display.getRealSize(point);
                // Swaps the sides so that y is always the longer side, whatever the orientation at
                // the time of the first call.
                if (point.x > point.y) {
                    point.set(point.y, point.x);
                }
                mRealSizes[PORTRAIT] = point;
            }
            return mRealSizes[PORTRAIT].y;
        } catch (Exception e) {
            return screenHeight;
        }
    }

    public static ViewGroup getGlobalWindow() {
        // Casts the app context to BaseApplication, so getAppContext() must return that
        // Application; the window may be null.
        return ((BaseApplication) ContextUtils.Companion.getAppContext()).curWindowView();
    }


    public static ViewGroup getGlobalWindow(ViewGroup defaultViewGroup) {
        final ViewGroup v = getGlobalWindow();
        return v == null ? defaultViewGroup : v;
    }

    private static Drawable smallVipIcon = null;

    public static Drawable getSmallVipIcon() {
        // The icon is loaded once, set to alpha 204 of 255, and shared by every caller.
        if (smallVipIcon == null) {
            final Drawable icon = getDrawable(R.mipmap.icon_crown_s_3x);
            icon.setAlpha(204);//0.8*255
            smallVipIcon = icon;
        }
        return smallVipIcon;
    }

    public static YYCenterImageSpan smallVipIconSpan() {
        final int imgWidth = dip2Px(13);
        final Drawable vipIcon = getSmallVipIcon();
        // Sets bounds on the shared cached drawable: a 13 dp square moved down 1 dp. Every span
        // made here uses that one instance.
        vipIcon.setBounds(0, dip2Px(1), imgWidth,
                dip2Px(1) + imgWidth);
        return new YYCenterImageSpan(vipIcon);
    }

    public static SpannableString smallVipIconWithSpaceSpan() {
        // Two spaces: the image and click spans cover index 1 only, so index 0 stays a blank gap
        // before the icon.
        final SpannableString string = new SpannableString("  ");
        string.setSpan(smallVipIconSpan(), 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        string.setSpan(new YYClickSpan(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                YYOpenApi.INSTANCE.openVipPage();
                // Returns null for the Kotlin Unit result; the click only opens the VIP page.
                return null;
            }
        }), 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return string;
    }
}
