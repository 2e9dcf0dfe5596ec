/*
 * A service that does nothing beyond the base class and refuses binding by returning null from
 * onBind.
 */
package com.taltenia.GongMing.widget

import android.app.Service
import android.content.Intent
import android.os.IBinder

class YanMiWidgetService : Service() {

    override fun onCreate() {
        super.onCreate()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
