package bramenix.kyle.library_third.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Modifier

/**
 * Gson工具类
 */
object GsonUtils {

    /**
     * Excluding only transient replaces Gson's default, so static fields are serialized too.
     */
    val gsonInstance: Gson = GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.TRANSIENT)
            .setDateFormat("yyyy-MM-dd HH:mm:ss")///日期格式化
            .create()
        @JvmName("gsonInstanceProperty") get

    fun getGsonInstance(): Gson = gsonInstance

}
