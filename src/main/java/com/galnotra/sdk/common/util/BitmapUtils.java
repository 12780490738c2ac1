package com.galnotra.sdk.common.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Picking, scaling and encoding images for sharing.
 */
public final class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    private BitmapUtils() {
    }

    /**
     * Opens the system image picker; the picked image comes back to the activity's
     * onActivityResult under requestCode.
     */
    public static void startImagePicker(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Decodes the image picked in the picker's result, scaled down to fit maxWidth x maxHeight;
     * null when nothing was picked or it cannot be read.
     */
    public static Bitmap handleImagePickResult(Activity activity, Intent data, int maxWidth, int maxHeight) {
        Uri uri = data == null ? null : data.getData();
        if (activity == null || uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception | OutOfMemoryError e) {
            LLog.w(TAG, "handleImagePickResult: " + uri, e);
            return null;
        }
    }

    /**
     * Decodes the file scaled down to fit maxWidth x maxHeight; null when it cannot be decoded.
     */
    public static Bitmap getScaledBitmapSafely(String path, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception | OutOfMemoryError e) {
            LLog.w(TAG, "getScaledBitmapSafely: " + path, e);
            return null;
        }
    }

    /**
     * JPEG bytes of the bitmap at the given quality; the bitmap is recycled when asked.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, int quality, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    private static int sampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }
}
