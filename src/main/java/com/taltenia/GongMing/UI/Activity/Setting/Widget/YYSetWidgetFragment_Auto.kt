/*
 * Builds the settings screen for the home-screen widget, where the user changes its background,
 * background opacity and text size and sees the result in a preview. Each setting is kept in MMKV,
 * and the widget provider classes read it from there. On every change the code writes the new
 * value to MMKV, updates the preview view, and then forces both widget provider classes to
 * refresh. A photo background goes from openPhotoAlbum to onActivityResult. A portrait image then
 * passes through the crop view, and the image ends up in onFinishChoosePic, which saves it to a
 * file. updateBgMenuAndCustomView sets bgAlphaEnable, and the opacity bar's listener reads that
 * flag to decide whether a change is allowed.
 */
package com.taltenia.GongMing.UI.Activity.Setting.Widget

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.YanColorPattern
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYCommonInputView
import com.taltenia.GongMing.UI.Component.YYImageCropView
import com.taltenia.GongMing.UI.Component.YYRedDotView
import com.taltenia.GongMing.UI.Component.YYSettingItemView
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.FileUtils
import com.taltenia.GongMing.Utils.ImageUtils
import com.taltenia.GongMing.Utils.MMKVUtils
import com.taltenia.GongMing.Utils.Permission.Permission
import com.taltenia.GongMing.Utils.Permission.YYPermissionManager
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.YanRomUtils
import com.taltenia.GongMing.widget.Yan43WidgetProvider
import com.taltenia.GongMing.widget.YanWidgetProvider
import com.taltenia.GongMing.widget.forceRefreshWidget
import com.taltenia.GongMing.widget.YanWidgewPreviewView

import org.jetbrains.anko.sdk25.coroutines.onClick

import bramenix.kyle.library_third.context.ContextUtils

class YYSetWidgetFragment_Auto : YYTitleFragment() {
    /**
     * Request code for both photo picker intents in openPhotoAlbum; onActivityResult handles a
     * result only when this code comes back.
     */
    val IMAGE_REQUEST_CODE = 100
    /**
     * SPUtils key for a flag that stays false until the background menu is tapped once; the red
     * dot is shown while it is false.
     */
    val YYHint_NewWidgetBgType = "YYHint_NewWidgetBgType"
    private var rootView: ViewGroup? = null
    private var howToTextView: TextView? = null
    private var topImageView: ImageView? = null
    private var widgetBgMenu: YYSettingItemView? = null
    private var debugRatioMenu: YYSettingItemView? = null
    private var cropView: YYImageCropView? = null
    /**
     * File path of the saved custom background, stored in MMKV under SPKEY_WIDGETBG and read back
     * in onCreateView.
     */
    private var widgetBgPath: String? = null
    /**
     * Decoded custom background; it is passed to the menu icon and the preview when the theme is
     * theme_Bg.
     */
    private var widgetBg: Bitmap? = null
    private var bgRedDot: YYRedDotView? = null

    private var widgewPreviewView = null as YanWidgewPreviewView?
    private var widgetAlphaBar:SeekBar?=null
    private var widgetTextSizeBar:SeekBar?=null
    private var bgAlphaTextView = null as TextView?
    private var bgAlphaEnable = true
    private var tipsTextView = null as TextView?

    private val ActionSheetTag_Default = 1
    private val ActionSheetTag_Photo = 2
    /**
     * Binds the views, loads the stored values into the bars and the preview, wires the listeners,
     * and then applies the stored background theme through updateBgMenuAndCustomView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_setwidget,container,false) as ViewGroup
        howToTextView=rootView!!.findViewById(R.id.widgetset_howto)
        topImageView = rootView!!.findViewById(R.id.widgetset_image)
        widgetBgMenu = rootView!!.findViewById(R.id.widgetset_bgmenu)
        cropView = rootView!!.findViewById(R.id.widgetset_cropview)
        widgewPreviewView = rootView!!.findViewById(R.id.widgetset_customview)
        widgetAlphaBar = rootView!!.findViewById(R.id.widgetset_alpha_bar)
        widgetTextSizeBar = rootView!!.findViewById(R.id.widgetset_textsize_bar)
        bgAlphaTextView = rootView!!.findViewById(R.id.widgetset_tv_bgalpha)
        tipsTextView = rootView!!.findViewById(R.id.widgetset_tips)
        debugRatioMenu = rootView!!.findViewById(R.id.widgetset_debug_ratio)

        // The debug ratio row is shown only when the provider's DEBUG_WIDGET flag is on.
        if(YanWidgetProvider.DEBUG_WIDGET) {
            debugRatioMenu?.visibility = View.VISIBLE
            updateDebugText()
        }

        widgewPreviewView?.contentPanel?.visibility = View.VISIBLE
        // The preview matches the screen width minus 16dp on each side; on a 1080px screen where
        // 16dp is 48px, that is 1080 - 96 = 984px.
        widgewPreviewView?.setWidgetWidth(UIUtils.screenWidth - UIUtils.dip2Px(16) * 2)
        widgewPreviewView?.fillData("你内心肯定有着某种火焰，\n能把你和其他人区别开来。","J.M.库切《青春》")

        // Both bars hold values in bar units; when nothing is stored, the provider's default
        // opacity and text size are converted into bar units. Text size goes to the preview as a
        // bar value, but opacity is converted back through bgAlphaFromSeekBarValue.
        var bgAlphaValue = MMKVUtils.getInstance(context).decodeInt(YanWidgetProvider.SPKEY_WIDBGALPHA, YanWidgetProvider.barValueFromBgAlpha(YanWidgetProvider.defaultBgAlpha))
        var textSizeValue = MMKVUtils.getInstance(context).decodeInt(YanWidgetProvider.SPKEY_WIDTEXTSIZE, YanWidgetProvider.barValueFromContentSize(YanWidgetProvider.defaultContentTextSize))
        widgetAlphaBar?.progress = bgAlphaValue
        widgetTextSizeBar?.progress = textSizeValue
        widgewPreviewView?.updateTextSize(textSizeValue)
        widgewPreviewView?.updateBgAlpha(YanWidgetProvider.bgAlphaFromSeekBarValue(bgAlphaValue))
        widgetAlphaBar?.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Outside the pure-color theme, a released bar snaps back to 100 and an alert
                // explains why. Nothing is stored and the widget is not refreshed.
                if(!bgAlphaEnable) {
                    seekBar.progress = 100

                    var alertView=YYAlertView(UIUtils.getContext())
                    alertView.showInView(UIUtils.getGlobalWindow(),null,"背景为纯色背景时才可调整透明度，请先在下方选择一种纯色背景。","知道了",null)
                    return
                }
                // The value is saved only when the touch ends, so dragging alone does not cause
                // repeated widget refreshes.
                val alpha = seekBar.progress
                MMKVUtils.getInstance(context).encode(YanWidgetProvider.SPKEY_WIDBGALPHA, alpha)
                widgewPreviewView?.updateBgAlpha(YanWidgetProvider.bgAlphaFromSeekBarValue(alpha))
                doForceRefreshWidget()
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }
        })

        // Works like the opacity bar, but has no theme check: any released value is stored and
        // applied.
        widgetTextSizeBar?.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if(seekBar==null) {
                    return
                }
                val textSize = seekBar.progress
                MMKVUtils.getInstance(context).encode(YanWidgetProvider.SPKEY_WIDTEXTSIZE, textSize)
                widgewPreviewView?.updateTextSize(textSize)
                doForceRefreshWidget()
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }
        })


        // The two flags are opposite, so the text always includes exactly one of the two
        // rounded-corner hints. The first appears on the ROM that the check detects when running
        // Android 12 or later; the other appears everywhere else.
        var shouldTip=YanRomUtils.isVivo()&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.S
        var shouldTip2=!shouldTip
        var tipsText="- 自动推荐型小部件可在桌面查看系统每天更新的文字，或随机漫游查看文字。\n" +
                "- ${if(shouldTip)"部分设备可能不支持显示小组件背景图圆角，请尝试长按桌面->桌面设置->桌面组件->打开优化三方组件显示效果。\n- " else ""}小部件提供多种尺寸，也可在桌面拖动小组件后修改尺寸。\n" +
                "- 小部件为会员功能，成为会员后，还可使用更多高级功能。\n" +
                "- 点击桌面小部件左上角的“一言”可回到当天文字。\n" +
                "${if(shouldTip2)"- 部分设备可能不支持显示小组件背景图圆角，请在上方选择一个纯色背景以解决该问题。\n" else ""}" +
                "- 如小部件出现未自动更新的情况，请打开App，然后回到桌面点击小部件右上角进行手动刷新来修复；或移除小部件重新添加。"

        tipsTextView?.text=tipsText

        var howToText = "如何添加桌面小部件（以小米手机为例）：\n" +
                "1.在桌面双指收缩或长按任意空白处\n" +
                "2.选择“添加工具/小部件”\n" +
                "3.找到"+CMDManager.AppName()+"小部件\n" +
                "4.拖拽小部件到桌面";
        howToTextView?.text=howToText

        // FastClickUtils drops repeated taps, so a double tap cannot open two background panels.
        widgetBgMenu?.onClick {
            if(!FastClickUtils.isFastClick()) {
                onTapWidgetBg()
            }
        }

        debugRatioMenu?.setOnClickListener {
            if(!FastClickUtils.isFastClick()) {
                onTapDebugRatioMenu()
            }
        }

        // The crop view is hidden before cropping. A null crop result leaves the current
        // background as it is.
        cropView?.doneButton?.onClick {
            cropView?.hide()
            var bitmap = cropView?.cropView?.crop()
            if(bitmap!=null) {
                onFinishImageCrop(bitmap)
            }
        }

        // If the saved file cannot be decoded, the error is ignored and widgetBg stays null, so
        // the theme_Bg menu icon shows no image.
        widgetBgPath = MMKVUtils.getInstance(context).decodeString(YanWidgetProvider.SPKEY_WIDGETBG, null)
        if(widgetBgPath != null) {
            try{
                widgetBg = BitmapFactory.decodeFile(widgetBgPath)
            }
            catch (e:Exception){

            }
        }

        updateBgMenuAndCustomView()

        // The red dot stays on the background row until onTapWidgetBg sets the hint flag.
        if(!SPUtils.getInstance(context).getBoolean(YYHint_NewWidgetBgType, false)) {
            bgRedDot = YYRedDotView(context!!)
            bgRedDot?.attachToView(widgetBgMenu?.rightTextView)
            // The dot is offset from the right text view by -32dp horizontally and -47dp
            // vertically.
            bgRedDot?.setDotMargin(UIUtils.dip2Px(-32),-UIUtils.dip2Px(47))
            bgRedDot?.show()
        }

        return rootView
    }

    /**
     * Edits the stored debug ratio as text. Text that cannot be parsed, or is empty, is stored as
     * 0f.
     */
    fun onTapDebugRatioMenu() {
        var ration = MMKVUtils.getInstance(context).decodeFloat(YanWidgetProvider.SPKEY_DEBUGWIDGETRATIO, 0f)
        var inputView = YYCommonInputView(context!!)
        inputView.initConfig(this, "完成", "debugratio", true, true)
        inputView.editText?.setText(ration.toString())
        inputView.editText?.setHint("DebugRatio")
        // After saving, only YanWidgetProvider is refreshed here, not Yan43WidgetProvider.
        inputView.onClickFinish = {
            MMKVUtils.getInstance(context).encode(YanWidgetProvider.SPKEY_DEBUGWIDGETRATIO, it?.toFloatOrNull()?:0f)
            updateDebugText()
            forceRefreshWidget(context!!, YanWidgetProvider::class.java)
        }
        // Cancelling runs the same save as finishing, so the text in the field is stored in both
        // cases.
        inputView.onCancel = {
            MMKVUtils.getInstance(context).encode(YanWidgetProvider.SPKEY_DEBUGWIDGETRATIO, it?.toFloatOrNull()?:0f)
            updateDebugText()
            forceRefreshWidget(context!!, YanWidgetProvider::class.java)
        }
        inputView.showInView(rootView?:UIUtils.getGlobalWindow())
    }

    /**
     * Shows the stored debug ratio on the right of the debug row, or 0.0 when none is stored.
     */
    fun updateDebugText() {
        var ratio = MMKVUtils.getInstance(context).decodeFloat(YanWidgetProvider.SPKEY_DEBUGWIDGETRATIO, 0f)
        debugRatioMenu?.setRightText(ratio.toString())
    }

    /**
     * Reads the stored theme and color pattern, then updates the menu row, the opacity controls
     * and the preview to match.
     */
    private fun updateBgMenuAndCustomView() {
        // When nothing is stored, the theme falls back to theme_AutoBg; an empty pattern string is
        // parsed when no pattern is stored.
        var bgType = MMKVUtils.getInstance(context).decodeInt(YanWidgetProvider.SPKEY_THEMETYPE, YanWidgetProvider.theme_AutoBg)
        var pattern = MMKVUtils.getInstance(context).decodeString(YanWidgetProvider.SPKEY_WIDGET_COLOR_PATTERN, "")
        var colorPattern: YanColorPattern = YanColorPattern()
        colorPattern.fillDataWithStr(pattern)
        // The flag starts as false, and only the final branch (any theme other than auto or photo)
        // turns it back on.
        bgAlphaEnable = false
        if(bgType==YanWidgetProvider.theme_AutoBg) {
            widgetBgMenu?.setRightText("自动推荐背景图")
            widgetBgMenu?.rightIcon?.visibility = View.INVISIBLE
            widgetBgMenu?.colorView?.visibility = View.INVISIBLE
        }
        else if(bgType == YanWidgetProvider.theme_Bg) {
            widgetBgMenu?.setRightText(null)
            widgetBgMenu?.rightIcon?.visibility = View.VISIBLE
            widgetBgMenu?.rightIcon?.setImageBitmap(widgetBg)
            widgetBgMenu?.colorView?.visibility = View.INVISIBLE
        }
        else {
            widgetBgMenu?.setRightText(null)
            widgetBgMenu?.rightIcon?.visibility = View.INVISIBLE
            widgetBgMenu?.colorView?.visibility = View.VISIBLE
            widgetBgMenu?.colorView?.fillDataWithColorPattern(colorPattern)
            widgetBgMenu?.colorView?.invalidate()
            bgAlphaEnable = true
        }

        // Opacity controls are dimmed to half alpha while adjusting them is not allowed; they stay
        // enabled so that a touch can trigger the explanatory alert.
        if(bgAlphaEnable) {
            bgAlphaTextView?.alpha=1.0f
            widgetAlphaBar?.alpha=1.0f
        }
        else {
            bgAlphaTextView?.alpha=0.5f
            widgetAlphaBar?.alpha=0.5f
        }

        // The preview receives all three inputs whatever the theme and takes what it needs from
        // them.
        widgewPreviewView?.updateBgTheme(bgType, widgetBg, colorPattern)
    }

    /**
     * Opens the background chooser with the stored theme and pattern pre-selected, and attaches
     * one callback for each kind of choice.
     */
    fun onTapWidgetBg() {
        if(context==null) {
            return
        }
        // The hint flag is set on the first tap, so the red dot does not come back on later
        // visits.
        SPUtils.getInstance(context).putBoolean(YYHint_NewWidgetBgType, true)
        bgRedDot?.hide()
        var bgType = MMKVUtils.getInstance(context).decodeInt(YanWidgetProvider.SPKEY_THEMETYPE, YanWidgetProvider.theme_AutoBg)
        var pattern = MMKVUtils.getInstance(context).decodeString(YanWidgetProvider.SPKEY_WIDGET_COLOR_PATTERN, "")
        var panel = YYWidgetBgChoosePanel(context!!)
        panel.doSelectInitItem(bgType, pattern)
        panel.showInView(UIUtils.getGlobalWindow())
        // Choosing the auto background stores only the theme type. The saved photo path and color
        // pattern stay in storage and can be used again.
        panel.onChooseAutoBg = {
            MMKVUtils.getInstance(context).encode(YanWidgetProvider.SPKEY_THEMETYPE, YanWidgetProvider.theme_AutoBg)
            updateBgMenuAndCustomView()
            doForceRefreshWidget()
            YYToast.makeText(context!!, "请在桌面查看效果", 1000).show()
        }
        panel.onChoosePhotoAlbumBg = {
            openPhotoAlbum()
        }
        // The chosen pattern's colorStr is stored only when it is not null; otherwise the previous
        // theme stays stored.
        panel.onChoosePattern = {
            panel.close()
            var patternStr = it.colorStr
            var oldPattern = MMKVUtils.getInstance(context).decodeString(YanWidgetProvider.SPKEY_WIDGET_COLOR_PATTERN, "")
            if(patternStr!=null) {
                MMKVUtils.getInstance(context).encode(YanWidgetProvider.SPKEY_THEMETYPE, YanWidgetProvider.theme_Pure)
                MMKVUtils.getInstance(context).encode(YanWidgetProvider.SPKEY_WIDGET_COLOR_PATTERN, patternStr)
            }
            updateBgMenuAndCustomView()

            if(!patternStr.equals(oldPattern)) {
                var alpha = 100
                if(patternStr.equals("#ffffff,#ffffff")) {
                    alpha = 30
                }
                widgetAlphaBar?.progress=alpha
                MMKVUtils.getInstance(context).encode(YanWidgetProvider.SPKEY_WIDBGALPHA, alpha)
                widgewPreviewView?.updateBgAlpha(YanWidgetProvider.bgAlphaFromSeekBarValue(alpha))

            }
            doForceRefreshWidget()
        }
    }

    /**
     * Without storage permission, the method shows a toast and returns; it makes no permission
     * request.
     */
    private fun openPhotoAlbum() {
        val perGroup = Permission.Group.STORAGE
        if (!YYPermissionManager.checkPermissions(perGroup)) {
            YYPermissionManager.toastPerMissionFail("访问相册")
            return
        }

        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        //没有可处理ACTION_PICK的应用时，改用GET_CONTENT选择器
        var activityList = ContextUtils.getAppContext().packageManager.queryIntentActivities(intent, 0x10000)
        // Both branches use IMAGE_REQUEST_CODE, so onActivityResult handles the two pickers the
        // same way.
        if(activityList==null||activityList.size==0) {
            var intent2=Intent()
            intent2.setType("image/*")
            //设置Action
            intent2.setAction(Intent.ACTION_GET_CONTENT)
            startActivityForResult(Intent.createChooser(intent2, "Select Picture"), IMAGE_REQUEST_CODE)
        }
        else {
            startActivityForResult(intent, IMAGE_REQUEST_CODE)
        }
    }

    /**
     * A cancelled pick, a missing Intent or any other request code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            //当照片选择器返回时
            if(data!=null) {
                when (requestCode) {
                    //从相册中选择了图片
                    IMAGE_REQUEST_CODE -> {
                        //获取图片的路径
                        val uri: Uri? = data.data
                        val path: String? = FileUtils.parsePicturePath(ContextUtils.getAppContext(), uri)
                        var option = BitmapFactory.Options()
                        // The first decode reads only the dimensions, without allocating pixels;
                        // ImageUtils uses them to choose inSampleSize for the real decode.
                        option.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(path, option)
                        val width = option.outWidth
                        val height = option.outHeight

                        //开始压缩
                        option.inJustDecodeBounds = false
                        option.inSampleSize = ImageUtils.calcSampleSize(width, height)
                        val bitmap = BitmapFactory.decodeFile(path, option)
                        // Landscape and square images are compressed and saved whole. Portrait
                        // images go to the square crop view first.
                        if (width >= height) {
                            //长图不进行裁剪
                            //按比例压缩图片
                            val bitmap2 = ImageUtils.compressBitmapSize(bitmap, ImageUtils.MAX_IMAGE_WIDTH)
                            // compressBitmapSize can return the same instance, so the source is
                            // recycled only when a new bitmap was made.
                            if(bitmap2!=bitmap) {
                                //压缩得到新图时，回收掉原来大的bitmap
                                bitmap.recycle()
                            }
                            onFinishChoosePic(bitmap2)
                        } else {
                            openImageCrop(bitmap)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets up the crop overlay for a square viewport and shows it with the chosen bitmap.
     */
    private fun openImageCrop(bitmap: Bitmap) {
        // The margins use half the screen width plus a fixed offset. On a 1080px screen, the title
        // gets 540px + 40dp below it and the buttons get 540px + 50dp above them.
        var height = UIUtils.screenWidth/1.0f
        var topLp = cropView?.topTv?.layoutParams as ViewGroup.MarginLayoutParams
        topLp.bottomMargin = (height/2+ UIUtils.dip2Px(40)).toInt()
        cropView?.topTv?.layoutParams=topLp

        var buttomLp = cropView?.bottomButtonWrap?.layoutParams as ViewGroup.MarginLayoutParams
        buttomLp.topMargin = (height/2+ UIUtils.dip2Px(50)).toInt()
        cropView?.bottomButtonWrap?.layoutParams=buttomLp

        cropView?.cropView?.setViewportRatio(1.0f)
        cropView?.cropView?.setImageBitmap(bitmap)
        cropView?.show()
    }

    /**
     * Crop results are scaled down to MAX_IMAGE_WIDTH before saving, just like landscape picks in
     * onActivityResult.
     */
    private fun onFinishImageCrop(bitmap: Bitmap) {
        //按比例压缩图片
        val bitmap2 = ImageUtils.compressBitmapSize(bitmap, ImageUtils.MAX_IMAGE_WIDTH)
        if(bitmap2!=bitmap) {
            //压缩得到新图时，回收掉原来大的bitmap
            bitmap.recycle()
        }
        if(bitmap2!=null) {
            onFinishChoosePic(bitmap2)
        }
    }

    private fun onFinishChoosePic(bitmap: Bitmap?) {
        if(bitmap!=null) {
            // The file name is fixed, so each new background overwrites the previous file.
            val newPath = FileUtils.getConfDir()+"widgetbg.jpg"
            // The in-memory bitmap, the path and the theme change only after a successful write;
            // if the write fails, the previous background stays and a retry toast appears.
            if(FileUtils.saveImageToFilePath(bitmap,newPath)) {
                widgetBg=bitmap
                widgetBgPath=newPath
                MMKVUtils.getInstance(context).encode(YanWidgetProvider.SPKEY_WIDGETBG, widgetBgPath)
                MMKVUtils.getInstance(context).encode(YanWidgetProvider.SPKEY_THEMETYPE, YanWidgetProvider.theme_Bg)
                updateBgMenuAndCustomView()
                doForceRefreshWidget()
                YYToast.makeText(context!!, "请在桌面查看效果", 1000).show()
            }
            else {
                YYToast.makeText(context!!,"保存图片失败，请重试",1000).show()
            }
        }
    }

    /**
     * Refreshes both widget provider classes so that every widget size picks up new settings.
     * Returns without action when the fragment has no context.
     */
    private fun doForceRefreshWidget() {
        if(context==null) {
            return
        }
        forceRefreshWidget(context!!, YanWidgetProvider::class.java)
        forceRefreshWidget(context!!, Yan43WidgetProvider::class.java)
    }


    /**
     * Title shown in the bar provided by YYTitleFragment.
     */
    override fun getTitleContent(): String? {
        return "桌面小部件"
    }
}
