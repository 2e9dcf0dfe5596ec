package com.taltenia.GongMing.Utils;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Lowercase hex digits, indexed by a 4-bit value; md5 uses them to write each digest byte as
     * two characters.
     */
    private static char[] hexDigits = {
            '0', '1', '2','3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String getNotNULLStr(Object obj) {
        if (obj == null) {
            return "";
        }
        return obj.toString();
    }

    /**
     * A List counts as empty only when its size is zero; any other object is empty when it is null
     * or its toString() is "".
     */
    public static boolean isEmpty(Object obj) {
        if (obj instanceof List) {
            return ((List) obj).size() == 0;
        }
        return obj == null || obj.toString().equals("");
    }

    /**
     * Check whether the specified {@code String} is null or empty.
     *
     * @param str the {@code String} being checked, maybe null
     * @return {@code true} if the {@code String} is null or empty, {@code false} otherwise
     */
    public static boolean isNullOrEmpty(final String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Check whether the given {@code CharSequence} is null, empty, or only
     * contains whitespace characters.
     *
     * @param str the {@code CharSequence} to check.
     * @return {@code true} if the given {@code CharSequence} is null, empty,
     * or only contains whitespace characters. Otherwise, {@code false}.
     */
    public static boolean isBlank(final CharSequence str) {
        if (str == null) {
            return true;
        }

        for (int i = 0; i < str.length(); ++i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    public static String decodeUnicode(String unicode) {
        StringBuilder string = new StringBuilder();
        int i = 0;
        int j;
        while ((j = unicode.indexOf("\\u", i)) != -1) {
            string.append(unicode.substring(i, j));
            // j+5 must be a valid index so that all four hex digits exist; otherwise the loop
            // stops and the tail is appended unchanged below.
            if (j + 5 < unicode.length()) {
                string.append((char) Integer.parseInt(unicode.substring(j + 2, i = j + 6), 16));
            } else {
                // Truncated escape at the end: keep the rest as plain text
                break;
            }
        }
        string.append(unicode.substring(i, unicode.length()));
        return string.toString();
    }

    public static String replaceJsonSpecialSymbols(String raw) {
        if (raw == null) return null;
        String ret = raw;
        // Backslashes must be doubled first; doing it after the other replacements would double
        // the backslashes they insert, so "\n" would come out as "\\\\n".
        ret = ret.replace("\\", "\\\\");
        ret = ret.replace("\"", "\\\"");
        ret = ret.replace("\n", "\\n");
        ret = ret.replace("\r", "\\r");
        ret = ret.replace("\b", "\\b");
        ret = ret.replace("\t", "\\t");
        return ret;
    }

    public static String md5(String string, String salt) {
        // A null or empty input is returned unchanged and is not hashed.
        if(string == null || string.length() <= 0) return string;
        if(salt!=null){
            // The salt wraps both ends, so "a" with salt "s" hashes "sas"; a null salt hashes the
            // string alone.
            string = salt+string+salt;
        }
        String result = string;
        try{
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(result.getBytes(Charset.forName("utf8")));
            byte[] mds = digest.digest();
            int index = 0;
            char[] str = new char[32];
            // The 16 digest bytes become 32 lowercase hex chars, high nibble first; the >>> 4 &
            // 0xf mask keeps sign extension out of the index. Any exception yields null.
            for(int i=0; i<16; i++){
                byte b = mds[i];
                str[index++] = hexDigits[b >>> 4 & 0xf];
                str[index++] = hexDigits[b & 0xf];
            }
            result = new String(str);
        } catch(Exception e){
            result = null;
        }
        return result;
    }

    public static int getIntValue(Object valueObject, int def) {
        if (valueObject == null) return def;
        try {
            // Parsing goes through toString(), so "12.5" or " 3" fails and returns def, while an
            // Integer 7 or the string "7" gives 7.
            return Integer.parseInt(valueObject.toString());
        } catch (Exception e) {
            return def;
        }
    }

    public static float getFloatValue(Object valueObject, float def) {
        if (valueObject == null) return def;
        try {
            return Float.parseFloat(valueObject.toString());
        } catch (Exception e) {
            return def;
        }
    }

    public static String replaceBreakLineAndTrim(String src) {
        if (src == null) return null;
        return src.replaceAll("\n", " ").trim();
    }

    public static boolean isMail(String account) {
        if (account != null && account.length() > 0) {
            return Pattern.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}", account);
        }
        return false;
    }

    public static String urlDecode(String text) {
        try {
            // URLDecoder turns '+' into a space and %XX into UTF-8 bytes; any exception is
            // swallowed and null is returned.
            return URLDecoder.decode(text, StandardCharsets.UTF_8.name());
        } catch (Exception e) {

        }
        return null;
    }

    public static String combineDirAndFileName(String outputFileDir, String outputFileName) {
        // Adds a separator only when the directory lacks a trailing one, so "/tmp/" and "/tmp"
        // both give "/tmp/x".
        if (outputFileDir.endsWith(File.separator)) {
            return outputFileDir + outputFileName;
        }
        return outputFileDir + File.separator + outputFileName;
    }

    public static String getStringFromBool(boolean bValue) {
        return bValue?"1":"0";
    }


}
