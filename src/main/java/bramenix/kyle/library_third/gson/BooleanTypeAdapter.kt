/*
 * Lets Gson read booleans sent as true/false, numeric strings or numbers, where any value above
 * zero counts as true.
 */
package bramenix.kyle.library_third.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * BooleanTypeAdapter 解决类型不匹配问题
 */
class BooleanTypeAdapter : TypeAdapter<Boolean?>() {
    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: Boolean?) {
        if (value == null) {
            out?.nullValue()
            return
        }
        out?.value(value)
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader?): Boolean? {
        when (reader?.peek()) {
            JsonToken.BOOLEAN -> return reader?.nextBoolean()!!
            JsonToken.STRING -> {
                val boolValue = reader?.nextString()
                // For example, "1" gives true and "0" or "-2" give false, while a non-numeric
                // string throws NumberFormatException.
                return boolValue!!.toInt() > 0
            }
            JsonToken.NUMBER -> {
                val intValue = reader?.nextInt()
                return intValue!! > 0
            }
            else -> reader?.skipValue()
        }
        // Null, objects, arrays and other tokens are skipped and read as false rather than null.
        return false
    }
}
