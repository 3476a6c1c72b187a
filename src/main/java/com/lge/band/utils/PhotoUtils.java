package com.lge.band.utils;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The temp files of the band photo (a file: Uri that the camera, gallery and crop apps write
 * to), copying a picked photo, and the extras of the picker and crop intents.
 */
public class PhotoUtils {

    public static Uri generateTempImageUri(Context context) {
        return Uri.fromFile(new File(getPhotoDir(context), "band_photo.jpg"));
    }

    public static Uri generateTempCroppedImageUri(Context context) {
        return Uri.fromFile(new File(getPhotoDir(context), "band_photo_cropped.jpg"));
    }

    private static File getPhotoDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /** Copies the photo at inputUri to outputUri (a file: Uri of ours); false when it can't be read or written. */
    public static boolean savePhotoFromUriToUri(Context context, Uri inputUri, Uri outputUri, boolean deleteAfterSave) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(inputUri);
            out = new FileOutputStream(outputUri.getPath());
            byte[] buffer = new byte[16 * 1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            CLog.e("Failed to copy photo " + inputUri + ": " + e);
            return false;
        } finally {
            close(in);
            close(out);
        }
        if (deleteAfterSave) {
            context.getContentResolver().delete(inputUri, null, null);
        }
        return true;
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // nothing left to do
        }
    }

    /** The photo at uri as a bitmap, or null when it can't be read. */
    public static Bitmap savePhotoFromUriToBitmap(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            CLog.e("Failed to read photo " + uri + ": " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /** Asks the camera, gallery or crop app to write its result to outputUri. */
    public static void addPhotoPickerExtras(Intent intent, Uri outputUri) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outputUri));
    }

    /** A square crop of size x size pixels. */
    public static void addCropExtras(Intent intent, int size) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
    }
}
