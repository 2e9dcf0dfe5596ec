/*
 * Turns a text card into a flat record for local storage and back. The card constructor serializes
 * the card to JSON and derives a numeric id, a date, the book id, one searchable string and the
 * author. readTextCard parses the stored JSON back into a BaseTextCard with the shared Gson
 * instance. The full-field and empty constructors let a loader rebuild a record from stored
 * columns.
 */
package com.taltenia.GongMing.Beans;

import java.util.Date;

import bramenix.kyle.library_third.gson.GsonUtils;

public class MyTextCardDBItem {
    public Long dbid;
    public String cardid;
    public String json;
    public Date cibdatetime;
    public String dbbookid;
    public String searchcontent; // 用于搜索
    public String author; // 创作者

    /**
     * Leaves cardid unset. A card id that is not a plain long, or is null, makes Long.parseLong
     * throw, so dbid becomes 0. For example, "123" gives 123 and "abc" gives 0.
     */
    public MyTextCardDBItem (BaseTextCard card) {
        try {
            this.dbid = Long.parseLong(card.getTextcardid());
        }catch (Exception e) {
            this.dbid = 0L;
        }
        this.json = card.toJsonString(false);
        // Falls back to the card's general datetime when it has no cib datetime.
        this.cibdatetime = card.getCibdatetime() != null ? card.getCibdatetime() : card.getDatetime();
        this.dbbookid = card.getDBBookId();
        // Joins title, content and source with the separator "【_】". Null parts become empty, so
        // there are always three segments: title "A", content null and source "B" give "A【_】【_】B".
        this.searchcontent = (card.getTitle() != null ? card.getTitle() :"") + "【_】" + (card.getContent() != null ? card.getContent() :"") + "【_】" + (card.getFrom() != null ? card.getFrom() :"");
        // Reads the uid of the current account user, so a signed-in user must be present when this
        // constructor runs.
        this.author = AccountManager.getSharedInstance().user.uid;
    }

    public MyTextCardDBItem(Long dbid, String cardid, String json, Date cibdatetime, String dbbookid, String searchcontent, String author) {
        this.dbid = dbid;
        this.cardid = cardid;
        this.json = json;
        this.cibdatetime = cibdatetime;
        this.dbbookid = dbbookid;
        this.searchcontent = searchcontent;
        this.author = author;
    }

    public MyTextCardDBItem() {

    }

    public BaseTextCard readTextCard() {
        return GsonUtils.INSTANCE.getGsonInstance().fromJson(this.json, BaseTextCard.class);
    }

    public Long getDbid() {
        return dbid;
    }

    public void setDbid(Long dbid) {
        this.dbid = dbid;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public Date getCibdatetime() {
        return cibdatetime;
    }

    public void setCibdatetime(Date cibdatetime) {
        this.cibdatetime = cibdatetime;
    }

    public String getDbbookid() {
        return dbbookid;
    }

    public void setDbbookid(String dbbookid) {
        this.dbbookid = dbbookid;
    }

    public String getSearchcontent() {
        return searchcontent;
    }

    public void setSearchcontent(String searchcontent) {
        this.searchcontent = searchcontent;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
