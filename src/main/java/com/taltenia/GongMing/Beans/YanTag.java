/*
 * Describes a tag that selects a card or user list. It has a float id, a type, an action code and
 * tab settings. Named constants mark the special ids and the type and action codes. A tag is built
 * either from explicit values or from a loosely typed map. The is* checks compare tagid with the
 * constants through a 0.01 tolerance, because the ids are floats.
 */
package com.taltenia.GongMing.Beans;

import com.google.gson.annotations.JsonAdapter;
import com.taltenia.GongMing.Utils.StringUtils;

import java.util.ArrayList;
import java.util.Map;

import bramenix.kyle.library_third.gson.BooleanTypeAdapter;

public class YanTag {

    public static final int TagType_Public = 0; // 常规标签
    public static final int TagType_Commercial = 1; // 商业标签
    public static final int TagType_Editor = 2; // 精选Tab

    /**
     * Negative ids mark special lists, and 0.1 is the only fractional id. Every id declared here
     * is below 2^24, so each whole-number id is exactly representable as a float.
     */
    public static final float TagId_ALL = -1F; // 全部获取
    public static final float TagId_Origin = -2F; // 一言原创标签
    public static final float TagId_Excerpt = -3F; // 摘录标签

    public static final float TagId_RecentHot = 0.1F; // 最新热门
    public static final float TagId_RecentDislike = 100F; // 最不想看到的
    public static final float TagId_Hot = 100000F; // 热卡
    public static final float TagId_Contribute = 99F; // 投稿
    public static final float TagId_AdminFeed = 110F; // 宣推
    public static final float TagId_InterestAuthor = 110000F; // 可能感兴趣的作者
    public static final float TagId_Product = 188888F; // 有想法
    public static final float TagId_Music  = 2000F; // 音乐

    public static final float TagId_Recommand = 20000F; // 推荐

    public static final float TagId_CardInTopic_Hot = 100007F; // 话题详情页：热卡
    public static final float TagId_CardInTopic_Newest = 100006F; // 话题详情页：最新上传

    public static final float TagId_OnePic = 100012F; // 一张图标签

    public static final float TagId_Topic =  30000F; // 话题



    // 找话题模块  -----------------
    public static final float TagId_FindMore_RecentAuthor = 10000F; // 近期特邀作者
    public static final float TagId_FindMore_HotText = 10010F; // 热门话题
    public static final float TagId_FindTopic = 100002F; // 找话题
    public static final float TagId_FindTopic_Find = 100003F; // 找话题 - 寻找话题标签
    public static final float TagId_FindTopic_MyJoin = 100004F; // 找话题 - 我参与的
    public static final float TagId_FindTopic_MyCollect = 100005F; // 找话题 - 我收藏的
    public static final float TagId_FindTopic_Check = 100008F; // 找话题 - 审核中的话题

    /**
     * Tells callers what a tag opens: a card list, a hot-user list or a topic-detail card list.
     */
    public static final int ActionType_CardList = 1; //动作类型，动作 为云列表类型
    public static final int ActionType_HotUserList = 2; // 动作类型
    public static final int ActionType_DetailCardList = 3; // 动作类型，动作 为话题详情

    public float tagid; // 标签ID， 唯一索引
    public String tagname; // 标签名称
    public int tagtype;
    public ArrayList<String> tabtitles;
    /**
     * The map constructor fills none of these list, flag or extra fields, so they stay null or
     * false unless they are set elsewhere.
     */
    public ArrayList<YanTag> subtags; // Tab 对应 子标签
    @JsonAdapter(BooleanTypeAdapter.class)
    public boolean showtime; // 是否显示时间 分割线
    @JsonAdapter(BooleanTypeAdapter.class)
    public boolean showtwotab; // 只展示 上下两个 Tab
    public int actiontype; // 动作类型
    public String refreshextra; // 刷新时的 额外参数
    public ArrayList<String> listparams; // 新页面 弹出的列表 参数列表

    public YanTag(float tagid, String tagname, int tagtype) {
        this.tagid = tagid;
        this.tagname = tagname;
        this.tagtype = tagtype;
    }

    /**
     * A null or empty map leaves tagid at 0, not -1. A non-empty map that has no tagid falls back
     * to -1F, so isGetAllCardTag then returns true.
     */
    public YanTag(Map json) {
        if (json == null) return;
        if (json.size() <= 0) return;
        this.tagid = StringUtils.getFloatValue(json.get("tagid"), -1F);
        this.tagname = StringUtils.getNotNULLStr(json.get("tagname"));
        this.tagtype = StringUtils.getIntValue(json.get("tagtype"), 0);
    }

    // MARK: 自用计算逻辑  --------

    /***
     * 容错处理 判断两个 Float 是否相等
     * @param f1
     * @param f2
     * @return
     */
    private boolean floatEqual(float f1, float f2) {
        // The tolerance separates every id declared here. 100006F and 100007F differ by 1, and
        // 0.1F is 0.1 away from 0, so both comparisons come out false.
        return Math.abs(f1-f2) < 0.01 ;
    }

    public boolean isOriginTag() {
        return this.floatEqual(this.tagid, TagId_Origin);
    }

    public boolean isGetAllCardTag() {
        return this.floatEqual(this.tagid, TagId_ALL);
    }

    /**
     * All the is* checks use the same tolerant comparison, so a tagid read from JSON as 100006.001
     * still counts as the topic's newest list.
     */
    public boolean isTopicDetailNewestList() {
        return this.floatEqual(this.tagid, TagId_CardInTopic_Newest);
    }

    /***
     * 是否是 找更多 用户列表 标签
     * @return
     */
    public boolean isFindMoreUserTag() {
        return this.floatEqual(this.tagid, TagId_FindMore_RecentAuthor);
    }

    /***
     * 是否是 方块页 用户推荐 标签
     * @return
     */
    public boolean isSquareUserRecommandTag() {
        // Compares tagid with TagId_InterestAuthor (110000), not with the user id 10000 that
        // isFindMoreUserTag checks.
        return this.floatEqual(tagid, TagId_InterestAuthor);
    }
}
