/*
 * Adds lang=<code> to a URL, joining with ? when it has no query yet and & otherwise.
 */
package com.jalvedex.si;

/**
 * Tags a URL with the player's language.
 */
public class LangUtil {
    public static String appendLang(String url) {
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "lang=" + AppInfo.localeInfo.language;
    }
}
