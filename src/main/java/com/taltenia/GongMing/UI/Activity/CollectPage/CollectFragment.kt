/*
 * Lets the user pick one of the account's books from a checkbox grid, then acts on that choice
 * according to config.activityType. In Collect mode a bottom bar names the chosen book. Tapping it
 * sends the card and book ids with the current user to a background DoCollectTask, whose callbacks
 * either re-enable the bar or leave the page. In NewTextCard mode the title's right button hands
 * the book to a config callback or opens the template chooser, and in NewMusic mode it gates on
 * VIP and creates the card through YYOpenApi. config must be assigned before onCreateView, which
 * reads it to build the grid, bottom bar and swipe-back wrapper.
 */
package com.taltenia.GongMing.UI.Activity.CollectPage

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.Book
import com.taltenia.GongMing.Beans.DidAddCardEvent
import com.taltenia.GongMing.Beans.DidEditCardEvent
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.JumpToHomePageEvent
import com.taltenia.GongMing.Beans.NewOrEditBookEvent
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.UI.Activity.CreateCardPage.ChooseTemplateFragment
import com.taltenia.GongMing.UI.Activity.NewBook.NewBookActivity
import com.taltenia.GongMing.UI.Activity.NewBook.NewBookDataSource
import com.taltenia.GongMing.UI.Activity.NewBook.NewBookMode
import com.taltenia.GongMing.UI.Activity.VipPage.VipCenterActivity
import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.Component.drag.YYBookItemAdapter
import com.taltenia.GongMing.UI.base.YYFragmentAnimationType
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.UIUtils
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick

import bramenix.kyle.library_third.context.ContextUtils

class CollectFragment : YYTitleFragment() {

    private val TAG = "CollectFragment"
    private var rootView: ViewGroup? = null
    /**
     * Read from onCreateView onward; when null the page shows no title, no bottom bar, no right
     * button text and no preselected book.
     */
    var config: CollectActivityConfig? = null
    /**
     * Used by the NewTextCard and NewMusic paths; the Collect path reads config.textCard instead
     * of this field.
     */
    var textCard: BaseTextCard? = null
    /**
     * Public so DoCollectFailCallback can re-enable and relabel it; it stays null outside Collect
     * mode.
     */
    var bottomTextView: TextView? = null
    private var bottomBar: ViewGroup? = null
    private var gridView: GridView? = null
    private var adapter: YYBookItemAdapter? = null
    private var dotLoadingView: YYDotLoading? = null

    /**
     * Companion fields outlive the fragment and are shared by every instance;
     * historySelectedBookId is set when moving on to templates, historyCollectBookId by the
     * collect success callback.
     */
    companion object {
        //上次新建卡片时选择的文集
        var historySelectedBookId: String? = null
        //上次收藏到的文集
        var historyCollectBookId: String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_collect, container, false) as ViewGroup
        setAddBackButton(true)
        addTitleViewToRoot(rootView!!)

        gridView = rootView?.findViewById(R.id.yy_collect_gridview)
        adapter = YYBookItemAdapter(context)
        adapter?.setNeedNewBook(true)
        val booklist = AccountManager.getSharedInstance().booklist
        adapter?.setList(booklist)
        adapter?.setShowCheckBox(true)
        // Preselects the book whose bookid equals config.selectedBookId; e.g. selectedBookId "60"
        // at list position 2 gives setSelectedIndex(2). If several books match, the last call
        // wins.
        if (config?.selectedBookId != null) {
            booklist.forEach {
                if (it.bookid != null) {
                    if (it.bookid == config?.selectedBookId) {
                        adapter?.setSelectedIndex(booklist.indexOf(it))
                    }
                }
            }
        }
        gridView?.adapter = adapter
        // The create-book tile opens NewBookActivity, passing its data source through
        // IntentExtraManager under the key "NewBookActivity" rather than as an intent extra; any
        // other tile only relabels the bottom bar.
        adapter?.setOnTapBookView { it ->
            if (it.book != null && it.book!!.isCreateBook()) {
                val dataResource = NewBookDataSource()
                dataResource.mode = NewBookMode.NEWOREDIT
                IntentExtraManager.addExtra("NewBookActivity", dataResource)

                val newIntent = Intent(activity!!, NewBookActivity::class.java)
                startActivity(newIntent)
            } else {
                updateBottomText(it.book)
            }
        }
        // Outside Collect mode the bottom bar stays hidden and bottomTextView stays null, so
        // updateBottomText changes nothing.
        if (config?.activityType == CollectActivityType.Collect) {
            bottomBar = rootView?.findViewById(R.id.yy_collect_bottom_bar)
            bottomTextView = rootView?.findViewById(R.id.yy_collect_bottom_tv)
            bottomBar?.visibility = View.VISIBLE
            updateBottomText(getCurBook())
            bottomTextView?.onClick {
                doCollect()
            }
        }

        // With swipe-back enabled, the wrapper layout is returned as the fragment's view instead
        // of rootView.
        if (config?.fragmentSwipeBackEnable == true) {
            val swipeBackLayout = attachToSwipeBack(rootView!!)
            swipeBackLayout.setEnableGesture(true)
            return swipeBackLayout
        }
        return rootView
    }

    override fun getTitleContent(): String {
        return config?.title ?: ""
    }

    /**
     * Returns null until onCreateView has created the adapter.
     */
    fun getCurBook(): Book? {
        adapter?.let {
            return it.getItem(it.selectedIndex)
        }
        return null
    }

    fun updateBottomText(book: Book?) {
        val s = "收藏到「${book?.bookname}」"
        bottomTextView?.text = s
    }

    /**
     * Sends nothing when no book is selected, the book has no id, or its id read as an Int is
     * below 50.
     */
    private fun doCollect() {
        val book = getCurBook()
        val bookId = book?.bookid
        if (book == null || bookId == null || bookId.toInt() < 50) {
            return
        }
        val textCard = config?.textCard ?: return 
        val cardId = textCard.textcardid ?: return
        val params = hashMapOf<String, String>()
        params.put("cardid", cardId)
        params.put("collectuid", AccountManager.getSharedInstance().user.uid)
        params.put("collectun", AccountManager.getSharedInstance().user.username)
        params.put("collectbookid", bookId)
        params.put("collectbn", book.bookname ?: "")
        // Disabling the label blocks repeat taps while the request runs; only the failure callback
        // re-enables it, since success leaves the page.
        bottomTextView?.text = "收藏中..."
        bottomTextView?.isEnabled = false
        // DoCollectTask keeps this fragment, the chosen book and the card, so its callbacks can
        // raise the counts and update this page.
        asyncDispatch(DoCollectTask(this, params, book, textCard))

    }

    /**
     * Collect mode shows no right-hand text.
     */
    override fun getRightTextViewContent(): String {
        if (config?.activityType == CollectActivityType.NewTextCard) {
            return "下一步"
        } else if (config?.activityType == CollectActivityType.NewMusic) {
            return "完成"
        }
        return ""
    }

    override fun onRightIconClick() {
        if (config?.activityType == CollectActivityType.NewTextCard) {
            // Rejects the press with a toast when nothing is selected.
            val book = getCurBook()
            if (book == null) {
                YYToast.makeText(UIUtils.getContext(), "还未选择文集", 1000).show()
                return
            }
            // A caller-supplied callback replaces the default template step; the activity is
            // finished only if closeWhenRightClick is true.
            if (config?.onRightIconClicked != null) {
                config?.onRightIconClicked?.invoke(book)
                if (config?.closeWhenRightClick == true) {
                    activity?.finish()
                }
            } else {
                historySelectedBookId = getCurBook()?.bookid

                // The chosen book travels on textCard as originbook into ChooseTemplateFragment,
                // which is pushed into the new-card container.
                textCard?.originbook = getCurBook()
                val fragment = ChooseTemplateFragment()
                fragment.textCard = textCard
                openFragment(fragment, R.id.yy_nt_fragment_container, YYFragmentAnimationType.SLIDE)
            }
        } else if (config?.activityType == CollectActivityType.NewMusic) {
            // originbook is set before the VIP check, so it stays on the card even when a
            // non-member is turned away.
            textCard?.originbook = getCurBook()
            val accountManager = AccountManager.getSharedInstance()
            if (!accountManager.isVip()) {
                val alertView = YYAlertView(UIUtils.getContext())
                alertView.showImage(UIUtils.getDrawable(R.mipmap.icon_feature_music_))
                alertView.showInView(UIUtils.getGlobalWindow(), "音乐卡片", "音乐卡片为会员功能。\n" +
                        "成为会员后，即可发布音乐卡片，以及使用更多高级功能。",
                        "取消", "了解会员")
                // Index 1 is the second button; it opens VipCenterActivity from the app's current
                // top activity rather than from this fragment.
                alertView.setOnClickAlertButtonAtIndex { view, i ->
                    if (i == 1) {
                        val context = ContextUtils.getAppContext() as BaseApplication
                        val curActivity = context.curTopActivity()
                        curActivity.startActivity(Intent(curActivity, VipCenterActivity::class.java))
                    }
                }
            } else {
                YYOpenApi.newTextCard(textCard,
                        {
                            onMusicSucceed(it)
                        }, { e: Exception?, errString: String ->
                    onMusicFail(e, errString)

                })
                // Logged as soon as the request is issued, before its result is known.
                MobclickAgent.onEvent(ContextUtils.getAppContext(), "NewTextCard")
            }
        }
    }

    /**
     * A null result only hides the loading view and keeps the page open.
     */
    private fun onMusicSucceed(newTextCard: BaseTextCard?) {
        if (newTextCard == null) {
            asyncUI {
                showDotloading(false)
            }
            return
        }
        // An empty textcardid marks a brand-new card: it is filled from the returned card,
        // recorded, and announced with events to jump home and add the card, outside asyncUI.
        // Otherwise it is an edit, and only picpath is copied, on the UI thread.
        if (textCard?.textcardid.isNullOrEmpty()) {
            textCard?.fillDataAfterNewTextCard(newTextCard)
            AccountManager.getSharedInstance().didNewTextCard(textCard)
            EventBus.getDefault().post(JumpToHomePageEvent(0))
            EventBus.getDefault().post(DidAddCardEvent(textCard!!))
        } else {
            asyncUI {
                textCard?.picpath = newTextCard.picpath
                AccountManager.getSharedInstance().didEditTextCard(textCard)
                EventBus.getDefault().post(DidEditCardEvent(textCard!!))
                YYToast.makeText(UIUtils.getContext(), "编辑成功", 1000).show()
            }
        }

        // Both the new and the edit outcome hide the loader and close the activity.
        asyncUI {
            showDotloading(false)
            activity?.finish()
        }


    }

    /**
     * On failure the page stays open with the returned message toasted, so the user can press the
     * button again.
     */
    fun onMusicFail(exception: Exception?, errString: String) {
        asyncUI {
            showDotloading(false)
            YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
        }
    }

    /**
     * Swipe-back is turned off while loading so the page can't be dismissed mid-request, and
     * turned back on when the loader is cancelled.
     */
    private fun showDotloading(bShow: Boolean) {
        if (bShow) {
            dotLoadingView = YYDotLoading(context)
            dotLoadingView?.setBgTransParent(false)
            dotLoadingView?.startLoading(rootView)
            setSwipeBackEnable(false)
        } else {
            dotLoadingView?.cancel(true)
            setSwipeBackEnable(true)
        }
    }

    /**
     * Runs on the main thread, so the grid redraws its book list whenever a NewOrEditBookEvent is
     * posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveNewOrEditBookEvent(newOrEditBookEvent: NewOrEditBookEvent) {
        adapter?.notifyDataSetChanged()
    }

}
