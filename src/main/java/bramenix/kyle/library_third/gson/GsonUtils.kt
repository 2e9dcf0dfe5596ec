package bramenix.kyle.library_third.gson

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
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
            // Constants are written but not read back: the JVM refuses to set a static final field.
            .addDeserializationExclusionStrategy(object : ExclusionStrategy {
                override fun shouldSkipField(f: FieldAttributes) = f.hasModifier(Modifier.STATIC) && f.hasModifier(Modifier.FINAL)
                override fun shouldSkipClass(clazz: Class<*>) = false
            })
            .setDateFormat("yyyy-MM-dd HH:mm:ss")///日期格式化
            .create()
        @JvmName("gsonInstanceProperty") get

    fun getGsonInstance(): Gson = gsonInstance

}
