/*
 * Shows the user's saved drafts in a paged list and lets them reopen, delete or clear them.
 * onCreateView builds the RecyclerView, attaches tap and long-press handlers to the adapter, and
 * starts the first load. The scroll listener asks for the next batch once the last row is visible.
 * loadDraftAfter fetches from DraftManager on a background dispatcher and shares loadingMore and
 * noMoreData with that listener, so only one load runs at a time and paging stops after a short
 * batch. Choosing re-edit stores the draft in DraftManager as curEditDraft and finishes the
 * activity.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.ListPopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.Beans.DraftCard
import com.taltenia.GongMing.Beans.DraftManager
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.umeng.analytics.MobclickAgent
import bramenix.kyle.library_third.context.ContextUtils

/**
 * Title-bar fragment whose right-hand text action clears all drafts; the adapter's draftList is
 * the in-memory copy, edited directly after each DraftManager change.
 */
class DraftFragment: YYTitleFragment() {

    internal var rootView: ViewGroup? = null
    private var recyclerView: RecyclerView? = null
    internal var popupWindow: ListPopupWindow? = null

    private var layoutManager: LinearLayoutManager? = null
    /**
     * True while a fetch is in flight; both the scroll listener and loadDraftAfter check it to
     * drop repeat requests.
     */
    internal var loadingMore = false
    /**
     * Set once a batch returns fewer than 50 drafts or none; it blocks further paged loads but not
     * a load with a null anchor.
     */
    internal var noMoreData = false

    internal var adapter: DraftListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_draft, container, false) as ViewGroup
        setAddBackButton(true)

        // The title bar built from getTitleContent and getRightTextViewContent is placed inside
        // this inflated root.
        addTitleViewToRoot(rootView!!)

        recyclerView = rootView?.findViewById(R.id.draft_recyclerview)
        adapter = DraftListAdapter()
        layoutManager = LinearLayoutManager(context)

        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Fewer than 50 rows means the first batch was already short, so there is nothing
                // more to page in.
                if (recyclerView.adapter?.itemCount!! < 50) {
                    return
                }

                val lastIndex = layoutManager?.findLastVisibleItemPosition()
                val childCount = layoutManager?.childCount!!

                // Example: with 50 rows, reaching position 49 requests the drafts after the last
                // one; a reply of 12 makes 62 rows and sets noMoreData.
                if (lastIndex == recyclerView.adapter?.itemCount!! -1 && childCount > 0) {
                    if (!loadingMore) {
                        loadDraftAfter(adapter?.draftList?.last())
                    }
                }
            }
        })
        // A tap offers a single action sheet item, and its tag 88 is what the click handler
        // matches.
        adapter?.onTapItem = { draft ->
            val item = YYActionSheetItem()
            item.title = "重新编辑"
            item.tag = 88
            val actionSheet = YYActionSheet(UIUtils.getContext(), arrayListOf(item))
            actionSheet.showInView((ContextUtils.getAppContext() as BaseApplication).curWindowView() ?: rootView)
            actionSheet.onClickActionSheetItem = {
                when (it.tag) {
                    88 -> {
                        // The chosen draft is handed over through DraftManager's curEditDraft
                        // rather than through a result intent, and then the activity closes.
                        DraftManager.sharedInstance().curEditDraft = draft
                        activity?.finish()
                    }
                }
            }
        }

        // A long press opens a modal popup anchored to the row and offset by half of screen width
        // minus popup width; the row layout follows YanNightModeManager's night flag.
        adapter?.onLongPressItem = { view, draft ->
            popupWindow = ListPopupWindow(UIUtils.getContext())
            popupWindow?.anchorView = view
            popupWindow?.setAdapter(ArrayAdapter(UIUtils.getContext(), if (YanNightModeManager.isNight()) R.layout.ui_popup_itemview_night else R.layout.ui_popup_itemview, arrayOf("删除草稿")))
            popupWindow?.width = UIUtils.dip2Px(140)
            popupWindow?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popupWindow?.setModal(true)
            popupWindow?.horizontalOffset = (UIUtils.screenWidth - popupWindow!!.width) / 2
            popupWindow?.verticalOffset = UIUtils.dip2Px(-20)
            popupWindow?.setOnItemClickListener(object: AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    when (position) {
                        0 -> {
                            // The popup has only one entry, so position 0 is the delete action.
                            deleteDraft(draft)
                        }
                    }
                }
            })
            popupWindow?.show()

        }


        MobclickAgent.onEvent(ContextUtils.getAppContext(), "DraftVC")

        // A null anchor requests the first batch, which replaces the list contents.
        loadDraftAfter(null)

        return rootView
    }

    override fun onResume() {
        super.onResume()

        // The tips alert shows only while this preference flag is false, and the flag is set right
        // after the alert is shown.
        val shownTip = SPUtils.getInstance(ContextUtils.getAppContext()).getBoolean("spkey_yy_draft_tips", false)
        if (!shownTip) {
            val tipsView = YYAlertView(UIUtils.getContext())
            tipsView.showInView(UIUtils.getGlobalWindow(rootView!!), "草稿箱", "草稿箱会自动暂存新建的文字，退出编辑界面、程序退出时也可在草稿箱内找回文字。\n长按可删除草稿。", "知道了", null)
            SPUtils.getInstance(ContextUtils.getAppContext()).putBoolean("spkey_yy_draft_tips", true)
        }
    }

    internal fun deleteDraft(draft: DraftCard?) {
        // The popup is dismissed first, so it closes even when the draft has no id.
        popupWindow?.dismiss()

        // A draft without an id is left in place; otherwise storage and the in-memory list are
        // both updated, and the list is redrawn.
        if (draft?.draftid != null) {
            DraftManager.sharedInstance().deleteDraft(draft.draftid.toLong())
            adapter?.draftList?.remove(draft)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onStart() {
        super.onStart()

    }

    private fun loadDraftAfter(draft: DraftCard?) {
        // A paging request with a non-null anchor is ignored once the end is reached; a null
        // anchor still proceeds unless a load is running.
        if (draft != null && noMoreData) {
            return
        }

        if (loadingMore) {
            return
        }
        // Set before dispatch, so a second scroll event that arrives during the fetch returns
        // early.
        loadingMore = true

        asyncDispatch {
            val drafts = DraftManager.sharedInstance().loadDraftAfterDraft(draft)

            if (drafts != null && drafts.size > 0) {
                // The load runs off the main thread, so the list change and the redraw are posted
                // to the UI thread.
                asyncUI {
                    if (draft == null) {
                        adapter?.draftList?.clear()
                        adapter?.draftList?.addAll(drafts)
                        // A batch smaller than 50 is treated as the last page.
                        noMoreData = if (drafts.size < 50) true else false
                    } else {
                        adapter?.draftList?.addAll(drafts!!)
                        noMoreData = if (drafts.size < 50) true else false
                    }

                    adapter?.notifyDataSetChanged()

                    loadingMore = false
                }
            } else {
                noMoreData = true
                loadingMore = false
            }
        }
    }

    override fun getTitleContent(): String {
        return "草稿箱"
    }

    override fun getRightTextViewContent(): String {
        return "清空"
    }

    override fun onRightIconClick() {
        if (context != null) {
            // The clear option appears only when drafts are listed; it goes through an action
            // sheet item tagged 66, then an alert whose button index 1 calls clearDraft.
            if (adapter?.draftList != null && adapter?.draftList!!.size > 0) {
                val clearItem = YYActionSheetItem()
                clearItem.textColor = Color.RED
                clearItem.title = "清空草稿箱"
                clearItem.tag = 66
                val actionSheet = YYActionSheet(UIUtils.getContext(), arrayListOf(clearItem))
                actionSheet.onClickActionSheetItem = {
                    when (it.tag) {
                        66 -> {
                            val alertView = YYAlertView(UIUtils.getContext())
                            alertView.showInView(UIUtils.getGlobalWindow(), "提示", "清空草稿箱后，这些被删除的草稿将无法找回。", "取消", "确认清空")
                            alertView.onClickAlertButtonAtIndex = { alertView, index ->
                                if (index == 1) clearDraft()
                            }
                        }
                    }
                }
                actionSheet.showInGlobalWindow()
            }
        }
    }


    /**
     * Storage is cleared first, then the adapter's copy, so the redrawn list matches DraftManager.
     */
    internal fun clearDraft() {
        DraftManager.sharedInstance().clearDraft()
        adapter?.draftList?.clear()
        adapter?.notifyDataSetChanged()
    }
}
