/*
 * Holds a user profile as parsed from JSON, together with display helpers derived from its fields.
 * fillData merges a newly fetched profile into an existing instance in place. checkBlack queries
 * an endpoint on a background task and writes b and watermark back onto the same instance.
 * isMySelf and canNotWatch compare against the current user held by AccountManager's shared
 * instance. The two session-parameter methods build request maps from the account identity.
 */
package com.taltenia.GongMing.Beans;

import com.google.gson.annotations.JsonAdapter;
import com.taltenia.GongMing.Utils.DateTimeUtils;
import com.taltenia.GongMing.Utils.StringUtils;
import com.taltenia.GongMing.network.YYHttpRequestUtils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import bramenix.kyle.library_third.gson.BooleanTypeAdapter;
import bramenix.kyle.library_third.task.NormalTask;
import bramenix.kyle.library_third.task.TaskDispatcher;

public class User {

    public String dbid; // 数据库索引
    public String uid;
    public String account; // 用户账号名，用于 账号登录
    public String username; // 昵称
    public String gender; // 性别
    public String smallavatar; // 小尺寸头像
    public String largeavatar; // 大尺寸头像
    public int fanscnt;
    public int followcnt;
    public int usercardcnt;
    public String intro; // 签名
    public String phone;

    /**
     * This annotation and the same one on hasfollowed and b make Gson decode these flags with
     * BooleanTypeAdapter instead of its default boolean handling.
     */
    @JsonAdapter(BooleanTypeAdapter.class)
    public boolean edi; // 是否是编辑用户
    public String commercialtags;

    /**
     * Uses the AC_ codes declared below. fillData only overwrites it with a positive value, so 0
     * acts as unset.
     */
    public int actype; // 平台 // 1 一言；2微信;3微博;4QQ;6手机号
    public String accesstoken;
    public String expirationdate;
    public String platuid; // 平台 UID
    public String mail; // 一言 用户 邮箱
    @JsonAdapter(BooleanTypeAdapter.class)
    public boolean hasfollowed;

    @JsonAdapter(BooleanTypeAdapter.class)
    public boolean b; // 是否黑名单 用户
    public String watermark; // 水印
    /**
     * isVip treats only 3 and 4 as members. fillData copies viptype and vipdate only when the
     * incoming viptype is positive.
     */
    public int viptype; // 非会员:1  已过期:2  年费会员:3   永久VIP:4
    public Date vipdate; // 会员过期时间

    public Date followdatetime;

    /**
     * shieldText shows 0 as empty, 1 as "已屏蔽" and every other value as "已拉黑". canNotWatch reads
     * both shield fields.
     */
    public int shield; // 是否屏蔽状态  0正常  1已屏蔽  2已拉黑
    public int beshield; // 是否 被 屏蔽  0正常  2已拉黑

    public static int AC_BRAMENIX = 1; // 一言
    public static int AC_WECHAT = 2; // 微信
    public static int AC_WEIBO = 3; // 微博
    public static int AC_QQ = 4; // QQ
    public static int AC_Phone = 6; // 手机号

    public static final int YanVipType_Not = 1; // YanVipType 用户类型
    public static final int YanVipType_Expire = 2;
    public static final int YanVipType_Year = 3;
    public static final int YanVipType_Forever = 4;

    /**
     * Takes neither shield nor beshield, so both stay 0, the normal state.
     */
    public User(String dbid, String uid, String account, String username, String gender, String smallavatar, String largeavatar, int fanscnt, int followcnt, int usercardcnt, String intro, String phone, boolean edi, String commercialtags, int actype, String accesstoken, String expirationdate, String platuid, boolean hasfollowed, boolean b, Date followdatetime, String mail, int viptype, Date vipdate, String watermark) {
        this.dbid = dbid;
        this.uid = uid;
        this.account = account;
        this.username = username;
        this.gender = gender;
        this.smallavatar = smallavatar;
        this.largeavatar = largeavatar;
        this.fanscnt = fanscnt;
        this.followcnt = followcnt;
        this.usercardcnt = usercardcnt;
        this.intro = intro;
        this.phone = phone;
        this.edi = edi;
        this.commercialtags = commercialtags;
        this.actype = actype;
        this.accesstoken = accesstoken;
        this.expirationdate = expirationdate;
        this.platuid = platuid;
        this.hasfollowed = hasfollowed;
        this.b = b;
        this.followdatetime = followdatetime;
        this.mail = mail;
        this.viptype = viptype;
        this.vipdate = vipdate;
        this.watermark = watermark;
    }

    public User() {

    }


    /**
     * 设置用户性别信息，最终只会存储`M`、`F`
     *
     * @param gender 性别字符串：m/M=男生，其余（包括 null）都被处理为女
     */
    public void setGenderWithString(String gender) {
        // Compares in upper case, so "m" and "M" both become "M". Any other value, such as "male"
        // or an empty string, becomes "F".
        if (gender != null && gender.toUpperCase().equals("M") ) {
            this.gender = "M";
        }else{
            this.gender = "F";
        }
    }

    public String getDbid() {
        return dbid;
    }

    public void setDbid(String dbid) {
        this.dbid = dbid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSmallavatar() {
        return smallavatar;
    }

    public void setSmallavatar(String smallavatar) {
        this.smallavatar = smallavatar;
    }

    public String getLargeavatar() {
        return largeavatar;
    }

    public void setLargeavatar(String largeavatar) {
        this.largeavatar = largeavatar;
    }

    public int getFanscnt() {
        return fanscnt;
    }

    public void setFanscnt(int fanscnt) {
        this.fanscnt = fanscnt;
    }

    public int getFollowcnt() {
        return followcnt;
    }

    public void setFollowcnt(int followcnt) {
        this.followcnt = followcnt;
    }

    public int getUsercardcnt() {
        return usercardcnt;
    }

    public void setUsercardcnt(int usercardcnt) {
        this.usercardcnt = usercardcnt;
    }

    public String getCommercialtags() {
        return commercialtags;
    }

    public void setCommercialtags(String commercialtags) {
        this.commercialtags = commercialtags;
    }

    public int getActype() {
        return actype;
    }

    public void setActype(int actype) {
        this.actype = actype;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public String getExpirationdate() {
        return expirationdate;
    }

    public void setExpirationdate(String expirationdate) {
        this.expirationdate = expirationdate;
    }

    public String getPlatuid() {
        return platuid;
    }

    public void setPlatuid(String platuid) {
        this.platuid = platuid;
    }

    public boolean getHasfollowed() {
        return hasfollowed;
    }

    public void setHasfollowed(boolean hasfollowed) {
        this.hasfollowed = hasfollowed;
    }

    public boolean getB() {
        return b;
    }

    public void setB(boolean b) {
        this.b = b;
    }



    // MARK: 计算逻辑  -----
    public String getIntro() {
        // fillData copies intro even when it is null, so a refresh without a signature makes this
        // getter return the placeholder.
        if (intro != null && intro.length() > 0 ) {
            return intro;
        }
        return "暂无签名";
    }

    /***
     * 优先获取 有值的头像 有大尺寸头像时，优先返回大尺寸头像
     * @param isLarge
     * @return
     */
    public String avatarPreferLarge(boolean isLarge) {
        // The fallback returns the other size without checking it, so the result can still be null
        // or empty when neither avatar is set.
        if (isLarge) {
            if (largeavatar != null && largeavatar.length() > 0) {
                return largeavatar;
            }
            return smallavatar;
        }else{
            if (smallavatar != null && smallavatar.length() > 0) {
                return smallavatar;
            }
            return largeavatar;
        }

    }

    /***
     * 填充用户数据，由于 User 是频繁创建对象，重新从网络拉取时，没必要去创建新的，没法通过同一的地址引用，只能通过该方式来更新数据
     * @param user
     */
    public void fillData(User user) {
        // Reference fields are copied only when the incoming value is non-null, so a partial
        // response keeps the old values. The counts, hasfollowed, edi, intro, shield and beshield
        // are copied unconditionally, so a response that lacks them resets these fields to 0,
        // false or null.
        if (user.uid != null) {
            this.uid = user.uid;
        }
        if (user.platuid != null) {
            this.platuid = user.platuid;
        }
        if (user.mail != null) {
            this.mail = user.mail;
        }
        if (user.username != null) {
            this.username = user.username;
        }
        if (user.actype > 0) {
            this.actype = user.actype;
        }
        if (user.smallavatar != null) {
            this.smallavatar = user.smallavatar;
        }
        if (user.largeavatar != null) {
            this.largeavatar = user.largeavatar;
        }
        if (user.gender != null) {
            this.gender = user.gender;
        }

        this.followcnt = user.followcnt;
        this.fanscnt = user.fanscnt;
        this.hasfollowed = user.hasfollowed;

        this.edi = user.edi;

        if (user.commercialtags != null) {
            this.commercialtags = user.commercialtags;
        }

        this.intro = user.intro;
        // Phone needs to be non-empty as well as non-null before it replaces the stored number.
        if (user.phone != null && !user.phone.isEmpty()) {
            this.phone = user.phone;
        }

        // vipdate moves only together with a positive viptype, so a response whose viptype is 0
        // keeps the old membership date, even if that response carries a date.
        if (user.viptype > 0) {
            this.viptype = user.viptype;
            this.vipdate = user.vipdate;
        }

        this.shield = user.shield;
        this.beshield = user.beshield;

    }

    /***
     * 将 User 的参数，处理成 cehcksession 接口参数
     * @return
     */
    public HashMap<String, ?> getCheckSessionParams() {
        // Passes the platform uid and the account type as text to StringUtils.md5.
        String a = StringUtils.md5(this.platuid, ""+this.actype);
        HashMap<String, Object> map = new HashMap<>();
        // Adds "a" only when the hash is non-null. "t" is always present: actype 2 gives "t" =
        // "2".
        if (a != null) {
            map.put("a", a);
        }

        map.put("t", ""+this.actype);
        return  map;
    }

    public HashMap<String, ?> getBramenixCheckSessionParams() {
        // Each key is optional. "e" needs a mail, and "u" and "a" need a uid, so a user with
        // neither yields an empty map.
        HashMap<String, Object> map = new HashMap<>();
        if (this.mail != null) {
            map.put("e", mail);
        }
        if (this.uid != null) {
            map.put("u", uid);
            // Hashes the uid joined to a fixed suffix, with null as the second argument, unlike
            // the two-argument form in getCheckSessionParams.
            String a = StringUtils.md5((uid+"YOUR_SESSION_SALT"), null);
            if (a != null) {
                map.put("a", a);
            }
        }
        return map;
    }

    public boolean getEdi() {
        return edi;
    }

    public void setEdi(boolean edi) {
        this.edi = edi;
    }

    /***
     * 根据目前 用户ID 是本人 返回 true
     * @return
     */
    public boolean isMySelf() {
        // Returns false if there is no current user or it has no uid. Because equals is called on
        // the current uid, a null uid on this object also yields false.
        if (AccountManager.getSharedInstance().user == null) return false;
        if (AccountManager.getSharedInstance().user.uid == null) return false;
        return AccountManager.getSharedInstance().user.uid.equals(this.uid);
    }

    public boolean isYY() {
        if (this.uid == null) return false;
        return this.uid.equals("9999");
    }

    public void fillVipData(Map<?, ?> json) {
        // Each key is applied only when it is present. An unparsable viptype falls back to the
        // current value, which is passed as the second argument.
        if (json.get("viptype") != null) {
            this.viptype = (StringUtils.getIntValue(json.get("viptype"), viptype));
        }
        if (json.get("vipdate") != null) {
            // The vipdate value is converted with toString and parsed by
            // DateTimeUtils.dateFromString.
            this.vipdate = (DateTimeUtils.dateFromString(json.get("vipdate").toString()));
        }
    }

    public Date getFollowdatetime() {
        return followdatetime;
    }

    public void setFollowdatetime(Date followdatetime) {
        this.followdatetime = followdatetime;
    }

    /***
     * 通过 接口，确定用户是不是 在黑名单中 - 并自动更新 boolean b 和 watermark 的值
     */
    public void checkBlack() {
        // Captures this instance so the anonymous callbacks can write to it. The request runs on
        // TaskDispatcher's async loop, so checkBlack returns before b or watermark change, and
        // reads made straight after the call still see the old values.
        var user = this;
        TaskDispatcher.getSharedInstance().addToAsyncWorkingLoop(new NormalTask() {
            @Override
            public void doTask() {

                // Sends an empty parameter map to the check-black URL on the base URL and receives
                // the response as a map.
                YYHttpRequestUtils.INSTANCE.getRequestForRspMap(YYHttpRequestUtils.INSTANCE.getUrl_CheckBlack(),
                        YYHttpRequestUtils.INSTANCE.getBASE_URL(), new HashMap<>(), new Function1<HashMap<String, Object>, Unit>() {
                            @Override
                            public Unit invoke(HashMap<String, Object> stringObjectHashMap) {
                                // Only an integer value of 1 marks the user as blacklisted. Any
                                // other number clears the flag. A missing key, or a null map,
                                // leaves b as it was.
                                if (stringObjectHashMap != null && stringObjectHashMap.get("b") != null) {
                                    int bInt = StringUtils.getIntValue(stringObjectHashMap.get("b"), 0);
                                    user.b = (bInt == 1);
                                }
                                // Like b, watermark is left untouched when the key is absent.
                                if (stringObjectHashMap != null && stringObjectHashMap.get("watermark") != null) {
                                    user.watermark = stringObjectHashMap.get("watermark").toString();
                                }

                                return null;
                            }
                        }, new Function2<IOException, String, Unit>() {
                            @Override
                            public Unit invoke(IOException e, String s) {
                                return null;
                            }
                        });
            }
        });
    }

    /***
     * 获取短昵称
     * @return
     */
    public String getShortName() {
        // Names longer than 5 characters keep their first 5 plus "...", so a 7-character name
        // becomes 8 characters. Shorter names, and null, are returned unchanged.
        if (username != null && username.length() > 5) {
            return username.substring(0, 5) + "...";
        }
        return username;
    }

    /***
     * 模糊处理 用户昵称
     * @return
     */
    public String blurUserName() {
        // Emits one block character per UTF-16 unit of the name, so "abc" becomes "███". Null or
        // empty names are returned as they are.
        if (username == null || username.length() <= 0) {
            return username;
        }
        StringBuilder blurusername = new StringBuilder();
        for (int i = 0; i < this.username.length();i++) {
            blurusername.append("█");
        }
        return blurusername.toString();
    }

    public String getFormatPhone() {
        // Null or empty gives null rather than an empty string.
        if (this.phone == null || this.phone.length() <= 0) {
            return null;
        }
        // Keeps the first 3 and last 4 characters: "13812345678" gives "138****5678". With 5
        // characters the two ends overlap: "12345" gives "123****2345". Four or fewer characters
        // are returned unmasked.
        if (this.phone.length() > 4) {
            return this.phone.substring(0, 3) + "****" + this.phone.substring(this.phone.length()-4, this.phone.length());
        }
        return this.phone;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getFansCountString() {
        // The account matched by isYY shows no subscriber text. Other users show, for example, "12
        // 订阅" for 12 fans.
        if (this.isYY()) {
            return "";
        }
        return this.fanscnt + " 订阅";
    }

    public int getViptype() {
        return viptype;
    }

    public void setViptype(int viptype) {
        this.viptype = viptype;
    }

    public Date getVipdate() {
        return vipdate;
    }

    public void setVipdate(Date vipdate) {
        this.vipdate = vipdate;
    }

    /**
     * True only for YanVipType_Year and YanVipType_Forever. Expired and non-member users both
     * return false.
     */
    public boolean isVip() {
        return this.viptype > 2;
    }

    public String getWatermark() {
        return watermark;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isTestUser() {
        return uid.equals("10023") || uid.equals("10029");
    }

    public String shieldText() {
        switch (this.shield) {
            case 0: return "";
            case 1: return "已屏蔽";
            default: return "已拉黑";
        }
    }

    /***
     * 是否不允许查看用户信息，可用于 拉黑
     * @return
     */
    public boolean canNotWatch() {

        // A uid is required, and your own profile is never blocked. The check is true when you
        // have hidden or blocked this user (shield 1 or 2) or when this user has blocked you
        // (beshield 2).
        return this.uid != null && !this.isMySelf()
                && (this.shield == 1 || this.shield == 2 || this.beshield == 2);
    }

}
