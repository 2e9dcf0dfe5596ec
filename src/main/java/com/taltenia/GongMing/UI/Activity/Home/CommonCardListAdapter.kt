/*
 * Feeds a RecyclerView of text cards, banners, author rows, single-picture cards and a trailing
 * load-more row, in a horizontal or vertical list style. getItemViewType picks a view type per
 * position from the card's kind, isAuthorCardList and listStyle. onCreateViewHolder sizes the
 * matching layout and wires holder-level callbacks, and onBindViewHolder fills data and attaches
 * click listeners that forward to the public on* lambdas. Vertical text cards cache their measured
 * height by card id through VerticalTextCardViewCacheManager; the height is written when a
 * laid-out view changes size and read back on bind. Callers replace data with updateDataList,
 * which prepends the banner card when bannerList is set.
 */
package com.taltenia.GongMing.UI.Activity.Home

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.App.AppConst
import com.taltenia.GongMing.Beans.BannerItem
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.Book
import com.taltenia.GongMing.Beans.TextCardLayoutType
import com.taltenia.GongMing.Beans.TextCardMediaType_OnePic
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Activity.TagCardListPage.getTagListStyle_Horizontal
import com.taltenia.GongMing.UI.Activity.TagCardListPage.getTagListStyle_Vertical
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.UIUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

import java.util.Collections
import java.util.WeakHashMap

val cardViewRightMargin = UIUtils.getDimentionInPixel(R.dimen.v_short_cardview_rightmargin)
val cardViewLeftMargin = UIUtils.getDimentionInPixel(R.dimen.v_short_cardview_leftmargin)

var cardNightShadowDrawable:Drawable?=null

class CommonCardListAdapter(cardList: ArrayList<BaseTextCard>?):RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * A null list becomes an empty one, so getItemCount returns 0 and no load-more row is shown.
     */
    private var cardList: ArrayList<BaseTextCard> = cardList ?: ArrayList()
    /**
     * Created from the first parent's context in onCreateViewHolder and reused for every later
     * view.
     */
    private var mInflater:LayoutInflater ?= null
    /**
     * Weakly keyed set of holders that already carry the height-caching layout listener, so each
     * gets one listener and dropped holders can still be collected.
     */
    private val layoutListenedHolders: MutableSet<RecyclerView.ViewHolder> = Collections.newSetFromMap(WeakHashMap<RecyclerView.ViewHolder, Boolean>())
    /**
     * View type codes returned by getItemViewType; each must differ so RecyclerView routes every
     * position to a matching holder.
     */
    var ViewType_Card:Int = 0
        private set
    val ViewType_LoadMore:Int = 1
    val ViewType_CardWithLeftTime:Int = 2
    val ViewType_VerticalCard:Int = 3
    val ViewType_UserRecommand:Int = 4
    val ViewType_AuthorCard:Int = 5
    val ViewType_BannerCard:Int = 6
    val viewType_VerticalCard_FullImage:Int = 7
    val viewType_Onepic:Int = 8

    /**
     * When non-empty, updateDataList puts a card carrying this list at position 0, and that card
     * drives the banner row.
     */
    var bannerList:ArrayList<BannerItem> ?= null
    var isAuthorCardList = false
    /**
     * Adds one row after the cards; getItemViewType and onBindViewHolder treat position itemCount
     * - 1 as that row whenever this is true.
     */
    var needLoadMoreItem:Boolean = true
    var setAuthorLine = true
    /**
     * Stops horizontal cards that have a showtime from using the left-time layout.
     */
    var forceNotShowTime:Boolean = false
    var listStyle = getTagListStyle_Horizontal()
    /**
     * Per-position layout types applied to cards on bind; positions beyond its size keep the
     * card's own layoutType.
     */
    var forceLayoutTypes = ArrayList<TextCardLayoutType>()
    /**
     * Returns Boolean; the vertical holder's view-detail callback passes that result through and
     * yields false for a null card.
     */
    var onClickItem:((BaseTextCard) -> Boolean) ?= null
    var onClickCollect:((BaseTextCard) -> Unit) ?= null
    var onClickComment:((BaseTextCard) -> Unit) ?= null
    var onClickCardJumpButton:((BaseTextCard) -> Unit) ?= null
    var onClickBook:((Book)->Unit) ?= null
    var onClickTopic:((BaseTextCard) -> Unit) ?= null
    var onClickAvatar:((BaseTextCard) -> Unit) ?= null
    var onJumpBannerUrl: ((String?) -> Unit) ?= null
    var onOpenCardListActivity:((TagTextCardListDataSource) -> Unit) ?= null
    var noMoreData = false

    /**
     * Adopts the given list itself, not a copy, so prepending the banner card also changes the
     * caller's list. With notifyStartIndex at 0 or below, or at or past the last card, the whole
     * list is refreshed.
     */
    fun updateDataList(cardList:ArrayList<BaseTextCard>, notifyStartIndex:Int){
        this.cardList = cardList
        if(!this.bannerList.isNullOrEmpty())
        {
            var firstcard = cardList.firstOrNull()
            // The banner card is added only when the list does not already start with one, so
            // repeated calls do not stack banners.
            if(null == firstcard || !firstcard.isBannerCard())
            {
                val card = BaseTextCard()
                card.bannerList = bannerList
                cardList.add(0,card)
            }
        }

        if(notifyStartIndex <= 0)
        {
            notifyDataSetChanged()
        }
        else if(notifyStartIndex < cardList.size - 1)
        {
            // Inserts the cards from notifyStartIndex on, then refreshes the load-more row. For
            // example, with 20 cards and load-more on, itemCount is 21, and a start of 15
            // inserts rows 15 to 19 (5 rows) and refreshes row 20.
            notifyItemRangeInserted(notifyStartIndex,cardList.size - notifyStartIndex)
            notifyItemRangeChanged(cardList.size,itemCount - cardList.size)
        }
        else
            notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(null == mInflater)
            mInflater = LayoutInflater.from(parent.context)
        // Load-more, vertical and plain card layouts are inflated without a parent, so they get
        // fresh layout params here. The other types are inflated with parent and false, which
        // keeps the XML params that are then cast and adjusted.
        if(viewType == ViewType_LoadMore)
        {
            val itemview = mInflater!!.inflate(R.layout.ui_shorttextcard_loadmore,null)
            var itemlayoutParams:LinearLayout.LayoutParams = LinearLayout.LayoutParams(UIUtils.textCardWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            // Horizontal lists give the row a card's width and full height; vertical lists give it
            // full width and 80 dp height.
            if(listStyle == getTagListStyle_Vertical()){
                val textcardHeight = UIUtils.dip2Px(80)
                itemlayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textcardHeight)
            }
            itemview.layoutParams = itemlayoutParams
            return LoadMoreCardViewHolder(itemview)
        }
        else if(viewType == ViewType_VerticalCard){
            var itemview = mInflater!!.inflate(R.layout.ui_verticalshorttextcard, null)
            var itemlayoutParams = ViewGroup.LayoutParams(UIUtils.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            itemview.layoutParams = itemlayoutParams
            return VerticalTextCardViewHolder(itemview)
        }
        else if(viewType == viewType_VerticalCard_FullImage)
        {
            var itemview = mInflater!!.inflate(R.layout.ui_verticalshorttextcard, null)
            var itemlayoutParams = ViewGroup.LayoutParams(UIUtils.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            itemview.layoutParams = itemlayoutParams
            return VerticalTextCardViewHolder(itemview)
        }
        else if(viewType == ViewType_UserRecommand)
        {
            var itemview = mInflater!!.inflate(R.layout.ui_vertical_userreccard,parent,false)
            var holder = VerticalUserRecCardViewHolder(itemview)
            // Wires the holder's callbacks once at creation. Both forward to the adapter's lambdas
            // as they stand when invoked, so lambdas set later still take effect.
            holder.onViewMoreAuthor = {
                _,datasource->
                onOpenCardListActivity?.invoke(datasource)
            }
            holder.onTapUser = {
                card->
                if(null != card)
                {
                    onClickAvatar?.invoke(card)
                }
            }
            return holder
        }
        else if(viewType == ViewType_AuthorCard)
        {
            var itemview = mInflater!!.inflate(R.layout.ui_userrec_innercell,parent,false)
            var layoutParams = itemview.layoutParams as ViewGroup.MarginLayoutParams
            var topAndLeft = UIUtils.getDimentionInPixel(R.dimen.author_card_left_margin)
            layoutParams.leftMargin = topAndLeft
            layoutParams.rightMargin = topAndLeft
            layoutParams.topMargin = topAndLeft
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            itemview.layoutParams = layoutParams
            var holder = UserRecInnerViewHolder(itemview)
            // Reads holder.textCard at click time, so the listener follows whatever card the
            // recycled holder is bound to.
            holder.itemView.onClick {
                val card = holder.textCard
                card?.let {
                    onClickAvatar?.invoke(card)
                }
            }
            return holder
        }
        else if(viewType == ViewType_BannerCard)
        {
            var itemview = mInflater!!.inflate(R.layout.ui_banner_cell,parent,false)
            var layoutParams = itemview.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.width = UIUtils.screenWidth
            // The height is twice the vertical padding plus the inner width times 0.39. For
            // example, a 1080 px screen with 30 px horizontal and 20 px vertical padding gives 40
            // + 1020 * 0.39 = 437.8, truncated to 437.
            layoutParams.height = (2*UIUtils.getDimentionInPixel(R.dimen.v_banner_paddingTB) + (UIUtils.screenWidth - 2*UIUtils.getDimentionInPixel(R.dimen.v_banner_paddingLR))* 0.39).toInt()
            itemview.layoutParams = layoutParams
            var holder = BanerCardViewHolder(itemview)
            return holder
        }
        else if(viewType == viewType_Onepic)
        {
            val itemview = mInflater!!.inflate(R.layout.ui_onepic_card,parent,false)
            val layoutParam = itemview.layoutParams as ViewGroup.MarginLayoutParams
            // Horizontal cards fill the height left after the nav, status and tab bars; vertical
            // cards are square at screen width.
            if(listStyle == getTagListStyle_Horizontal()){
                layoutParam.width = UIUtils.textCardWidthWithShadow
                layoutParam.height = UIUtils.screenHeight - UIUtils.navbarheight - UIUtils.statusbarheight - UIUtils.tabBarHeight
            }else{
                layoutParam.width = UIUtils.screenWidth
                layoutParam.height = UIUtils.screenWidth
            }
            itemview.layoutParams = layoutParam
            val holder = OnePicCardViewHolder(itemview)
            // A tap opens the card's jumpurl through onJumpBannerUrl, the same path that banner
            // taps use.
            holder.onClickOnePicCard = { textcard ->
                onJumpBannerUrl?.invoke(textcard.jumpurl)
            }
            return holder
        }
        else
        {
            val itemview = mInflater!!.inflate(R.layout.ui_shorttextcard, null)
            var textcardWidth = UIUtils.textCardWidthWithShadow
            val textCardHeight = UIUtils.textCardHeightWithShadow
            // Cards with a left time use a different width, and their topic line is shifted right
            // by topicLeftTimeMargin.
            if(viewType == ViewType_CardWithLeftTime)
            {
                textcardWidth = UIUtils.textCardWidthWithLeftTime
            }
            var itemlayoutParams:LinearLayout.LayoutParams = LinearLayout.LayoutParams(textcardWidth, textCardHeight)
            var layout = itemview.findViewById<RelativeLayout>(R.id.shortTextCardView)
            if(null != layout)
            {
                layout.layoutParams = itemlayoutParams
            }
            // Centres the card vertically in the parent's height as measured at creation time: a
            // 1000 px parent and a 600 px card give a top margin of 200.
            val topmargin = (parent.measuredHeight - textCardHeight)/2
            val textCardHeightWithTopic = UIUtils.textCardHeightWithTopic
            // The inner card view keeps textCardHeight, while the row itself is
            // textCardHeightWithTopic tall.
            itemlayoutParams = LinearLayout.LayoutParams(textcardWidth, textCardHeightWithTopic)
            itemlayoutParams.topMargin = topmargin
            itemview.layoutParams = itemlayoutParams
            if(viewType == ViewType_CardWithLeftTime){
                var view = itemview.findViewById<TextView>(R.id.short_topic_textview)
                var layoutparams = view.layoutParams as LinearLayout.LayoutParams
                layoutparams.marginStart = topicLeftTimeMargin
                view.layoutParams = layoutparams
            }
            var holder = TextCardViewHolder(itemview)
            // The view type is fixed for a holder's whole life, so the left-time view's visibility
            // is set once here rather than on each bind.
            if(viewType == ViewType_CardWithLeftTime){
                if(null == holder.leftShowTime || holder.leftShowTime!!.visibility != View.VISIBLE){
                    holder.leftShowTime?.visibility = View.VISIBLE
                }
            }
            else
            {
                if(null == holder.leftShowTime || holder.leftShowTime!!.visibility != View.GONE){
                    holder.leftShowTime?.visibility = View.GONE
                }
            }
            return holder
        }
    }

    override fun getItemCount(): Int {
        // An empty list shows nothing, not even the load-more row.
        if(cardList.size == 0)
            return 0
        return if(needLoadMoreItem) cardList.size + 1 else cardList.size;
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // add returns false for holders that already listen, so each vertical holder gets exactly
        // one listener, attached the first time it is detached.
        if(holder is VerticalTextCardViewHolder && layoutListenedHolders.add(holder)){
            holder.itemView.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                val height = bottom - top
                // Only heights above minCacheHeight are stored, keyed by the id of the card the
                // holder shows when its layout changes.
                if(height > minCacheHeight){
                    VerticalTextCardViewCacheManager.setHeightCache(holder.textCard?.textcardid,height)
                    LogUtils.i("height cache : " + height + "   id : " + holder.textCard?.textcardid + "  content: " + holder.textCard?.content)
                }
            }
        }
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        // This is the load-more row. With 20 cards and needLoadMoreItem on, itemCount is 21 and
        // position 20 is this row, whose indicator shows either loading or no more data depending
        // on noMoreData.
        if(needLoadMoreItem && index == itemCount - 1)
        {
            val loadMoreCard = holder as LoadMoreCardViewHolder
            if(noMoreData)
                loadMoreCard.dotLoading.noMoreData()
            else
                loadMoreCard.dotLoading.startLoading()
        }
        else if(holder is VerticalUserRecCardViewHolder)
        {
            holder.fillData(cardList[index])
        }
        else if(holder is UserRecInnerViewHolder)
        {
            holder.fillData(cardList[index])
        }
        else if(holder is BanerCardViewHolder)
        {
            holder.fillDataWithBannerList(cardList[index])
            // Set on every bind. The listener reads holder.textCard when tapped and ignores
            // out-of-range positions, empty URLs and taps for which FastClickUtils.isFastClick
            // returns true.
            holder.bannerView?.setOnBannerListener {
                var currentCard = holder.textCard
                if(null == currentCard || it < 0 || it >= currentCard.bannerList!!.size)
                    return@setOnBannerListener
                val url = holder?.textCard?.bannerList?.get(it)?.jumpurl
                if(null != url && url.length > 0)
                {
                    if(!FastClickUtils.isFastClick(FastClickUtils.DEFAULT_DELAY_TIME))
                        onJumpBannerUrl?.invoke(url)
                }
            }
        }
        else if(holder is OnePicCardViewHolder)
        {
            holder.fillData(cardList[index])
        }
        val viewtype = getItemViewType(index)
        // Only text card holders go on; every other holder has been filled above and returns here.
        val textcardHolder = if(holder is TextCardViewHolder)
        {
            holder
        }
        else
        {
            return
        }
        // Both views are tagged with the adapter position at bind time.
        holder.itemView.tag = index
        textcardHolder.textCardView!!.tag = index
        val textCard = cardList[index]
        // A forced layout type overwrites the card's own layoutType field, so it stays on the card
        // object after this bind.
        if(index >= 0 && index < forceLayoutTypes.size)
        {
            textCard.layoutType =  forceLayoutTypes[index]
        }
        val isVerticalTextCard = holder is VerticalTextCardViewHolder

        // A cached height above 1 fixes the row height before fillData. Otherwise the row wraps
        // its content, and the layout listener can cache that height later.
        if(isVerticalTextCard){
            val cacheHeight = VerticalTextCardViewCacheManager.readHeigtCache(textCard.textcardid)
            if(cacheHeight > 1){
                holder.itemView.layoutParams.height = cacheHeight
            }else{
                holder.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        textcardHolder.fillData(textCard,setAuthorLine)
        // In the horizontal style the whole row is clickable too, not just the card view.
        if(listStyle == getTagListStyle_Horizontal()){
            holder.itemView.onClick {
                val holdercard = textcardHolder.textCard
                if(FastClickUtils.isFastClick(FastClickUtils.DEFAULT_DELAY_TIME))
                    return@onClick
                if(null != holdercard)
                {
                    onClickItem?.invoke(holdercard)
                }
            }
        }

        // Listeners are set again on each bind and read textcardHolder.textCard at click time.
        // Each ignores taps for which FastClickUtils.isFastClick returns true, and the collect,
        // comment, like and topic listeners also do nothing while AppConst.YanServerIsBroken is
        // true.
        textcardHolder.textCardView?.onClick {
            val holdercard = textcardHolder.textCard
            if(FastClickUtils.isFastClick(FastClickUtils.DEFAULT_DELAY_TIME))
                return@onClick
            if(null != holdercard)
            {
                onClickItem?.invoke(holdercard)
            }
        }
        textcardHolder.textCardView?.jumpButton?.onClick {
            val holdercard = textcardHolder.textCard
            if(FastClickUtils.isFastClick(FastClickUtils.DEFAULT_DELAY_TIME))
                return@onClick
            if(null != holdercard)
            {
                onClickCardJumpButton?.invoke(holdercard)
            }
        }
        textcardHolder.collectView?.onClick {
            if(AppConst.YanServerIsBroken)
                return@onClick
            val holdercard = textcardHolder.textCard
            if(FastClickUtils.isFastClick(FastClickUtils.DEFAULT_DELAY_TIME))
                return@onClick
            if(null != holdercard)
            {
                onClickCollect?.invoke(holdercard)
            }
        }
        textcardHolder.commentView?.onClick {
            if(AppConst.YanServerIsBroken)
                return@onClick
            val holdercard = textcardHolder.textCard
            if(FastClickUtils.isFastClick(FastClickUtils.DEFAULT_DELAY_TIME))
                return@onClick
            if(null != holdercard)
            {
                onClickComment?.invoke(holdercard)
            }
        }
        textcardHolder.likeView?.onClick {
            if(AppConst.YanServerIsBroken)
                return@onClick
            val holdercard = textcardHolder.textCard
            if(FastClickUtils.isFastClick(FastClickUtils.DEFAULT_DELAY_TIME))
                return@onClick
            if(null != holdercard)
            {
                // The new state is taken before the request. The button switches to it at once
                // when doLikeCard returns true, and the callback refreshes the bottom view only if
                // the holder still shows the same card.
                val targetState = !holdercard.hasliked
                val canLike = YYOpenApi.doLikeCard(holdercard,{
                    card : BaseTextCard, success : Boolean ->
                    if(textcardHolder.textCard == card)
                    {
                        textcardHolder.updateBottomView(card)
                    }
                })
                if(canLike){
                    textcardHolder.updateButtonToLike(targetState)
                }
            }
        }
        if(textCard.isTopicComment())
        {
            // The topic is passed on as a new card with only the topic id and title filled in,
            // taken from the card bound now.
            textcardHolder.topicBanner?.onClick {
                if(AppConst.YanServerIsBroken)
                    return@onClick
                val topic = BaseTextCard()
                topic.textcardid = textCard.topicid
                topic.title = textCard.topictitle
                onClickTopic?.invoke(topic)
            }
        }
        // The holder's callbacks drop null cards, and the view-detail callback returns
        // onClickItem's result or false.
        if(isVerticalTextCard && !AppConst.YanServerIsBroken){
            val verticalCardHolder = textcardHolder as VerticalTextCardViewHolder
            verticalCardHolder.onClickBook = { book -> book?.let { onClickBook?.invoke(it) } }
            verticalCardHolder.onClickAvatar = { card -> card?.let { onClickAvatar?.invoke(it) } }
            verticalCardHolder.onClickViewDetail = { card -> card?.let { onClickItem?.invoke(it) } ?: false }
        }
    }

    override fun getItemViewType(index: Int): Int {
        // Checks run in order: the load-more row comes first, then user-recommendation and banner
        // cards, then isAuthorCardList for all other cards, then single-picture cards, and only
        // then listStyle.
        if(needLoadMoreItem && index == itemCount - 1)
        {
            return ViewType_LoadMore
        }
        val currentcard = cardList[index]
        if(currentcard.isUserRecommandCard())
        {
            return ViewType_UserRecommand
        }
        else if(currentcard.isBannerCard())
        {
            return ViewType_BannerCard
        }else if(isAuthorCardList){
            return ViewType_AuthorCard
        }else if(currentcard.cardMediaType() == TextCardMediaType_OnePic)
            return viewType_Onepic
        else if(listStyle == getTagListStyle_Vertical())
        {
            if(currentcard.isFullImageStyle()){
                return viewType_VerticalCard_FullImage
            }else
                return ViewType_VerticalCard
        }
        else{
            // For example, a horizontal card with a showtime and forceNotShowTime false gets
            // ViewType_CardWithLeftTime.
            return  if(!forceNotShowTime && currentcard.showtime != null) ViewType_CardWithLeftTime else ViewType_Card
        }
    }

    fun onDeleteCard(textCard:BaseTextCard){
        // Removes the first element equal to textCard and redraws the whole list.
        if(cardList.contains(textCard))
            cardList.remove(textCard)
        notifyDataSetChanged()
    }

    fun onUpdateCard(textCard:BaseTextCard) {
        // Dropping the cached height lets the card wrap its content and be measured again after
        // that content changes.
        VerticalTextCardViewCacheManager.removeCache(textCard.textcardid)
        notifyDataSetChanged()
    }
    /**
     * Three times the bottom view height; it is the threshold the detached-view layout listener
     * uses.
     */
    val minCacheHeight = UIUtils.getResource().getDimensionPixelSize(R.dimen.v_short_bottomview_height)*3
    /**
     * The left time view's left margin, width and right margin plus 8 dp, used as the topic line's
     * start margin in left-time cards.
     */
    val topicLeftTimeMargin = UIUtils.getDimentionInPixel(R.dimen.short_textcard_lefttime_leftmargin) +
            UIUtils.getDimentionInPixel(R.dimen.short_textcard_lefttime_width) + UIUtils.getDimentionInPixel(R.dimen.short_textcard_lefttime_rightmargin) + UIUtils.dip2Px(8)
}
