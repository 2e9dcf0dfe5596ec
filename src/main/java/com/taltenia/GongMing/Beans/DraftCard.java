/*
 * Holds one saved draft of a text card: title, content, source text, privacy and category values,
 * an originality flag and the save time, with draftid as its identifier. fillWithTextCard copies
 * the card's fields but leaves date alone, so the caller sets the time. DraftManager orders and
 * pages drafts by that date.
 */
package com.taltenia.GongMing.Beans;

import com.google.gson.annotations.JsonAdapter;

import java.util.Date;

import bramenix.kyle.library_third.gson.BooleanTypeAdapter;

public class DraftCard {
    public Long draftid;
    public String title;
    public String content;
    public String fromstr;
    public int priv;

    /**
     * Boxed, so a draft can hold no category at all.
     */
    public Float category;
    /**
     * Gson uses BooleanTypeAdapter for this field instead of its built-in boolean handling.
     */
    @JsonAdapter(BooleanTypeAdapter.class)
    public boolean original;

    /**
     * Set by DraftManager.addDraft at save time and used there to order and page drafts.
     */
    public Date date;

    public DraftCard(Long draftid, String title, String content, String fromstr, int priv, Float category, boolean original, Date date) {
        this.draftid = draftid;
        this.title = title;
        this.content = content;
        this.fromstr = fromstr;
        this.priv = priv;
        this.category = category;
        this.original = original;
        this.date = date;
    }

    public DraftCard(){

    }

    /**
     * The draft id is copied too, so a card that was saved before carries its id into the new
     * draft. The date is not copied and keeps its previous value. A null card is not checked.
     */
    public void fillWithTextCard(BaseTextCard textCard){

        this.draftid = textCard.getDraftid();
        this.title = textCard.getTitle();
        this.content = textCard.getContent();
        this.fromstr = textCard.getFrom();
        this.priv = textCard.getPriv();
        this.category = textCard.getCategory();
        this.original = textCard.getOriginal();
    }


    public Long getDraftid() {
        return draftid;
    }

    public void setDraftid(Long draftid) {
        this.draftid = draftid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * getFrom and setFrom use the same fromstr field as getFromstr and setFromstr, so either pair
     * reads and writes the same value.
     */
    public String getFrom() {
        return fromstr;
    }

    public void setFrom(String from) {
        this.fromstr = from;
    }

    public int getPriv() {
        return priv;
    }

    public void setPriv(int priv) {
        this.priv = priv;
    }

    public Float getCategory() {
        return category;
    }

    public void setCategory(Float category) {
        this.category = category;
    }

    public boolean getOriginal() {
        return this.original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getFromstr() {
        return fromstr;
    }

    public void setFromstr(String fromstr) {
        this.fromstr = fromstr;
    }
}
