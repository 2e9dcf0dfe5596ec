/*
 * Keeps an app-wide table of remote configuration values keyed by string. The table is loaded from
 * an encrypted SharedPreferences entry when the single instance is built, and written back after
 * every change. Typed getters read from it and fall back to a caller-supplied default when a key
 * is absent or holds the wrong shape. refreshFromServer sends the current version on an async
 * task; a reply with a map under "yancmd" is merged over the table and saved, follow-up work is
 * queued on the main looper, and a CMDChangedEvent goes out on EventBus. The static helpers read
 * through sharedInstance, so getSharedInstance must have run before them.
 */
package com.taltenia.GongMing.Beans;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.taltenia.GongMing.Utils.DESUtils;
import com.taltenia.GongMing.Utils.StringUtils;
import com.taltenia.GongMing.network.YYHttpRequestUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.greenrobot.eventbus.EventBus;

import bramenix.kyle.library_third.context.ContextUtils;
import bramenix.kyle.library_third.gson.GsonUtils;
import bramenix.kyle.library_third.task.NormalTask;
import bramenix.kyle.library_third.task.TaskDispatcher;

public class CMDManager {

    /**
     * Preferences file named by SP_NAME, opened privately; the editor is created once in the
     * constructor and reused by every save.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;
    private static String SP_NAME = "cmd";

    private static CMDManager sharedInstance;

    /**
     * Lazily builds the instance on the first call, and the constructor reads and decrypts the
     * stored table, so that first call does disk work.
     */
    public static CMDManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new CMDManager();
        }
        return sharedInstance;
    }

    /**
     * The map is created before loadFromLocal so that when nothing is stored the early return
     * there still leaves an empty table rather than null.
     */
    private CMDManager() {
        sp = ContextUtils.Companion.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        spEditor = sp.edit();
        map = new HashMap();
        loadFromLocal();
    }

    /**
     * One hour in milliseconds: 1 * 60 * 60 * 1000 = 3,600,000; tryRefreshFromServer compares
     * against it.
     */
    public static final int CMD_Refresh_Interval = 1 * 60 * 60 * 1000;

    /**
     * Values keep whatever types JSON parsing or updateCMDValue gave them, which is why each
     * getter converts or type-checks instead of casting directly.
     */
    private HashMap<String, Object> map;
    /**
     * Cached last-read version; it stays 0 until the table holds CMD_CMDVersion.
     */
    public int cmdVersion = 0;

    /**
     * Re-reads the version each call when the key exists, converting with a fallback of 0; with
     * the key absent it returns the last cached value, 0 on a fresh install.
     */
    public int getCmdVersion() {
        if (map.get(CMD_CMDVersion) != null) {
            cmdVersion = StringUtils.getIntValue(map.get(CMD_CMDVersion), 0);
        }
        return cmdVersion;
    }

    /**
     * Conversion is left to StringUtils.getIntValue with defaultVal as its fallback; a missing key
     * hands it null.
     */
    public int integerValueForCMD(String keyName, int defaultVal) {
        return StringUtils.getIntValue(map.get(keyName), defaultVal);
    }

    /**
     * Any non-null stored value is turned into text with toString, so a number or a map comes back
     * in its toString form rather than the default.
     */
    public String stringValueForCMD(String keyName, String defaultVal) {
        return map.get(keyName) != null ? map.get(keyName).toString() : defaultVal;
    }

    public Float floatValueForCMD(String keyName, float defaultVal) {
        return StringUtils.getFloatValue(map.get(keyName), defaultVal);
    }

    /**
     * Treats the stored number as a probability: 0.01 or less is false, 0.99 or more is true,
     * anything between is true with chance h on each call. The default maps to 1 or 0 so it lands
     * in a fixed branch. Example: stored 0.3 returns true when Math.random() is below 0.3, about
     * three calls in ten, and repeated calls can disagree.
     */
    public boolean boolValueForCMD(String keyName, boolean defaultVal) {
        Float h = floatValueForCMD(keyName, defaultVal ? 1 : 0);
        if (h <= 0.01) {
            return false;
        } else if (h >= 0.99) {
            return true;
        } else {
            return !(Math.random() >= h);
        }
    }

    /**
     * A stored HashMap is returned itself, so changes by the caller alter the table; any other
     * Map, such as Gson's LinkedTreeMap, is copied into a new HashMap. Entry values are taken as
     * stored; the cast does not convert them to strings.
     */
    public HashMap<String, String> mapValueForCMD(String keyName, HashMap<String, String> defaultVal) {
        Object val = map.get(keyName);
        if (val != null && val instanceof Map) {
            return val instanceof HashMap ? (HashMap) val : new HashMap((Map) val);
        } else {
            return defaultVal;
        }
    }

    /**
     * Only an ArrayList counts, and the stored list itself is returned, not a copy; any other type
     * yields the default.
     */
    public ArrayList arrayValueForCMD(String keyName, ArrayList defaultVal) {
        Object val = map.get(keyName);
        if (val != null && val instanceof ArrayList) {
            return (ArrayList) val;
        } else {
            return defaultVal;
        }
    }

    /**
     * A null key or value leaves the table unchanged, yet save still runs and rewrites the stored
     * entry.
     */
    public synchronized void updateCMDValue(String key, Object value) {
        if (key != null && value != null)
            map.put(key, value);
        save();
    }

    /**
     * The interval is read as milliseconds; 3,600,000 or more triggers a refresh, while 1,800,000
     * does nothing. It is unboxed, so it must not be null.
     */
    public void tryRefreshFromServer(Long timeInterval) {
        if (timeInterval >= CMD_Refresh_Interval) {
            refreshFromServer();
        }
    }

    /**
     * The version is read and captured in params on the caller's thread before the request is
     * queued; the lock covers only this setup, not the request or its callbacks.
     */
    public synchronized void refreshFromServer() {
        final HashMap params = new HashMap();
        // Sent as a string; concatenating with "" turns 0 into "0".
        params.put("cmdversion", "" + getCmdVersion());
        TaskDispatcher.getSharedInstance().addToAsyncWorkingLoop(new NormalTask() {
            @Override
            public void doTask() {
                YYHttpRequestUtils.INSTANCE.getRequestForRspMap(
                        YYHttpRequestUtils.INSTANCE.getUrl_GetCMD(),
                        YYHttpRequestUtils.INSTANCE.getBASE_URL(),
                        params, new Function1<HashMap<String, Object>, Unit>() {
                            @Override
                            public Unit invoke(HashMap<String, Object> stringObjectHashMap) {
                                // A null response is ignored, and the table keeps its previous
                                // values.
                                if (stringObjectHashMap == null) {
                                    return null;
                                }
                                // Only a Map under "yancmd" is merged, and the cast assumes the
                                // parser delivered it as a LinkedTreeMap. Any other shape or an
                                // absent key skips the merge, the follow-up tasks and the event.
                                Object cmds = stringObjectHashMap.get("yancmd");
                                if (cmds != null && cmds instanceof Map) {
                                    fillDataWithGsonMap((LinkedTreeMap) cmds);

                                    // Runs after the merge and save, so the queued work and any
                                    // event listeners run after the new values are already in the
                                    // table.
                                    onGotNewCMDValues();
                                    EventBus.getDefault().post(new CMDChangedEvent(0));
                                }
                                return null;
                            }
                        }, new Function2<IOException, String, Unit>() {
                            @Override
                            public Unit invoke(IOException e, String s) {
                                // Request failures are dropped: no retry, no event, and the table
                                // keeps its previous values.
                                return null;
                            }
                        });
            }
        });
    }

    /**
     * Merges entries over the table: matching keys are overwritten and keys the server omits are
     * kept. Keys become strings through toString. A null or empty input returns before save. The
     * parameter shadows the field, hence this.map.
     */
    synchronized private void fillDataWithGsonMap(LinkedTreeMap map) {
        if (map == null)
            return;
        if (map.size() <= 0)
            return;
        for (Object obj : map.entrySet()){
            if (obj instanceof Map.Entry){
                this.map.put(((Map.Entry) obj).getKey().toString(), ((Map.Entry) obj).getValue());
            }
        }

        save();
    }

    /**
     * Same merge as fillDataWithGsonMap for an already typed map, and an empty or null input is
     * likewise not saved.
     */
    synchronized private void fillData(HashMap<String, Object> map) {
        if (map == null)
            return;
        if (map.size() <= 0)
            return;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            this.map.put(entry.getKey(), entry.getValue());
        }

        save();
    }

    /**
     * Serializes the whole table with the shared Gson instance; save stores this text, so it is
     * also the on-disk format.
     */
    public String toJsonString() {
        return GsonUtils.INSTANCE.getGsonInstance().toJson(map);
    }

    /**
     * Encrypts the JSON of the whole table and stores it under "j". commit writes synchronously,
     * so each caller waits for the disk write.
     */
    private void save() {
        String j = DESUtils.encrypt("DES_KEY_PLACEHOLDER", toJsonString());
        spEditor.putString("j", j);
        spEditor.commit();
    }

    /**
     * Reverses save: reads "j", decrypts it and parses it into a HashMap. A missing entry, or a
     * null or empty decrypt result, keeps the map made in the constructor.
     */
    private void loadFromLocal() {
        String j = sp.getString("j", null);
        if (j == null)
            return;

        j = DESUtils.decrypt("DES_KEY_PLACEHOLDER", j);
        if (j != null && j.length() > 0)
            map = GsonUtils.INSTANCE.getGsonInstance().fromJson(j, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        // A parse that yields null resets the table to empty, so getters never see a null map.
        if (map == null)
            map = new HashMap();
    }

    /**
     * Queues the follow-up calls on the main looper rather than running them on the network
     * callback's thread.
     */
    private void onGotNewCMDValues() {
        TaskDispatcher.getSharedInstance().addToMainLooper(new NormalTask() {
            @Override
            public void doTask() {
                super.doTask();
                YYCardHtmlManager.INSTANCE.tryDownloadHtmlFile();
                YanRedDotManager.INSTANCE.readFromCMD();
            }
        });
    }

    /**
     * The default of 1 makes an absent key count as on; any stored value above 0 is on, and 0 or
     * below is off.
     */
    public static boolean showWaterMarkFeature() {
        return sharedInstance.integerValueForCMD(CMD_ANDROID_CLEARWATER, 1) > 0;
    }

    /**
     * Returns the stored text, or a fixed built-in name when the key is absent; AppFullName uses
     * the same fallback.
     */
    public static String AppName() {
        return sharedInstance.stringValueForCMD(CMD_APPNAME, "\u4e00\u8a00");
    }

    public static String AppFullName() {
        return sharedInstance.stringValueForCMD(CMD_APPFULLNAME_ADR, "\u4e00\u8a00");
    }

    /**
     * Same rule as showWaterMarkFeature: an absent key means shown, and a value of 0 or below
     * hides it. The next three helpers follow this rule too.
     */
    public static boolean showComment() {
        return sharedInstance.integerValueForCMD(CMD_ShowCommentPage, 1) > 0;
    }

    public static boolean showSquare() {
        return sharedInstance.integerValueForCMD(CMD_ShowSquarePage, 1) > 0;
    }

    public static boolean showSquareSearch() {
        return sharedInstance.integerValueForCMD(CMD_ShowSquareSearch, 1) > 0;
    }

    public static boolean showTextCategory() {
        return sharedInstance.integerValueForCMD(CMD_ShowTextCategory, 1) > 0;
    }

    public static boolean showFansAndFollow() {
        return sharedInstance.integerValueForCMD(CMD_ShowFansAndFollow, 1) > 0;
    }

    /**
     * Key names in the table. Many stored strings differ from the constant names, with suffixes or
     * abbreviations, so callers should use the constants rather than spelling keys out.
     */
    public static final String CMD_SplashText_YanYan = "CMD_SplashText_YanYan";

    public static final String CMD_BindPNHint = "CMD_BindPNHint_YANYAN";

    public static final String CMD_NeedBindPN = "CMD_NeedBindPN_YANYAN";

    public static final String CMD_HTMLURL = "CMD_HTMLURL";

    public static final String CMD_HTMLMD5 = "CMD_HTMLMD5";

    public static final String CMD_GMBU = "CMD_GMBU";

    public static final String CMD_APPNAME = "CMD_APPNAME_ADR1";

    public static final String CMD_APPFULLNAME_ADR = "CMD_APPFULLNAME_ADR";

    public static final String CMD_AdrUseUMPush = "CMD_AdrUseUMPush";

    public static final String CMD_AdrUseXGPush = "CMD_AdrUseXGPush";

    public static final String CMD_MaxLocalFeedsCount = "CMD_MaxLocalFeedsCount1";

    public static final String CMD_UseOfflineMode = "CMD_UseOfflineMode";

    public static final String CMD_FixIOS7LayerCrash = "CMD_FixIOS7LCr";

    public static final String CMD_NightModeAlpha = "CMD_NightModeAlphaTest3";

    public static final String CMD_NightModeString = "CMD_NightModeString";

    public static final String CMD_MusicPastTips = "CMD_MusicPastTips";

    public static final String CMD_SOoA = "CMD_SOoA";

    public static final String CMD_InitWebview = "CMD_InitWebview";

    public static final String CMD_OVURL = "CMD_OVURL";

    public static final String CMD_WebJSProgress = "CMD_WebJSPro";

    public static final String CMD_SVIcon_Card = "CMD_SVIcon_Card_Adr";
    public static final String CMD_SVIcon_Detail = "CMD_SVIcon_Detail_Adr";
    public static final String CMD_SVIcon_Comment = "CMD_SVIcon_Comment_Adr";

    public static final String CMD_WaterMark = "CMD_WaterMark_3";
    public static final String CMD_WaterMarkFont = "CMD_WaterMarkFont";
    public static final String CMD_WaterMarkFontSize = "CMD_WaterMarkFontSize";
    public static final String CMD_WaterMarkColor = "CMD_WaterMarkColor1";

    public static final String CMD_PayButtonOrder = "CMD_PayButtonOrder";

    public static final String CMD_AppStarLaunchTime = "CMD_AppStarLaunchTime";

    public static final String CMD_LFRT = "CMD_LFRT";

    public static final String CMD_ADRSPLINTERVAL = "CMD_ADRSPLINTERVAL";

    public static final String CMD_GDTAPPID = "CMD_GDTAPPID";
    public static final String CMD_GDTSplashId = "CMD_GDTSplashId";

    public static final String CMD_GDTSPLCNT = "CMD_GDTSPLCNT";

    public static final String CMD_BeiZiAppId = "CMD_BeiZiAppId";
    public static final String CMD_BeiziSplashId = "CMD_BeiziSplashId";

    public static final String CMD_YanTag = "CMD_YanTag";

    public static final String CMD_ShowLikeButton = "CMD_ShowLikeButton";

    public static final String CMD_SaveToAlbumFolder = "CMD_SaveTAFolder";

    public static final String CMD_ShowCommentTime = "CMD_ShowCmtTime";

    public static final String CMD_YANYANShowUIP = "CMD_YANYANShowUIP";
    public static final String CMD_YANYANShowPriv = "CMD_YANYANShowPriv";

    public static final String CMD_DetailFontSize = "CMD_DetailFontSize";
    public static final String CMD_ShortFontSize = "CMD_ShortFontSize";

    public static final String CMD_Fix_SnapWeb = "CMD_Fix_SnapWeb";
    public static final String CMD_Fix_SnapWeb_Ver = "CMD_Fix_SnapWeb_Ver";

    public static final String CMD_DoScrollAniWhenGotNewLayout = "CMD_DoScrAniNewLayout";

    public static final String CMD_UseOneKeyLogin = "CMD_UseOneKeyLogin";

    public static final String CMD_ANDROID_WEBVIEW_USESOFT = "CMD_ADR_WEBV_USESOFT1";

    public static final String CMD_DownloadMusicAgent = "CMD_MusicAgent";

    public static final String CMD_ShowSponsor = "CMD_ShowSponsor";

    public static final String CMD_HideFeedBack = "CMD_HideFeedBack";

    public static final String CMD_HomePageTitle = "CMD_HomePageTitle2";

    public static final String CMD_HomePageNavCount = "CMD_HomePageNavCount";

    public static final String CMD_SquareLayout = "CMD_SquareLayout1";

    public static final String CMD_CrossStartTime = "CMD_CrossStartTime";

    public static final String CMD_FindMore = "CMD_FindMore";
    public static final String CMD_FindMoreFirst = "CMD_FindMoreFirst";
    public static final String CMD_FindMoreTitle = "CMD_FindMoreTitle";

    public static final String CMD_SplashShowTime = "CMD_SplashShowTime";

    public static final String CMD_AppStarTimeInterval = "CMD_AppStarTimeInterval";
    public static final String CMD_AppStarText = "CMD_AppStarText";
    public static final String CMD_AppStar = "CMD_AppStar";
    public static final String CMD_AppStarURL_10 = "CMD_AppStarURL10";
    public static final String CMD_AppStarURL_11 = "CMD_AppStarURL11";

    public static final String CMD_ShowUserLike = "CMD_ShowUserLike";

    public static final String CMD_UserLogoffType = "CMD_UserLogoffType";

    public static final String CMD_ShowWeiBo = "CMD_ShowWeiBo";
    public static final String CMD_ShowWechat = "CMD_ShowWechat";

    public static final String CMD_SquareTopicTitle = "CMD_STopicTitle";

    public static final String CMD_ContentRule = "CMD_ConRule";

    public static final String CMD_ShowContentRule = "CMD_SCRule";

    public static final String CMD_TopicRule = "CMD_TopicRule";

    public static final String CMD_CommentRightString = "CMD_CmtRightStr1";

    public static final String CMD_ShowCreateTopic = "CMD_ShowCTopic";

    public static final String CMD_RecommandPageTitle = "CMD_RecommandPageTitle";

    public static final String CMD_RedDot = "CMD_RedDot";

    public static final String CMD_ShowContribute = "CMD_ShowContribute";

    public static final String CMD_ShowNewSquare = "CMD_ShowNewSquare";

    public static final String CMD_ShowNewMusic = "CMD_ShowNewMusic_Adr";

    public static final String CMD_CodeHint1 = "CMD_CODE_HINT1";
    public static final String CMD_CodeHint2 = "CMD_CODE_HINT2";

    public static final String CMD_CommentType = "CMD_CommentType";

    public static final String CMD_Coupon_Noti = "CMD_Coupon_Noti_Adr";

    public static final String CMD_NeedCode = "CMD_XC1";

    public static final String CMD_ShowSquarePage = "CMD_ShowSquarePage_Adr";

    public static final String CMD_ShowSquareSearch = "CMD_ShowSquareSearch_Adr";

    public static final String CMD_ShowCommentPage = "CMD_ShowCommentPage_Adr";

    public static final String CMD_ShowTextCategory = "CMD_ShowTextCategory_Adr";

    public static final String CMD_NewCardPhoneHint = "CMD_NewCardPhoneHint";

    public static final String CMD_ShowTimeMachine = "CMD_ShowTMachine";

    public static final String CMD_ShowFansAndFollow = "CMD_ShowFansAndFollow_Adr";

    public static final String CMD_ShowZhiMei = "CMD_SZM";

    public static final String CMD_ShowSearchPage = "CMD_ShowSearchPage";

    public static final String CMD_ShowOfficalAccountFans = "CMD_ShowOfficalAccountFans";

    public static final String CMD_ShowOfficalAccountFollows = "CMD_SOAFS";

    public static final String CMD_CommentMaxLength = "CMD_CmtMaxL";

    public static final String CMD_JUMPTB_ADR = "CMD_JUMPTB_ADR";

    public static final String CMD_ShowCommentOrAllThreshold = "CMD_SCmtOrAllThrld";

    public static final String CMD_ShowCommentLike = "CMD_ShowCommentLike";

    public static final String CMD_ExposeShare = "CMD_ExposeShare";


    public final static String CMD_ANDROID_MAX_AVATAR_BYTES = "CMD_ADR_AVB";
    public final static String CMD_ANDROID_MAX_AVATAR_WIDTH = "CMD_ADR_AVW";
    public final static String CMD_ANDROID_MAX_BOOK_BYTES = "CMD_ADR_BKB";
    public final static String CMD_ANDROID_MAX_IMAGE_BYTES = "CMD_ADR_MIB";
    public final static String CMD_ANDROID_MAX_IMAGE_WIDTH = "CMD_ADR_MIW";

    public final static String CMD_ANDROID__Version = "CMD_ADR_Version";

    public final static String CMD_ANDROID__USESOFT = "CMD_ADR_USESOFT";

    public final static String CMD_ANDROID__USESOFTSDK = "CMD_ADR_USESOFTSDK";

    public final static String CMD_ANDROID_CLEARWATER = "CMD_ADR_CWATER";

    public final static String CMD_AdFactory = "CMD_AdFactory";

    public static final String CMD_DetailRoundImageWidth = "CMD_DRIWid";

    /**
     * Read by getCmdVersion and sent to the server as "cmdversion".
     */
    public static final String CMD_CMDVersion = "CMD_CMDVersion";

}
