/*
 * A static holder; ANDROID_ID stays null until something assigns it.
 */
package com.jalvedex.si;

/**
 * The device's identity, read by GameConfig.initialize.
 */
public class DeviceInfo {
    public static String ANDROID_ID;
}
