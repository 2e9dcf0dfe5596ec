/*
 * Checks OkHttpManager against a MockWebServer that is started before each test and shut down
 * after it. A GET carries its params in the query string. The response's Set-Cookie is kept, and
 * the next POST sends it back with a form body. The callbacks are posted to the main looper, which
 * under Robolectric runs only when idled, so await drives it.
 */
package bramenix.kyle.library_third.net

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import bramenix.kyle.library_third.context.ContextUtils
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OkHttpManagerTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        ContextUtils.init(RuntimeEnvironment.getApplication())
        server.start()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Each round idles the main looper so posted callbacks run, then returns the first non-null
     * value. It polls every 20 ms and fails after 10,000 ms.
     */
    private fun <T> await(result: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            result()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no callback")
    }

    @Test
    fun getAndPostCarryParamsAndTheSessionCookie() {
        server.enqueue(MockResponse().setBody("got").addHeader("Set-Cookie", "JSESSIONID=abc123; Path=/"))
        server.enqueue(MockResponse().setBody("posted"))

        var getBody: String? = null
        // The map {page: "2"} becomes the query "?page=2" on the GET path.
        OkHttpManager.getRequestForRspBody(server.url("/bramenix/getfeeds").toString(),
            hashMapOf("page" to "2"), null) { _, body, ok, _ ->
            assertTrue(ok)
            getBody = body?.string()
        }
        assertEquals("got", await { getBody })
        // takeRequest returns requests in arrival order, so the first one is the GET.
        val get = server.takeRequest()
        assertEquals("GET", get.method)
        assertEquals("/bramenix/getfeeds?page=2", get.path)

        var postBody: String? = null
        OkHttpManager.postRequestForRspBody(server.url("/bramenix/newlike").toString(),
            hashMapOf("textcardid" to 7, "skipped" to null), null) { _, body, _, ok ->
            assertTrue(ok)
            postBody = body?.string()
        }
        assertEquals("posted", await { postBody })
        val post = server.takeRequest()
        assertEquals("POST", post.method)
        assertEquals("textcardid=7", post.body.readUtf8())
        // The cookie comes from the first response. Only the name=value pair is sent back; the
        // Path attribute is dropped.
        assertEquals("JSESSIONID=abc123", post.getHeader("Cookie"))
    }
}
