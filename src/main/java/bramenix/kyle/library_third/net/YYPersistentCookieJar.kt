/*
 * Extends the library's persistent cookie jar so that a JSESSIONID cookie from any response is
 * also written to the persistent store.
 */
package bramenix.kyle.library_third.net

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.CookieCache
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor
import okhttp3.Cookie
import okhttp3.HttpUrl

class YYPersistentCookieJar(cache: CookieCache, persistor: CookiePersistor) :
    PersistentCookieJar(cache, persistor) {

    private var localPersistor: CookiePersistor? = persistor

    override fun saveFromResponse(url: HttpUrl?, cookies: MutableList<Cookie>?) {
        // The base call caches all cookies but persists only those it treats as persistent. The
        // loop below saves JSESSIONID again, so a session cookie without an expiry also survives
        // app restarts.
        super.saveFromResponse(url, cookies)
        val targetCookies = ArrayList<Cookie>()
        // 拦截JSESSIONID，进行session保存
        if (cookies != null) {
            for (cookie in cookies) {
                if (cookie.name() == "JSESSIONID") {
                    targetCookies.add(cookie)
                }
            }
        }
        // 需要保存至session的cookies
        if (targetCookies.size > 0) {
            localPersistor?.saveAll(targetCookies)
        }
    }

    override fun loadForRequest(url: HttpUrl): MutableList<Cookie> {
        val cookies = super.loadForRequest(url)
        return cookies
    }
}
