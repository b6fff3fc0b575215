/*
 * Static fields that stay null or 0 until assigned; ResourceCache appends resource names directly
 * to resourceUrl.
 */
package com.jalvedex.si;

/**
 * The servers the game talks to and its build, set from game.config.
 */
public class ServerConfig {
    public static String serverUrl;
    public static String webUrl;
    public static String resourceUrl;
    public static int versionCode;
    public static String channelName;
}
