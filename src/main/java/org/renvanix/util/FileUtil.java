package org.renvanix.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the scanned answer sheets as JPEG files in external storage's HopeRec folder, the folder
 * AboutActivity clears of .jpg files.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /** The path of the last saved picture, read by ScanActivity after saveBitmap. */
    public static String jpegName;

    public static void saveBitmap(Bitmap b) {
        File folder = new File(Environment.getExternalStorageDirectory(), "HopeRec");
        if (!folder.exists() && !folder.mkdirs()) {
            Log.d(TAG, "cannot create " + folder);
        }
        try {
            File jpeg = File.createTempFile("rec_", ".jpg", folder);
            FileOutputStream fout = new FileOutputStream(jpeg);
            try {
                b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
            } finally {
                fout.close();
            }
            jpegName = jpeg.getPath();
        } catch (IOException e) {
            Log.d(TAG, "saveBitmap failed", e);
        }
    }
}
