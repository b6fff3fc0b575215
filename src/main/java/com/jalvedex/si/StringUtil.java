/*
 * Static helpers that treat script strings as UTF-8 byte arrays; both directions pass null through
 * as null.
 */
package com.jalvedex.si;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between the script's strings (UTF-8 byte arrays) and Java values.
 */
public class StringUtil {

    public static String utf8_decode(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        // Any other object, such as a Number, gives its toString.
        return value.toString();
    }

    public static byte[] utf8_encode(String value) {
        return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getBytes(String value) {
        return utf8_encode(value);
    }

    public static String format(String fmt, Object... args) {
        // Uses the default locale, so formatted numbers can differ between devices.
        return String.format(fmt, args);
    }

    public static int intValue(Object value) {
        return intValue(value, 0);
    }

    // A number gives its int value and a string its parsed value; anything else gives def.
    public static int intValue(Object value, int def) {
        if (value instanceof Number) {
            // Truncates toward zero, e.g. 2.9 gives 2.
            return ((Number) value).intValue();
        }
        if (value instanceof byte[] || value instanceof String) {
            try {
                // Surrounding whitespace is trimmed, so " 42 " gives 42, while "4.2" or a value
                // beyond int range gives def.
                return Integer.parseInt(utf8_decode(value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }
}
