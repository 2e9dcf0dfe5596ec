/*
 * Stores one Context passed to init and serves it and its resources; any read before init throws.
 */
package bramenix.kyle.library_third.context

import android.content.Context
import android.content.res.Resources

class ContextUtils {
    companion object {
        private lateinit var mContext: Context

        fun init(ctx: Context) {
            this.mContext = ctx
        }

        val appContext: Context
            /**
             * The renamed getter avoids a JVM signature clash with getAppContext.
             */
            @JvmName("appContextProperty") get() = mContext

        fun getAppContext(): Context = mContext

        val appResource: Resources
            get() = mContext.resources
    }
}
