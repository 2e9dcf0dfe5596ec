/*
 * Holds one text card: it is parsed from and written to JSON through the Gson instance from
 * GsonUtils, and it turns its fields into display strings and request maps. Some getters compute
 * values and store them in their own backing fields, such as the layout type, the web font and the
 * local music path. Because Gson reads fields directly, toJsonString calls fillValues first so
 * those fields are filled in before serializing. The media type comes from the float category, and
 * the flags built on it steer the author and tag lines. The fillData* methods copy values in from
 * a server reply, another card or a draft.
 */
package com.taltenia.GongMing.Beans

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import com.google.gson.annotations.JsonAdapter
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.YYCenterImageSpan
import com.taltenia.GongMing.Utils.StringUtils
import com.taltenia.GongMing.Utils.UIUtils
import java.io.File
import java.util.Date
import kotlin.math.absoluteValue
import bramenix.kyle.library_third.gson.BooleanTypeAdapter
import bramenix.kyle.library_third.gson.GsonUtils

//无资源的文字便签卡片
const val TextCardMediaType_Normal: Int = 0

//音乐卡片
const val TextCardMediaType_Music: Int = 1

//话题卡片
const val TextCardMediaType_Topic: Int = 2

//单品图片
const val TextCardMediaType_OnePic: Int = 3

class BaseTextCard {
    private val TAG = "BaseTextCard"
    // no.0 textcard id
    var textcardid:String? = null

    // no.1 textcard type
    var type:String? = null

    // no.2 author information
    var creator: User? = null
    /**
     * Read through BooleanTypeAdapter. It stays true when the JSON has no such key, because the
     * class has a no-arg constructor that runs this initializer.
     */
    @JsonAdapter(BooleanTypeAdapter::class)
    var ava = true

    /**
     * When true, parametersForNewTextCard and parametersForNewTopic both send "b" = "1".
     */
    @JsonAdapter(BooleanTypeAdapter::class)
    var b = false

    @JsonAdapter(BooleanTypeAdapter::class)
    var contribute = false

    // no.2.5 tags
    var commercialtag:Float? = 0.0f
    var moretagstring:String? = null


    // no.3 writting date time
    var datetime:Date? = null
    var cibdatetime:Date? = null
    // no.3.5 shown date time
    var showtime: Date? = null

    // no.4 book info
    var originbook: Book? = null

    // no.5 source
    var from:String? = null

    // no.6 contents: title, content, and pic etc.
    var title:String? = null
    var content:String? = null
    var picpath:String? = null
    @Transient var originImage: Bitmap? = null
    @Transient var bannerList: ArrayList<BannerItem>? = null
    // 所属话题
    var topicid:String? = null
    var topictitle:String? = null

    // no.7 information for book/user
    var feedid:String? = null
    var f_c_user: User? = null
    var f_c_book: Book? = null

    // no.9 actions: like,read and comment
    var commentcnt:Int = 0
    var collectcnt:Int = 0
    /**
     * Only the getter turns negative values into 0; Gson reads the raw field, so a stored -3 is
     * still serialized as -3.
     */
    var replycnt:Int = 0
        get() {
            return if (field >= 0) {
                field
            } else {
                0
            }
        }
    var rec:Int = 0
    @JsonAdapter(BooleanTypeAdapter::class)
    var hasliked = false

    // no.11 additional/computed info
    // 不同类型对应的样式
    var layoutType: TextCardLayoutType? = null
        get() {
            // Built once from type and cached. Setting the field to null, as fillDataWithTextCard
            // does, makes the next read rebuild it. It stays null while type is null.
            if (type != null && field == null) {
                field = TextCardLayoutType(type!!)
            }
            return field
        }

    var webfont:String = "FZSSJW--GB1-0"
        get() {
            // Every read overwrites the backing field, so any value assigned earlier is lost. With
            // no layout, the getter falls back to the default font name.
            field = layoutType?.getWebFontName() ?: "FZSSJW--GB1-0"
            return field
        }

    var jumpurl:String? = null
        /**
         * JvmName renames this property's getter so its JVM signature does not clash with the
         * explicit getJumpurl() below. The same applies to jumpbuttontext, authorLine and tagLine.
         */
        @JvmName("jumpurlValue") get
    var jumpbuttontext:String? = null
        @JvmName("jumpbuttontextValue") get

    // 页面以 getXxx() 读取跳转地址与按钮文字，以属性的形式读取作者行和标签行
    fun getJumpurl() = jumpurl
    fun getJumpbuttontext() = jumpbuttontext
    /**
     * These properties have no backing field, so Gson never writes them.
     */
    val authorLine: String
        @JvmName("authorLineValue") get() = getAuthorLine()
    val tagLine: String
        @JvmName("tagLineValue") get() = getTagLine()

    var c_userid:String? = null
    var c_bookid:String? = null
    var category:Float = 0f

    @JsonAdapter(BooleanTypeAdapter::class)
    var original:Boolean = false
    var priv:Int = 0 // 1 私密，0 公开

    // no.12 for view and run
    @Transient var editOldBook: Book? = null
    @Transient var draftid:Long? = null
    @Transient var hasCheckedLikeState = false
    @Transient var justCommentCount = -1

    // like count is derived from comment count minus reply count
    @Transient
    var likecnt: Int = 0
        get() {
            // Example: commentcnt 5 and replycnt 2 give 3, while commentcnt 1 and replycnt 4 give
            // 0. The setter stores a value, but this getter ignores it.
            val result = this.commentcnt - this.replycnt
            return when(result < 0) {
                true -> 0
                false -> result
            }
        }

    @Transient
    var localMusicPath:String? = null
        get() {
            // The cache is used once set. Otherwise the path is derived from a non-empty musicurl,
            // and a null result is derived again on the next read.
            if (field != null) {
                return field
            } else if (musicurl != null && musicurl!!.isNotEmpty()) {
                field = YYMusicManager.filePathForMusic(musicurl)
                return field
            }
            return null
        }

    @Transient var tmpImage: Bitmap? = null
    @Transient var tmpImageFile: File? = null
    var hasTmpImage: Int? = 0
    var musicurl:String? = null
    var musicurl2:String? = null
    var subcardlist: ArrayList<BaseTextCard>? = null
    var sharedtitle:String? = null
    var sharedurl:String? = null

    /**
     * Reading these properties runs their getters, which write into the backing fields that Gson
     * serializes.
     */
    private fun fillValues() {
        // the getters fill in the font and layout type before serializing
        webfont
        layoutType
    }

    /**
     * When replaceSynbols is true, the JSON is also run through
     * StringUtils.replaceJsonSpecialSymbols before it is returned.
     */
    fun toJsonString(replaceSynbols: Boolean): String {
        fillValues()
        val result = GsonUtils.getGsonInstance().toJson(this)
        if (replaceSynbols) {
            return StringUtils.replaceJsonSpecialSymbols(result)
        }
        return result
    }

    /**
     * Skips fillValues, so layoutType and webfont are written with whatever their fields hold from
     * earlier reads.
     */
    fun toJsonString_widget() : String {
        return GsonUtils.getGsonInstance().toJson(this)
    }

    /**
     * Example: creator "A" with a showable book "B" gives "A 「B」". When f_c_user is "X", the
     * result is "X 收藏自 A". A missing username is interpolated as the text "null".
     */
    fun getAuthorLine():String {
        return when(this.f_c_user == null) {
            true -> {
                if (this.isTopicCard()) {
                    "${this.creator?.username} 发起了话题"
                } else {
                    if (this.originbook != null && this.originbook!!.canShowBookName()) {
                        "${this.creator?.username} 「${this.originbook?.bookname}」"
                    } else {
                        "${this.creator?.username}"
                    }
                }
            }
            false -> {
                var am = ""
                if (this.f_c_user != null) {
                    am +=  "${this.f_c_user?.username} 收藏自 ${this.creator?.username}"
                }
                am
            }
        }
    }

    fun getCollectString(): String {
       return "收藏 $collectcnt  感悟 $commentcnt"
    }

    /**
     * Order matters. With category display off, only the private mark can appear. Otherwise a
     * non-null moretagstring wins outright, and topic comments get nothing. Example: priv 1, rec
     * 1, original false and category name "诗" give "#私密 #荐 #诗".
     */
    fun getTagLine(): String {
        if (!CMDManager.showTextCategory()) {
            return if (this.priv == 1) {
                "#私密 "
            } else {
                ""
            }
        }

        // read "moretagstring" first
        if (this.moretagstring != null) {
            return this.moretagstring!!
        }

        // if it's a topic comment, just return nothing
        if (this.isTopicComment()) {
            return ""
        }


        var appendString = ""
        if (this.priv == 1) {
            appendString += "#私密 "
        }
        if (this.rec == 1) {
            appendString += "#荐 "
        }
        if (this.original) {
            appendString += "#原创 "
        }

        val category = TextCategoryManager.getSharedInstance().getCategoryNameById(this.category)
        if (!category.isNullOrEmpty()) {
            appendString += "#$category"
        }

        return appendString
    }

    fun isMyTextCard(): Boolean {
        // Uses Kotlin's nullable String equals, so a missing creator uid matches only when the
        // account uid is also null.
        return this.creator?.uid.equals(AccountManager.getSharedInstance().user.uid)
    }

    fun containsJumpButton(): Boolean {
        // The jump button shows only when both the url and the button text are non-empty.
        return this.jumpurl.isNullOrEmpty().not() && this.jumpbuttontext.isNullOrEmpty().not()
    }

    /**
     * Example: title "T", content "C" and from "F" give "T\nC\nF". With content null the result is
     * "T\n\nF".
     */
    fun copyText(): String {
        val pasteMessage = StringBuilder()
        val title = this.title
        if (title.isNullOrEmpty().not()) {
            pasteMessage.append(title + "\n")
        }
        val content = this.content
        if (content != null) {
            pasteMessage.append(content)
        }

        val from = this.from
        if (from.isNullOrEmpty().not()) {
            pasteMessage.append("\n" + this.from)
        }

        return pasteMessage.toString()
    }

    /**
     * As a side effect, this stores the default layout on the card when it has none. Fixed keys
     * stay in the map even when their value is null. The category is truncated, so 3.0 becomes
     * "3". The rest of the keys are added only when their values are set.
     */
    fun parametersForNewTextCard(): HashMap<String, Any?> {
        if (layoutType == null) {
            layoutType = TextCardLayoutType.DefaultLayouts.yyhTextCardLayoutType()
        }
        val requestParam: HashMap<String, Any?> = hashMapOf<String, Any?>(
            Pair("content",this.content),
            Pair("originbookid",originbook?.bookid),
            Pair("type",layoutType?.toString()),
            Pair("original", StringUtils.getStringFromBool(this.original)),
            Pair("category",this.category.toInt().toString()),
            Pair("priv", this.priv.toString()),
            Pair("title",title),
            Pair("from",from),
            Pair("textcardid",textcardid),
            Pair("picpath", picpath)
        )
        // Only a positive tag is sent, written in Float form, for example "2.0".
        if (commercialtag != null && commercialtag!! > 0) {
            requestParam["commercialtag"] = commercialtag.toString()
        }

        if (this.b) {
            requestParam["b"] = "1"
        }

        if (this.contribute) {
            requestParam["contribute"] = "1"
        }

        // The File itself goes into the map, and only when both the bitmap and its file exist.
        if (this.tmpImage != null && this.tmpImageFile != null) {
            requestParam["pic"] = tmpImageFile!!
        }

        val topicid = this.topicid
        if (topicid.isNullOrEmpty().not()) {
            requestParam["topicid"] = this.topicid
        }

        val topictitle = this.topictitle
        if (topictitle.isNullOrEmpty().not()) {
            requestParam["topictitle"] = this.topictitle
        }

        return requestParam
    }


    /**
     * Reuses card fields for a topic: title becomes topictitle, content becomes topicdesc and
     * textcardid becomes topicid.
     */
    fun parametersForNewTopic(): HashMap<String, Any?> {
        val requestParam: HashMap<String, Any?> = hashMapOf<String, Any?>(
            Pair("topictitle",title)
        )

        this.content?.let { requestParam["topicdesc"] = it }
        this.textcardid?.let { requestParam["topicid"] = it }
        this.picpath?.let { requestParam["picpath"] = it }

        if (this.b) {
            requestParam["b"] = "1"
        }

        if (this.tmpImage != null && this.tmpImageFile != null) {
            requestParam["pic"] = tmpImageFile!!
        }

        return requestParam
    }

    /**
     * Compares the float category within 0.01 and checks music first. A category of 100002 gives
     * the topic type, and anything unmatched counts as normal.
     */
    fun cardMediaType(): Int {
        if ((this.category - YanTag.TagId_Music).absoluteValue < 0.01) {
            return TextCardMediaType_Music
        } else if ((this.category - 100002F).absoluteValue < 0.01) {
            return TextCardMediaType_Topic
        } else if ((this.category - YanTag.TagId_OnePic).absoluteValue < 0.01) {
            return TextCardMediaType_OnePic
        } else {
            return TextCardMediaType_Normal
        }
    }

    // 是否是音乐卡片
    fun isMusicCard(): Boolean {
        return this.cardMediaType() == TextCardMediaType_Music
    }

    // 是否是用户推荐卡片
    fun isUserRecommandCard(): Boolean {
        return (this.category - YanTag.TagId_InterestAuthor).absoluteValue < 0.01
    }

    // 是否是话题卡片
    fun isTopicCard(): Boolean {
        return this.cardMediaType() == TextCardMediaType_Topic
    }

    // 是否属于某个话题
    fun isTopicComment(): Boolean {
        return this.topicid.isNullOrEmpty().not()
    }

    fun isFullImageStyle(): Boolean {
        // Requires an image, plus either top image type 88 or the layout name "hwmc". A null
        // layout fails both checks.
        return if ((this.layoutType?.mTopImageType == 88 && this.hasImage()) || (this.layoutType?.mName.equals("hwmc") && this.hasImage())) {
            true
        } else false
    }

    fun hasImage(): Boolean {
        // Either a local bitmap or a non-empty remote path counts as having an image.
        return if (this.tmpImage != null || this.picpath.isNullOrEmpty().not()) {
            true
        } else false
    }

    /**
     * The span covers only index 0, so the leading "#" is drawn as a 17dp icon. A null title shows
     * as "# null".
     */
    fun topicTitleSpannableString(): SpannableString? {
        if (this.isTopicCard().not()) {
            return null
        }

        val string = "# ${this.title}"
        val spanString = SpannableString(string)
        val drawable: Drawable = UIUtils.getResource().getDrawable(R.mipmap.icon_topicmark_3x)
        val drawableSize = UIUtils.dip2Px(17)
        drawable.setBounds(0, 0, drawableSize, drawableSize)

        val span = YYCenterImageSpan(drawable)
        spanString.setSpan(
            span,
            0,
            1,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spanString
    }

    fun contentNotEmpty(): Boolean {
        if (this.content.isNullOrBlank()) {
            return false
        }

        return true
    }

    fun isBannerCard(): Boolean {
        if (this.bannerList.isNullOrEmpty()) {
            return false
        }

        return true
    }

    /**
     * Same as the topic title span, but it uses topictitle and a 15dp icon, and returns null when
     * topictitle is null or empty.
     */
    fun topicBannerString(): SpannableString? {
        val topictitle = this.topictitle ?: return null
        if (topictitle.isEmpty()) {
            return null
        }
        val string = "# ${this.topictitle}"
        val spanString = SpannableString(string)
        val drawable: Drawable = UIUtils.getResource().getDrawable(R.mipmap.icon_topicmark_3x)
        val drawableSize = UIUtils.dip2Px(15)
        drawable.setBounds(0, 0, drawableSize, drawableSize)

        val span = YYCenterImageSpan(drawable)
        spanString.setSpan(
            span,
            0,
            1,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spanString
    }

    fun trimedContent(): String? {
        return this.content?.trim()
    }

    /**
     * Prefers c_bookid and falls back to the origin book's id.
     */
    fun getDBBookId(): String? {
        this.c_bookid?.let {
            return it
        }
        this.originbook?.bookid?.let {
            return it
        }
        return null
    }

    /**
     * Merges what the server returns after creation. datetime is set to the local current time,
     * not taken from the reply.
     */
    fun fillDataAfterNewTextCard(textcard: BaseTextCard) {
        this.textcardid = textcard.textcardid
        this.picpath = textcard.picpath
        this.datetime = Date()
        this.jumpurl = textcard.jumpurl
        this.jumpbuttontext = textcard.jumpbuttontext
        this.moretagstring = textcard.moretagstring
    }

    /**
     * feedid, datetime, f_c_user, f_c_book and cibdatetime are overwritten only when the source
     * has them, while the other fields take the source value even if it is null. replycnt is
     * copied through its getter, so a negative value arrives as 0. Transient fields such as the
     * bitmaps are not copied.
     */
    fun fillDataWithTextCard(textcard: BaseTextCard) {
        textcard.feedid?.let { this.feedid = it }
        this.textcardid = textcard.textcardid
        this.type = textcard.type
        this.layoutType = null
        this.from = textcard.from
        this.content = textcard.content
        this.title = textcard.title
        this.picpath = textcard.picpath
        this.commercialtag = textcard.commercialtag
        this.creator = textcard.creator
        textcard.datetime?.let { this.datetime = it }
        this.originbook = textcard.originbook
        this.commentcnt = textcard.commentcnt
        this.collectcnt = textcard.collectcnt
        this.rec = textcard.rec
        this.category = textcard.category
        this.original = textcard.original
        this.priv = textcard.priv
        textcard.f_c_user?.let { this.f_c_user = it }
        textcard.f_c_book?.let { this.f_c_book = it }
        textcard.cibdatetime?.let { this.cibdatetime = it }
        this.jumpurl = textcard.jumpurl
        this.jumpbuttontext = textcard.jumpbuttontext
        this.moretagstring = textcard.moretagstring
        this.musicurl = textcard.musicurl
        this.musicurl2 = textcard.musicurl2
        this.sharedtitle = textcard.sharedtitle
        this.sharedurl = textcard.sharedurl
        this.replycnt = textcard.replycnt
        this.topicid = textcard.topicid
        this.topictitle = textcard.topictitle
    }

    /**
     * Copies the draft's text and settings, mapping fromstr to from, and keeps draftid on the
     * card.
     */
    fun fillDataWithDraft(draft: DraftCard) {
        this.title = draft.title
        this.content = draft.content
        this.from = draft.fromstr
        this.draftid = draft.draftid
        this.priv = draft.priv
        this.category = draft.category
        this.original = draft.original
    }

}
