/*
 * Process-wide static fields that other code reads and writes directly.
 */
package com.jalvedex.si;

import java.util.Locale;

/**
 * What the game reports about itself, set from game.config and the package.
 */
public class AppInfo {
    public static boolean slideOwner = true;
    public static String sdkVersion;
    public static String appKey;
    public static LocaleInfo localeInfo = new LocaleInfo();
    public static String packageName;
    public static String versionName;

    public static class LocaleInfo {
        /**
         * The language is read once, when a LocaleInfo is created, and does not follow later
         * locale changes.
         */
        public String language = Locale.getDefault().getLanguage();
    }
}
