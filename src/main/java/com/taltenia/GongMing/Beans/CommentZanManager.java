/*
 * Stores per-comment like states in the database through YYDBManager's greenDAO session: addItem
 * writes, getZanState reads back and clearData empties the table. A single instance is created on
 * the first call and then kept.
 */
package com.taltenia.GongMing.Beans;

import com.taltenia.GongMing.db.CommentZanItemDao;
import com.taltenia.GongMing.db.YYDBManager;

import java.util.List;

/**
 * 评论点赞状态的本地记录，与 CardZanManager 同样的用法：1 已赞，2 已取消。
 */
public class CommentZanManager {
    private static CommentZanManager sharedManager;
    public static CommentZanManager getSharedManager() {
        if (sharedManager == null){
            sharedManager = new CommentZanManager();
        }
        return sharedManager;
    }
    private CommentZanManager(){

    }

    public static final int CommentZanState_NotDefined = 0;
    public static final int CommentZanState_Zan = 1;
    public static final int CommentZanState_NotZan = 2;

    public void addItem(long commentId, int state){
        CommentZanItem item = new CommentZanItem();
        item.commentid = commentId;
        item.state = state;
        // insertOrReplace keeps one row per comment id: liking and then unliking comment 42 leaves
        // state 2 for it.
        YYDBManager.Companion.getInstance().getMDaoSession().getCommentZanItemDao().insertOrReplace(item);
    }

    public int getZanState(long commentId){
        List<CommentZanItem> items = YYDBManager.Companion.getInstance().getMDaoSession()
                .getCommentZanItemDao()
                .queryBuilder()
                .where(CommentZanItemDao.Properties.Commentid.eq(commentId))
                .list();

        // The first match is used, and with the id as key there is at most one. An id that was
        // never stored gives 0, CommentZanState_NotDefined.
        if (items.size() > 0)
            return items.get(0).state;
        return CommentZanState_NotDefined;
    }

    public void clearData(){
        YYDBManager.Companion.getInstance().getMDaoSession()
                .getCommentZanItemDao().deleteAll();
    }
}
