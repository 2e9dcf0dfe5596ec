/*
 * Binds one card to a bold title and a horizontal RecyclerView of its subcards. commonInit sets up
 * the horizontal layout once per holder. fillData then applies the skin, sets the title, and
 * either builds a new adapter or gives the existing one the new list. The adapter's view-more
 * callback builds a TagTextCardListDataSource from the bound card and passes both to
 * onViewMoreAuthor, so the holder's owner decides what opens.
 */
package com.taltenia.GongMing.UI.Activity.Home

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.NightImageAlpha
import com.taltenia.GongMing.Beans.SkinInterface
import com.taltenia.GongMing.Beans.YanTag
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Activity.TagCardListPage.getTagListStyle_Vertical
import com.taltenia.GongMing.UI.Component.YYSpanUtils
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.UIUtils

/**
 * Binds one card whose subcardlist scrolls horizontally. The adapter is built on the first bind
 * and whenever a card has no subcardlist, and reused otherwise.
 */
class VerticalUserRecCardViewHolder(view: View) : RecyclerView.ViewHolder(view), SkinInterface {
    private var adapter : VerticalUserRecAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var layoutManager : LinearLayoutManager? = null
    private var textCard : BaseTextCard? = null
    private var titleView : TextView? = null
    /**
     * This is copied into the adapter only when an adapter is built, so set it before the first
     * fillData. A later change reaches the list only after a rebuild.
     */
    var onTapUser: ((BaseTextCard?) -> Unit)? = null
    /**
     * This is read when view-more fires, not when the adapter is built, so it can be replaced at
     * any time.
     */
    var onViewMoreAuthor: ((BaseTextCard, TagTextCardListDataSource) -> Unit)? = null

    init {
        commonInit(view)
    }

    private fun commonInit(view: View) {
        recyclerView = view.findViewById<RecyclerView>(R.id.v_userrec_recyclerview)
        titleView = view.findViewById<TextView>(R.id.v_userrec_titleview)
        layoutManager = LinearLayoutManager(UIUtils.getContext())
        layoutManager?.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView?.layoutManager = layoutManager
    }

    override fun refreshSkin() {
        itemView.setBackgroundColor(UIUtils.getColor(R.color.hotUserPanelBg))
        titleView?.alpha = NightImageAlpha()
    }

    fun fillData(textcard : BaseTextCard) {
        // The skin is reapplied on every bind, so a recycled holder picks up the current
        // background and title alpha.
        refreshSkin()
        textCard = textcard
        recyclerView?.setHasFixedSize(true)
        LogUtils.i("sublist : " + textcard.subcardlist?.size)
        titleView?.text = YYSpanUtils.getMidBoldString(textcard.title, -1)
        if (adapter == null || textcard.subcardlist == null) {
            adapter = VerticalUserRecAdapter(textcard.subcardlist)
            adapter?.onTapUser = onTapUser
            // This uses the field textCard rather than the parameter. After the adapter is reused,
            // view-more therefore describes the card bound most recently, not the one that built
            // the adapter.
            adapter?.onViewMoreAuthor = {
                if (textCard != null) {
                    // The tag's id is fixed. Its title and the data source's refreshextra come
                    // from the bound card.
                    val yanTag = YanTag(YanTag.TagId_FindMore_RecentAuthor, textCard?.title, 0)
                    val datasource = TagTextCardListDataSource()
                    datasource.isAuthorCardList = true
                    datasource.yanTag = yanTag
                    datasource.refreshextra = textCard?.moretagstring
                    datasource.listStyle = getTagListStyle_Vertical()
                    datasource.autoRefresh = true
                    onViewMoreAuthor?.invoke(textCard!!, datasource)
                }
            }
            recyclerView?.adapter = adapter
        }else {
            // The reused adapter takes the new card's list.
            if (textcard.subcardlist != null)
                adapter?.updateCardList(textcard.subcardlist!!, 0)
        }
    }
}
