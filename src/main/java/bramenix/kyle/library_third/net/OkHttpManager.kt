/*
 * Wraps one shared OkHttp client, set up with 30-second timeouts, a 1 MiB disk cache in the app
 * cache directory and a cookie jar that also persists JSESSIONID, to run asynchronous GET, POST
 * and file-download calls. Each request method builds a Request from a URL, optional parameters
 * and headers, then enqueues it. It passes the result to the caller's lambda through
 * runOnThisThread, using a Handler created on the calling thread. clearSession empties the shared
 * cookie jar, so later calls from every method go out without the stored cookies until new ones
 * arrive.
 */
package bramenix.kyle.library_third.net

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.baidu.searchcraft.library.utils.taskdispatcher.runOnThisThread
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import bramenix.kyle.library_third.context.ContextUtils

object OkHttpManager {

    val JSON = MediaType.parse("application/json; charset=utf-8")
    /**
     * Read once, when builder below is initialized. It is declared above builder because Kotlin
     * initializes properties top to bottom, so it is set first; later changes would not reach the
     * built client.
     */
    private var TIME_OUT = 30L
    /**
     * 1024 * 1024 = 1,048,576 bytes, the upper bound that OkHttp's Cache keeps on disk under the
     * app's cache directory.
     */
    private var MAX_CACHE_SIZE = 1024L * 1024L

    // 维护cookie
    private val cookieJar = YYPersistentCookieJar(
        SetCookieCache(),
        SharedPrefsCookiePersistor(ContextUtils.getAppContext())
    )

    /**
     * ContextUtils must return an app context by the time the object is first touched, both here
     * for the cache directory and above for the cookie persistor; retryOnConnectionFailure lets
     * OkHttp retry a request silently after certain connection failures.
     */
    private val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
        .readTimeout(TIME_OUT, TimeUnit.SECONDS)
        .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .cache(Cache(ContextUtils.getAppContext().cacheDir, MAX_CACHE_SIZE))
        .cookieJar(cookieJar)

    /**
     * Built once and shared by every request method, so all calls share the same connection pool,
     * cache and cookies.
     */
    private val okHttpClient: OkHttpClient = builder.build()

    /**
     * 清理会话数据
     */
    fun clearSession() {
        // Delegates to the library's PersistentCookieJar.clear, which empties both the in-memory
        // cookie set and the SharedPreferences store.
        cookieJar.clear()
    }

    /**
     * 转换请求参数
     */
    private fun convertMapToRequestBody(
        parameter: HashMap<String, Any?>
    ): RequestBody {
        // A single File or ByteArray value switches the whole map to multipart; otherwise a
        // url-encoded form is sent. Example: {id=5, img=File} gives a multipart body with a text
        // part id=5 and one image part.
        val multipartBody = parameter.values.any { it is File || it is ByteArray }
        return if (multipartBody) {
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            parameter.forEach { entry ->
                val value = entry.value ?: return@forEach
                // Binary values ignore their map key: each one is sent under the part name pic,
                // with file name pic.jpg and type image/jpeg, so two files produce two parts both
                // named pic.
                if (value is File || value is ByteArray) {
                    builder.addFormDataPart(
                        "pic",
                        "pic.jpg",
                        if (value is File) {
                            RequestBody.create(MediaType.parse("image/jpeg"), value)
                        } else {
                            RequestBody.create(MediaType.parse("image/jpeg"), value as ByteArray)
                        }
                    )
                } else {
                    // Non-binary values are sent as text via toString, so 5 becomes "5"; null
                    // values were skipped just above.
                    builder.addFormDataPart(entry.key, value.toString())
                }
            }
            builder.build()
        } else {
            val builder = FormBody.Builder()
            parameter.forEach { entry ->
                val value = entry.value ?: return@forEach
                // Null values are dropped rather than sent as empty fields.
                builder.add(entry.key, value.toString())
            }
            builder.build()
        }
    }

    fun getRequestForRspBody(
        url: String,
        parameter: HashMap<String, String>,
        httpHeaderField: HashMap<String, String>?,
        callback: (IOException?, ResponseBody?, Boolean, Int?) -> Unit
    ) {
        // An empty URL returns without invoking the callback at all.
        if (TextUtils.isEmpty(url)) return
        // GET parameters go into the query string, so the request has no body.
        val realParam = appendParams(url, parameter)
        val builder = request(realParam).get()
        httpHeaderField?.forEach { entry ->
            builder.addHeader(entry.key, entry.value)
        }
        val request = builder.build()
        // 回调切回发起请求的线程
        val handler = Handler(Looper.myLooper())
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnThisThread(handler) {
                    // On transport failure the status code is reported as 0 and the success flag
                    // as false.
                    callback(e, null, false, 0)
                }
            }

            override fun onResponse(call: Call?, response: Response?) {
                runOnThisThread(handler) {
                    // isSuccessful is true only for codes 200 to 299; the body is handed over
                    // unread, so reading and closing it is left to the callback.
                    callback(null, response?.body(), response?.isSuccessful ?: false, response?.code())
                }
            }
        })
    }

    fun postRequestForRspBody(
        url: String,
        parameter: HashMap<String, Any?>,
        httpHeaderField: HashMap<String, String>?,
        callback: (IOException?, ResponseBody?, Map<String, List<String>>?, Boolean) -> Unit
    ) {
        if (TextUtils.isEmpty(url)) return
        // The body type is chosen by the values: multipart if any File or ByteArray is present,
        // form-encoded otherwise.
        val multipartBody = convertMapToRequestBody(parameter)
        val builder = request(url).post(multipartBody)
        httpHeaderField?.forEach { entry ->
            builder.addHeader(entry.key, entry.value)
        }
        val request = builder.build()
        // Captured before enqueue because OkHttp runs the callbacks on its own worker threads; the
        // handler is what runOnThisThread uses to deliver results to the requesting thread.
        val handler = Handler(Looper.myLooper())
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnThisThread(handler) {
                    callback(e, null, null, false)
                }
            }

            override fun onResponse(call: Call?, response: Response?) {
                runOnThisThread(handler) {
                    // Headers are flattened to a name-to-values map, so repeated headers such as
                    // Set-Cookie keep every value.
                    val headers = response?.headers()?.toMultimap()
                    callback(null, response?.body(), headers, response?.isSuccessful ?: false)
                }
            }
        })
    }

    /**
     * @param url           下载连接
     * @param saveDir       储存下载文件的目录
     * @param saveName      存储文件的文件名
     */
    fun downloadFile(
        url: String,
        saveDir: String,
        saveName: String,
        httpHeaderField: HashMap<String, String>?,
        successCallback: () -> Unit,
        failCallback: (exception: IOException?) -> Unit
    ) {
        val builder = Request.Builder().url(url)
        httpHeaderField?.forEach { entry ->
            builder.addHeader(entry.key, entry.value)
        }
        val request = builder.build()
        val handler = Handler(Looper.myLooper())
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnThisThread(handler) {
                    failCallback(e)
                }
            }

            // Runs on an OkHttp worker thread, so the streaming copy below happens off the
            // caller's thread; only the callbacks are posted through the handler.
            override fun onResponse(call: Call, response: Response) {
                var inputStream: InputStream? = null
                // Copies the body in 2048-byte chunks; read returns -1 at end of stream.
                val buf = ByteArray(2048)
                var len: Int?
                var fos: FileOutputStream? = null
                var isDownloadSuccess = false
                try {
                    inputStream = response.body()?.byteStream()
                    // FileOutputStream creates or overwrites saveDir/saveName, and the directory
                    // must already exist.
                    val file = File(saveDir, saveName)
                    fos = FileOutputStream(file)
                    len = inputStream?.read(buf)
                    // When the response has no body the stream is null, so len is null: the loop
                    // is skipped and an empty file is reported as success.
                    while (len != null && len != -1) {
                        fos.write(buf, 0, len)
                        len = inputStream?.read(buf)
                    }
                    fos.flush()
                    isDownloadSuccess = true
                } catch (e: Exception) {
                    runOnThisThread(handler) {
                        failCallback(null)
                    }
                } finally {
                    // The two streams are closed in separate try blocks, so a failure closing one
                    // still lets the other close; close errors are ignored.
                    try {
                        inputStream?.close()
                    } catch (e: IOException) {
                    }
                    try {
                        fos?.close()
                    } catch (e: IOException) {
                    }
                }
                // Success is posted only after the finally block has closed the file, so the
                // callback sees the complete file.
                if (isDownloadSuccess) {
                    runOnThisThread(handler) {
                        successCallback()
                    }
                }
            }
        })
    }
}
