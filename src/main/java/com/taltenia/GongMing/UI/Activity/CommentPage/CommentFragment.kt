/*
 * Shows the comment list for one text card, with pull-to-refresh, paging when the list is scrolled
 * to the end, and a bottom input for posting comments or replying to one. The caller must set
 * dataSource before the view is created, because the adapter receives it and its autoRefresh flag
 * is read then. Refresh, load-more, send, delete and like each dispatch a task object through
 * asyncDispatch that holds this fragment. Paging state lives in the adapter's isLoadingMore and
 * noMoreData flags, which are set here and cleared through onLoadMoreSuccess, onLoadMoreFailed and
 * onNoMoreData. Replies work through commentReceiver: onReplay puts a receiver header in front of
 * the input text, and onTapSendComment strips it off again before sending.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.Comment
import com.taltenia.GongMing.Beans.CommentZanManager
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.Setting.BindPhone.YYEnterPhoneActivity
import com.taltenia.GongMing.UI.Activity.UserCenter.UserCenterActivity
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrHandler
import com.taltenia.GongMing.UI.Component.PtrRefresh.header.StoreHouseHeader
import com.taltenia.GongMing.UI.Component.RoundedBackgroundSpan
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYFragmentAnimationType
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.PhoneNumber.PhoneNumberUtils
import com.taltenia.GongMing.Utils.SoftKeyBoardListener
import com.taltenia.GongMing.Utils.UIUtils
import org.jetbrains.anko.sdk25.coroutines.onClick

class CommentFragment : YYTitleFragment() {
  val TAG = "CommentFragment"

  /**
   * The three var constants have private setters, so they can only be reassigned from inside
   * CommentFragment.
   */
  companion object {
    val LikeCommentResult_MySelf = 0
    var LikeCommentResult_Fail = -1
      private set
    var LikeCommentResult_HasLiked = 1
      private set
    var LikeCommentResult_Success = 2
      private set
  }

  var rootView: ViewGroup? = null
  private var recyclerView: RecyclerView? = null

  //bottom comment input
  internal var bottomView: ViewGroup? = null
  internal var commentInputView: EditText? = null
  internal var bgMaskView: View? = null
  private var commentSendButton: ViewGroup? = null

  /**
   * This is the user being replied to, set by onReplay. While it is null, receiverHeader returns
   * null and clipReceiverHeader leaves the text unchanged.
   */
  internal var commentReceiver: User? = null
  internal var adapter: CommentListAdapter? = null
  private var layoutManager: LinearLayoutManager? = null
  /**
   * The adapter gets this same reference in onCreateView, so both read the same list state.
   */
  var dataSource: CommentActivityDataSource? = null
  internal var mPtrFrameLayout: PtrFrameLayout? = null
  private var dotLoadingView: YYDotLoading? = null

  val actionSheetTag_Delete = 0x01
  val actionSheetTag_Reply = 0x02
  val actionSheetTag_Report = 0x03
  val actionSheetTag_CopyComment = 0x04

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    rootView = inflater.inflate(R.layout.fragment_comment, container, false) as ViewGroup
    setAddBackButton(true)
    addTitleViewToRoot(rootView!!)

    recyclerView = rootView?.findViewById(R.id.cm_recyclerview) as RecyclerView?
    bottomView = rootView?.findViewById(R.id.cm_input_wrapper) as ViewGroup?
    commentInputView = rootView?.findViewById(R.id.cm_input_edittext) as EditText?
    commentSendButton = rootView?.findViewById(R.id.cm_input_send) as ViewGroup?

    mPtrFrameLayout = rootView?.findViewById(R.id.store_house_ptr_frame) as PtrFrameLayout
    bgMaskView = rootView?.findViewById(R.id.bg_mask)

    // When the input gains focus and a phone binding is still required, the bind screen is opened
    // and the focus is cleared, so typing cannot start.
    commentInputView?.setOnFocusChangeListener { view, b ->
      if (b) {
        //先要判断用户有无成功绑定手机.
        if (PhoneNumberUtils.needBindPhone()) {
          var intent = Intent(activity as Context?, YYEnterPhoneActivity::class.java)
          startActivity(intent)
          commentInputView?.clearFocus()
        }
      }
    }

    //recycler view
    layoutManager = LinearLayoutManager(this@CommentFragment.context)
    recyclerView?.layoutManager = layoutManager
    // This runs on every scroll state change. With more than two items, it asks for more only when
    // the last visible position is the final one. For example, with 20 items, last visible
    // position 19 triggers tryLoadMore, but 18 does not.
    recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // The adapter is assigned further down in onCreateView, before any scrolling can happen.
        var totalItemCount = recyclerView.adapter!!.itemCount
        if (totalItemCount > 2) {
          var lastVisibleItem = layoutManager?.findLastVisibleItemPosition()
          var visibleItemCount = layoutManager!!.getChildCount()
          //scroll to last item
          if (lastVisibleItem != null && lastVisibleItem.toInt() == totalItemCount - 1 && visibleItemCount > 0) {
            if (adapter != null && !adapter!!.isLoadingMore) {
              tryLoadMore()
            }
          }
        }
      }
    })

    // The new adapter shares dataSource with this fragment, so the data the tasks load is visible
    // to the list.
    adapter = CommentListAdapter()
    adapter?.dataSource = dataSource
    recyclerView?.adapter = adapter
    initAdapterActions()

    mPtrFrameLayout?.attachToRecyclerView(recyclerView)
    var header = StoreHouseHeader(context)
    header.setPadding(0, UIUtils.dip2Px(10), 0, 0)
    header.initWithStringArray(R.array.pullRefreshRect)
    mPtrFrameLayout?.setDurationToCloseHeader(3000)
    mPtrFrameLayout?.headerView = header
    mPtrFrameLayout?.addPtrUIHandler(header)
    mPtrFrameLayout?.addPtrUIHandler(CommentPtrUiHandler())
    mPtrFrameLayout?.setPtrHandler(object : PtrHandler {
      override fun onRefreshBegin(frame: PtrFrameLayout?) {
        //a new ptr cycle.
        onRefresh()
      }

      // Returning true lets a pull start a refresh from any scroll position of the content.
      override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
        return true
      }
    })

    // The flag is cleared before refreshing, so a later rebuild of this view does not refresh
    // again. The refresh starts after a 100 ms UI delay.
    if (dataSource?.autoRefresh == true) {
      dataSource?.autoRefresh = false
      asyncUIDelay({
        mPtrFrameLayout?.autoRefresh(true, 300)
      }, 100)
    }

    initKeyboardAction()
    return attachToSwipeBack(rootView)
  }

  private fun initAdapterActions() {
    //enter user center
    adapter?.onTapUserAvatar = {
      IntentExtraManager.addExtra("UserCenterActivity", it)
      var intent = Intent(activity as Context?, UserCenterActivity::class.java)
      startActivity(intent)
    }
    // Taps on comment text go to a handler that is given this fragment.
    adapter?.onTapCommentContent = CommentActionHandler(this)

    // Opens a new CommentFragment of type LikeAndComment for the same text card. Its autoRefresh
    // is set, so it loads as soon as its view is built.
    adapter?.onTapAllComment = {
      var ds = CommentActivityDataSource()
      ds.listType = CommentListType.LikeAndComment
      ds.autoRefresh = true
      ds.textCard = dataSource?.textCard

      var acm = CommentFragment()
      acm.dataSource = ds
      openFragment(acm, R.id.yy_cm_activity_root, YYFragmentAnimationType.SLIDE)
    }

    // Works like onTapAllComment, but the new fragment lists only hot comments.
    adapter?.onTapMoreHotComment = {
      var ds = CommentActivityDataSource()
      ds.listType = CommentListType.JustHotComment
      ds.autoRefresh = true
      ds.textCard = dataSource?.textCard

      var acm = CommentFragment()
      acm.dataSource = ds
      openFragment(acm, R.id.yy_cm_activity_root, YYFragmentAnimationType.SLIDE)
    }

    // comment zan
    adapter?.onTapZan = { comment: Comment, toZan: Boolean, position: Int -> doLikeComment(comment, toZan, position) }
  }

  //keyboard
  private fun initKeyboardAction() {
    // The keyboard listener receives a handler bound to this fragment.
    SoftKeyBoardListener.setListener(this@CommentFragment, KeyboardActionHandler(this))

    //send on tap
    commentSendButton?.onClick {
      // Taps that FastClickUtils reports as too fast are dropped, so rapid taps do not send the
      // same comment twice.
      if (!FastClickUtils.isFastClick()) {
        onTapSendComment()
      }
    }
  }

  //--------------------list data logic--------------
  fun onRefresh() {
    // Without a text card id there is nothing to refresh, so no task is dispatched.
    dataSource?.textCard?.textcardid ?: return
    asyncDispatch(OnRefreshTask(this@CommentFragment))
  }

  fun tryLoadMore() {
    // isLoadingMore is set before dispatching, so scroll events that arrive during the request do
    // not start a second load. Only onLoadMoreSuccess and onLoadMoreFailed clear it again.
    if (!adapter!!.noMoreData) {
      if (!adapter!!.isLoadingMore) {
        adapter!!.isLoadingMore = true
        onLoadMore()
      }
    }
  }

  fun onLoadMore() {
    // An empty list has nothing to page after, so no request is made.
    if (adapter!!.itemCount <= 0) {
      return
    }
    asyncDispatch(OnLoadMoreTask(this@CommentFragment))
  }

  fun onLoadMoreFailed() {
    adapter!!.isLoadingMore = false
  }
  fun onLoadMoreSuccess() {
    adapter!!.isLoadingMore = false
  }
  fun onNoMoreData() {
    // Nothing in this class sets this back to false. After it is set, tryLoadMore does nothing.
    adapter!!.noMoreData = true
  }

  override fun getTitleContent(): String {
    // The LikeAndComment title includes the card's comment count, for example "同感(12)". A list
    // type that is null or not matched gives an empty title.
    when (dataSource?.listType) {
      CommentListType.JustComment -> {
        return "感悟"
      }
      CommentListType.JustHotComment -> {
        return "热门"
      }
      CommentListType.LikeAndComment -> {
        return "同感(${dataSource?.textCard?.commentcnt})"
      }
      else -> {
      }
    }
    return ""
  }

  internal fun fillCommentZanState(comment: Comment) {
    // The stored state is looked up by comment id as a Long. hasZaned becomes true only when that
    // state equals CommentZanState_Zan; every other state gives false.
    val zanState = CommentZanManager.getSharedManager().getZanState(comment.commentid.toLong())
    comment.hasZaned = (zanState == CommentZanManager.CommentZanState_Zan)
  }
  //----------------------do action--------------
  /**
   * some on tap action
   */
  fun onDeleteComment(comment: Comment) {
    // The sheet has one confirm item, tagged 100. The click handler deletes only for that tag.
    var actionItem = YYActionSheetItem()
    actionItem.title = "确定删除"
    actionItem.textColor = Color.RED
    actionItem.tag = 100

    var actionSheet = YYActionSheet(UIUtils.getContext(), arrayListOf(actionItem))
    actionSheet.showInView(UIUtils.getGlobalWindow(rootView))
    actionSheet.setOnClickActionSheetItem { item ->
      if (item.tag == 100) {
        doDeleteComment(comment)
      }
    }
  }

  fun doDeleteComment(comment: Comment?) {
    if (comment == null) {
      return
    }
    // The loading overlay also disables swipe-back until showDotloading(false) is called.
    showDotloading(true)
    asyncDispatch(DeleteCommentCallback(this@CommentFragment, comment))
  }

  fun onReplay(comment: Comment) {
    if(PhoneNumberUtils.needBindPhone()){
      var intent = Intent(activity as Context?, YYEnterPhoneActivity::class.java)
      startActivity(intent)
      return
    }
    // The old header is stripped while commentReceiver still names the previous receiver. Replying
    // to B with the input "回复 A：hi" therefore gives "回复 B：hi". The text is rebuilt unless it
    // already equals the new header exactly, and the header part is styled blue with a rounded
    // background.
    var typed = clipReceiverHeader(commentInputView?.text?.toString())
    commentReceiver = comment.creator
    var header = receiverHeader()
    if (header != null && typed != null && commentInputView?.text.toString() != header.toString()) {
      var focusContent = SpannableString(header.toString() + typed)
      focusContent.setSpan(ForegroundColorSpan(UIUtils.getColor(R.color.basicBlue)), 0, header.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      focusContent.setSpan(RoundedBackgroundSpan(UIUtils.getColor(R.color.sodaBg)), 0, header.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      commentInputView?.setText(focusContent)
    }

    // When the input service is available, the input is focused, the cursor is moved to the end
    // and the keyboard is shown.
    val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    if (imm != null) {
      commentInputView?.requestFocus()
      commentInputView?.let { commentInputView?.setSelection(it.text.length) }
      imm.showSoftInput(commentInputView, 0)
    }
  }

  /**
   * 发表评论
   */
  fun onTapSendComment() {
    // Newlines and spaces are trimmed from both ends. content is the trimmed text without the
    // receiver header, and both content and text are passed to the task. The length limit is
    // checked on text, header included. It defaults to 1000 unless the CMD value "CMD_CmtMaxL"
    // gives another number.
    var text = commentInputView?.text?.trim('\n', ' ')
    var content = clipReceiverHeader(text.toString())
    text ?: return
    if (text.isEmpty()) {
      return
    }
    var maxLength: Int = 1000
    maxLength = CMDManager.getSharedInstance().integerValueForCMD("CMD_CmtMaxL", maxLength)
    if (text.length > maxLength) {
      YYToast.makeText(UIUtils.getContext(), "内容不可超过${maxLength}字", 1000).show()
      return
    }
    showDotloading(true)
    asyncDispatch(SendCommentTask(this@CommentFragment, content, text))
  }

  /**
   * The header is built from the current receiver's username. clipReceiverHeader compares against
   * its plain string form.
   */
  internal fun receiverHeader(): SpannableString? {
    commentReceiver ?: return null
    var header = "回复 ${commentReceiver?.username}："
    var ss = SpannableString(header)
    ss.setSpan(ForegroundColorSpan(UIUtils.getColor(R.color.basicBlue)), 0, header.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    return ss
  }

  /**
   * The header is removed only when it is at the start of the text; otherwise the text is returned
   * unchanged. Null input returns null.
   */
  private fun clipReceiverHeader(str: String?): String? {
    var text = str
    text ?: return text
    var header = receiverHeader()?.toString()
    if (header != null) {
      if (text.startsWith(header)) {
        text = text.substring(header.length)
      }
    }
    return text
  }

  internal fun showDotloading(show: Boolean) {
    // Each show creates a new YYDotLoading. Hiding cancels only the one created most recently.
    if (show) {
      dotLoadingView = YYDotLoading(this.context)
      dotLoadingView?.setBgTransParent(false)
      dotLoadingView?.startLoading(rootView)
      setSwipeBackEnable(false)
    } else {
      dotLoadingView?.cancel(true)
      setSwipeBackEnable(true)
    }
  }

  /**
   * do like/dislike a comment
   */
  fun doLikeComment(comment: Comment, doLike: Boolean, position: Int) {
    // Content longer than 300 characters is cut to its first 299. For example, a 350-character
    // comment is sent as 299 characters. cancel is 0 for a like and 1 for removing one.
    var content = comment.content
    if (content != null && content.length > 300) {
      content = content.substring(0, 299)
    }

    var params = hashMapOf<String, Any?>()
    params.put("commentid", comment.commentid)
    params.put("cancel", if(doLike)  0 else 1)
    params.put("content", content)
    asyncDispatch(LikeCommentCallback(this@CommentFragment, params, doLike, comment, position))
  }
}
