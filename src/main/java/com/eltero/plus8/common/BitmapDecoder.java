package com.eltero.plus8.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image sampled down (by powers of two) to fit a size and a pixel count.
 */
public class BitmapDecoder {

    // A bitmap whose longer side is at most maxSize and whose pixels are at most maxPixels.
    public static Bitmap decode(int maxSize, int maxPixels, InputStream stream,
            BitmapFactory.Options options) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        finally {
            stream.close();
        }
        byte[] data = out.toByteArray();

        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inJustDecodeBounds = false;

        int sample = 1;
        while (true) {
            int w = (options.outWidth + sample - 1) / sample;
            int h = (options.outHeight + sample - 1) / sample;
            if (Math.max(w, h) <= maxSize && (long) w * h <= maxPixels) {
                break;
            }
            sample *= 2;
        }
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
