/*
 * Turns a notice into a row for the notice cache: its id parsed as a number and the whole notice
 * as JSON text. The other constructors serve the DAO.
 */
package com.taltenia.GongMing.Beans;

/**
 * 本地缓存的一条通知（greenDAO 实体，表 NOTICE_DBITEM）：主键为通知 id，json 为整条通知。
 */
public class NoticeDBItem {
    public Long dbid;
    public String json;

    public NoticeDBItem(Notice notice) {
        try {
            this.dbid = Long.parseLong(notice.getNotiid());
        } catch (Exception e) {
            // An id that is null or not numeric, such as "abc", makes parseLong throw and gives
            // the key 0.
            this.dbid = 0L;
        }
        this.json = notice.toJsonString();
    }

    public NoticeDBItem(Long dbid, String json) {
        this.dbid = dbid;
        this.json = json;
    }

    public NoticeDBItem() {

    }

    public Long getDbid() {
        return dbid;
    }

    public void setDbid(Long dbid) {
        this.dbid = dbid;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
