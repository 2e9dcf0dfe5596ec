/*
 * Shows one screen that creates or edits a book (文集), shows a book read-only, or edits the user's
 * name, avatar and signature, depending on dataSource.mode. Opening fills the views from
 * dataSource.book or dataSource.user, and any existing picture loads through Glide into
 * onReceiveImageResult, so it ends up in tmpTopImage like a freshly picked one. Tapping the image
 * opens the gallery picker, whose result comes back in onActivityResult, also lands in tmpTopImage
 * and sets hasChangedImage. Tapping done validates the text, writes tmpTopImage to a shared temp
 * JPEG inside a dispatched block and posts the form. On success it updates the in-memory model,
 * saves the account, posts an EventBus event and goes back.
 */
package com.taltenia.GongMing.UI.Activity.NewBook

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.Book
import com.taltenia.GongMing.Beans.NewOrEditBookEvent
import com.taltenia.GongMing.Beans.ReloadMyUserCenterHeaderInfo
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.UI.Component.YYImagePreviewView
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.FileUtils
import com.taltenia.GongMing.Utils.ImageUtils
import com.taltenia.GongMing.Utils.Permission.Permission
import com.taltenia.GongMing.Utils.Permission.YYPermissionManager
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import org.greenrobot.eventbus.EventBus
import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.gson.GsonUtils
import bramenix.kyle.library_third.utils.SystemManager
import java.io.File
import java.io.FileOutputStream

/**
 * 添加文集 fragment  (or 修改文集)
 */

class NewBookFragment : YYTitleFragment() {

    /**
     * Request code for the gallery pick; onActivityResult treats a cancelled result with this code
     * as clearing the image.
     */
    val IMAGE_REQUEST_CODE = 100
    /**
     * Request code for the crop activity; its output is read back through tmpTopImageURI.
     */
    val RESIZE_REQUEST_CODE = 101
    val TAG = "NewBookFragment"

    /**
     * Inflated root; the loading view and openImagePreview use it with !!, so onCreateView must
     * have run before either is used.
     */
    var rootView: ViewGroup?= null

    /**
     * Supplies mode, book and user. It must be assigned before onCreateView, because mode picks
     * the layout there and fillData reads book or user. The done handlers write their results back
     * into these same book or user objects.
     */
    var dataSource: NewBookDataSource?= null

    //header
    var closeButton: LinearLayout?= null
    /**
     * Hidden in VIEW mode, so onTapDone only runs in editing modes.
     */
    var doneButton: LinearLayout?= null

    //content
    var topImageView: ImageView?= null
    /**
     * Placeholder hint over the image, visible only while no bitmap is set (see
     * setTopImageBitmap).
     */
    var topImageHint: TextView?= null
    /**
     * Holds the book name, or the user name in EditUserInfo mode.
     */
    var editText: EditText?= null

    //可见 image view
    var kejianImageView: ImageView?= null

    //简介
    var introEditText:EditText?= null

    //temp
    var tmpTopImage: Bitmap? = null
    /**
     * File name under the upload cache directory. The same path is the crop output and the JPEG
     * that both done handlers write and attach as pic.
     */
    val TMPBOOKIMAGENAME = "yybooktmp.jpg"
    /**
     * Location the crop activity was told to write to; it is decoded when RESIZE_REQUEST_CODE
     * returns.
     */
    private var tmpTopImageURI: Uri?= null

    //是否选择过image
    var hasChangedImage: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // EditUserInfo uses its own layout and every other mode shares fragment_new_book, so
        // findViewById returns null for any id the chosen layout lacks.
        rootView = if(dataSource?.mode == NewBookMode.EditUserInfo) {
            inflater.inflate(R.layout.fragment_edit_userinfo, container, false) as ViewGroup
        }else {
            inflater.inflate(R.layout.fragment_new_book, container, false) as ViewGroup
        }

        //header
        closeButton = rootView?.findViewById<LinearLayout>(R.id.yy_nb_close)
        doneButton = rootView?.findViewById<LinearLayout>(R.id.yy_nb_done)
        //content
        topImageView = rootView?.findViewById<ImageView>(R.id.yy_nb_imageview)
        topImageHint = rootView?.findViewById<TextView>(R.id.yy_nb_imagehint_tv)
        editText = rootView?.findViewById<EditText>(R.id.yy_nb_edittext)

        //编辑用户信息
        introEditText = rootView?.findViewById<EditText>(R.id.yy_edit_intro)

        //可见图标
        kejianImageView = rootView?.findViewById<ImageView>(R.id.yy_nb_kejian)

        //close
        closeButton?.setOnClickListener {
            activity?.onBackPressed()
        }

        //done
        doneButton?.setOnClickListener {
            onTapDone()
        }

        //top image view
        topImageView?.setOnClickListener {
            onTapTopImage()
        }

        //可见
        kejianImageView?.tag = 1
        updateKejianImage()
        kejianImageView?.setOnClickListener {
            onTapKejian()
        }

        // Only one fillData overload runs: user data for EditUserInfo, book data otherwise. A null
        // object leaves the views at their defaults.
        if(dataSource?.mode == NewBookMode.EditUserInfo) {

            //隐藏 可见图标
            kejianImageView?.visibility = View.GONE

            //fill data (user)
            fillData(dataSource?.user)
        }else {
            //fill data (book)
            fillData(dataSource?.book)
        }

        //only view
        if(dataSource?.mode == NewBookMode.VIEW) {
            // VIEW mode is read-only: no done button, no text editing and no visibility toggle,
            // and image taps open a preview instead of the picker.
            doneButton?.visibility = View.GONE
            editText?.isEnabled = false
            editText?.isFocusable = false

            //可见也不让点
            kejianImageView?.visibility = View.GONE
        }

        //title
        if(dataSource?.mode == NewBookMode.EditUserInfo) {
            editText?.hint = "用户名"
        }

        return rootView
    }

    //fill data to views (book)
    private fun fillData(book: Book?) {
        if(book == null) {
            return
        }

        // Returning true from onResourceReady stops Glide from setting the drawable itself.
        // Instead the drawable becomes a bitmap and goes to onReceiveImageResult, which shows it
        // and keeps it in tmpTopImage. An existing cover is therefore held just like a picked one,
        // while hasChangedImage stays false.
        if(book.picpath != null && (book.picpath?.isNotEmpty() == true)) {
            GlideApp.with(this)
                    .load(book.picpath)
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            val bitmap = ImageUtils.drawableToBitmap(resource)
                            onReceiveImageResult(bitmap)

                            return true
                        }

                        // Returning false leaves failure handling to Glide's default behaviour for
                        // the target.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    })
                    .into(topImageView)
            // The hint is hidden as soon as the load starts, before any result arrives.
            topImageHint?.visibility = View.GONE
        }

        editText?.setText(book?.bookname)

        //ava
        kejianImageView?.tag = if(book?.ava == true) 1 else 0
        updateKejianImage()
    }

    //fill data to views (user)
    private fun fillData(user: User?) {
        if(user == null) {
            return
        }

        // Same Glide path as the book overload, with the large avatar as the source, so the avatar
        // becomes tmpTopImage.
        if(user.largeavatar != null && (user.largeavatar?.isNotEmpty() == true)) {
            GlideApp.with(this)
                    .load(user.largeavatar)
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            val bitmap = ImageUtils.drawableToBitmap(resource)
                            onReceiveImageResult(bitmap)

                            return true
                        }

                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    })
                    .into(topImageView)
            topImageHint?.visibility = View.GONE
        }

        editText?.setText(user?.username)

        //签名
        introEditText?.setText(user?.intro)
    }

    //可见按钮
    fun onTapKejian() {
        closeKeyBoard()

        //设为私密/设为公开
        val action = YYActionSheetItem()
        // The sheet has a single item whose title offers the opposite of the current state: tag 1
        // (public) offers 设为私密 and tag 0 offers 设为公开. Tag 100 identifies that item in the click
        // callback.
        action.title = if(kejianImageView?.tag == 1) "设为私密" else "设为公开"
        action.tag = 100

        val actionSheet = YYActionSheet(UIUtils.getContext(), arrayListOf(action))
        actionSheet.setOnClickActionSheetItem {
            if(it.tag == 100) {
                // Only switching to private shows the explanatory alert; switching back to public
                // is silent. Either change stays local until done sends ava.
                if(kejianImageView?.tag == 1) {//从可见 切换到 私密
                    //弹出alert框，告知
                    val alertView = YYAlertView(UIUtils.getContext())

                    alertView.showInView((ContextUtils.getAppContext() as BaseApplication).curWindowView()
                            , "什么是私密文集", "文集设为私密后，已存入该文集的卡片都将被置为私密，今后存入该文集的卡片也都会默认私密。", null, "知道了")
                    kejianImageView?.tag = 0
                }else {
                    kejianImageView?.tag = 1
                }

                updateKejianImage()
            }
        }

        //show it
        actionSheet.showInGlobalWindow()
    }

    fun updateKejianImage() {
        // Only tag 0 gets the private icon; 1 or any other value shows the public icon. The
        // night-mode tint is reapplied after every drawable change.
        if(kejianImageView?.tag == 0) {//隐藏标记
            kejianImageView?.setImageDrawable(UIUtils.getDrawable(R.mipmap.icon_kejian_private))
        }else {
            kejianImageView?.setImageDrawable(UIUtils.getDrawable(R.mipmap.icon_kejian))
        }

        //night mode check
        YanNightModeManager.tintImageView(kejianImageView)
    }

    //CLICK: IMAGE
    fun onTapTopImage() {
        //查看模式，打开图片预览展示
        if(dataSource?.mode == NewBookMode.VIEW) {

            //open image preview
            if(topImageView?.drawable != null) {
                // Reloads book.picpath as a bitmap rather than reusing the displayed drawable,
                // then opens the preview animated from the image view's on-screen bounds.
                GlideApp.with(this.rootView)
                        .asBitmap()
                        .load(dataSource?.book?.picpath)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap?, transition: Transition<in Bitmap>?) {
                                if(resource != null) {
                                    openImagePreview(topImageView!!, resource)
                                }
                            }
                        })

            }
            return
        }

        // check permission files access
        if (!YYPermissionManager.checkPermissions(Permission.Group.STORAGE)) {
            // Without storage access the picker is not opened, and a toast names the album action
            // instead.
            YYPermissionManager.toastPerMissionFail("访问相册")
            return
        }

        val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

        // Prefers ACTION_PICK on the external image store. If no activity resolves it with
        // MATCH_DEFAULT_ONLY, it falls back to a GET_CONTENT chooser for any image type. Both
        // return to onActivityResult with IMAGE_REQUEST_CODE.
        val list = ContextUtils.getAppContext().packageManager.queryIntentActivities(photoPickerIntent, PackageManager.MATCH_DEFAULT_ONLY)
        if (list == null || list.size == 0) {
            val contentIntent = Intent()
            contentIntent.setType("image/*")
            contentIntent.setAction(Intent.ACTION_GET_CONTENT)
            startActivityForResult(Intent.createChooser(contentIntent, "Select Picture"), IMAGE_REQUEST_CODE)
        } else {
            startActivityForResult(photoPickerIntent, IMAGE_REQUEST_CODE);
        }

    }

    /**
     * Turns the view's window position into the preview's source rect; for example, a 300x300 view
     * at (40, 200) gives Rect(40, 200, 340, 500).
     */
    private fun openImagePreview(imageView: ImageView, image: Bitmap) {
        val location = intArrayOf(0, 0)
        imageView.getLocationInWindow(location)
        val left = location[0]
        val top = location[1]
        val right = location[0] + imageView.width
        val bottom = location[1] + imageView.height

        val sourceRect = Rect(left, top, right, bottom)
        val imagePreview = YYImagePreviewView(UIUtils.getContext())
        imagePreview.showInView(UIUtils.getGlobalWindow(this.rootView!!), image, sourceRect)
    }

    //相册 选择结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelling the picker clears the image and marks it changed. The user save then sends
        // sin=1, and the book save sends no pic and uses the no-picture endpoint.
        if(requestCode == IMAGE_REQUEST_CODE &&
                resultCode == Activity.RESULT_CANCELED) {//清除图片

            setTopImageBitmap(null)
            tmpTopImage = null

            //设置标记，做修改
            hasChangedImage = true
        }

        if(resultCode == Activity.RESULT_OK) {
            if(data != null) {
                if(requestCode == IMAGE_REQUEST_CODE) {//已选择图片
                    val uri = data.data

                    // The returned URI is resolved to a file path so it can be read with
                    // decodeFile and passed to ImageUtils.readPictureDegree.
                    val path = FileUtils.parsePicturePath(ContextUtils.getAppContext(), uri)

                    //开始解析
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    val width = options.outWidth
                    val height = options.outHeight

                    //直接使用原图
                    if(width > height || width <= height) {
                        // Decodes the whole file; size reduction happens later in
                        // onReceiveImageResult. A positive degree routes the bitmap through
                        // ImageUtils.rotaingImageView first, and handling then returns.
                        val bitmap = BitmapFactory.decodeFile(path)

                        //旋转角度
                        val degree = ImageUtils.readPictureDegree(path)
                        if(degree > 0) {//如果有旋转角度，开始旋转
                            onReceiveImageResult(ImageUtils.rotaingImageView(degree, bitmap))
                        }else {
                            onReceiveImageResult(bitmap)
                        }

                        //设置标记，做修改
                        hasChangedImage = true
                        return
                    }

                    //不能超过屏幕宽度
                    val maxLengthInThisScreen = if(width > UIUtils.screenWidth) {
                        UIUtils.screenWidth
                    }else {
                        UIUtils.screenWidth
                    }

                    val intent = Intent("com.android.camera.action.CROP")
                    intent.setDataAndType(FileUtils.getImageContentUri(ContextUtils.getAppContext(), File(path))
                            , "image/*")
                    intent.putExtra("crop", "true")
                    intent.putExtra("noFaceDetection", true)

                    intent.putExtra("aspectX", 1)
                    intent.putExtra("aspectY", 1)
                    intent.putExtra("scale", true)
                    intent.putExtra("scaleUpIfNeeded", true)
                    intent.putExtra("return-data", false)

                    val newPath = FileUtils.tmpUploadImageCachePath(TMPBOOKIMAGENAME)
                    val newFile = File(newPath)
                    if(newFile.exists()) {
                        newFile.delete()
                    }
                    tmpTopImageURI = Uri.parse("file:///" + newPath)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpTopImageURI)
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                    startActivityForResult(intent, RESIZE_REQUEST_CODE)
                }else if(requestCode == RESIZE_REQUEST_CODE) {//裁剪

                    // Decodes whatever the crop activity wrote to tmpTopImageURI; a null URI hands
                    // null to onReceiveImageResult. An exception while opening or decoding leaves
                    // the current image and flag unchanged and shows a toast.
                    try {
                        var bitmap: Bitmap? = null
                        if(tmpTopImageURI != null) {
                            val resolver = SystemManager.getContentResolver()
                            bitmap = resolver.openInputStream(tmpTopImageURI!!)?.use { BitmapFactory.decodeStream(it) }
                        }

                        onReceiveImageResult(bitmap)

                        //设置标记，做修改
                        hasChangedImage = true
                    }catch (ex: Exception) {
                        //读取图片失败
                        YYToast.makeText(UIUtils.getContext(), "读取图片失败", 1000).show()
                    }
                }
            }
        }
    }

    //点击 完成
    fun onTapDone() {
        // Only NEWOREDIT saves a book; any other mode saves user info.
        if(dataSource?.mode == NewBookMode.NEWOREDIT) {
            onTapDone_Book()
        }else {
            onTapDone_User()
        }
    }

    private fun onTapDone_User() {
        // The name is trimmed before the empty check, so names made only of spaces are rejected.
        // The 30-character limit below counts the untrimmed text.
        val userName = editText?.text?.toString()?.trim()
        if(userName != null && userName.length == 0) {
            YYToast.makeText(UIUtils.getContext(), "用户名不可为空", 1000).show()
            return
        }

        if(editText?.text?.length!! > 30) {
            YYToast.makeText(UIUtils.getContext(), "用户名过长", 1000).show()
            return
        }

        val userIntroText = introEditText?.text?.toString()?.trim()
        // The signature is trimmed and capped at 140 characters; a missing intro field counts as
        // length 0 and passes.
        val maxLength = 140
        if((userIntroText?.length ?: 0) > maxLength) {
            YYToast.makeText(UIUtils.getContext(), "签名过长（最多$maxLength" + "个字符）", 1000).show()
            return
        }

        closeKeyBoard()

        //loading
        this.showDotloading(true)

        // The rest runs in the dispatched block, and every view change from inside it goes through
        // asyncUI.
        asyncDispatch {
            // Compresses the bitmap, then writes it as JPEG to the shared temp file that is
            // uploaded as "pic". If the write fails, the loading view is hidden, a toast is
            // shown and no request is sent.
            if(tmpTopImage != null) {//压缩封面图
                tmpTopImage = ImageUtils.compressBitmap(tmpTopImage, ImageUtils.MAX_IMAGE_WIDTH, ImageUtils.MAX_BOOK_BYTES)
                //save image
                var saveSuccess = false
                val imagePath = FileUtils.tmpUploadImageCachePath(TMPBOOKIMAGENAME)

                val file = File(imagePath)

                try {
                    if (file.exists())
                        file.delete()
                    FileOutputStream(file).use { fOut ->
                        tmpTopImage?.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                        fOut.flush()
                    }

                    saveSuccess = true
                } catch (ex: Exception) {

                }

                if(!saveSuccess) {//保存失败
                    asyncUI {
                        showDotloading(false)
                        YYToast.makeText(UIUtils.getContext(), "保存图片失败", 1000).show()
                    }
                    return@asyncDispatch
                }
            }

            //request
            val url = if(tmpTopImage != null && hasChangedImage) YYHttpRequestUtils.url_SetUserInfo else YYHttpRequestUtils.url_SetUserInfo_np
            val dataMap = HashMap<String, Any?>()
            dataMap.put("username", userName)
            // intro is omitted only when userIntroText is null, for example when the layout has no
            // intro field.
            if(userIntroText != null) {
                dataMap.put("intro", userIntroText)
            }

            /**
             * pic 做了如下处理，
             * 传图，只有当修改了且当前有图片时候传跟新图片
             * 如果修改了，但是当前无图片(sin = 1)，走无图片的接口
             * 否则，全部走无图片接口，不做图片修改
             */

            //sin是告诉后台，这次请求没有图片
            if(tmpTopImage == null && hasChangedImage) {
                dataMap["sin"] = "1"
            }

            if(tmpTopImage != null && hasChangedImage) {
                dataMap["pic"] = File(FileUtils.tmpUploadImageCachePath(TMPBOOKIMAGENAME))
            }

            //请求
            YYHttpRequestUtils.postRequestForRspMap(url, YYHttpRequestUtils.BASE_URL, dataMap, {
                //保存到 data
                dataSource?.user?.username = userName
                dataSource?.user?.intro = userIntroText

                //返回里没有头像时，若换过图片就清空
                if(it?.get("smallavatar") != null) {
                    // Avatar URLs from the response replace the local ones. When the response
                    // lacks one and the image changed, that field is nulled so the old URL is not
                    // kept.
                    dataSource?.user?.smallavatar = it?.get("smallavatar").toString()
                } else {
                    if(hasChangedImage) {
                        dataSource?.user?.smallavatar = null
                    }
                }
                if(it?.get("largeavatar") != null) {
                    dataSource?.user?.largeavatar = it?.get("largeavatar").toString()
                } else {
                    if(hasChangedImage) {
                        dataSource?.user?.largeavatar = null
                    }
                }

                //更新到账户
                AccountManager.getSharedInstance().saveToDB()

                // Persists the account and asks the user center header to reload, then leaves the
                // screen. The loading view is not dismissed on this path.
                EventBus.getDefault().post(ReloadMyUserCenterHeaderInfo(0))

                asyncUI {
                    activity?.onBackPressed()
                }
            }, {_,it ->
                    asyncUI {
                        // On failure the loading view is dismissed and the server's message is
                        // shown. tmpTopImage and hasChangedImage are kept, so tapping done again
                        // resends the same data.
                        showDotloading(false)

                        //告知失败，失败原因
                        YYToast.makeText(UIUtils.getContext(), it, 1000).show()
                    }
            })
        }
    }

    private fun onTapDone_Book() {
        // The empty check reads the raw text, so a name of only spaces passes. Names over 80
        // characters are rejected.
        if(editText?.text.isNullOrEmpty()) {
            YYToast.makeText(UIUtils.getContext(), "文集名不可为空", 1000).show()
            return
        }

        if(editText?.text?.length!! > 80) {
            YYToast.makeText(UIUtils.getContext(), "文集名过长", 1000).show()
            return
        }

        // Read before dispatch and reused as the stored name after success.
        val bookname = editText?.text.toString()

        closeKeyBoard()
        showDotloading(true)

        asyncDispatch {

            // Same compress-and-write step as the user save: the bitmap is shrunk and written as
            // JPEG to the shared temp file, and a write failure stops the request with a toast.
            if(tmpTopImage != null) {//压缩封面图
                tmpTopImage = ImageUtils.compressBitmap(tmpTopImage, ImageUtils.MAX_IMAGE_WIDTH, ImageUtils.MAX_BOOK_BYTES)
                //save image
                var saveSuccess = false
                val imagePath = FileUtils.tmpUploadImageCachePath(TMPBOOKIMAGENAME)

                val file = File(imagePath)

                try {
                    if (file.exists())
                        file.delete()
                    FileOutputStream(file).use { fOut ->
                        tmpTopImage?.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                        fOut.flush()
                    }

                    saveSuccess = true
                } catch (ex: Exception) {

                }

                if(!saveSuccess) {//保存失败
                    asyncUI {
                        showDotloading(false)
                        YYToast.makeText(UIUtils.getContext(), "保存图片失败", 1000).show()
                    }
                    return@asyncDispatch
                }
            }

            //request
            if(!isEditMode()) {//添加文集

            }
            //添加or修改 文集
            if(dataSource?.book == null) {
                // A new book gets an empty Book here so the name can be stored and the object
                // later added to booklist. It has no bookid, so isEditMode stays false.
                dataSource?.book = Book()
            }
            dataSource?.book?.bookname = bookname

            // The with-picture endpoint is used only for a non-null cover that was changed on this
            // screen.
            var url = if(tmpTopImage != null && hasChangedImage) YYHttpRequestUtils.url_NewBook else YYHttpRequestUtils.url_NewBook_np

            val dataMap = HashMap<String, Any?>()
            dataMap.put("bookname", dataSource?.book?.bookname)
            if(isEditMode()) {
                // bookid is sent only when editing an existing book.
                dataMap.put("bookid", dataSource?.book?.bookid)
            }

            if(tmpTopImage != null) {//不管是不是有修改
                dataMap["pic"] = File(FileUtils.tmpUploadImageCachePath(TMPBOOKIMAGENAME))
            }

            //ava
            dataMap.put("ava", (kejianImageView?.tag ?: 1).toString())

            YYHttpRequestUtils.postRequestForRspBody(url, YYHttpRequestUtils.BASE_URL, dataMap, {

                //receive data and bind model
                var newBook: Book?= null
                try {
                    // The response body is parsed into a Book. A parse exception dismisses the
                    // loading view, shows a retry toast and returns from the callback without
                    // touching the model.
                    newBook = GsonUtils.getGsonInstance().fromJson(it?.string(), Book::class.java)
                } catch (ex: Exception) {
                    asyncUI {
                        showDotloading(false)

                        //告知失败
                        YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000).show()
                    }
                    return@postRequestForRspBody
                }

                //保存 book
                asyncUI {
                    // Edit mode updates the existing Book in place, taking picpath from the
                    // response and name and visibility from the form. New mode copies the response
                    // into the placeholder via fillDataWithBook, overrides name and ava with local
                    // values and appends it to booklist. Both paths save the account and post
                    // NewOrEditBookEvent with the same object.
                    if(isEditMode()) {//保存到文集

                        //编辑状态
                        dataSource?.book?.bookname = bookname
                        dataSource?.book?.picpath = newBook?.picpath
                        dataSource?.book?.ava = (kejianImageView?.tag == 1)

                        //更新到账户
                        AccountManager.getSharedInstance().saveToDB()
                        EventBus.getDefault().post(NewOrEditBookEvent(dataSource?.book!!))
                    }else {

                        //新建状态
                        //内存
                        dataSource?.book?.fillDataWithBook(newBook!!)
                        dataSource?.book?.bookname = bookname//本地传来的参数
                        dataSource?.book?.ava = (kejianImageView?.tag == 1)
                        AccountManager.getSharedInstance().booklist.add(dataSource?.book)
                        //更新到账户
                        AccountManager.getSharedInstance().saveToDB()

                        EventBus.getDefault().post(NewOrEditBookEvent(dataSource?.book!!))
                    }

                    //返回
                    activity?.onBackPressed()
                }
            }, {_,it ->
                asyncUI {
                    showDotloading(false)

                    //告知失败，失败原因
                    YYToast.makeText(UIUtils.getContext(), it, 1000).show()
                }
            })
        }
    }

    /**
     * A book counts as edited only when it already has a bookid. In the success callback this is
     * checked before the response is copied into the placeholder.
     */
    fun isEditMode(): Boolean {
        return dataSource?.book?.bookid != null
    }

    //点击图片 返回
    fun onReceiveImageResult(bitmap: Bitmap?) {
        // Every decoded image (Glide load, gallery, crop) comes through here and goes through
        // compressBitmapSize with MAX_IMAGE_WIDTH. When a different object comes back, the input
        // is recycled, since only the result is kept, both in the view and in tmpTopImage.
        val newBitmap = ImageUtils.compressBitmapSize(bitmap, ImageUtils.MAX_IMAGE_WIDTH)

        //回收初次载入的图片内存
        if(newBitmap != bitmap && bitmap != null) {
            bitmap.recycle()
        }

        this.setTopImageBitmap(newBitmap)
        this.tmpTopImage = newBitmap
    }

    private fun setTopImageBitmap(bitmap: Bitmap?) {
        topImageView?.setImageBitmap(bitmap)
        // The hint is shown exactly when there is no bitmap, so clearing the image brings it back.
        topImageHint?.visibility = if(bitmap == null) View.VISIBLE else View.GONE
    }

    private var dotLoadingView: YYDotLoading?= null

    fun showDotloading(show: Boolean) {
        if(show) {
            // Each show creates a fresh loading view and turns off swipe-back so the screen can't
            // be left mid-request. Hiding cancels the most recently created view and turns swiping
            // back on.
            dotLoadingView = YYDotLoading(context)
            dotLoadingView?.setBgTransParent(false)
            dotLoadingView?.startLoading(rootView!!)

            //加载中不让手势向右滑动，后退退出Activity
            this.setSwipeBackEnable(false)
        }else {
            dotLoadingView?.cancel(true)

            //可以让手势向右滑动
            this.setSwipeBackEnable(true)
        }
    }
}
