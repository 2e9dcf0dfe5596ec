package com.taltenia.GongMing

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/**
 * The stand-in server, started once for the test JVM on a free port of 127.0.0.1; the app is
 * pointed at it by the `yan.server` setting before its network code first runs.
 */
object TestBackend {
    val server: StandInServer by lazy {
        StandInServer().start(0).also { System.setProperty("yan.server", it.baseUrl()) }
    }

    /** Runs the main looper until [result] gives a value (the app's callbacks land there). */
    fun <T> await(result: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            result()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
}
