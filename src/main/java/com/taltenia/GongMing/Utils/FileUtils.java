/*
 * Resolves the app's storage folders and offers file helpers. The directory getters create folders
 * on demand. transExternalStorage and copyAssetCardResourceToLocal fill the internal folders and
 * write through writeStreamToFile, which writes to a .tmp file first. Text readers decode UTF-8
 * and return null on failure. The image helpers save bitmaps to a path or to the public Pictures
 * collection and translate between file paths and media-store content URIs. moveFailed is static
 * state read within one migration pass, and copyAssetCardResourceToLocal is synchronized so only
 * one caller at a time runs the asset copy.
 */
package com.taltenia.GongMing.Utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import bramenix.kyle.library_third.context.ContextUtils;
import bramenix.kyle.library_third.utils.AppUtils;

/**
 * 文件目录与读写。应用数据放在内部存储 files/ 下：
 * htmlres/（卡片 html 资源和下载的字体）、conf/（小部件背景等配置图片）、splash/（开屏图片）；
 * 待上传、待裁剪的临时图片放在缓存目录 upload/ 下（外部应用裁剪时要能写入，优先外部缓存目录）。
 */
public class FileUtils {

    /**
     * readAssetFile strips this prefix, so an asset address and a plain asset path open the same
     * file.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static final String AssetCardResourceDir = "htmlres";
    /**
     * Stores the version code of the last completed asset copy; the read default of -1 means no
     * copy has been recorded yet.
     */
    private static final String SPKey_CardResourceVersion = "SPKey_CardResourceVersion";

    private static final String HtmlDirName = "htmlres";
    private static final String ConfDirName = "conf";
    private static final String SplashDirName = "splash";
    private static final String UploadDirName = "upload";

    /**
     * Reset before each directory is migrated, set by any failed copy inside it, and read
     * afterwards to decide whether the old directory is deleted.
     */
    private static boolean moveFailed;

    private static Context context() {
        return ContextUtils.Companion.getAppContext();
    }

    /**
     * 返回 parent 下名为 name 的目录（不存在则创建），路径以 "/" 结尾
     */
    private static String dirPath(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly, for example the conf
        // folder path plus bg.png.
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getHtmlDir() {
        return dirPath(context().getFilesDir(), HtmlDirName);
    }

    public static String getConfDir() {
        return dirPath(context().getFilesDir(), ConfDirName);
    }

    public static String getSplashSavedDir() {
        return dirPath(context().getFilesDir(), SplashDirName);
    }

    public static String tmpUploadImageCachePath(String fileName) {
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache is used instead.
        File cacheDir = context().getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context().getCacheDir();
        }
        return dirPath(cacheDir, UploadDirName) + fileName;
    }

    /**
     * 旧版本把 htmlres/conf/splash 放在外部存储的应用目录下，这里把其中的文件移到内部存储对应目录
     * （内部已有同名文件的保留内部的），全部移动成功后删除外部的旧目录。
     */
    public static void transExternalStorage() {
        // Null when external storage is not available; there is then nothing to migrate.
        File externalRoot = context().getExternalFilesDir(null);
        if (externalRoot == null) {
            return;
        }
        String[] dirNames = {HtmlDirName, ConfDirName, SplashDirName};
        for (String name : dirNames) {
            File oldDir = new File(externalRoot, name);
            if (oldDir.isDirectory()) {
                // Reset for each directory, so a failure in one directory does not stop another,
                // fully moved directory from being deleted.
                moveFailed = false;
                moveDirContent(oldDir, new File(context().getFilesDir(), name));
                // A directory is deleted only when no copy failed; files skipped because an
                // internal copy already existed are deleted with it.
                if (!moveFailed) {
                    deleteRecursively(oldDir);
                }
            }
        }
    }

    private static void moveDirContent(File fromDir, File toDir) {
        // listFiles gives null when the directory cannot be read, and nothing is moved from it.
        File[] children = fromDir.listFiles();
        if (children == null) {
            return;
        }
        if (!toDir.exists()) {
            toDir.mkdirs();
        }
        // An existing target is kept and its source left in place. A successful rename moves the
        // file without copying, and a failed rename falls back to a copy that leaves the source
        // for deleteRecursively.
        for (File child : children) {
            File target = new File(toDir, child.getName());
            if (child.isDirectory()) {
                moveDirContent(child, target);
            } else if (!target.exists() && !child.renameTo(target)) {
                // 跨存储设备时 rename 会失败，改为复制
                try (InputStream in = new FileInputStream(child)) {
                    writeStreamToFile(in, target);
                } catch (IOException e) {
                    LogUtils.e("FileUtils", "move " + child + " failed: " + e.getMessage());
                    // A single failed copy marks the whole pass, so the caller keeps the old
                    // directory.
                    moveFailed = true;
                }
            }
        }
    }

    /**
     * Works depth first, children before their directory, because File.delete removes only empty
     * directories.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * 把 assets/htmlres 下的卡片资源（html、js、css、字体）复制到 getHtmlDir()，
     * 让卡片 html 能以本地目录为基准引用这些资源和下载的字体。
     * 同一版本只补齐缺少的文件（不覆盖已下载的新版 html）；版本变化后全部覆盖一次。
     * 全部完成返回 true。
     */
    public static synchronized boolean copyAssetCardResourceToLocal() {
        Context context = context();
        int curVersion = AppUtils.INSTANCE.getVersionCode(context.getPackageName());
        SPUtils sp = SPUtils.getInstance(context);
        // Any change of version code, up or down, turns on overwrite; a first run reads -1 and so
        // also overwrites everything.
        boolean overwrite = sp.getInt(SPKey_CardResourceVersion, -1) != curVersion;
        try {
            copyAssetPath(context.getAssets(), AssetCardResourceDir, new File(getHtmlDir()), overwrite);
        } catch (IOException e) {
            LogUtils.e("FileUtils", "copyAssetCardResourceToLocal failed: " + e.getMessage());
            return false;
        }
        // The version is recorded only after the whole copy succeeds, so a failed run overwrites
        // everything again next time.
        sp.putInt(SPKey_CardResourceVersion, curVersion);
        return true;
    }

    private static void copyAssetPath(AssetManager assets, String assetPath, File target, boolean overwrite) throws IOException {
        // AssetManager.list gives a folder's entries and an empty array for a plain file, which is
        // how files and folders are told apart here.
        String[] children = assets.list(assetPath);
        if (children != null && children.length > 0) {
            if (!target.exists() && !target.mkdirs()) {
                throw new IOException("can not create " + target);
            }
            for (String child : children) {
                copyAssetPath(assets, assetPath + "/" + child, new File(target, child), overwrite);
            }
            return;
        }
        // Without overwrite an existing file is kept, so only missing files are filled in.
        if (target.exists() && !overwrite) {
            return;
        }
        InputStream in;
        try {
            in = assets.open(assetPath);
        } catch (FileNotFoundException e) {
            // 空目录
            return;
        }
        // The stream is closed in finally even when writing fails; the IOException then propagates
        // and aborts the whole copy, which copyAssetCardResourceToLocal reports as false.
        try {
            writeStreamToFile(in, target);
        } finally {
            in.close();
        }
    }

    /**
     * 先写临时文件再改名，避免中途失败留下不完整的文件
     */
    private static void writeStreamToFile(InputStream in, File target) throws IOException {
        // The temporary file sits next to the target, for example card.html.tmp beside card.html,
        // so the final rename stays within one directory.
        File tmp = new File(target.getAbsolutePath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        if (target.exists()) {
            target.delete();
        }
        // When the rename fails, the temporary file is deleted and the write is reported as
        // failed.
        if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("can not write " + target);
        }
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split across
        // two reads is still decoded whole.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * path 可以是 "file:///android_asset/xxx" 形式的地址，也可以是 assets 下的相对路径；失败返回 null
     */
    public static String readAssetFile(String path) {
        if (path == null) {
            return null;
        }
        String assetPath = path.startsWith(ASSET_PREFIX) ? path.substring(ASSET_PREFIX.length()) : path;
        try (InputStream in = context().getAssets().open(assetPath)) {
            return readStream(in);
        } catch (IOException e) {
            LogUtils.e("FileUtils", "readAssetFile " + path + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * 读取文本文件，失败返回 null
     */
    public static String readFile(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return readStream(in);
        } catch (IOException e) {
            LogUtils.e("FileUtils", "readFile " + path + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * 文件内容的 MD5（32 位小写十六进制），失败返回 null
     */
    public static String getFileMD5(File file) {
        // Directories and missing files give null rather than a hash.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff turns a negative byte into 0..255 so each byte prints as two hex
                // digits; for example, -1 becomes ff, and sixteen digest bytes give 32 characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 文件或目录（含子目录）的总字节数
     */
    public static long getFolderSize(File file) {
        // Sums file lengths recursively; a directory whose listing fails counts as 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 例：512 → "512B"，1536 → "1.50KB"，3145728 → "3.00MB"
     */
    public static String formateFileSize(long size) {
        // Each bound uses <, so exactly 1024 gives 1.00KB and 1048576 gives 1.00MB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /**
     * 按扩展名保存为 PNG 或 JPEG，成功返回 true
     */
    public static boolean saveImageToFilePath(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Any path not ending in .png, ignoring case, is written as JPEG, including .webp or a
        // path with no extension.
        Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100; PNG is lossless and ignores the quality value.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            LogUtils.e("FileUtils", "saveImageToFilePath failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * 存入系统相册（Pictures 目录）。返回 2 = 已保存，1 = 保存失败，0 = 没有图片
     */
    public static int saveImageToPhotoAlbum(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        ContentResolver resolver = context().getContentResolver();
        try {
            // From Android 10 the image goes in through MediaStore with a relative path; older
            // versions write the file into the public Pictures folder and then register its path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return 1;
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        // A half-created media entry is deleted when writing fails, so no empty
                        // image is left in the album.
                        resolver.delete(uri, null, null);
                        return 1;
                    }
                }
                return 2;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists() && !dir.mkdirs()) {
                return 1;
            }
            File file = new File(dir, fileName);
            if (!saveImageToFilePath(bitmap, file.getAbsolutePath())) {
                return 1;
            }
            ContentValues values = new ContentValues();
            // Adds the saved file's absolute path as a media-store row.
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return 2;
        } catch (Exception e) {
            LogUtils.e("FileUtils", "saveImageToPhotoAlbum failed: " + e.getMessage());
            return 1;
        }
    }

    /**
     * 相册/文件选择器返回的 Uri 对应的本地文件路径，取不到返回 null
     */
    public static String parsePicturePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            // For media documents, the part after the colon is the row id, which is looked up by
            // _ID in the images table.
            if ("com.android.providers.media.documents".equals(authority)) {
                // docId 形如 "image:123"
                String[] split = docId.split(":");
                // An id without a colon cannot be looked up, so it gives null.
                if (split.length < 2) {
                    return null;
                }
                return queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            } else if ("com.android.externalstorage.documents".equals(authority)) {
                // docId 形如 "primary:DCIM/a.jpg"
                String[] split = docId.split(":");
                // Only the primary volume is mapped: primary:DCIM/a.jpg becomes the external
                // storage root plus /DCIM/a.jpg. Other volumes and other document providers give
                // null.
                if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Any other content URI is asked directly for its DATA column.
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex returns -1 when the column is absent, which gives null instead of
                // an exception.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogUtils.e("FileUtils", "query path failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * 本地图片文件在媒体库中的 content:// Uri（裁剪等外部应用需要）；媒体库中没有时插入一条，失败返回 null
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        if (context == null || imageFile == null) {
            return null;
        }
        String filePath = imageFile.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        // First looks for a row whose DATA equals the absolute path and builds the URI from its
        // id; id 42, for example, gives the images collection URI with /42 appended.
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{filePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
        } catch (Exception e) {
            LogUtils.e("FileUtils", "query image uri failed: " + e.getMessage());
        }
        // A missing file is never inserted, while a failed query still falls through to the
        // insert.
        if (!imageFile.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        try {
            // insert returns null when the provider does not create the row, and that null is
            // passed on.
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            LogUtils.e("FileUtils", "insert image uri failed: " + e.getMessage());
            return null;
        }
    }
}
