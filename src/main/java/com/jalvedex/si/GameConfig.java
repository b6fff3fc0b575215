/*
 * Copies startup settings from the game.config asset into static fields of SdkContext,
 * ServerConfig, AppInfo, DebugFlags and DeviceInfo, so it has to run before any code reads those
 * fields. A missing key keeps the current value for script and debugHost, and gives 0 or false for
 * versionCode, debugPort and debug. Every other missing key gives null.
 */
package com.jalvedex.si;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the game bundle's game.config (a properties file in the assets) into the settings classes.
 */
public class GameConfig {
    public static String script = "game.json";

    public static void initialize(Context context) throws IOException {
        // Set first, before the asset is opened, so it is in place even if reading game.config
        // throws.
        SdkContext.context = context.getApplicationContext();
        Properties p = new Properties();
        InputStream in = context.getAssets().open("game.config");
        try {
            p.load(in);
        } finally {
            in.close();
        }
        script = p.getProperty("script", script);
        ServerConfig.serverUrl = p.getProperty("serverUrl");
        ServerConfig.webUrl = p.getProperty("webUrl");
        ServerConfig.resourceUrl = p.getProperty("resourceUrl");
        // A value that is not a decimal integer throws NumberFormatException out of initialize,
        // which leaves every field after this one unset.
        ServerConfig.versionCode = Integer.parseInt(p.getProperty("versionCode", "0"));
        ServerConfig.channelName = p.getProperty("channelName");
        AppInfo.appKey = p.getProperty("appKey");
        AppInfo.sdkVersion = p.getProperty("sdkVersion");
        AppInfo.versionName = p.getProperty("versionName");
        AppInfo.packageName = context.getPackageName();
        DebugFlags.DEBUG = Boolean.parseBoolean(p.getProperty("debug", "false"));
        DebugFlags.debugHost = p.getProperty("debugHost", DebugFlags.debugHost);
        DebugFlags.debugPort = Integer.parseInt(p.getProperty("debugPort", "0"));
        DeviceInfo.ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
