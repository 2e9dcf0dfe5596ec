/*
 * Records a per-card like state in a local database table and applies it to cards. addItem writes
 * a state for a card id through insert-or-replace, and getZanState reads it back. fillCardZan
 * copies a known state onto a BaseTextCard. The three constants encode the states, and 0 means
 * nothing is recorded.
 */
package com.taltenia.GongMing.Beans;

import com.taltenia.GongMing.Utils.StringUtils;
import com.taltenia.GongMing.db.CardZanItemDao;
import com.taltenia.GongMing.db.YYDBManager;

import java.util.List;

public class CardZanManager {
    private static CardZanManager sharedManager;
    public static CardZanManager getSharedManager() {
        if (sharedManager == null){
            sharedManager = new CardZanManager();
        }
        return sharedManager;
    }
    private CardZanManager(){

    }

    public static final int CardZanState_NotDefined = 0;
    public static final int CardZanState_Zan = 1;
    public static final int CardZanState_NotZan = 2;

    public void addItem(long cardId, int state){
        CardZanItem item = new CardZanItem();
        item.cardid = cardId;
        item.state = state;
        YYDBManager.Companion.getInstance().getMDaoSession().getCardZanItemDao().insertOrReplace(item);
    }

    public int getZanState(long cardId){
        List<CardZanItem> cards = YYDBManager.Companion.getInstance().getMDaoSession()
                .getCardZanItemDao()
                .queryBuilder()
                .where(CardZanItemDao.Properties.Cardid.eq(cardId))
                .list();

        // Only the first matching row is used; no row yields CardZanState_NotDefined.
        if (cards.size() > 0)
            return cards.get(0).state;
        return CardZanState_NotDefined;
    }

    public void fillCardZan(BaseTextCard card){
        if (card == null)
            return;
        // A text id that cannot be read as an int falls back to -1, which is then looked up like
        // any other id.
        int cid = StringUtils.getIntValue(card.getTextcardid(), -1);
        int state = getSharedManager().getZanState(cid);
        // Cards with no recorded state are left untouched, so their like flags keep whatever was
        // set before.
        if (state != CardZanManager.CardZanState_NotDefined) {
            card.setHasCheckedLikeState(true);
            card.setHasliked(state == CardZanManager.CardZanState_Zan);
        }
    }

    /**
     * Removes every stored state, after which getZanState returns CardZanState_NotDefined for all
     * cards.
     */
    public void clearData(){
        YYDBManager.Companion.getInstance().getMDaoSession()
                .getCardZanItemDao().deleteAll();
    }
}
