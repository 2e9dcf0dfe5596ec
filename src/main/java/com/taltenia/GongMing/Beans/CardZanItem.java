/*
 * Holds one card id and its like state as a row. The empty constructor and the getter and setter
 * pairs let the generated DAO build and read rows, while other code may set the public fields
 * directly.
 */
package com.taltenia.GongMing.Beans;

/**
 * 卡片同感状态的本地记录（greenDAO 实体，表 CARD_ZAN_ITEM），主键为卡片 id。
 */
public class CardZanItem {
    public Long cardid;
    public int state;

    public CardZanItem(Long cardid, int state) {
        this.cardid = cardid;
        this.state = state;
    }

    public CardZanItem() {

    }

    public Long getCardid() {
        return cardid;
    }

    public void setCardid(Long cardid) {
        this.cardid = cardid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
