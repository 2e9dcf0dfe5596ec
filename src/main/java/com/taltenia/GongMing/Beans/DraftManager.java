/*
 * Saves, pages through and deletes drafts in a local table. Every public method is synchronized on
 * one eagerly created instance. addDraft stores a copy of a text card stamped with the current
 * time and writes the resulting id back to the card, so a later save carries that id.
 * loadDraftAfterDraft pages newest first by date, at most limit rows per page.
 */
package com.taltenia.GongMing.Beans;

import com.taltenia.GongMing.db.DraftCardDao;
import com.taltenia.GongMing.db.YYDBManager;

import java.util.Date;
import java.util.List;

public class DraftManager {

    private DraftManager(){

    }

    /**
     * Maximum drafts returned by one call to loadDraftAfterDraft.
     */
    public static final int limit = 50;

    private static DraftManager sharedInstance = new DraftManager();
    public static DraftManager sharedInstance(){
        return sharedInstance;
    }

    public static final long FinishNewCardId = -99;

    public DraftCard curEditDraft;

    synchronized public void addDraft(BaseTextCard textCard){
        if (textCard == null)
            return;

        DraftCard draftCard = new DraftCard();
        draftCard.fillWithTextCard(textCard);
        draftCard.date = new Date();
        // The returned value is the row id the DAO assigned or reused.
        long id = YYDBManager.Companion.getInstance().getMDaoSession().getDraftCardDao().insertOrReplace(draftCard);
        // Keeps the returned id when the draft had none or the returned one is larger. Example:
        // draftid 7 with id 7 stays 7, while a null draftid with id 12 becomes 12.
        if (draftCard.draftid == null || id > draftCard.draftid)
            draftCard.draftid = id;

        textCard.setDraftid(draftCard.draftid);
    }

    /**
     * Passing the last draft of the previous page returns up to 50 drafts with strictly earlier
     * dates, so drafts sharing exactly that date are excluded. Passing null returns the newest 50.
     */
    synchronized public List<DraftCard> loadDraftAfterDraft(DraftCard draftCard){
        if (draftCard != null)
            return YYDBManager.Companion.getInstance().getMDaoSession().getDraftCardDao().queryBuilder()
                    .where(DraftCardDao.Properties.Date.lt(draftCard.date))
                    .orderDesc(DraftCardDao.Properties.Date)
                    .limit(limit)
                    .list();
        return YYDBManager.Companion.getInstance().getMDaoSession().getDraftCardDao().queryBuilder()
                .orderDesc(DraftCardDao.Properties.Date)
                .limit(limit)
                .list();
    }

    /**
     * Removes a single draft by its id.
     */
    synchronized public void deleteDraft(Long draftid){
        YYDBManager.Companion.getInstance().getMDaoSession().getDraftCardDao().deleteByKey(draftid);
    }

    synchronized public void clearDraft(){
        YYDBManager.Companion.getInstance().getMDaoSession().getDraftCardDao().deleteAll();
    }

}
