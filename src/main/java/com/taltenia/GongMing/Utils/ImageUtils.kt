/*
 * Bitmap helpers for converting drawables, dumping raw pixels, scaling to a maximum width, JPEG
 * compression to a byte limit, centre cropping, and EXIF-based rotation. The three-argument
 * compressBitmap chains compressBitmapSize and then the byte-limited compressBitmap. Several
 * helpers may return their input unchanged or recycle it, so callers must compare the returned
 * instance with the one they passed in. The size limits are read once from CMDManager when the
 * object is first used.
 */
package com.taltenia.GongMing.Utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.media.ExifInterface
import android.util.Log
import com.taltenia.GongMing.Beans.CMDManager
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer

object ImageUtils {


    /*******************************全屏图片缓存策略*********************************************************************************************************************************************************************************************************************************************************/
    val MAX_IMAGE_BYTES = CMDManager.getSharedInstance().integerValueForCMD("CMD_ADR_MIB", 200 * 1024)
    val MAX_IMAGE_WIDTH = CMDManager.getSharedInstance().integerValueForCMD("CMD_ADR_MIW", UIUtils.screenWidth)

    /*******************************头像缓存策略*********************************************************************************************************************************************************************************************************************************************************/
    val MAX_AVATAR_BYTES = CMDManager.getSharedInstance().integerValueForCMD("CMD_ADR_AVB", 60 * 1024)
    val MAX_AVATAR_WIDTH = CMDManager.getSharedInstance().integerValueForCMD("CMD_ADR_AVW", 800)

    /*******************************书籍图片缓存策略*********************************************************************************************************************************************************************************************************************************************************/
    val MAX_BOOK_BYTES = CMDManager.getSharedInstance().integerValueForCMD("CMD_ADR_BKB", 80 * 1024)

    /*******************************Widget图片缓存策略*********************************************************************************************************************************************************************************************************************************************************/
    val MAX_Widget_IMAGE_BYTES = CMDManager.getSharedInstance().integerValueForCMD("CMD_ADR_MIB", 100 * 1024)
    val MAX_Widget_IMAGE_WIDTH = CMDManager.getSharedInstance().integerValueForCMD("CMD_ADR_MIW", 900)


    /**
     * 将Drawable转化为Bitmap
     */
    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        var bitmap: Bitmap? = null
        if (drawable == null) {
            return null
        }

        if (drawable is BitmapDrawable) {
            if (drawable.bitmap != null) {
                // The drawable's own bitmap is returned, not a copy, so recycling the result also
                // affects the drawable.
                return drawable.bitmap
            }
        }
        // A drawable with no intrinsic size, such as a plain colour shape, is drawn into a 1×1
        // bitmap.
        bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) // 单个像素
        } else {
            Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        }

        val canvas = Canvas(bitmap!!)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }

    /*
     *bitmapToByteArray （）将Bitmap像素转为byte数组
     */
    public fun bitmapToByteArray(bitmap: Bitmap?): ByteArray? {
        if (bitmap == null) {
            return null
        }

        val width = bitmap.width
        val height = bitmap.height

        // This holds raw uncompressed pixels, rowBytes × height bytes, not an encoded image. The
        // buffer must be at least that large or copyPixelsToBuffer fails.
        val buffer = ByteBuffer.allocate(bitmap.rowBytes * bitmap.height)

        bitmap.copyPixelsToBuffer(buffer)
        return buffer.array()
    }


    /*
     * 压缩图片到指定的字节数以内
     */
    public fun compressBitmap(bitmap: Bitmap?, maxBytes: Int): Bitmap? {
        try{
            if(bitmap == null){
                return null
            }
            val os = ByteArrayOutputStream()
            // Quality 100 is tried first. While the output is too large, the loop retries at 90,
            // 70, 50, 30 and 10. It stops once options reaches −10, even if the result is still
            // over maxBytes.
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,os)

            var options = 90
            var needCompress = false
            while (os.toByteArray().size > maxBytes && options > 0){
                needCompress = true
                os.reset()
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, os)
                options -= 20
            }

            if(needCompress){
                val isbm = ByteArrayInputStream(os.toByteArray())
                // The smallest attempt is decoded back into a new bitmap, and the input is left
                // untouched. When the first encoding already fits, the original instance is
                // returned instead.
                return BitmapFactory.decodeStream(isbm, null, null)
            }
            return bitmap
        }catch (e: Exception){
            // Any failure returns the input bitmap unchanged.
            return bitmap
        }
    }

    /*
     * 按最大宽度等比缩放图片
     */
    /**
     * The largest power-of-two sample size that keeps the shorter side at least MAX_IMAGE_WIDTH.
     */
    fun calcSampleSize(width: Int, height: Int): Int {
        // Worked example with MAX_IMAGE_WIDTH = 1080 and a 4500×5000 image: 4500/2 = 2250 and
        // 4500/4 = 1125 both reach 1080, but 4500/8 = 562 does not, so the result is 4.
        var sample = 1
        val minSide = Math.min(width, height)
        while (minSide / (sample * 2) >= MAX_IMAGE_WIDTH) {
            sample *= 2
        }
        return sample
    }

    public fun compressBitmapSize(bitmap: Bitmap?, maxWidth: Int): Bitmap? {
        if(bitmap == null){
            return null
        }

        var bit:Bitmap = bitmap
        // Bitmaps no wider than maxWidth are returned as the same instance. A 1600-wide image with
        // maxWidth 800 is scaled by 0.5 in both directions, which keeps the aspect ratio.
        if(bitmap.width > maxWidth){
            val scale = maxWidth * 1.0f / bitmap.width
            val matrix = Matrix().apply {
                setScale(scale,scale)
            }
            bit = Bitmap.createBitmap(bitmap,0,0,bitmap.width,bitmap.height,matrix,true)
        }

        return bit
    }

    /*
     * 先按宽度缩放，再压缩到指定的字节数以内
     */
    public fun compressBitmap(bitmap: Bitmap?, maxWidth: Int, maxBytes: Int): Bitmap? {
        if(bitmap == null){
            return null
        }

        val b = compressBitmapSize(bitmap, maxWidth)
        val ret = compressBitmap(b, maxBytes)

        // 回收缩放产生的中间图片
        if(b != null && b != bitmap && b != ret){
            b.recycle()
        }
        return ret
    }

    /*
      * 图片居中裁剪
      */
    public fun ImageCrop(bitmap: Bitmap?, needRecycle: Boolean): Bitmap? {
        if(bitmap == null){
            return null
        }

        val w = bitmap.width
        val h = bitmap.height

        // For a 400×300 image, sx = 50, sy = 0 and length = 300, which takes the centred 300×300
        // square.
        val sx = if(w > h) (w - h)/2 else 0
        val sy = if(w > h) 0 else (h - w)/2

        val length = if(w > h) h else w

        val ret = Bitmap.createBitmap(bitmap, sx, sy, length, length, null, false)

        // The source may be returned unchanged for an already-square image, so it is recycled only
        // when a distinct result exists.
        if(needRecycle && bitmap != ret && !bitmap.isRecycled){
            bitmap.recycle()
        }
        return ret
    }




    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    fun readPictureDegree(path: String): Int {
        var degree = 0

        try {
            val exifInterface = ExifInterface(path)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            Log.e("TAG", "原图被旋转角度： ========== $orientation")
            // Any other orientation, including mirrored ones, yields 0. A failed read also yields
            // 0.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return degree
    }

    /**
     * 旋转图片
     */
    fun rotaingImageView(angle: Int, bitmap: Bitmap): Bitmap {
        if(angle == 0){
            return bitmap
        }

        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        var resizedBitmap: Bitmap? =null

        // If rotation runs out of memory, the original bitmap is returned unrotated.
        try{
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }catch (e: OutOfMemoryError){
            resizedBitmap = null
        }

        if(resizedBitmap == null){
            resizedBitmap = bitmap
        }

        // When a rotated copy was made, the input is recycled, so callers must use only the
        // returned bitmap.
        if(bitmap != resizedBitmap){
            bitmap.recycle()
        }
        return resizedBitmap
    }


    /**
     * 创建canvas背景颜色
     */
    fun simpleDrawableWithColor(color: Int): Drawable {
        val drawable = ShapeDrawable(RectShape())
        drawable.paint.setColor(color)
        drawable.paint.setStyle(Paint.Style.FILL)

        return drawable
    }
}
