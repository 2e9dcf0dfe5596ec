/*
 * Prepares a card's optional image and then posts the card to the given url. When tmpImage is set,
 * a tall image on a non-full-image card is cropped, and the bitmap is compressed to the ImageUtils
 * width and byte limits. It is then written as a JPEG to a fixed cache file, which becomes
 * tmpImageFile. If that write throws, fail gets a null exception and no request is sent. The
 * response is parsed into a BaseTextCard, and any draft is deleted before success runs.
 */
package com.taltenia.GongMing.Beans

import android.graphics.Bitmap
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Utils.FileUtils
import com.taltenia.GongMing.Utils.ImageUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import bramenix.kyle.library_third.gson.GsonUtils

internal val NewTextCardRequest = fun(
    textCard: BaseTextCard,
    fail: (IOException?, String) -> Unit,
    url: String,
    success: (BaseTextCard?) -> Unit) {

    if (textCard.tmpImage != null) {
        // Crops only when height divided by width is above 1.1. For example, 1000 wide by 1200
        // high gives 1.2 and is cropped. The width check keeps a zero width out of the ratio.
        if (!textCard.isFullImageStyle() && textCard.tmpImage!!.width > 0 && textCard.tmpImage!!.height * 1.0f /
            textCard.tmpImage!!.width > 1.1) {
            textCard.tmpImage = ImageUtils.ImageCrop(textCard.tmpImage, false)
        }
        textCard.tmpImage =
            ImageUtils.compressBitmap(
                textCard.tmpImage!!,
                ImageUtils.MAX_IMAGE_WIDTH,
                ImageUtils.MAX_IMAGE_BYTES
            )
        val tmpFile = File(
            FileUtils.tmpUploadImageCachePath(
                "yytmp.jpg"
            )
        )
        var isSuccess = false
        try {
            if (tmpFile.exists()) {
                // The file name is fixed, so each upload replaces the previous temporary image.
                tmpFile.delete()
            }
            FileOutputStream(tmpFile).use { fOut ->
                textCard.tmpImage?.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                fOut.flush()
                fOut.close()
            }
            isSuccess = true
        } catch (e: Exception) {

        }

        if (!isSuccess) {
            fail(null, "图片处理失败，请重试")
            return
        }

        textCard.tmpImageFile = tmpFile
    }

    YYHttpRequestUtils.postRequestForRspBody(
        url,
        YYHttpRequestUtils.BASE_URL,
        textCard.parametersForNewTextCard(),
        requestSuccess@{
            var ret: BaseTextCard? = null
            try {
                ret = GsonUtils.getGsonInstance()
                    .fromJson(it?.string(), BaseTextCard::class.java)
            } catch (e: Exception) {
                // A parse failure only shows a retry toast; the draft is still deleted and success
                // runs with null.
                asyncUI(NewTextCardRetryToast)
            }
            if (textCard.draftid != null) {
                DraftManager.sharedInstance().deleteDraft(textCard.draftid!!)
                textCard.draftid = -99
            }
            success(ret)
        },
        { e, errorStr ->
            fail(e, errorStr)
        }
    )
}
