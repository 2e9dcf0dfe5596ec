package com.taltenia.GongMing.UI.Activity

import android.app.Activity
import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.server
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * What the tests of the reading screens need beside the app: data made through the stand-in server's own
 * endpoints (as other users' apps would), and the fragments a screen shows.
 */
internal object ServerData {

    /** A user logged in by mail: (uid, session). */
    fun mailUser(mail: String, name: String): Pair<String, String> {
        val uid = server.addMailUser(mail, "pw", name)
        return uid to call("yiyanlogin", mapOf("ac" to mail, "p" to "pw")).second!!
    }

    /** The phone user's own session, through the server's SMS log-in (the same user the app logs in). */
    fun phoneUser(phone: String): Pair<String, String> {
        call("sendsmsverifycode", mapOf("pn" to phone))
        call("checksmsverifycode", mapOf("pn" to phone, "code" to server.smsCode(phone)))
        val (body, session) = call("yiyanphonelogin", mapOf("pn" to phone))
        @Suppress("UNCHECKED_CAST")
        val user = (Gson().fromJson(body, Map::class.java) as Map<String, Any?>)["user"] as Map<String, Any?>
        return user["uid"].toString() to session!!
    }

    /** The session of a new mail user with [password]. */
    fun mailSession(mail: String, password: String, name: String): String {
        server.addMailUser(mail, password, name)
        return call("yiyanlogin", mapOf("ac" to mail, "p" to password)).second!!
    }

    /** The phone user's own session (see [phoneUser]). */
    fun phoneSession(phone: String): String = phoneUser(phone).second

    /** POSTs [params] with the session's cookie; the answer's JSON. */
    @Suppress("UNCHECKED_CAST")
    fun postForm(endpoint: String, session: String?, vararg params: Pair<String, String>): Map<String, Any?> =
        Gson().fromJson(call(endpoint, mapOf(*params), session).first, Map::class.java) as Map<String, Any?>

    /** A new card by the session's user; returns its id. */
    fun post(session: String, content: String, vararg more: Pair<String, String>): String =
        id(call("newtextcard", mapOf("content" to content, "type" to "yyh_0_1_3_0") + more, session).first)

    /** A new topic by the session's user; returns its id. */
    fun topic(session: String, title: String): String =
        id(call("newtopic", mapOf("content" to title, "title" to title, "type" to "yyh_0_1_3_0"), session).first)

    /** A small PNG, as the operator's pictures are. */
    fun picture(): ByteArray =
        ByteArrayOutputStream().also { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    private fun id(body: String): String = (Gson().fromJson(body, Map::class.java)["textcardid"]).toString()

    /** POSTs [params] to the endpoint as a form, with the session's cookie: (body, new session or null). */
    fun call(endpoint: String, params: Map<String, String>, session: String? = null): Pair<String, String?> {
        val conn = URL(server.baseUrl() + "bramenix/" + endpoint).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        session?.let { conn.setRequestProperty("Cookie", "JSESSIONID=$it") }
        conn.outputStream.use { out ->
            out.write(params.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }.toByteArray())
        }
        val ok = conn.responseCode < 300
        val body = (if (ok) conn.inputStream else conn.errorStream).readBytes().toString(Charsets.UTF_8)
        check(ok) { "$endpoint: $body" }
        return body to conn.getHeaderField("Set-Cookie")?.substringAfter("JSESSIONID=")?.substringBefore(";")
    }

    /** The fragments [activity] holds, children included, that are [T]. */
    inline fun <reified T : Fragment> fragments(activity: Activity): List<T> =
        all((activity as FragmentActivity).supportFragmentManager.fragments).filterIsInstance<T>()

    fun all(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
}
