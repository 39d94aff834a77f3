/*
 * Works with image files in the shared Pictures album. It picks names for new JPEGs, announces
 * saved files to the media scanner and to the app's EventBus, and decodes files into bitmaps
 * scaled down to a thumbnail or full-view size.
 */
package com.telrenor.hiprecision.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.telrenor.hiprecision.model.events.OnImageSaved;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * Files of the app's picture album.
 */
public class GalleryUtils {

    private static final int THUMBNAIL_SIZE = 256;
    private static final int FULL_SIZE = 1024;

    /**
     * A new JPEG name in Pictures/HiPrecision, the album the camera also writes to.
     */
    public static File getOutputMediaFile() {
        File albumDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HiPrecision");
        albumDir.mkdirs();
        // Names differ at millisecond resolution, so two saves in the same second still get
        // distinct files; two calls in the same millisecond return the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(albumDir, "IMG_" + timeStamp + ".jpg");
    }

    /**
     * Tells the media scanner about the saved image, then posts OnImageSaved tagged with the class
     * that saved it.
     */
    public static void notifyImageDataSetChanged(Context context, String path, Class<?> sourceClass) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));

        OnImageSaved event = new OnImageSaved(path);
        event.setSourceClass(sourceClass);
        EventBus.getDefault().post(event);
    }

    /**
     * Decodes the file sampled down by powers of two until both sides fit the thumbnail size, or
     * the full size when isThumbnail is false.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, boolean isThumbnail) {
        int requiredSize = isThumbnail ? THUMBNAIL_SIZE : FULL_SIZE;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's width and height into options, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        // Uses integer division. A 3000 x 2000 file against the 256 limit goes through sampleSize
        // 1, 2, 4, 8 and 16, and stops at 16, where the sides are 187 and 125. Against the 1024
        // limit it stops at 4, giving 750 x 500.
        while (options.outWidth / sampleSize > requiredSize || options.outHeight / sampleSize > requiredSize) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
