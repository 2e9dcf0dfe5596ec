package com.taltenia.GongMing.UI.Activity.Setting

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.UI.Component.TextCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

/** The slider changes the card's text size; the step is kept and the cards use it. */
@RunWith(AppRunner::class)
class FontSizeTest {

    @Test
    fun theLargestStepEnlargesTheCardTextAndIsKept() {
        val settings = SettingsHubTest.openSettings(TestBackend.logInByPhone("13800003201"))
        tap(settings, R.id.st_item_setfont)
        val font = TestBackend.next()
        val slider = await { font.findViewById<View>(R.id.setfont_slideview)?.takeIf { it.width > 0 } }
        TestBackend.pause()
        // a finger on the right end of the slider
        val x = (slider.width - slider.paddingRight - 1).toFloat()
        val y = slider.height / 2f
        val now = SystemClock.uptimeMillis()
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))

        assertEquals(2, YYFontSizeManager.fontChooseStep)
        // the preview card is filled again with the larger ratio (1.05 + 2 × 0.05, times the layout's own ratio)
        val card = font.findViewById<TextCardView>(R.id.setfont_cardview)
        val js = ReflectionHelpers.getField<String?>(card, "toDoInjectJs") ?: ReflectionHelpers.getField<String>(card, "injectedJs")
        val ratio = Regex("\"fontratio\":([0-9.]+)").find(js)!!.groupValues[1].toDouble()
        assertEquals(1.15 * card.textCard.layoutType!!.getTextSizeRatio(), ratio, 0.01)

        // leaving the page keeps the step in the app's storage
        font.onBackPressed()
        TestBackend.closed(font)
        val kept = RuntimeEnvironment.getApplication().getSharedPreferences("conf", 0).getString("ucconfig", "")!!
        assertTrue(kept, kept.contains("\"2\""))
    }
}
