/*
 * Wraps BitmapFactory so byte arrays are decoded through one shared Decoder.
 */
package com.jalvedex.si;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image codecs for data the script holds in memory.
 */
public class BitmapCodecs {
    public static final Decoder decoder = new Decoder();

    public static class Decoder {
        // The image encoded in data (PNG, JPEG, ...) in the given config, or null.
        public Bitmap parse(byte[] data, Bitmap.Config config) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = config;
            // decodeByteArray returns null for data it cannot decode; inPreferredConfig is only a
            // preference the decoder may not honour.
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        }
    }
}
