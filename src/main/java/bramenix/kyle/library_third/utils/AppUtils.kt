package bramenix.kyle.library_third.utils

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.meituan.android.walle.WalleChannelReader
import bramenix.kyle.library_third.context.ContextUtils

object AppUtils {

    private var appChannel=""

    // 调用方都以 getAppChannel() 读取渠道
    fun getAppChannel(): String = appChannel


    fun initValues() {
        // Any failure leaves appChannel as it was, which is "" if this never succeeded.
        try {
            val appInfo = SystemManager.packageManager.getApplicationInfo(
                ContextUtils.getAppContext().packageName, PackageManager.GET_META_DATA
            )
            val innerChannel = appInfo?.metaData?.getString("CHANNEL")?:""
            val outerChannel = WalleChannelReader.getChannel(ContextUtils.getAppContext())
            // A non-empty channel read by Walle from the installed package wins; the manifest
            // "CHANNEL" meta-data is used only when Walle yields null or empty.
            if (!outerChannel.isNullOrEmpty()){
                appChannel =outerChannel
            }else{
                appChannel = innerChannel
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Gets the version name of an app, the current app by default.
     *
     * @param pkgName package name of the app.
     * @return version name of the app.
     */
    @JvmOverloads
    fun getVersionName(pkgName: String = ContextUtils.getAppContext().packageName): String {
        val packageInfo: PackageInfo? = getPackageInfo(pkgName)
        return packageInfo?.versionName ?: ""
    }


    /**
     * Null when the package info can't be read.
     */
    fun getFirstInstallTime():Long?{
        return getPackageInfo(ContextUtils.getAppContext().packageName)?.firstInstallTime
    }

    fun getLastUpdateTime():Long?{
        return getPackageInfo(ContextUtils.getAppContext().packageName)?.lastUpdateTime
    }

    /**
     * Gets the version code of an app, the current app by default.
     *
     * @param pkgName package name of the app.
     * @return version code of the app.
     */
    @JvmOverloads
    fun getVersionCode(pkgName: String = ContextUtils.getAppContext().packageName): Int {
        val packageInfo = getPackageInfo(pkgName)
        // Falls back to 0 when the package isn't found.
        return packageInfo?.versionCode ?: 0
    }


    fun getPackageInfo(packageName: String): PackageInfo? {
        return getPackageInfo(packageName, 0)
    }

    /**
     * Only a missing package is caught and turned into null; other exceptions reach the caller.
     */
    fun getPackageInfo(packageName: String, flags: Int): PackageInfo? {
        try{
            return SystemManager.packageManager.getPackageInfo(packageName, flags)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }
}
