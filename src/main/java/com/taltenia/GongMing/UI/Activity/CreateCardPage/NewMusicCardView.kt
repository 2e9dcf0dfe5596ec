/*
 * Builds the form for creating or editing a music card: a pasted share link is resolved by the
 * server into a YYMusicResolver, the user edits a description, a privacy switch and a target book,
 * and finishEditing packs it all into a BaseTextCard. commonInit inflates the layout, wires the
 * paste dialog, switch and book row, and sets up a blank textCard and resolver;
 * initDataWithTextCard can later replace both from an existing card. musicResolver and textCard
 * are the shared state read by updateMusicInfo, refreshBookInfo and finishEditing. Request
 * callbacks post their view updates through asyncUI.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.SkinInterface
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.Beans.YanTag
import com.taltenia.GongMing.UI.Activity.CollectPage.CollectFragment
import com.taltenia.GongMing.UI.Activity.Topic.ChooseBookView
import com.taltenia.GongMing.UI.Component.AnimatableEditText
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.UI.Component.YYSettingItemView
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.translateAnimation

import java.net.URLEncoder
import java.util.regex.Pattern

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.network.YYHttpRequestUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

import okhttp3.ResponseBody

import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.gson.GsonUtils
import bramenix.kyle.library_third.utils.ViewUtils

class NewMusicCardView : FrameLayout, SkinInterface {

    /**
     * Separator between author and music url inside the card's from field: finishEditing writes
     * author + MusicSep + url, and initDataWithTextCard keeps only the text before it, so author A
     * and url U round-trip back to A.
     */
    val MusicSep = "【_M_】"

    var view: ViewGroup? = null

    var musicCover: ImageView? = null
    var musicName: TextView? = null
    var musicAuthor: TextView? = null

    var musicHint: TextView? = null

    var musicDescription: AnimatableEditText? = null

    var privSettingView : YYSettingItemView? = null

    var settingBook: YYSettingItemView? = null

    /**
     * Current music; replaced by the server result after a paste, or rebuilt from an existing card
     * in initDataWithTextCard.
     */
    var musicResolver : YYMusicResolver? = null
    var textCard : BaseTextCard? = null

    /**
     * Kept as a field so onProcessMusicSuccess can close the dialog and onKeyBoardShow can move
     * its card.
     */
    var alertView : YYAlertView? = null

    var chooseBookView : ChooseBookView? = null
    /**
     * Forwarded to chooseBookView each time the book menu is opened.
     */
    var onTapNewBook: (() -> Unit)? = null

    var musicBar: ViewGroup? = null

    constructor(context: Context) : super(context) {
        commonInit(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        commonInit(context)
    }

    private fun commonInit(context: Context) {
        // Inflated without a parent, so the root gets the MATCH_PARENT params passed to addView
        // below.
        view = LayoutInflater.from(context).inflate(R.layout.ui_new_music, null) as ViewGroup

        musicCover = view?.findViewById(R.id.new_music_cover)
        musicName = view?.findViewById(R.id.new_music_name)
        musicAuthor = view?.findViewById(R.id.new_music_author)

        musicDescription = view?.findViewById(R.id.new_music_description)

        privSettingView = view?.findViewById(R.id.new_music_privview)

        musicHint = view?.findViewById(R.id.new_music_bar_hint)

        settingBook = view?.findViewById(R.id.nt_setting_book)

        // Shown at first; refreshBookInfo hides it again when no usable book is set.
        settingBook?.rightIcon?.visibility = View.VISIBLE

        addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        musicBar = view?.findViewById(R.id.new_music_bar)

        // Each tap builds a new paste dialog and replaces alertView, so later callbacks act on the
        // latest dialog.
        musicBar?.onClick {
            alertView = YYAlertView(UIUtils.getContext())
            alertView?.showEditText("粘贴链接")
            alertView?.isNoClose = true
            // The hint comes from the CMD config, with the built-in text as the default.
            val hintText = CMDManager.getSharedInstance().stringValueForCMD("CMD_MusicPastTips", "在音乐 App 中点击“分享”->“复制链接”，然后全文粘贴到下方。（目前仅支持网易云音乐）")
            alertView?.showInView(UIUtils.getGlobalWindow(), null, hintText, "取消", "完成")
            alertView?.setOnClickAlertButtonAtIndex { alertView: YYAlertView, buttonIndex: Int ->
                if (buttonIndex == 1) {
                    ViewUtils.hideInputMethod(alertView.editText)
                    val shareText = alertView.editText?.text?.trim()
                    // A blank link only shows a toast; the dialog stays open for another try.
                    if (shareText.isNullOrBlank()) {
                        YYToast.makeText(UIUtils.getContext(), "音乐链接为空", 1000).show()
                        return@setOnClickAlertButtonAtIndex
                    }
                    // Every later path hides this loading again: the parse failure, the request
                    // error, or onProcessMusicSuccess.
                    showDotloading(true, "加载中")
                    val param = HashMap<String, Any>()
                    param["sharetext"] = shareText
                    asyncDispatch {
                        YYHttpRequestUtils.postRequestForRspBody(YYHttpRequestUtils.url_GetNextMusicInfo, YYHttpRequestUtils.BASE_URL, param, { responseBody: ResponseBody? ->
                            val settings : YYMusicResolver? = try {
                                GsonUtils.getGsonInstance().fromJson(responseBody?.string(), YYMusicResolver::class.java)
                            } catch (e: Exception) {
                                asyncUI {
                                    YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000).show()
                                    showDotloading(false, null)
                                }
                                return@postRequestForRspBody
                            }
                            musicResolver = settings

                            val coverurl = musicResolver?.coverurl
                            // With no cover from the server, a song id is taken from the link; if
                            // none is found, control falls through to the single
                            // onProcessMusicSuccess below.
                            if (coverurl.isNullOrEmpty()) {
                                val mid = getSongMid(shareText.toString())
                                if (mid != null) {
                                    // no cover from the server: fetch the album picture from the song detail
                                    val host = "http://music.163.com/api/song/detail/?"
                                    // Example: mid 123 gives id=123&ids=%5B123%5D, since
                                    // URLEncoder turns the brackets into %5B and %5D.
                                    val paramStr = "id=" + mid + "&ids=" + URLEncoder.encode("[$mid]", "UTF-8")
                                    val url = "$host$paramStr"
                                    LogUtils.i("netease url : $url")
                                    YYHttpRequestUtils.getRequestForRspMap(url, null, HashMap<String, String>(), { map ->
                                        map?.let {
                                            LogUtils.i("netease : $it")
                                            // Only the first song's album picUrl is used; if any
                                            // level is missing or has another type, coverurl stays
                                            // empty and the card is shown without a cover.
                                            val songs = it["songs"]
                                            if (songs is List<*>) {
                                                var song = songs.firstOrNull() as? Map<*, *>
                                                song?.also {
                                                    val albumic = song["album"] as? Map<*, *>
                                                    if (albumic != null) {
                                                        musicResolver?.coverurl = albumic["picUrl"]?.toString()
                                                    }
                                                }
                                            }
                                        }
                                        // Success and failure of the cover lookup both end in
                                        // onProcessMusicSuccess, so the dialog closes even without
                                        // a cover.
                                        asyncUI {
                                            onProcessMusicSuccess()
                                        }
                                    }, { _, _ ->
                                        asyncUI {
                                            onProcessMusicSuccess()
                                        }
                                    })
                                    // Returns so the asyncUI below does not run
                                    // onProcessMusicSuccess a second time.
                                    return@postRequestForRspBody
                                }
                            }
                            asyncUI {
                                onProcessMusicSuccess()
                            }
                        }, { _, errStr ->
                            asyncUI {
                                // On a request error the loading is hidden and the error text is
                                // shown, but the dialog stays open.
                                showDotloading(false, null)
                                YYToast.makeText(UIUtils.getContext(), errStr, 1000).show()
                            }
                        })
                    }
                } else {
                    alertView.close()
                    ViewUtils.hideInputMethod(alertView.editText)
                }
            }
        }

        // Defaults for a new card; finishEditing later sets category and original again.
        if (textCard == null) {
            textCard = BaseTextCard()
            textCard?.category = 0f
            textCard?.original = false
        }

        musicResolver = YYMusicResolver()
        // Fields are copied only when the card already has a textcardid.
        if (isEditMode()) {
            musicResolver?.name = textCard?.title
            musicResolver?.author = textCard?.from
            musicResolver?.musicurl = textCard?.musicurl
            musicResolver?.coverurl = textCard?.picpath
        }

        updateMusicInfo()

        //setting private
        privSettingView?.switchIsOn = textCard?.priv == 1
        musicDescription?.setText(textCard?.content)

        // If the card's book has ava false and the user turns the switch off, it is forced back on
        // with a toast, so cards in such a book stay private.
        privSettingView?.setOnSwitchChanged{
            if (textCard?.originbook != null && !textCard?.originbook?.ava!! && !it) {
                privSettingView?.switchIsOn = true
                YYToast.makeText(UIUtils.getContext(), "私密文集中的卡片默认私密", 1000).show()
            }
        }
        settingBook?.onClick {
            // FastClickUtils drops rapid repeat taps, so the menu is not opened twice.
            if (!FastClickUtils.isFastClick()) {
                openBookMenu()
            }
        }

        refreshBookInfo()
        refreshSkin()
    }

    /**
     * The book name is shown only when originbook exists, has a non-empty bookname and isEmptyBook
     * is false; otherwise the text is cleared and the icon hidden. The icon loads the book's
     * picpath, or the Glide request is cleared and the drawable removed so the previous book's
     * image does not linger. A book with ava false also forces the privacy switch on. Called after
     * init, after a book choice and from initDataWithTextCard.
     */
    fun refreshBookInfo() {
        var isBlankBook = true
        if (textCard?.originbook != null && !textCard?.originbook?.bookname.isNullOrEmpty() && !textCard?.originbook?.isEmptyBook()!!) {
            isBlankBook = false
            settingBook?.setRightText(textCard?.originbook?.shortBookName())
            settingBook?.rightIcon?.visibility = View.VISIBLE
        }
        if (isBlankBook) {
            settingBook?.setRightText(null)
            settingBook?.rightIcon?.visibility = View.INVISIBLE
        }

        if (!textCard?.originbook?.picpath.isNullOrEmpty()) {
            GlideApp.with(this)
                    .load(textCard?.originbook?.picpath)
                    .into(settingBook?.rightIcon)
        } else {
            GlideApp.with(this)
                    .clear(settingBook?.rightIcon)
            settingBook?.rightIcon?.setImageDrawable(null)
        }
        if (textCard?.originbook != null
                && !textCard?.originbook?.ava!!) {
            privSettingView?.switchIsOn = true
        }
    }

    private fun openBookMenu() {
        // Only one menu at a time; a second open while showing does nothing.
        if (chooseBookView?.isShowing() == true) {
            return
        }
        // Created once and reused; the callbacks are reassigned on every open so they use current
        // state.
        if (chooseBookView == null) {
            createChooseBookView()
        }
        chooseBookView?.onChooseBook = {
            if (it != null) {
                textCard?.originbook = it
                refreshBookInfo()
            }
        }
        chooseBookView?.onTapNewBook = {
            onTapNewBook?.invoke()
        }
        // The menu is shown in this view's parent; when the parent is not a ViewGroup nothing
        // appears.
        val parent = parent
        if (parent is ViewGroup) {
            chooseBookView?.showInView(parent)
        }
    }

    fun createChooseBookView() {
        chooseBookView = ChooseBookView(UIUtils.getContext())
        // Starts from the last selected book id, replaced by the edited card's old book id when
        // one exists.
        chooseBookView?.initSelectedBookId = CollectFragment.historySelectedBookId
        val bookid = textCard?.editOldBook?.bookid
        if (bookid != null) {
            chooseBookView?.initSelectedBookId = bookid
        }
        chooseBookView?.setSelectedBookId_init(chooseBookView?.initSelectedBookId)
    }

    // Extracts the song id from a shared music link
    internal fun getSongMid(shareText: String?): String? {
        // Two link forms are tried, song?id= first and then /song/, and group 1 captures the id:
        // "song?id=12345&userid=9" gives 12345 and ".../song/abc9/" gives abc9. Returns null for
        // empty text or when neither form matches.
        if (TextUtils.isEmpty(shareText)) {
            return null
        }
        var songIdsParam: String? = ""
        if (shareText?.contains("song?id=", true) == true) {
            songIdsParam = "song?id=([0-9a-zA-Z]+)"
        } else if (shareText?.contains("/song/", true) == true) {
            songIdsParam = "/song/([0-9a-zA-Z]+)"
        }
        if (!songIdsParam.isNullOrEmpty()) {
            val pattern = Pattern.compile(songIdsParam)
            val matcher = pattern.matcher(shareText)
            if (matcher.find() && matcher.groupCount() > 0) {
                return matcher.group(1)
            }
        }
        return null
    }



    /**
     * Runs on the UI thread at the end of every successful resolve, whether or not a cover was
     * found.
     */
    internal fun onProcessMusicSuccess() {
        showDotloading(false, null)
        updateMusicInfo()
        alertView?.close()
    }

    /**
     * Two modes: when the paste dialog's edit field has focus, its card is moved above the
     * keyboard; otherwise the description box grows to fill the space above the keyboard.
     */
    fun onKeyBoardShow(isKeyBoardShow: Boolean, keyBoardHeight: Int) {
        if (alertView?.editText?.isFocused == true && alertView != null) {
            if (isKeyBoardShow) {
                // Records the card's top only the first time, while the field is still zero or
                // less.
                if (tmpAlertCardTop <= 0) {
                    tmpAlertCardTop = alertView?.cardView?.top!!
                }
                // Places the card's top at 60% of the free space. Example: height 2000, keyboard
                // 800 and card 400 give offsetY 480; with top 700 the card moves by -220 px.
                val offsetY = 0.6 * (this.height - keyBoardHeight - (alertView!!.cardView!!.height))
                val cardTop = alertView?.cardView?.top
                LogUtils.i("alert cardview : " + offsetY + "  " + cardTop)
                translateAnimation(alertView!!.cardView, 0f, 0f, 0f, (offsetY - cardTop!!).toFloat(), 150, null)
            } else {
                // Animates back from the current translation to zero.
                translateAnimation(alertView!!.cardView, 0f, 0f, alertView!!.cardView!!.translationY, 0f, 150, null)
            }
            return
        }
        if (isKeyBoardShow) {
            val musicTopY = musicDescription!!.top
            // Slides the description up by its own top and grows it from the dimen height to the
            // view height minus navbar and keyboard; ObjectAnimator drives the height through a
            // setYYHeight setter on AnimatableEditText.
            val musicTopAni = ObjectAnimator.ofFloat(musicDescription, "translationY", 0f, -musicTopY.toFloat())
            val musicHeightAni = ObjectAnimator.ofInt(musicDescription, "YYHeight", UIUtils.getDimentionInPixel(R.dimen.nt_music_desc_height), this.height - UIUtils.navbarheight - keyBoardHeight)
            val set = AnimatorSet()
            set.setDuration(200)
            set.interpolator = DecelerateInterpolator()
            set.playTogether(musicTopAni, musicHeightAni)
            set.start()
        } else {
            // The slide back starts from a fixed 128 dp offset and the height returns to the dimen
            // value, both over 200 ms.
            val offset = UIUtils.dip2Px(128)
            val musicTopAni = ObjectAnimator.ofFloat(musicDescription!!, "translationY", -offset.toFloat(), 0f)
            val musicHeightAni = ObjectAnimator.ofInt(musicDescription, "YYHeight", this.height - UIUtils.navbarheight - keyBoardHeight, UIUtils.getDimentionInPixel(R.dimen.nt_music_desc_height))
            val set = AnimatorSet()
            set.setDuration(200)
            set.interpolator = DecelerateInterpolator()
            set.playTogether(musicTopAni, musicHeightAni)
            set.start()
        }
    }

    /**
     * Night mode dims the cover to 0.7 alpha and swaps the bar background; the colours are looked
     * up again on every call.
     */
    override fun refreshSkin() {
        musicCover?.alpha = if(YanNightModeManager.isNight()) 0.7f else 1f
        if (YanNightModeManager.isNight()) {
            musicBar?.setBackgroundResource(R.drawable.bg_draft_cell_night)
        } else {
            musicBar?.setBackgroundResource(R.drawable.bg_draft_cell)
        }
        view?.setBackgroundColor(UIUtils.getColor(R.color.lightBg))

        privSettingView?.refreshSkin()
        musicDescription?.setBackgroundColor(UIUtils.getColor(R.color.basicWhite))
        musicDescription?.setTextColor(UIUtils.getColor(R.color.basicGray))
        musicDescription?.setHintTextColor(UIUtils.getColor(R.color.inputTextHintColor))
    }

    var tmpAlertCardTop : Int = 0

    /**
     * Each show creates a new instance here; hiding cancels only the most recent one.
     */
    var dotLoading: YYDotLoading? = null

    private fun isEditMode() : Boolean {
        return !textCard?.textcardid.isNullOrEmpty()
    }

    /**
     * Builds a new BaseTextCard through fillDataWithTextCard and sets editOldBook explicitly, then
     * fills the resolver from the given card. The author is the from text before MusicSep, or the
     * whole text when there is no separator.
     */
    fun initDataWithTextCard(textCard: BaseTextCard) {
        this.textCard = BaseTextCard()
        this.textCard?.fillDataWithTextCard(textCard)
        musicResolver = YYMusicResolver()
        musicResolver?.name = textCard.title
        musicResolver?.author = textCard.from?.substringBefore(MusicSep)
        musicResolver?.musicurl = textCard.musicurl
        musicResolver?.coverurl = textCard.picpath
        this.textCard?.editOldBook = textCard.editOldBook
        updateMusicInfo()
        musicDescription?.setText(textCard.content)
        privSettingView?.switchIsOn = textCard.priv == 1
        refreshBookInfo()
    }

    /**
     * An empty name shows the hint and hides name and author, leaving the cover unchanged.
     * Otherwise the cover is loaded, or cleared when coverurl is empty.
     */
    fun updateMusicInfo() {
        if (musicResolver?.name.isNullOrEmpty()) {
            musicName?.visibility = View.GONE
            musicAuthor?.visibility = View.GONE
            musicHint?.visibility = View.VISIBLE
        } else {
            musicName?.text = musicResolver?.name
            musicAuthor?.text = musicResolver?.author

            if (musicResolver?.coverurl.isNullOrEmpty()) {
                GlideApp.with(this)
                        .clear(musicCover)
                musicCover?.setImageDrawable(null)
            } else {
                GlideApp.with(this)
                        .load(musicResolver?.coverurl)
                        .into(musicCover)
            }

            musicName?.visibility = View.VISIBLE
            musicAuthor?.visibility = View.VISIBLE
            musicHint?.visibility = View.GONE
        }
    }

    /**
     * Returns null with a toast when the music is invalid or no book is chosen, and opens the book
     * menu in the second case. Otherwise it writes every field into textCard and returns that same
     * instance.
     */
    fun finishEditing() :  BaseTextCard? {
        if(musicResolver?.isValid() == false) {
            YYToast.makeText(UIUtils.getContext(), "还未添加音乐", 1000).show()
            return null
        }
        if (textCard?.originbook == null) {
            YYToast.makeText(UIUtils.getContext(), "还未选择文集", 1000).show()
            openBookMenu()
            return null
        }
        textCard?.title = musicResolver?.name
        textCard?.content = musicDescription?.text?.toString()
        textCard?.from = musicResolver?.author + MusicSep + musicResolver?.musicurl
        if (textCard?.content.isNullOrEmpty()) {
            // An empty description is stored as a single space.
            textCard?.content = " "
        }
        textCard?.picpath = musicResolver?.coverurl
        textCard?.priv = if(privSettingView?.switchIsOn == true) 1 else 0
        textCard?.original = false
        textCard?.category = YanTag.TagId_Music

        val userBean = AccountManager.getSharedInstance().user
        // The b flag is only ever set to true here and is never cleared.
        if (userBean?.b == true) {
            textCard?.b = true
        }

        return textCard
    }

    /**
     * Showing needs a hint text and attaches to the global window; hiding cancels the instance
     * kept in dotLoading.
     */
    internal fun showDotloading(show:Boolean, hintText: String?) {
        if (show) {
            dotLoading = YYDotLoading(context)
            dotLoading?.setBgTransParent(false)
            dotLoading?.showPanel(true)
            dotLoading?.showHintText(hintText)
            dotLoading?.startLoading(UIUtils.getGlobalWindow())
        } else {
            dotLoading?.cancel(true)
        }
    }

    /**
     * Returns the raw text, without the single-space substitution that finishEditing applies.
     */
    fun getCurrentContent() : String? {
        return musicDescription?.text?.toString()
    }
}
