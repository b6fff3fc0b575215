/*
 * A single static helper that opens a GameFile and decodes its stream with BitmapFactory.
 */
package com.jalvedex.si;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the image in a game file.
 */
public class BitmapUtil {

    // The decoded image in the given config, or null if the file is no image.
    public static Bitmap bitmapFromFD(GameFile file, Bitmap.Config config) {
        // A file that cannot be opened gives null, the same result as undecodable data.
        InputStream in = file.openInput();
        if (in == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = config;
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
