/**
 * Plain stand-in for the ad wrapper (not rebuilt here): only its switch for the Tapjoy instance,
 * off, since no Tapjoy connection runs.
 */
package com.jalvedex.view;

public class AdWrapperView {
    public static boolean runTapjoyInstance = false;
}
