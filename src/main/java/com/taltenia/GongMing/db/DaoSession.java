/*
 * Holds one DAO per table for a single session over the shared Database. The constructor copies
 * each DaoConfig from the master's map, gives the copy an identity scope of the requested type,
 * builds the DAO on it and registers the DAO under its entity class; clear empties those scopes.
 * Because the configs are clones, each session has its own entity cache while the map in DaoMaster
 * stays unchanged.
 */
package com.taltenia.GongMing.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.taltenia.GongMing.Beans.AccountManager;
import com.taltenia.GongMing.Beans.CardZanItem;
import com.taltenia.GongMing.Beans.CommentZanItem;
import com.taltenia.GongMing.Beans.DraftCard;
import com.taltenia.GongMing.Beans.FeedsDBItem;
import com.taltenia.GongMing.Beans.MyTextCardDBItem;
import com.taltenia.GongMing.Beans.NoticeDBItem;

/**
 * Holds one DAO per entity of the schema.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are session-owned copies of the master's configs, and each carries the identity scope
     * that clear() empties.
     */
    private final DaoConfig accountManagerDaoConfig;
    private final DaoConfig cardZanItemDaoConfig;
    private final DaoConfig commentZanItemDaoConfig;
    private final DaoConfig draftCardDaoConfig;
    private final DaoConfig feedsDBItemDaoConfig;
    private final DaoConfig myTextCardDBItemDaoConfig;
    private final DaoConfig noticeDBItemDaoConfig;

    private final AccountManagerDao accountManagerDao;
    private final CardZanItemDao cardZanItemDao;
    private final CommentZanItemDao commentZanItemDao;
    private final DraftCardDao draftCardDao;
    private final FeedsDBItemDao feedsDBItemDao;
    private final MyTextCardDBItemDao myTextCardDBItemDao;
    private final NoticeDBItemDao noticeDBItemDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a DAO class that DaoMaster did not register, and clone would then
        // throw; every class read here is registered in the DaoMaster constructor. Cloning before
        // initIdentityScope keeps the cache out of the shared master config.
        accountManagerDaoConfig = daoConfigMap.get(AccountManagerDao.class).clone();
        accountManagerDaoConfig.initIdentityScope(type);

        cardZanItemDaoConfig = daoConfigMap.get(CardZanItemDao.class).clone();
        cardZanItemDaoConfig.initIdentityScope(type);

        commentZanItemDaoConfig = daoConfigMap.get(CommentZanItemDao.class).clone();
        commentZanItemDaoConfig.initIdentityScope(type);

        draftCardDaoConfig = daoConfigMap.get(DraftCardDao.class).clone();
        draftCardDaoConfig.initIdentityScope(type);

        feedsDBItemDaoConfig = daoConfigMap.get(FeedsDBItemDao.class).clone();
        feedsDBItemDaoConfig.initIdentityScope(type);

        myTextCardDBItemDaoConfig = daoConfigMap.get(MyTextCardDBItemDao.class).clone();
        myTextCardDBItemDaoConfig.initIdentityScope(type);

        noticeDBItemDaoConfig = daoConfigMap.get(NoticeDBItemDao.class).clone();
        noticeDBItemDaoConfig.initIdentityScope(type);

        // Each config must be fully initialized before this point, because each DAO takes its
        // config, scope included, when it is constructed.
        accountManagerDao = new AccountManagerDao(accountManagerDaoConfig, this);
        cardZanItemDao = new CardZanItemDao(cardZanItemDaoConfig, this);
        commentZanItemDao = new CommentZanItemDao(commentZanItemDaoConfig, this);
        draftCardDao = new DraftCardDao(draftCardDaoConfig, this);
        feedsDBItemDao = new FeedsDBItemDao(feedsDBItemDaoConfig, this);
        myTextCardDBItemDao = new MyTextCardDBItemDao(myTextCardDBItemDaoConfig, this);
        noticeDBItemDao = new NoticeDBItemDao(noticeDBItemDaoConfig, this);

        // Maps each entity class to its DAO so the base class's generic methods, such as insert
        // given only an object, find the right DAO.
        registerDao(AccountManager.class, accountManagerDao);
        registerDao(CardZanItem.class, cardZanItemDao);
        registerDao(CommentZanItem.class, commentZanItemDao);
        registerDao(DraftCard.class, draftCardDao);
        registerDao(FeedsDBItem.class, feedsDBItemDao);
        registerDao(MyTextCardDBItem.class, myTextCardDBItemDao);
        registerDao(NoticeDBItem.class, noticeDBItemDao);
    }

    /**
     * Drops cached entities so later loads build fresh objects from the database; stored rows are
     * not touched.
     */
    public void clear() {
        accountManagerDaoConfig.clearIdentityScope();
        cardZanItemDaoConfig.clearIdentityScope();
        commentZanItemDaoConfig.clearIdentityScope();
        draftCardDaoConfig.clearIdentityScope();
        feedsDBItemDaoConfig.clearIdentityScope();
        myTextCardDBItemDaoConfig.clearIdentityScope();
        noticeDBItemDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the one DAO built in the constructor, so repeated calls share its cache.
     */
    public AccountManagerDao getAccountManagerDao() {
        return accountManagerDao;
    }

    public CardZanItemDao getCardZanItemDao() {
        return cardZanItemDao;
    }

    public CommentZanItemDao getCommentZanItemDao() {
        return commentZanItemDao;
    }

    public DraftCardDao getDraftCardDao() {
        return draftCardDao;
    }

    public FeedsDBItemDao getFeedsDBItemDao() {
        return feedsDBItemDao;
    }

    public MyTextCardDBItemDao getMyTextCardDBItemDao() {
        return myTextCardDBItemDao;
    }

    public NoticeDBItemDao getNoticeDBItemDao() {
        return noticeDBItemDao;
    }
}
