/*
 * Holds one comment id with its like state as a row. CommentZanManager fills the public fields and
 * writes the item with insertOrReplace, so a second write for the same id overwrites the stored
 * state.
 */
package com.taltenia.GongMing.Beans;

/**
 * 评论点赞状态的本地记录（greenDAO 实体，表 COMMENT_ZAN_ITEM），主键为评论 id。
 */
public class CommentZanItem {
    public Long commentid;
    public int state;

    public CommentZanItem(Long commentid, int state) {
        this.commentid = commentid;
        this.state = state;
    }

    public CommentZanItem() {

    }

    public Long getCommentid() {
        return commentid;
    }

    public void setCommentid(Long commentid) {
        this.commentid = commentid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
