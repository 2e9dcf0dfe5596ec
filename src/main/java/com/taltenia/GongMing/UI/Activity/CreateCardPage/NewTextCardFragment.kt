/*
 * Drives the screen for writing or editing a text card, with an optional music-card panel laid
 * over it. onCreateView binds the views, wires the keyboard, privacy, book and image handlers, and
 * loads textCard into the inputs. Later, loadValues copies the inputs back into textCard, which
 * onRightIconClick hands to ChooseTemplateFragment and saveDraft hands to DraftManager. Whether
 * the screen is editing depends on textCard's textcardid, so textCard and
 * newTextCardActivityConfig must be set before the view is created. While the music panel
 * (newMusicView) is visible it takes over the next-step, keyboard and draft paths, and music cards
 * are posted straight through YYOpenApi.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapFactory.Options
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.taltenia.GongMing.App.AppConst
import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.DidAddCardEvent
import com.taltenia.GongMing.Beans.DidEditCardEvent
import com.taltenia.GongMing.Beans.DraftManager
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.JumpToHomePageEvent
import com.taltenia.GongMing.Beans.MyTextCardManager
import com.taltenia.GongMing.Beans.NewOrEditBookEvent
import com.taltenia.GongMing.Beans.TextCategoryManager
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.Beans.YanTag
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.CollectPage.CollectFragment
import com.taltenia.GongMing.UI.Activity.NewBook.NewBookActivity
import com.taltenia.GongMing.UI.Activity.NewBook.NewBookDataSource
import com.taltenia.GongMing.UI.Activity.NewBook.NewBookMode
import com.taltenia.GongMing.UI.Activity.Setting.BindPhone.YYEnterPhoneActivity
import com.taltenia.GongMing.UI.Activity.Setting.BindPhone.YYEnterPhoneDataSource
import com.taltenia.GongMing.UI.Activity.Topic.ChooseBookView
import com.taltenia.GongMing.UI.Activity.VipPage.VipCenterActivity
import com.taltenia.GongMing.UI.Component.AnimatableEditText
import com.taltenia.GongMing.UI.Component.FlowLayout.FlowLayout
import com.taltenia.GongMing.UI.Component.FlowLayout.TagAdapter
import com.taltenia.GongMing.UI.Component.FlowLayout.TagFlowLayout
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.UI.Component.YYRedDotView
import com.taltenia.GongMing.UI.Component.YYSettingItemView
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYFragmentAnimationType
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.FileUtils
import com.taltenia.GongMing.Utils.ImageUtils
import com.taltenia.GongMing.Utils.Permission.Permission
import com.taltenia.GongMing.Utils.Permission.YYPermissionManager
import com.taltenia.GongMing.Utils.PhoneNumber.PhoneNumberUtils
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.SoftKeyBoardListener
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.fadeAnimation
import com.umeng.analytics.MobclickAgent

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick

import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.utils.SystemManager

open class NewTextCardFragment : YYTitleFragment() {

    /**
     * In edit mode the draft box button is hidden. Otherwise its right margin is reset to zero
     * until the sp_show_draft_hint1 flag is written, which the draft button's click handler does
     * when the draft box is first opened.
     */
    private fun showDraftAni() {
        if (isEditMode) {
            draftButton?.visibility = android.view.View.GONE
            return
        }
        val sp = SPUtils.getInstance(UIUtils.getContext())
        val showDraftHint = sp.getInt("sp_show_draft_hint1", 0)
        if (showDraftHint < 1) {
            val rvParam = draftButton?.layoutParams as RelativeLayout.LayoutParams
            rvParam.rightMargin = 0
            draftButton?.layoutParams = rvParam
        }
    }

    /**
     * Kept so that repeated onResume calls reuse the alert while it is still on screen instead of
     * stacking a new one.
     */
    private var bindPhoneAlert: YYAlertView? = null

    override fun onResume() {
        super.onResume()
        // When the account still needs a phone number, either button leaves this screen. The
        // confirm button (index 1) opens the phone binding activity with a custom title, and the
        // other button just closes the activity.
        if (PhoneNumberUtils.needBindPhone()) {
            if (null == bindPhoneAlert || !bindPhoneAlert!!.isShowing()) {
                // The alert is attached to the global window rather than to this fragment's root.
                bindPhoneAlert = YYAlertView(UIUtils.getContext())
                bindPhoneAlert?.showInView(UIUtils.getGlobalWindow(),
                        "编辑文字前请绑定手机号",
                        "为保障内容安全防止内容丢失，发布内容前请先绑定手机号。",
                        "取消", "确定")
                bindPhoneAlert?.setOnClickAlertButtonAtIndex { _, index ->
                    if (index == 1) {
                        //绑定手机号
                        val enterPhoneDataSource = YYEnterPhoneDataSource()
                        enterPhoneDataSource.cusTitle = "编辑文字前请先绑定手机号"
                        // The data source goes through IntentExtraManager, keyed by the target
                        // activity's name, rather than as an intent extra.
                        IntentExtraManager.addExtra("YYEnterPhoneActivity", enterPhoneDataSource)
                        val intent = Intent(activity, YYEnterPhoneActivity::class.java)
                        startActivity(intent)
                        activity?.finish()
                    } else {
                        activity?.finish()
                    }
                }
            }
        }

        // A draft picked in the draft box arrives through DraftManager.curEditDraft. It is copied
        // into a fresh card and the shared field is cleared, so the draft loads only on the first
        // resume after it was chosen.
        if (DraftManager.sharedInstance().curEditDraft != null) {
            textCard = BaseTextCard()
            textCard?.fillDataWithDraft(DraftManager.sharedInstance().curEditDraft)
            DraftManager.sharedInstance().curEditDraft = null
            fillData(textCard)
        }
    }

    /**
     * Each time the screen leaves the foreground the current input is stored as a draft, subject
     * to the checks in saveDraft.
     */
    override fun onPause() {
        super.onPause()
        saveDraft()
    }

    /**
     * View references bound in onCreateView. They stay null until then, which is why most uses go
     * through safe calls.
     */
    var rootView: ViewGroup? = null
    var topImageView: ImageView? = null
    var topWrapView: ViewGroup? = null
    var topImageTextView: TextView ? = null
    var inputWrapper: RelativeLayout? = null
    var inputTitle: EditText? = null
    var inputContent: AnimatableEditText? = null
    var inputFrom: EditText? = null
    var tagSettingItem: ViewGroup? = null
    var originSettingItem: YYSettingItemView? = null
    var privateSettingItem: YYSettingItemView? = null
    var titleSep: View? = null
    var contentSep: View? = null
    var draftButton: ImageView? = null
    var settingBook: YYSettingItemView? = null
    private var tagFlowLayout: TagFlowLayout? = null
    private var tagFlowAdapter: TagAdapter<YanTag>? = null

    /**
     * True only when an existing music card is being edited. It is set in onCreateView before the
     * titles are built, because getTitleContent, getMultiTitle and getRightTextViewContent all
     * read it.
     */
    private var isMusicEdit = false
    var newMusicView: NewMusicCardView? = null
    var musicRedDot: YYRedDotView? = null
    var privLabel: TextView? = null
    var wordNumTextView:TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_new_textcard, container, false)
        rootView = view as ViewGroup

        // isEditMode reads textCard, so the card to edit has to be assigned before the view is
        // created. An existing music card forces the music panel on.
        if (isEditMode && textCard?.isMusicCard() == true)     {
            newTextCardActivityConfig?.showNewMusicFragment = true
            isMusicEdit = true
        }

        // The music panel fills the root and starts invisible. It becomes visible through the
        // music nav tab or music edit mode, and isMusicCard() uses that visibility to route input.
        if (newTextCardActivityConfig != null && newTextCardActivityConfig!!.showNewMusicFragment)  {
            newMusicView = NewMusicCardView(UIUtils.getContext())
            newMusicView?.onTapNewBook = {
                openNewBook()
            }
            newMusicView?.visibility = View.INVISIBLE
            rootView?.addView(newMusicView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }

        setAddBackButton(true)
        addTitleViewToRoot(rootView!!)

        // The red dot sits on the second nav title item, which only exists when getMultiTitle
        // returns the two-tab list.
        if (getMultiTitle()!=null && getMultiTitle()!!.isNotEmpty() && newTextCardActivityConfig != null && newTextCardActivityConfig!!.showNewMusicFragment)      {
            musicRedDot = YYRedDotView(UIUtils.getContext())
            musicRedDot?.attachToView(navTitleItemViewAtIndex(1)?.findViewById(R.id.nav_titleitem_tv))
            musicRedDot?.layoutParams = LinearLayout.LayoutParams(UIUtils.dip2Px(10), UIUtils.dip2Px(10))
            updateMusicRedDot()
        }

        topImageView = rootView?.findViewById(R.id.yy_nt_iv_top) as ImageView?
        topWrapView = rootView?.findViewById(R.id.nt_top_wrap) as ViewGroup?
        topImageTextView = rootView?.findViewById(R.id.yy_nt_topimage_hint) as TextView?
        inputWrapper = rootView?.findViewById(R.id.nt_input_wrapper) as RelativeLayout?
        inputTitle = rootView?.findViewById(R.id.nt_edittext_title) as EditText?
        inputContent = rootView?.findViewById(R.id.nt_edittext_content) as AnimatableEditText?
        inputFrom = rootView?.findViewById(R.id.nt_edittext_from) as EditText?
        tagFlowLayout = rootView?.findViewById(R.id.nt_tag_flow_layout) as TagFlowLayout?
        originSettingItem = rootView?.findViewById(R.id.nt_setting_original) as YYSettingItemView?
        privateSettingItem = rootView?.findViewById(R.id.nt_setting_private) as YYSettingItemView?
        tagSettingItem = rootView?.findViewById(R.id.nt_setting_tags) as ViewGroup?
        titleSep = rootView?.findViewById(R.id.nt_title_sep) as View?
        contentSep = rootView?.findViewById(R.id.nt_content_sep) as View?
        draftButton = rootView?.findViewById(R.id.nt_iv_draftbox) as ImageView?
        settingBook  = rootView?.findViewById(R.id.nt_setting_book) as YYSettingItemView?
        settingBook?.rightIcon?.visibility = View.VISIBLE
        privLabel = rootView?.findViewById(R.id.nt_priv_label) as TextView?
        wordNumTextView = rootView?.findViewById(R.id.nt_worknum_tv) as TextView?

        if (CMDManager.showTextCategory()) {
            tagSettingItem?.visibility = View.VISIBLE
        }

        // The privacy switch is shown only when CMD_YANYANShowPriv is positive and the user is not
        // a test user. When it is hidden, loadValues always stores priv as 1.
        val priv = CMDManager.getSharedInstance().integerValueForCMD("CMD_YANYANShowPriv", 1)
        var showPriv = false
        if (priv > 0) {
            if (!AccountManager.getSharedInstance().user.isTestUser) {
                privateSettingItem?.visibility = View.VISIBLE
                showPriv = true
            }
        }

        // New cards start private whenever the switch is visible. For the NewCard fragment type
        // this is overridden further down by the last choice kept in AppConst.lastTimePriv.
        if (!isEditMode && showPriv) {
            privateSettingItem?.switchIsOn = true
        }

        // The draft is saved before the draft box opens, so the text on screen is already listed
        // there. The stored flag stops showDraftAni from resetting the button margin again.
        draftButton?.setOnClickListener {
            saveDraft()
            val intent = Intent(activity, DraftActivity::class.java)
            startActivity(intent)
            val sp = SPUtils.getInstance(UIUtils.getContext())
            sp.putInt("sp_show_draft_hint1", 1)
        }

        // FastClickUtils filters rapid repeat taps so the book chooser is not opened twice.
        settingBook?.setOnClickListener {
            if (!FastClickUtils.isFastClick()) {
                openBookMenu()
            }
        }
        settingBook?.visibility = View.VISIBLE
        // At night the top image area is drawn at half opacity.
        topWrapView?.alpha = if (YanNightModeManager.isNight()) 0.5f else 1.0f

        // A card whose book has ava false must stay private. Switching off is reverted at once
        // with a toast, and the label below always follows the resulting state.
        privateSettingItem?.setOnSwitchChanged {
            var currentPriv = it
            if (textCard != null && textCard!!.originbook != null && !textCard!!.originbook!!.ava) {
                if (!currentPriv) {
                    privateSettingItem?.switchIsOn = true
                    YYToast.makeText(UIUtils.getContext(), "私密文集中的卡片默认私密", 1000).show()
                    privLabel?.text = "仅自己可见"
                    currentPriv = true
                }
            }
            if (currentPriv)  {
                privLabel?.text = "仅自己可见"
            }
            else {
                privLabel?.text = "所有人可见"
            }
        }

        // Padding and height come from the overridable getters, so a subclass can change the
        // content area geometry used here and by the keyboard animations.
        if (inputContent != null) {
            val left = inputContent!!.paddingLeft
            val top = getContentTopPadding()
            val right = inputContent!!.paddingRight
            val bottom = getContentBottomPadding()

            inputContent!!.setPadding(left, top, right, bottom)
        }

        val textViewLP = inputContent?.layoutParams
        textViewLP?.height = getContentTextViewHeight()
        inputContent?.layoutParams = textViewLP

        // On show, the wrapper slides up by the top image height and the content box grows to fill
        // the space above the keyboard; on hide, both animations run in reverse. With the music
        // panel visible, the event goes to the panel instead. The right nav item fades out while
        // the keyboard is up.
        SoftKeyBoardListener.setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                if (rootView == null || inputWrapper == null || inputContent == null ) {
                    return
                }
                if (!isMusicCard())   {
                    // The top image band is its height plus twice its top margin, and the title
                    // band counts as twice the title input height.
                    val topImageMarginBottom = UIUtils.getResource().getDimension(R.dimen.nt_top_image_margin_top) * 2
                    val topImageHeight = topImageMarginBottom + UIUtils.getResource().getDimension(R.dimen.nt_top_image_height)
                    val inputTitleHeight = UIUtils.getResource().getDimension(R.dimen.nt_input_title_height) * 2

                    // Space left for the content box is the root height minus nav bar, keyboard,
                    // title band and 2dp. For example, a 1800px root, 150px nav bar, 700px
                    // keyboard, 120px title band and 4px give 826px.
                    val textEditView = rootView!!.height.toFloat() - UIUtils.navbarheight - height.toFloat() - inputTitleHeight - UIUtils.dip2Px(2)

                    val animTopImage = ObjectAnimator.ofFloat(inputWrapper!!, "translationY", 0f, -topImageHeight)
                    // ObjectAnimator drives the "YYHeight" property through a setYYHeight setter
                    // on AnimatableEditText, animating from the resting height to the computed
                    // one.
                    val animContent = ObjectAnimator.ofInt(inputContent!!, "YYHeight", getContentTextViewHeight(), textEditView.toInt())
                    val set = AnimatorSet()
                    set.duration = 200
                    set.interpolator = DecelerateInterpolator()
                    if (animTopImage != null && animContent != null) {
                        set.playTogether(animTopImage, animContent)
                    }
                    set.start()

                    if (inputContent!= null) {
                        val left = inputContent!!.paddingLeft
                        val top = getContentTopPadding()
                        val right = inputContent!!.paddingRight
                        // While the keyboard is up the content uses the larger bottom padding and
                        // the word counter becomes visible; keyBoardHide restores both.
                        val bottom = getContentBottomPadding_Expand()

                        inputContent!!.setPadding(left, top, right, bottom)
                    }
                    wordNumTextView?.visibility = View.VISIBLE
                }
                else    {
                    newMusicView?.onKeyBoardShow(true, height)
                }

                fadeAnimation(mRlRight, 1f, 0f, 200, null)
            }


            override fun keyBoardHide(height: Int) {
                if (!isMusicCard())   {
                    val topImageMarginBottom = UIUtils.getResource().getDimension(R.dimen.nt_top_image_margin_top) * 2
                    val topImageHeight = topImageMarginBottom + UIUtils.getResource().getDimension(R.dimen.nt_top_image_height)
                    val inputTitleHeight = UIUtils.getResource().getDimension(R.dimen.nt_input_title_height) * 2

                    // The expanded height is recomputed from the current root and keyboard height,
                    // so it can differ from the value used when the keyboard opened.
                    val textEditView = rootView!!.height.toFloat() - UIUtils.navbarheight - height.toFloat() - inputTitleHeight - UIUtils.dip2Px(2)

                    val animTopImage = ObjectAnimator.ofFloat(inputWrapper!!, "translationY", -topImageHeight, 0f)
                    val animContent = ObjectAnimator.ofInt(inputContent!!, "YYHeight", textEditView.toInt(), getContentTextViewHeight())

                    val set = AnimatorSet()
                    set.duration = 200
                    set.interpolator = DecelerateInterpolator()
                    set.playTogether(animTopImage, animContent)
                    set.start()

                    if (inputContent!= null) {
                        val left = inputContent!!.paddingLeft
                        val top = getContentTopPadding()
                        val right = inputContent!!.paddingRight
                        val bottom = getContentBottomPadding()

                        inputContent!!.setPadding(left, top, right, bottom)
                    }
                    wordNumTextView?.visibility = View.INVISIBLE
                }
                else    {
                    newMusicView?.onKeyBoardShow(false, height)
                }

                // Fades back from whatever alpha the right item currently has, so an interrupted
                // fade-out does not jump to zero first.
                fadeAnimation(mRlRight, mRlRight?.alpha?:0f, 1f, 200, null)
            }
        })

        // The counter counts every character except line breaks. For "ab\nc" the length is 4 and
        // one '\n' is found, so "3 字" is shown; empty or null text shows 0.
        inputContent?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var worksNum = 0
                if (s != null) {
                    val n_builder = StringBuilder()
                    for (c in s) {
                        if (c == '\n') {
                            n_builder.append(c)
                        }
                    }
                    val n_num = n_builder.length
                    val oPlusTwo = (s.length - n_num)
                    if (oPlusTwo > 0) {
                        worksNum = oPlusTwo
                    }
                }
                wordNumTextView?.text = "$worksNum 字"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        topImageView?.onClick {
            onTapTopImage()
        }

        // The tag adapter must exist before fillData, which selects the card's category in it.
        initTagFlowLayout()
        // An edited music card goes to the music panel, which is made visible instead of filling
        // the text inputs.
        if (!isMusicEdit) {
            fillData(textCard)
        }
        else {
            newMusicView?.visibility = View.VISIBLE
            newMusicView?.initDataWithTextCard(textCard!!)
        }

        // The content rule notice appears for new cards when CMD_SCRule is positive, the
        // sp_show_newt_hint flag is unset and no phone binding is pending. The flag is written as
        // soon as the notice opens, so it does not return even if dismissed at once.
        if (!isEditMode) {
            //显示一些提示性的文字
            val sw = CMDManager.getSharedInstance().integerValueForCMD("CMD_SCRule", 1)
            if (sw > 0) {
                val sp = SPUtils.getInstance(UIUtils.getContext())
                val shown = sp.getInt("sp_show_newt_hint", 0)
                if (shown < 1 && !PhoneNumberUtils.needBindPhone()) {
                    val alertView = YYAlertView(UIUtils.getContext())
                    val defaultStr = "${CMDManager.AppFullName()}适合记录这些内容：\n摘录的书籍、电影、音乐等\n原创的诗文随笔\n当下的心绪与思考\n灵光乍现的想法\n日常中的不寻常\n\n对于一些临时性、商业性内容，如广告、通知等，也可以使用App制作图文，但请将其设为私密。“原创”标签仅在文字内容是自己原创时才可使用。\n\n\nYou are what you read and write.\n欢迎来到${CMDManager.AppName()}。旅途愉快。"
                    // The built-in text is used as the fallback; a CMD_ConRule value replaces it.
                    val conStr = CMDManager.getSharedInstance().stringValueForCMD("CMD_ConRule", defaultStr)

                    alertView.showInView(rootView!!,
                            "${CMDManager.AppFullName()}适合记录什么样的内容", conStr,
                            "知道了", null)
                    val writeSP = SPUtils.getInstance(UIUtils.getContext())
                    writeSP.putInt("sp_show_newt_hint", 1)
                }
            }
        }

        // Starting on the first tab keeps the text panel active when two tabs exist.
        if (getMultiTitle() != null && getMultiTitle()!!.size > 1) {
            multiTitleView?.doSelectAtIndex(0)
        }

        if (!isEditMode) {
            if (newTextCardActivityConfig != null && newTextCardActivityConfig!!.fragmentType == NewTextCardActType_NewCard) {
                privateSettingItem?.switchIsOn = AppConst.lastTimePriv

                if (privateSettingItem?.switchIsOn == true)  {
                    privLabel?.text = "仅自己可见"
                }
                else {
                    privLabel?.text = "所有人可见"
                }
            }
        }

        // Runs last so that a book already on the card fills the book row and, for a private book,
        // forces the private switch on.
        refreshBookInfo()
        return rootView
    }


    /**
     * Created lazily on first use and reused afterwards, so its selection survives between
     * openings.
     */
    var chooseBookView: ChooseBookView?=null
    /**
     * Does nothing while the chooser is already showing. The chosen book is stored on textCard,
     * creating a card if none exists, and a null choice is ignored.
     */
    private fun openBookMenu(){
        if (chooseBookView != null && chooseBookView!!.isShowing())  return
        if (chooseBookView == null) {
            createChooseBookView()
        }
        chooseBookView?.onChooseBook = {
            if (it != null) {
                if (textCard == null) {
                    textCard = BaseTextCard()
                }
                textCard?.originbook = it
                refreshBookInfo()
            }
        }
        chooseBookView?.onTapNewBook = {
            openNewBook()
        }
        chooseBookView?.showInView(rootView!!)
    }

    /**
     * NewBookActivity is launched without expecting a result. The book list refresh comes back
     * through onReceiveNewOrEditBookEvent.
     */
    private fun openNewBook() {
        val ds = NewBookDataSource()
        ds.mode = NewBookMode.NEWOREDIT
        IntentExtraManager.addExtra("NewBookActivity", ds)
        val intent = Intent(activity, NewBookActivity::class.java)
        startActivity(intent)
    }

    open fun getContentTopPadding(): Int {
        return UIUtils.getDimentionInPixel(R.dimen.nt_input_content_padding_top)
    }

    open fun getContentBottomPadding(): Int {
        return UIUtils.getDimentionInPixel(R.dimen.nt_input_content_padding_bottom)
    }

    open fun getContentBottomPadding_Expand(): Int {
        return UIUtils.getDimentionInPixel(R.dimen.nt_input_content_padding_bottom_large)
    }

    open fun getContentTextViewHeight(): Int {
        return UIUtils.getDimentionInPixel(R.dimen.nt_input_content_height)
    }

    /**
     * The initial selection is the book last chosen in CollectFragment. When editing a card that
     * has a previous book, that book replaces it.
     */
    open fun createChooseBookView() {
        chooseBookView = ChooseBookView(UIUtils.getContext())
        chooseBookView?.initSelectedBookId = CollectFragment.historySelectedBookId
        if (textCard?.editOldBook?.bookid != null) {
            chooseBookView?.initSelectedBookId = textCard?.editOldBook?.bookid
        }
        chooseBookView?.setSelectedBookId_init(chooseBookView?.initSelectedBookId)
    }

    /**
     * The book row shows the short name only for a book with a non-empty name that is not an empty
     * book. It shows the cover when picpath is set; otherwise Glide's pending load is cleared and
     * the icon emptied, so an old cover does not linger.
     */
    open fun refreshBookInfo()   {
        val book = textCard?.originbook
        if (book != null && book.bookname != null && !book.bookname!!.isEmpty() && !book.isEmptyBook()) {
            settingBook?.setRightText(book.shortBookName())
            settingBook?.rightIcon?.visibility = View.VISIBLE
        }
        else {
            settingBook?.setRightText(null)
            settingBook?.rightIcon?.visibility = View.INVISIBLE
        }

        if (book != null && book.picpath != null && book.picpath!!.isNotEmpty()) {
            GlideApp.with(this)
                    .load(book.picpath)
                    .into(settingBook?.rightIcon)
        }
        else    {
            GlideApp.with(this).clear(settingBook?.rightIcon)
            settingBook?.rightIcon?.setImageDrawable(null)
        }

        // A book with ava false forces the card private. This only ever turns the switch on, never
        // off.
        if (textCard?.originbook != null)   {
            if (!textCard!!.originbook!!.ava)    {
                privateSettingItem?.switchIsOn = true
                privLabel?.text = "仅自己可见"
            }
        }
    }

    /**
     * Tags come from TextCategoryManager and the first tag is preselected. When the manager has no
     * list, no adapter is set.
     */
    private fun initTagFlowLayout() {
        val arr = TextCategoryManager.getSharedInstance().newTextCardTags
        if (arr != null) {
            tagFlowAdapter = object : TagAdapter<YanTag>(arr) {
                override fun getView(parent: FlowLayout?, position: Int, t: YanTag?): View {
                    val tv = TextView(UIUtils.getContext())
                    tv.text = arr[position].tagname
                    return tv
                }
            }
            tagFlowAdapter?.setSelectedList(0)
            tagFlowLayout?.adapter = tagFlowAdapter
        }
    }

    override fun getTitleContent(): String {
        if (isMusicEdit)    {
            return "『音乐』"
        }
        return "『图文』"
    }

    /**
     * Two tabs, "图文" and "音乐", are offered only when CMD_ShowNewMusic_Adr is positive, the config
     * asks for the music panel and no existing card is being edited. An edited music card and
     * every other case use the base class titles.
     */
    override fun getMultiTitle(): ArrayList<String>? {
        val showMusic = CMDManager.getSharedInstance().integerValueForCMD("CMD_ShowNewMusic_Adr", 1)
        if (showMusic > 0)    {
            if (isMusicEdit)    {
               return super.getMultiTitle()
            }
            else if (newTextCardActivityConfig != null && newTextCardActivityConfig!!.showNewMusicFragment && !isEditMode)   {
                return arrayListOf<String>("图文", "音乐")
            }
        }
        return super.getMultiTitle()
    }

    /**
     * The music panel counts as active only while it exists and is visible, the state switched by
     * onSelectNavTitleAtIndex.
     */
    private fun isMusicCard(): Boolean  {
        if (newMusicView == null || newMusicView!!.visibility != View.VISIBLE) {
            return false
        }
        return true
    }

    /**
     * Tab 0 fades the music panel out and hides it when the fade ends; tab 1 shows it and fades it
     * in. The right nav text is reloaded after each fade because getRightTextViewContent depends
     * on the panel's visibility.
     */
    override fun onSelectNavTitleAtIndex(index: Int) {
        if (index == 0) {
            fadeAnimation(newMusicView, 1f, 0f, 250) {
                newMusicView?.visibility = View.INVISIBLE
                reloadNavRightTextOrIcon()
            }
        }
        else if (index == 1)    {
            newMusicView?.visibility = View.VISIBLE
            fadeAnimation(newMusicView, 0f, 1f, 250) {
                reloadNavRightTextOrIcon()
            }

            // Music cards need membership. For a non-VIP user, either button closes the notice
            // through onCancelVipPanel, and the second button also opens the membership centre on
            // the current top activity.
            val acc = AccountManager.getSharedInstance()
            if (!acc.isVip) {
                val alertView = YYAlertView(UIUtils.getContext())
                alertView.showImage(UIUtils.getDrawable(R.mipmap.icon_feature_music_))
                alertView.showInView(UIUtils.getGlobalWindow(), "音乐卡片",
                        "音乐卡片为会员功能。\n成为会员后，即可发布音乐卡片，以及使用更多高级功能。",
                        "取消", "了解会员")
                alertView.setOnClickAlertButtonAtIndex { view, index ->
                    if (index == 1) {
                        val act = (ContextUtils.getAppContext() as BaseApplication).curTopActivity()
                        act.startActivity(Intent(act, VipCenterActivity::class.java))
                    }
                    onCancelVipPanel()
                }
            }

            // Opening the music tab once marks the red dot as seen.
            val sp = SPUtils.getInstance(UIUtils.getContext())
            sp.putBoolean("sp_newmusic_reddot", true)
            updateMusicRedDot()
        }
    }

    /**
     * Falls back to the text tab when there are two tabs. With a single tab there is nothing to
     * return to, so the activity closes.
     */
    private fun onCancelVipPanel()  {
        if (getMultiTitle() != null && getMultiTitle()!!.size > 1) {
            forceSelectNavTitleAtIndex(0)
        }
        else {
            activity?.finish()
        }
    }

    /**
     * "完成" is shown for the music panel or music editing, "下一步" otherwise.
     */
    override fun getRightTextViewContent(): String? {
        if (isMusicCard() || isMusicEdit)   {
            return "完成"
        }
        return "下一步"
    }

    /**
     * The music panel finishes on its own path. Empty content stops with a toast before anything
     * is copied. loadValues then fills textCard, and a missing book stops with a toast and opens
     * the book chooser. Only after all of that does the template fragment open.
     */
    override fun onRightIconClick() {
        if (isMusicCard())  {
            onMusicCardFinish()
            return
        }

        if (inputContent?.text.isNullOrEmpty()) {
            YYToast.makeText(UIUtils.getContext(), "还未写下文字", 1000).show()
            return
        }
        loadValues()
        if (textCard?.originbook == null)   {
            YYToast.makeText(UIUtils.getContext(), "还未选择文集", 1000).show()
            openBookMenu()
            return
        }

        // Only new cards of the NewCard type remember their privacy for the next card.
        if (!isEditMode && newTextCardActivityConfig != null && newTextCardActivityConfig!!.fragmentType == NewTextCardActType_NewCard) {
            AppConst.lastTimePriv = textCard?.priv == 1
        }

        // The template fragment is reused across presses. A reused one gets updateAfterEdit so it
        // reflects the latest text card.
        var isNew = false
        if (chooseTempFragment == null) {
            chooseTempFragment = ChooseTemplateFragment()
            isNew = true
        }

        chooseTempFragment?.textCard = textCard
        if (!isNew) {
            chooseTempFragment?.updateAfterEdit()
        }
        openFragment(chooseTempFragment!!, R.id.yy_nt_fragment_container, YYFragmentAnimationType.SLIDE)
    }

    /**
     * Holds the card being posted so the success callback can tell a new card from an edit and
     * update the right one.
     */
    private var finishMusicCard: BaseTextCard?=null
    /**
     * A null result from finishEditing means the music panel has nothing to post, and nothing
     * happens. Non-members see the membership notice and the card is not posted. Members get a
     * loading overlay while YYOpenApi posts it, with the outcome delivered to onMusicSucceed or
     * onMusicFail.
     */
    private fun onMusicCardFinish() {
        finishMusicCard = newMusicView?.finishEditing()
        if (finishMusicCard != null) {
            val acc = AccountManager.getSharedInstance()
            if (!acc.isVip)  {
                val alertView = YYAlertView(UIUtils.getContext())
                alertView.showImage(UIUtils.getDrawable(R.mipmap.icon_feature_music_))
                alertView.showInView(UIUtils.getGlobalWindow(), "音乐卡片",
                        "音乐卡片为会员功能。\n成为会员后，即可发布音乐卡片，以及使用更多高级功能。",
                        "取消", "了解会员")
                alertView.setOnClickAlertButtonAtIndex { _, index ->
                    if (index == 1) {
                        val act = (ContextUtils.getAppContext() as BaseApplication).curTopActivity()
                        act.startActivity(Intent(act, VipCenterActivity::class.java))
                    }
                }
                return
            }

            showDotloading(true)
            YYOpenApi.newTextCard(finishMusicCard!!, this::onMusicSucceed, this::onMusicFail)
            MobclickAgent.onEvent(ContextUtils.getAppContext(), "NewTextCard")
            MobclickAgent.onEvent(ContextUtils.getAppContext(), "NewMusic")
        }
    }

    /**
     * A null result only removes the loading overlay. An empty textcardid on the posted card means
     * it was new: server data is merged in, new-card events are posted and the home page is asked
     * to show tab 0. Otherwise it was an edit: only the picture path is taken from the result and
     * edit events follow. Both cases close the activity.
     */
    fun onMusicSucceed(newTextCard: BaseTextCard?)   {
        if (newTextCard == null) {
            showDotloading(false)
            return
        }
        if (finishMusicCard?.textcardid.isNullOrEmpty()) {
            finishMusicCard?.fillDataAfterNewTextCard(newTextCard)
            AccountManager.getSharedInstance().didNewTextCard(finishMusicCard)
            EventBus.getDefault().post(JumpToHomePageEvent(0))
            EventBus.getDefault().post(DidAddCardEvent(finishMusicCard!!))
            MyTextCardManager.onNewCard(finishMusicCard!!)
        }
        else    {
            finishMusicCard?.picpath = newTextCard.picpath
            AccountManager.getSharedInstance().didEditTextCard(finishMusicCard)
            EventBus.getDefault().post(DidEditCardEvent(finishMusicCard!!))
            YYToast.makeText(UIUtils.getContext(), "编辑成功", 1000).show()
            MyTextCardManager.onEditMyCard(finishMusicCard!!)
        }
        showDotloading(false)
        activity?.finish()
    }

    /**
     * On failure the screen stays open and the error text from the API is shown in a toast.
     */
    fun onMusicFail(exception: Exception?, errString: String)  {
        showDotloading(false)
        YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
    }

    /**
     * Copies every input into textCard, creating one if needed. A picked image goes into tmpImage
     * with hasTmpImage set to 1 (0 when none was picked), and originImage is cleared.
     */
    private fun loadValues() {
        if (textCard == null) {
            textCard = BaseTextCard()
        }
        textCard!!.title = inputTitle!!.text.toString()
        textCard!!.content = inputContent!!.text.toString()
        textCard!!.from = inputFrom!!.text.toString()
        textCard!!.tmpImage = tmpTopImageBitmap
        textCard!!.originImage = null
        textCard!!.hasTmpImage = if (tmpTopImageBitmap == null) { 0 } else { 1 }

        // The category is the tag id of the first selected tag, or 0 when nothing is selected.
        val selectedSet = tagFlowLayout!!.selectedList
        val selectedArr = selectedSet.toList()
        var categoryId = 0.0f
        if (selectedArr.isNotEmpty()) {
            val tag = tagFlowAdapter?.getItem(selectedArr[0])
            if (tag != null) {
                categoryId = tag.tagid
            }
        }
        textCard!!.category = categoryId
        textCard!!.original = originSettingItem?.switchIsOn == true

        // With the switch visible, priv is 1 when on and 0 when off, except that a card whose old
        // priv was 2 keeps 2 when switched off. For example, old 2 with the switch off gives 2,
        // and old 2 with the switch on gives 1. With the switch hidden, the card is always stored
        // as 1.
        val oldPrivato = textCard!!.priv
        if (privateSettingItem != null && privateSettingItem!!.visibility == View.VISIBLE) {
            textCard!!.priv = if (privateSettingItem?.switchIsOn == true) 1 else 0
            if (oldPrivato == 2) {
                if  (textCard!!.priv == 0) {
                    textCard!!.priv = 2
                }
            }
        }
        else    {
            textCard!!.priv = 1
        }

        // The user's b flag is copied onto the card only when set; it is never cleared here.
        if (AccountManager.getSharedInstance().user.b) {
            textCard!!.b = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Starts as an empty card so onCreateView and loadValues have a target even when none is
     * passed in.
     */
    var textCard: BaseTextCard? = BaseTextCard()
    /**
     * Replaces textCard with tc and shows it. A null card clears the field and leaves the inputs
     * untouched.
     */
    fun fillData(tc: BaseTextCard?) {
        textCard = tc
        if (textCard == null) {
            return
        }
        // Returning true from onResourceReady tells Glide the listener has handled the result. The
        // drawable is then converted and shown through setTopImageBitmap, which also hides the
        // hint text.
        if (textCard!!.picpath != null && textCard!!.picpath!!.length > 0) {
            GlideApp.with(this)
                    .load(textCard!!.picpath)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            val bitmap = ImageUtils.drawableToBitmap(resource)
                            setTopImageBitmap(bitmap)
                            return true
                        }
                    })
                    .into(topImageView)
        }
        inputTitle?.setText(textCard?.title)
        inputContent?.setText(textCard?.content)
        inputFrom?.setText(textCard?.from)
        originSettingItem?.switchIsOn = textCard?.original == true
        // Only priv 1 shows the switch as on; 0 and 2 both show off.
        privateSettingItem?.switchIsOn = textCard?.priv == 1

        // Category ids are floats, so tags are matched within 0.01 rather than by equality. If no
        // tag matches, the first tag is selected. For example, category 3.0 matches a tag with id
        // 3.0 but not one with 3.5.
        val totalCount = tagFlowAdapter!!.count
        var selectIndex = 0
        for (i in 0 until totalCount) {
            val tag = tagFlowAdapter!!.getItem(i)
            if (Math.abs(tag.tagid - textCard!!.category) < 0.01) {
                selectIndex = i
                break
            }
        }
        tagFlowAdapter?.setSelectedList(selectIndex)
    }

    /**
     * Requires storage permission. ACTION_PICK on the media store is used when some activity
     * handles it; otherwise a GET_CONTENT chooser for any image type opens. Both return under
     * IMAGE_REQUEST_CODE.
     */
    fun onTapTopImage() {
        if (!YYPermissionManager.checkPermissions(Permission.Group.STORAGE)) {
            YYPermissionManager.toastPerMissionFail("访问相册")
            return
        }
        val  intent =  Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        val list = ContextUtils.getAppContext().packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (null == list || list.size == 0) {
            val getAlbum = Intent()
            getAlbum.type = "image/*"
            getAlbum.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(Intent.createChooser(getAlbum, "Select Picture"), IMAGE_REQUEST_CODE);  // 选择图片
        }
        else {
            startActivityForResult(intent, IMAGE_REQUEST_CODE)
        }
    }

    /**
     * Request codes that separate the picker result from the resized-image result in
     * onActivityResult.
     */
    val IMAGE_REQUEST_CODE = 100;
    val RESIZE_REQUEST_CODE  = 101;
    /**
     * The resized-image location, and the picked image kept until loadValues copies it into
     * textCard.
     */
    var tmpTopImageURI: Uri? = null
    var tmpTopImageBitmap : Bitmap?= null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelling the picker removes the current top image; in edit mode the card's server
        // picture path is cleared too.
        if (requestCode == IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
            setTopImageBitmap(null)
            tmpTopImageBitmap = null
            if (isEditMode) {
                textCard?.picpath = null
            }
        }

        // Any other result that did not succeed, or that carries no data, is ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        if (requestCode == IMAGE_REQUEST_CODE) {
            // The picture path is resolved from the returned URI, and the image size is read with
            // inJustDecodeBounds, which decodes only the bounds without allocating pixels.
            val uri: Uri? = data.data
            val path = FileUtils.parsePicturePath(ContextUtils.getAppContext(), uri)

            var options: Options? = Options()
            options!!.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            val width = options.outWidth
            val height = options.outHeight // 得到图片的 宽和高



            if (width > height || width <= height) {
                val bitmap = BitmapFactory.decodeFile(path)
                //先读出旋转角度
                val angle = ImageUtils.readPictureDegree(path)
                if (angle > 0) {
                    //再旋转
                    onReceiveImageResult(ImageUtils.rotaingImageView(angle, bitmap))
                }
                else    {
                    onReceiveImageResult(bitmap)
                }
                return
            }

            var boxLen = height
            if (width > UIUtils.screenWidth) {
                boxLen = UIUtils.screenWidth
            }

            val intent = Intent( "com.android.camera.action.CROP")
            intent.setDataAndType(data.data, "image/*")
            intent.putExtra("crop", "true")
            intent.putExtra("noFaceDetection", true)
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            intent.putExtra("scale", true)
            intent.putExtra("scaleUpIfNeeded", true)
            intent.putExtra("return-data", false)
            val tmppath = FileUtils.tmpUploadImageCachePath("yytmp.jpg")
            val tmpfile = File(tmppath)
            if (tmpfile.exists()) {
                tmpfile.delete()
            }
            tmpTopImageURI = Uri.parse("file:///" + tmppath)
            textCard?.tmpImageFile = tmpfile
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpTopImageURI)
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            startActivityForResult(intent, RESIZE_REQUEST_CODE)
        } else if (requestCode == RESIZE_REQUEST_CODE) {
            // The resized image is read back from tmpTopImageURI. A missing URI passes null on,
            // and any exception while reading only shows a toast.
            try {
                var bmp: Bitmap? = null
                if (tmpTopImageURI != null) {
                    val cr = SystemManager.getContentResolver()
                    bmp = cr.openInputStream(tmpTopImageURI!!)?.use { BitmapFactory.decodeStream(it) }
                }
                onReceiveImageResult(bmp)
            }
            catch (e:Exception)    {
                YYToast.makeText(UIUtils.getContext(), "读取图片失败", 1000).show()
            }
        }
    }

    /**
     * The image is scaled to at most ImageUtils.MAX_IMAGE_WIDTH, and when a new bitmap comes back
     * the source is recycled to free its memory. In edit mode the old server picture path is
     * dropped so the new image replaces it.
     */
    private fun onReceiveImageResult(bmp: Bitmap?)   {
        val newbmp = ImageUtils.compressBitmapSize(bmp, ImageUtils.MAX_IMAGE_WIDTH)
        if (newbmp != bmp) {
            bmp?.recycle()
        }
        setTopImageBitmap(newbmp)
        if (isEditMode) {
            textCard?.picpath = null
        }
        tmpTopImageBitmap = newbmp
    }

    /**
     * The hint over the top image is visible only while no bitmap is shown.
     */
    private fun setTopImageBitmap(bmp: Bitmap?) {
        topImageView?.setImageBitmap(bmp)
        if (bmp != null) {
            topImageTextView?.visibility = View.GONE
        }
        else {
            topImageTextView?.visibility = View.VISIBLE
        }
    }

    /**
     * Set by the host before the view is created. showNewMusicFragment decides whether the music
     * panel exists, and fragmentType marks the NewCard flow.
     */
    var newTextCardActivityConfig: NewTextCardActivityConfig ?= null

    /**
     * A card counts as being edited once it has a non-empty textcardid; for a new card this stays
     * false until something assigns an id.
     */
    private val isEditMode: Boolean
         get() {
            return !textCard?.textcardid.isNullOrEmpty()
        }

    var chooseTempFragment: ChooseTemplateFragment ?= null
    /**
     * The music panel saves only its content, as a category 0 draft, and only when non-empty. A
     * music card being edited is never saved as a draft. Otherwise the inputs are copied into
     * textCard, and non-empty content is written to the draft store on a background dispatch.
     */
    fun saveDraft() {
        if (isMusicCard())  {
            val tmpCard = BaseTextCard()
            tmpCard.content = newMusicView?.getCurrentContent()
            tmpCard.category = 0f
            if (tmpCard.contentNotEmpty()) {
                asyncDispatch {
                    DraftManager.sharedInstance().addDraft(tmpCard)
                }
            }
            return
        }
        
        if (textCard?.isMusicCard() == true)    {
            // 音乐卡片不需要记录草稿
            return
        }

        // draftid 为 -99 时不存草稿
        if (textCard?.draftid == -99L) {
            return
        }
        loadValues()
        if (!textCard!!.content.isNullOrEmpty()) {
            asyncDispatch {
                DraftManager.sharedInstance().addDraft(textCard)
            }
        }
    }

    /**
     * The dot is hidden when CMD_ShowNewMusic_Adr switches the music tab off. Otherwise it shows
     * at half opacity until sp_newmusic_reddot is set, which happens when the music tab is opened.
     */
    private fun updateMusicRedDot() {

        val showNewMusic = (CMDManager.getSharedInstance().integerValueForCMD("CMD_ShowNewMusic_Adr", 1) > 0)
        if (!showNewMusic)    {
            musicRedDot?.hide()
            return
        }

        musicRedDot?.alpha = 0.5f

        val sp = SPUtils.getInstance(ContextUtils.getAppContext())
        val done = sp.getBoolean("sp_newmusic_reddot", false)
        if (!done)  {
            musicRedDot?.show()
        }
        else {
            musicRedDot?.hide()
        }
    }

    /**
     * Exit confirmation sheet; while it has a parent it is still on screen.
     */
    var actionSheetForBack: YYActionSheet?=null
    /**
     * Back is handled in steps: an open keyboard is closed, an open exit sheet is cancelled, and a
     * new card with text in any field (or music content while the music panel is active) asks for
     * confirmation. Only edits and empty screens fall through to the base class.
     */
    override fun onBackPress(): Boolean {
        if (closeKeyBoard()) {
            return true
        }
        if (actionSheetForBack != null && actionSheetForBack!!.parent!=null) {
            actionSheetForBack?.cancel()
            return true
        }

        val title = inputTitle!!.text.toString()
        val content = inputContent!!.text.toString()
        val from = inputFrom!!.text.toString()
        val isCompleted = !title.isEmpty() || !content.isEmpty() || !from.isEmpty()

        var haveMusicEdit = isCompleted

        if (isMusicCard())  {
            haveMusicEdit = !newMusicView?.getCurrentContent().isNullOrEmpty()
        }

        if (haveMusicEdit && !isEditMode) {
            val opt = YYActionSheetItem()
            // The draft note is added only when the draft button is visible and there is content
            // for saveDraft to store on pause.
            opt.title = "确定退出" + (if (draftButton != null && draftButton!!.visibility == View.VISIBLE && (content.isNotEmpty() || (isMusicCard() && haveMusicEdit)) ) "（文字已存入草稿箱）" else "")
            opt.textColor = Color.RED
            opt.tag = 88
            actionSheetForBack = YYActionSheet(UIUtils.getContext(), arrayListOf(opt))
            // The sheet is attached to the current top window view when there is one, otherwise to
            // this fragment's root.
            val window = (ContextUtils.getAppContext() as BaseApplication).curWindowView()
            actionSheetForBack?.showInView(window ?: rootView)
            // Only the item tagged 88, the single red item, closes the activity.
            actionSheetForBack?.setOnClickActionSheetItem onClickActionSheetItem@{
                if (it.tag == 88) {
                    activity?.finish()
                }
            }
            return true
        }

        return super.onBackPress()
    }

    /**
     * Swaps the word counter background for night mode and passes the skin refresh on to the music
     * panel.
     */
    override fun refreshSkin() {
        super.refreshSkin()
        if (YanNightModeManager.isNight()) {
            wordNumTextView?.setBackgroundResource(R.drawable.bg_wordnum_night)
        }
        else {
            wordNumTextView?.setBackgroundResource(R.drawable.bg_wordnum)
        }

        newMusicView?.refreshSkin()
    }

    /**
     * Each show creates a new overlay on the root and disables swipe-back while it is up. Hiding
     * cancels the most recent overlay and re-enables swipe-back.
     */
    fun showDotloading(show: Boolean) {
        if (show) {
            dotLoadingView = YYDotLoading(context)
            dotLoadingView?.setBgTransParent(false)
            dotLoadingView?.startLoading(rootView)
            setSwipeBackEnable(false)
        }
        else {
            dotLoadingView?.cancel(true)
            setSwipeBackEnable(true)
        }
    }

    private var dotLoadingView: YYDotLoading?=null

    /**
     * Runs on the main thread when a book is created or edited. It refreshes both book choosers so
     * a book made through openNewBook appears in their lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveNewOrEditBookEvent(newOrEditBookEvent: NewOrEditBookEvent) {
        chooseBookView?.notifyDataSetChanged()
        newMusicView?.chooseBookView?.notifyDataSetChanged()
    }
}
