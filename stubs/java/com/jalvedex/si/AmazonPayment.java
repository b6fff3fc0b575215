/**
 * Plain stand-in for the Amazon payment service (not rebuilt here): it never gets ready and has no
 * payment page. Only a test may make it ready with a page, through setReadyForTest.
 */
package com.jalvedex.si;

public class AmazonPayment {
    private static String readyUrlForTest;

    /** For tests only: later instances are ready with this page (null: not ready). */
    public static void setReadyForTest(String url) {
        readyUrlForTest = url;
    }

    private final String url = readyUrlForTest;

    public boolean isInitFinish() {
        return url != null;
    }

    public String getUrl() {
        return url;
    }
}
