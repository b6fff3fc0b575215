/*
 * Posts work to the main looper through a new Handler on each call, so the runnable always runs
 * later and never inside the caller's call.
 */
package com.jalvedex.si;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

/**
 * Runs work on the main (handler) thread and converts bitmaps.
 */
public class ViewUtil {
    private static Handler handler() {
        return new Handler(Looper.getMainLooper());
    }

    public static void runInHandlerThread(Runnable r) {
        handler().post(r);
    }

    public static void postDelayed(Runnable r, long delay) {
        handler().postDelayed(r, delay);
    }

    public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Lossless formats such as PNG ignore quality.
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    // The engine holds its bitmaps itself; this lets the VM reclaim the ones it has let go.
    public static void forceClearBitmap() {
        // System.gc only requests a collection and may return before anything is freed.
        System.gc();
    }
}
