/*
 * Plain data holder filled from JSON. The transient modifier keeps the local flags out of Java
 * serialisation and out of JSON libraries that skip transient fields.
 */
package com.taltenia.GongMing.Beans;

import java.util.Date;

/**
 * 一条评论（或一条“同感了这篇”），JSON 字段与成员同名。
 */
public class Comment {
    public String commentid;
    public String content;
    public User creator;
    // 回复的对象，直接评论时为空
    public User receiver;
    // 0 评论/回复，1 同感
    public int type;
    public int likecnt;
    public Date datetime;
    // 用户评论列表里，评论所属的卡片
    public BaseTextCard textcard;

    // 以下只在本地使用，不参与序列化
    public transient boolean hasZaned;
    // 列表中“截止现在共X条感悟”这一行
    public transient boolean isCommentCountItem;
    // 列表中“查看全部热门感悟”这一行
    public transient boolean isViewAllHotItem;
}
