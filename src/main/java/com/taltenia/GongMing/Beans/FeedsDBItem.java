/*
 * Turns a card into a row for the feed cache: the card's feed id as a number and the whole card as
 * JSON text. The other constructors serve the DAO.
 */
package com.taltenia.GongMing.Beans;

/**
 * 本地缓存的一张 Feeds 卡片（greenDAO 实体，表 FEEDS_DBITEM）：主键为 feedid，json 为整张卡片。
 */
public class FeedsDBItem {
    public Long feedid;
    public String json;

    public FeedsDBItem(BaseTextCard card) {
        try {
            this.feedid = Long.parseLong(card.getFeedid());
        } catch (Exception e) {
            // A feed id that is null or not a number makes parseLong throw, so such cards all get
            // the key 0.
            this.feedid = 0L;
        }
        this.json = card.toJsonString(false);
    }

    public FeedsDBItem(Long feedid, String json) {
        this.feedid = feedid;
        this.json = json;
    }

    public FeedsDBItem() {

    }

    public Long getFeedid() {
        return feedid;
    }

    public void setFeedid(Long feedid) {
        this.feedid = feedid;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
