package com.taltenia.GongMing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.taltenia.GongMing.Beans.AccountManager
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.io.File
import java.time.Duration

/**
 * The stand-in server, started once for the test JVM on a free port of 127.0.0.1; the app is
 * pointed at it by the `yan.server` setting before its network code first runs. With it, the
 * host's part: starting the manifest's launcher and the activities the app asks for.
 */
object TestBackend {
    val server: StandInServer by lazy {
        StandInServer().start(0).also { System.setProperty("yan.server", it.baseUrl()) }
    }

    /** Runs the main looper, its clock going on, until [result] gives a value (the app's callbacks land there). */
    fun <T> await(result: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            result()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** A second passes, as between two taps of a person (the app ignores taps that come too fast). */
    fun pause() {
        // in steps, so that animations get their frames
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        Thread.sleep(510) // the app's fast-click guard reads the wall clock
    }

    /** As the host starts the app: the activity that the manifest declares MAIN/LAUNCHER. */
    fun launch(): Activity {
        server
        // a new process reads the account from the app's storage again
        AccountManager.forceGetNewInstance()
        val app = RuntimeEnvironment.getApplication()
        return open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Creates, starts and resumes the activity that [intent] names, as the host does: the one it covers is paused, and stopped once it shows. */
    fun open(intent: Intent): Activity {
        // frames come as the clock goes on, so that the app's endless animations don't hold the looper
        ShadowChoreographer.setPaused(true)
        val covered = opened.lastOrNull()?.takeUnless { it.get().isFinishing }?.pause()
        reap()
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
        opened.add(controller)
        controller.setup()
        covered?.stop()
        return controller.get()
    }

    private val opened = mutableListOf<ActivityController<out Activity>>()

    /** The activities that finished themselves are paused (if not yet), stopped and destroyed, as the host does. */
    private fun reap() = opened.filter { it.get().isFinishing }.forEach { it.close(); opened.remove(it) }

    /** Waits until [activity] has finished itself, and the host has destroyed it and resumed the one it uncovered. */
    fun closed(activity: Activity) {
        await { activity.isFinishing.takeIf { it } }
        val onTop = opened.lastOrNull()?.get() === activity
        reap()
        if (onTop) opened.lastOrNull()?.restart()?.resume()
    }

    /** Opens the next activity that the app asked for. */
    fun next(): Activity = open(await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity })

    /** Saves what [activity] shows as a PNG (real pixels under `@GraphicsMode(NATIVE)`). */
    fun saveScreen(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The views under [root] that are [T], in layout order. */
    inline fun <reified T : View> views(root: View): List<T> = allViews(root).filterIsInstance<T>()

    fun allViews(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())

    /** Taps the shown text [text] in [activity], or the clickable view that holds it, as a finger would. */
    fun tap(activity: Activity, text: String) {
        var view: View? = await { views<TextView>(activity.window.decorView).firstOrNull { it.text.toString() == text && it.isShown } }
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        pause()
        view!!.performClick()
    }

    /** Taps the shown view [id] of [activity]. */
    fun tap(activity: Activity, id: Int) {
        val view = await { allViews(activity.window.decorView).firstOrNull { it.id == id && it.isShown } }
        pause()
        view.performClick()
    }

    /** Whether [activity] shows the text [text] now. */
    fun shows(activity: Activity, text: String): Boolean =
        views<TextView>(activity.window.decorView).any { it.isShown && it.text.toString().trim() == text }

    /** Types [text] into the field [id] of [activity] and taps the button [button]. */
    fun enter(activity: Activity, id: Int, text: String, button: Int) {
        await { activity.findViewById<EditText>(id)?.takeIf { it.isShown } }.setText(text)
        pause()
        activity.findViewById<View>(button).performClick()
    }

    /** The text of the last toast shown (the app's toasts carry their own view). */
    fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_text)?.text?.toString()

    /** First launch, consent, "other log-in" → phone: the screen that asks for the number. */
    fun phoneLogInScreen(): Activity {
        val launch = launch()
        tap(launch, "同意并继续")
        tap(launch, "其他登录方式")
        tap(launch, "同意并继续")
        tap(launch, "手机号登录")
        return next()
    }

    /** The start's flow: first launch, consent, "other log-in" → phone, the server's SMS code; returns the main screen. */
    fun logInByPhone(phone: String): Activity {
        val enter = phoneLogInScreen()
        val earlier = server.smsCode(phone)
        enter(enter, R.id.enter_phone_phonetxt, phone, R.id.enter_phone_done)
        enter(enter, R.id.vcode_text, await { server.smsCode(phone)?.takeIf { it != earlier } }, R.id.vcode_done)
        // the phone screen closes: the launch screen, resumed, goes on
        closed(enter)
        return next()
    }
}
