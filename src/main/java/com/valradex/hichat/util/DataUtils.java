package com.valradex.hichat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Image scaling and compression for pictures shown in or sent to a chat.
 */
public class DataUtils {

    /**
     * JPEG quality of a first compression, and the lowest quality tried when fitting a size limit.
     */
    private static final int JPEG_QUALITY = 90;
    private static final int JPEG_MIN_QUALITY = 10;

    /**
     * Returns bitmap scaled to width x height. With recycle set, the source bitmap is recycled
     * when a new one was made, so the caller must not use it afterwards.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height, boolean recycle) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (recycle && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Decodes the picture at path scaled down, keeping its aspect ratio, so that its longer side
     * is at most maxSide pixels, and returns it as JPEG bytes. Returns null when the file cannot
     * be decoded.
     */
    public static byte[] resizeImg(String path, float maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int longer = Math.max(opts.outWidth, opts.outHeight);
        if (longer <= 0) {
            return null;
        }
        // Decode at the largest power-of-two reduction that still leaves the longer side at or
        // above maxSide, then scale exactly.
        int sampleSize = 1;
        while (longer / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = maxSide / Math.max(w, h);
        if (scale < 1) {
            bitmap = resizeImage(bitmap, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
        }
        byte[] data = compress(bitmap, JPEG_QUALITY);
        bitmap.recycle();
        return data;
    }

    /**
     * Decodes the picture at path with the given inSampleSize and returns it as JPEG bytes of at
     * most maxBytes, lowering the JPEG quality step by step. Returns null when the file cannot be
     * decoded or even the lowest quality is too large.
     */
    public static byte[] resizeImg(String path, int maxBytes, int sampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        byte[] data = null;
        for (int quality = JPEG_QUALITY; quality >= JPEG_MIN_QUALITY; quality -= 10) {
            byte[] candidate = compress(bitmap, quality);
            if (candidate.length <= maxBytes) {
                data = candidate;
                break;
            }
        }
        bitmap.recycle();
        return data;
    }

    private static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
