/*
 * Feeds a RecyclerView with card rows for a detail screen. updateDataList stores the list, and
 * getItemViewType picks a row type for each card. onCreateViewHolder builds the matching view and
 * routes its taps to the adapter's callback properties, and onBindViewHolder fills it with the
 * card at that position. Most callbacks are read when a tap happens, but onTapAuthor and
 * isDetailPreview are copied when a row's view is created. Those two should therefore be set
 * before the first rows are built.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.NightImageAlpha
import com.taltenia.GongMing.Beans.TextCardMediaType_OnePic
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.UI.Activity.Home.VerticalTextCardViewHolder
import com.taltenia.GongMing.UI.Component.DetailTextCardView
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.UIUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.context.ContextUtils

class DetailTextCardListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row-type codes returned by getItemViewType. Music, full-image and normal cards have no
     * branch of their own in onCreateViewHolder, so they all get a DetailTextCardView.
     */
    val ViewType_Music = 1
    val ViewType_Topic = 2
    val ViewType_InterestUser = 3
    var ViewType_NormalCard = 0
        private set
    val ViewType_NormalCard_Full = 4
    val ViewType_Banner = 5
    val ViewType_OnePic = 6

    /**
     * Created from the first parent's context and reused for every later row.
     */
    private var mInflater: LayoutInflater? = null

    var isDetailPreview = false

    var onTapBack: ((BaseTextCard) -> Unit)? = null
    var onTapAuthor: ((User?) -> Unit)? = null
    var onTapBook: ((BaseTextCard) -> Unit)? = null
    var onTapTopic: ((BaseTextCard) -> Unit)? = null
    var onTapCollectButton: ((BaseTextCard) -> Unit)? = null
    var onTapCommentButton: ((BaseTextCard) -> Unit)? = null
    var onTapShareButton: ((BaseTextCard) -> Unit)? = null
    var onTapTopImage: ((ImageView, BaseTextCard) -> Unit)? = null
    var onTapJumpButton: ((BaseTextCard) -> Unit)? = null
    var onTapMoreButton: ((BaseTextCard) -> Unit)? = null

    private var cardList = ArrayList<BaseTextCard>()

    /**
     * Card lists are built by hand here because the rows differ in type and in which taps they
     * report.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.context)
        }

        if (viewType == ViewType_Topic) {
            // Inflating with a null root drops the layout's own root params, so full-size params
            // are set on the next lines.
            var view =  mInflater!!.inflate(R.layout.ui_detailtopicpreview, null)
            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            view.layoutParams = params
            var viewHolder = VerticalTextCardViewHolder(view)

            viewHolder.onClickAvatar = {
                onTapAuthor?.invoke(it?.creator)
            }
            viewHolder.onClickViewDetail = {
                it?.let { card -> onTapTopic?.invoke(card) }
                true
            }

            viewHolder.textCardView?.onClick {
                viewHolder.textCard?.let { onTapTopic?.invoke(it) }
            }

            viewHolder.userNameTextview?.onClick {
                viewHolder.textCard?.let { onTapTopic?.invoke(it) }
            }

            view.findViewById<ViewGroup>(R.id.detail_tabbar_back)?.onClick {
                viewHolder.textCard?.let { onTapBack?.invoke(it) }
            }

            return viewHolder
        }
        else if (viewType == ViewType_InterestUser) {
            // Interest-user and banner rows get an empty view that the holder hides, so those
            // cards take up no space.
            var view =  View(UIUtils.getContext())
            return DetailInterestUserCardViewHolder(view)
        }
        else if (viewType == ViewType_Banner)  {
            var view =  View(UIUtils.getContext())
            return DetailInterestUserCardViewHolder(view)
        }
        else if (viewType == ViewType_OnePic)  {
            var view =  mInflater!!.inflate(R.layout.ui_onepic_card, parent, false)

            // Width is forced to the screen width, and DetailOnePicViewHolder.fillData later
            // subtracts its inset from it.
            var layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.width = UIUtils.screenWidth
            layoutParams.height = ViewGroup.MarginLayoutParams.MATCH_PARENT
            view.layoutParams = layoutParams

            var padding = UIUtils.dip2Px(20)
            view.setPadding(padding, padding, padding, padding)
            var viewHolder = DetailOnePicViewHolder(view)
            viewHolder.onClickOnePicCard = {
                onTapJumpButton?.invoke(it)
            }

            return viewHolder
        }
        else {
            
            var view = DetailTextCardView(parent.context)
            // Copied once, so changing the adapter's flag later only affects views created
            // afterwards.
            view.isDetailPreview = isDetailPreview
            // Passes the current function object itself, so assigning onTapAuthor again later does
            // not reach existing views. The other taps are wrapped in lambdas that read the
            // adapter property at tap time and skip null cards.
            view.onTapAuthor = onTapAuthor
            view.onTapBook = { card -> card?.let { onTapBook?.invoke(it) } }
            view.onTapBack = { card -> card?.let { onTapBack?.invoke(it) } }
            view.onTapCollectButton = { card -> card?.let { onTapCollectButton?.invoke(it) } }
            view.onTapCommentButton = { card -> card?.let { onTapCommentButton?.invoke(it) } }
            view.onTapShareButton = { card -> card?.let { onTapShareButton?.invoke(it) } }
            view.onTapMoreButton = { card -> card?.let { onTapMoreButton?.invoke(it) } }
            view.onTapTopImage = { image, card -> card?.let { onTapTopImage?.invoke(image, it) } }
            view.onTapJumpButton = { card -> card?.let { onTapJumpButton?.invoke(it) } }
            view.onTapTopic = { card -> card?.let { onTapTopic?.invoke(it) } }

            view.textCardView?.webView?.addTouchClickGesture()
            view.textCardView?.webView?.setOnTouchClick {
                LogUtils.i("webView onclick")

                // Only full-image cards outside preview mode react to a tap on the web view, and
                // the flag is read at tap time.
                if (view.textCard?.isFullImageStyle() == true && view.isDetailPreview == false) {

                    var item = YYActionSheetItem()
                    item.title = "查看背景图"
                    item.tag = 101

                    val items = arrayListOf<YYActionSheetItem>(item)
                    val imageSheet = YYActionSheet(UIUtils.getContext(), items)
                    // The sheet is shown in the window view of the application object, not in this
                    // row's parent.
                    imageSheet.showInView((ContextUtils.appContext as BaseApplication).curWindowView())

                    imageSheet.onClickActionSheetItem = { item ->
                        if (item.tag == 101) {
                            onTapTopImage?.let {
                                it(view.textCardView?.curTopImageView()!!, view.textCard!!)
                            }
                        }
                    }
                }
            }

            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            val viewHolder = DetailTextCardViewHolder(view)


            return viewHolder
        }

    }

    /**
     * Hidden interest-user and banner holders match no branch and are never filled.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DetailTextCardViewHolder) {
            // Tag holds the bound position; one-pic rows do not get this tag.
            holder.itemView.tag = position
            val   data = cardList[position]
            holder.fillData(data)

        }
        else if (holder is VerticalTextCardViewHolder) {
            holder.itemView.tag = position
            val   data = cardList[position]
            holder.fillData(data, true)

        }
        else if (holder is DetailOnePicViewHolder) {
            val   data = cardList[position]
            holder.fillData(data)

        }

    }

    override fun getItemCount(): Int
    {
        return cardList.size
    }

    /**
     * Checks run in order, and the first match wins. A one-pic card that is also a topic card is
     * shown as one-pic. A full-image card that is also a banner card gets
     * ViewType_NormalCard_Full.
     */
    override fun getItemViewType(position: Int): Int {
        val card = cardList[position]

        if (card.cardMediaType() == TextCardMediaType_OnePic) {
            return ViewType_OnePic
        }
        else if (card.isMusicCard()) {
            return ViewType_Music
        }
        else if (card.isTopicCard()) {
            return ViewType_Topic
        }
        else if (card.isUserRecommandCard()) {
            return ViewType_InterestUser
        }
        else if (card.isFullImageStyle()) {
            return ViewType_NormalCard_Full
        }
        else if (card.isBannerCard()) {
            return ViewType_Banner
        }


        return ViewType_NormalCard
    }


    inner class DetailTextCardViewHolder : RecyclerView.ViewHolder {

        open var detailTextCardView : DetailTextCardView? = null

        constructor(view: View) : super(view) {
            // The constructor casts its view, so any view other than a DetailTextCardView throws
            // here.
            this.detailTextCardView = view as DetailTextCardView
        }

        fun fillData(baseTextCard: BaseTextCard) {
            this.detailTextCardView?.fillData(baseTextCard)
        }
    }

    inner class DetailInterestUserCardViewHolder : RecyclerView.ViewHolder {
        constructor(view: View) : super(view) {
            // GONE plus 0x0 params makes the row collapse to nothing.
            view.visibility = View.GONE
            view.layoutParams = ViewGroup.LayoutParams(0,0)
        }
    }

    fun updateDataList(cardList: ArrayList<BaseTextCard>, notifyStartIndex: Int) {
        // Keeps the caller's list object itself, not a copy, so later changes to it show up in
        // getItemCount and binding.
        this.cardList = cardList

        // The rows from notifyStartIndex to the end of the new list are inserted. For example,
        // size 10 and start 4 gives notifyItemRangeInserted(4, 6). Any start of size - 1 or above,
        // including an empty list, redraws everything.
        if (notifyStartIndex < this.cardList.size - 1) {
            notifyItemRangeInserted(notifyStartIndex, itemCount - notifyStartIndex)
        }
        else {
            notifyDataSetChanged()
        }
    }

    /**
     * An id equals its position, so a card's id shifts when rows are inserted before it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class DetailOnePicViewHolder : RecyclerView.ViewHolder {
        var imageView: ImageView? = null
        /**
         * Kept so the next fillData can cancel this row's pending load before starting another.
         */
        var imageTarget: SimpleTarget<Bitmap>? = null
        var onClickOnePicCard: ((BaseTextCard)->Unit)? = null
        var textCard: BaseTextCard? = null

        /**
         * The whole row and the image report the same card. Before the first fillData, textCard is
         * null and taps do nothing.
         */
        constructor(view: View) : super(view) {
            imageView = view.findViewById<ImageView>(R.id.onepic_imageview)

            view.setOnClickListener {
                textCard?.let {
                    onClickOnePicCard?.invoke(it)
                }
            }

            imageView?.setOnClickListener {
                textCard?.let {
                    onClickOnePicCard?.invoke(it)
                }
            }

        }

        fun fillData(textCard: BaseTextCard?) {
            this.textCard = textCard
            // Worked out before the load so the callback can use it, and it depends on the
            // screen-width params set in onCreateViewHolder.
            val width = itemView.layoutParams.width - UIUtils.dip2Px(10)
            // Cancels this row's earlier load, which clearing the image view does not reach.
            GlideApp.with(UIUtils.getContext()).clear(imageTarget)

            // A null card counts the same as a card with no picture path.
            if (textCard?.picpath != null) {
                imageTarget = GlideApp.with(UIUtils.getContext()).asBitmap().load(textCard?.picpath).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap?, transition: Transition<in Bitmap>?) {
                        // The zero-width check keeps the ratio from dividing by zero, and an
                        // unusable bitmap leaves the view as it was.
                        if (bitmap != null && bitmap.width > 0) {
                            // Scales the height to keep the bitmap's aspect ratio. For example, a
                            // width of 1000 and an 800 by 600 bitmap give 1000 * 0.75 = 750.
                            var height = width * (bitmap.height.toFloat() / bitmap.width.toFloat())

                            var layoutParams = imageView?.layoutParams
                            layoutParams?.height = height.toInt()
                            imageView?.layoutParams = layoutParams

                            imageView?.setImageBitmap(bitmap)
                            imageView?.visibility = View.VISIBLE
                            imageView?.requestLayout()
                        }
                    }
                })
            }
            else {
                // Clears the image view as well. INVISIBLE keeps the image's space
                // in the layout, where GONE would not.
                GlideApp.with(UIUtils.getContext()).clear(imageView)
                imageView?.visibility = View.INVISIBLE
            }

            // Set on every bind, whichever branch ran, so recycled rows always get the current
            // alpha.
            imageView?.alpha = NightImageAlpha()
        }
    }
}
