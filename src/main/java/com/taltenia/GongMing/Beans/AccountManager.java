/*
 * Keeps the signed-in user, their books and banner items in one shared instance, and stores user
 * and books as one database row. getSharedInstance builds that instance and loads the last stored
 * row, whose two encrypted JSON strings are decrypted and parsed into user and booklist. Card and
 * book events adjust per-book card counts in memory. saveToDB then clears the table, re-encrypts
 * both fields and inserts this object keyed by the numeric uid. Loads, saves and clears also write
 * login and VIP flags to MMKV, while banner dismissals and the VIP-page visit live in shared
 * preferences.
 */
package com.taltenia.GongMing.Beans;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltenia.GongMing.App.AppURLHandler;
import com.taltenia.GongMing.Utils.DESUtils;
import com.taltenia.GongMing.Utils.MMKVUtils;
import com.taltenia.GongMing.Utils.SPUtils;
import com.taltenia.GongMing.db.YYDBManager;
import com.taltenia.GongMing.widget.YanWidgetUtilsKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import bramenix.kyle.library_third.context.ContextUtils;
import bramenix.kyle.library_third.gson.GsonUtils;

public class AccountManager {
    /**
     * Created lazily under the class lock by getSharedInstance, which also loads stored data once.
     */
    private static AccountManager sharedInstance= null;
    public static synchronized AccountManager getSharedInstance(){
        if(sharedInstance==null) {
            sharedInstance = new AccountManager();
            sharedInstance.initFromDB();
        }
        return sharedInstance;
    }

    /**
     * Drops the current instance so the next one reloads from the database; in-memory changes not
     * yet saved are lost.
     */
    public static synchronized AccountManager forceGetNewInstance() {
        sharedInstance = null;
        return getSharedInstance();
    }

    /**
     * Starts with an empty user and list so callers get non-null objects when no row is stored.
     */
    private AccountManager(){
        user=new User();
        booklist=new ArrayList<>();
    }

    /**
     * Sets only dbid and the two encrypted strings; user and booklist stay null on an object built
     * this way.
     */
    public AccountManager(long dbid, String userjson, String bookjson) {
        this.dbid = dbid;
        this.userjson = userjson;
        this.bookjson = bookjson;
    }

    private long dbid;
    public String userjson;
    public String bookjson;
    public String getUserjson() {
        return this.userjson;
    }

    public void setUserjson(String userjson) {
        this.userjson = userjson;
    }
    public String getBookjson() {
        return this.bookjson;
    }
    public void setBookjson(String bookjson) {
        this.bookjson = bookjson;
    }
    /**
     * The same key encrypts in calJson and decrypts in readJsonString, so rows written under one
     * key cannot be read under another.
     */
    private static String desKey = "DES_KEY_PLACEHOLDER" ;

    // user and book list are stored DES-encrypted as JSON
    private void calJson(User user, ArrayList<Book> books){
        // User and books are serialized and encrypted separately into userjson and bookjson, the
        // two string columns written by insertOrReplace.
        Gson gson= GsonUtils.INSTANCE.getGsonInstance();
        String tmpstr=gson.toJson(user);
        this.userjson= DESUtils.encrypt(desKey, tmpstr);
        String bookliststr=gson.toJson(books);
        this.bookjson=DESUtils.encrypt(desKey, bookliststr);
    }

    private void readJsonString(String userjsonstr,String bookjsonstr){
        // Both parameters are reassigned to their plaintext before Gson parses them.
        userjsonstr=DESUtils.decrypt(desKey, userjsonstr);
        bookjsonstr=DESUtils.decrypt(desKey, bookjsonstr);

        Gson gson= GsonUtils.INSTANCE.getGsonInstance();
        this.user=gson.fromJson(userjsonstr,User.class);
        // The TypeToken keeps Book as the element type, so Gson builds Book objects instead of
        // generic maps.
        this.booklist=gson.fromJson(bookjsonstr,new TypeToken<List<Book>>() {}.getType());
    }

    public User user;
    /**
     * Not included in calJson, so banners are never saved; while null, needShowedBanners returns
     * an empty list.
     */
    public ArrayList<BannerItem> banner;
    public ArrayList<Book> booklist;
    public void initFromDB(){
        // With several rows, the last one in query order is used; with none, the empty user and
        // list from the constructor remain.
        List<AccountManager> accs=YYDBManager.Companion.getInstance().getMDaoSession().getAccountManagerDao().queryBuilder().list();
        //TODO: make sure only one acc
        if (accs.size() <= 0) {
            return;
        }
        AccountManager acc = accs.get(accs.size() - 1);
        readJsonString(acc.userjson, acc.bookjson);
        updateWidgetAccountInfo();
    }
    public void saveToDB(){
        // Clearing first leaves at most one row, since each insert is keyed by the current uid.
        YYDBManager.Companion.getInstance().getMDaoSession().getAccountManagerDao().deleteAll();
        calJson(user, booklist);
        try{
            // The uid string becomes the row key, e.g. "1024" gives dbid 1024; a null or
            // non-numeric uid returns here after deleteAll, so nothing is inserted and the widget
            // flags are not refreshed.
            long uid = Long.parseLong(user.uid);
            dbid = uid;
        }
        catch (Exception ex){
            return;
        }
        YYDBManager.Companion.getInstance().getMDaoSession().getAccountManagerDao().insertOrReplace(this);
        updateWidgetAccountInfo();

        if (user != null && user.mail != null ) {
            // Reached only after a successful insert; the mail is stored under "kltma" in shared
            // preferences.
            SPUtils.getInstance(ContextUtils.Companion.getAppContext()).putString("kltma", user.mail);
        }

    }

    public void updateWidgetAccountInfo() {
        // Mirrors hasLogined and isVip into MMKV under the widget keys from YanWidgetUtilsKt.
        MMKVUtils.Companion.getInstance(ContextUtils.Companion.getAppContext()).encode(YanWidgetUtilsKt.getSPKey_Widget_HasLogined(), hasLogined());
        MMKVUtils.Companion.getInstance(ContextUtils.Companion.getAppContext()).encode(YanWidgetUtilsKt.getSPKey_Widget_IsVip(), isVip());
    }

    /**
     * Resets memory and the database table; banner dismissals and the VIP-page flag in preferences
     * are kept.
     */
    public void clearData() {
        user = new User();
        booklist = new ArrayList<>();
        YYDBManager.Companion.getInstance().getMDaoSession().getAccountManagerDao().deleteAll();
        updateWidgetAccountInfo();
    }

    public long getDbid() {
        return this.dbid;
    }

    public void setDbid(long dbid) {
        this.dbid = dbid;
    }

    /**
     * Requires user to be non-null; logged in means a positive account type and a uid.
     */
    public boolean hasLogined(){
        return this.user.actype>0  &&  user.uid!=null;
    }

    public void didNewTextCard(BaseTextCard card) {
        // Only cards whose origin book has an id and is not empty are counted. The increment
        // reaches storage only when that book object is the one held in booklist.
        if (card.getOriginbook() == null|| card.getOriginbook().getBookid() == null||card.getOriginbook().isEmptyBook()) {
            return;
        }
        card.getOriginbook().setCardcnt(card.getOriginbook().getCardcnt() + 1);
        saveToDB();
    }

    public void didEditTextCard(BaseTextCard card) {
        // The new book gains one and the previous book, if any, loses one; moving a card from A to
        // B gives A -1 and B +1, while editing within A gives +1 and -1, net zero.
        String bookid_new = card.getOriginbook().getBookid();
        String bookid_old = card.getEditOldBook() == null ? null : card.getEditOldBook().getBookid();

        for (Book book : booklist) {
            if (book.getBookid().equals(bookid_new))
                book.setCardcnt(book.getCardcnt() + 1);
            if (bookid_old != null && book.getBookid().equals(bookid_old))
                book.setCardcnt(book.getCardcnt() - 1);
        }

        saveToDB();
    }

    public void didDeleteTextCard(BaseTextCard card) {
        if (card.getOriginbook() == null || card.getOriginbook().getBookid() == null)
            return;
        String bookid = card.getOriginbook().getBookid();
        // Only the first book with a matching id is decremented.
        for (Book book : booklist) {
            if (book.getBookid().equals(bookid)) {
                book.setCardcnt(book.getCardcnt() - 1);
                break;
            }
        }
        saveToDB();
    }

    public void didTransTextCard(BaseTextCard card, String from , String to) {
        // A null from or to skips that side of the move.
        for (Book book : booklist) {
            if (from != null && book.getBookid().equals(from)) {
                book.setCardcnt(book.getCardcnt() - 1);
            }
            else if (to != null && book.getBookid().equals(to)) {
                book.setCardcnt(book.getCardcnt() + 1);
            }
        }
        // Saves through the shared instance rather than through this object.
        AccountManager.getSharedInstance().saveToDB();

    }

// region hlp
    public void deleteBook(Book book) {
        // A null book or book id returns without saving.
        if (book == null || book.getBookid() == null)
            return;
        Book toDelete = null;
        for (Book book1 : booklist) {
            if (book1.getBookid().equals(book.getBookid())) {
                toDelete = book;
                break;
            }
        }
        booklist.remove(toDelete);
        saveToDB();
    }

    /**
     * Sums counts across all books; a null list gives 0.
     */
    public int getCardCount(){
        int cnt=0;
        if(booklist!=null)
        {
            for (Book book:booklist){
                cnt+=book.getCardcnt();
            }
        }
        return cnt;
    }

    /**
     * Exact, case-sensitive name match; books without a name are skipped.
     */
    public boolean hasBookWithName(String name){
        if (name == null)
            return false;

        for (Book book : booklist) {
            if (book.getBookname() != null && book.getBookname().equals(name)){
                return true;
            }
        }
        return false;
    }

    public void requestVipInfo() {
        // Without a uid there is no account to query, so no request is made.
        if (user.uid == null)
            return;
        YYOpenApi.INSTANCE.checkVipInfo(null);
    }

    public boolean isVip() {
        return user != null && user.isVip();
    }

    public boolean hasBindPhone(){
        return (user != null && user.phone != null && user.phone.length() > 0);
    }


    public boolean hasEnterVipPage() {
        // VIP users count as having visited; otherwise the stored flag is used, defaulting to
        // false.
        if (isVip())
            return true;

        return SPUtils.getInstance(ContextUtils.Companion.getAppContext()).getBoolean(SPKey_HasEnterVipPage, false);
    }

    public void didEnterVipPage() {
        SPUtils.getInstance(ContextUtils.Companion.getAppContext()).putBoolean(SPKey_HasEnterVipPage, true);
        // Posts the event with 0 after the visit has been recorded.
        EventBus.getDefault().post(new NewFeedBackNoticeEvent(0));

    }
    private static final String SPKey_HasEnterVipPage = "SPKey_HasEnterVipPage2";

    //region banner

    private static final String SPKey_CloseUCBanner = "SPKey_CloseUCBanner";
    public void closeBanner(BannerItem bannerItem) {
        // Banners are dismissed by jumpurl, so one without a URL cannot be dismissed.
        if (bannerItem.jumpurl == null)
            return;
        Set<String> ucbannerSet = SPUtils.getInstance(ContextUtils.Companion.getAppContext()).getStringSet(SPKey_CloseUCBanner);
        // Merges the stored dismissed URLs with the new one, starting empty when none are stored.
        HashSet<String> newSet = new HashSet<>();
        if (ucbannerSet != null)
            newSet.addAll(ucbannerSet);
        newSet.add(bannerItem.jumpurl);
        SPUtils.getInstance(ContextUtils.Companion.getAppContext()).putStringSet(SPKey_CloseUCBanner, newSet);
    }

    /**
     * Hides open-VIP banners for VIP users and any banner whose jumpurl was dismissed; a VIP user
     * with three banners, one linking the open-VIP URL and one dismissed, sees one.
     */
    public ArrayList<BannerItem> needShowedBanners() {
        Set<String> ucbannerSet = SPUtils.getInstance(ContextUtils.Companion.getAppContext()).getStringSet(SPKey_CloseUCBanner);
        ArrayList<BannerItem> result = new ArrayList<>();
        if (banner == null)
            return result;

        for (BannerItem item : banner) {
            //remove open vip banner
            if (item.jumpurl != null && item.jumpurl.contains(AppURLHandler.INSTANCE.getAppURL_OpenVip()) && isVip()) {
                continue;
            }

            if (ucbannerSet != null && ucbannerSet.contains(item.jumpurl))
                continue;

            result.add(item);
        }
        return result;
    }
//    endregion

}
