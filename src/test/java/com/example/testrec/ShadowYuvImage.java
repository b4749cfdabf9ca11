package com.example.testrec;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** The host's part: Robolectric has no YuvImage.compressToJpeg, so this turns NV21 into JPEG. */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        // In NV21 the full-size luminance plane comes first, width bytes per row, so row y+top and
        // column x+left index straight into it and the chroma bytes after it are never read.
        byte[] nv21 = real.getYuvData();
        int w = real.getWidth();
        int[] argb = new int[rect.width() * rect.height()];
        for (int y = 0; y < rect.height(); y++) {
            for (int x = 0; x < rect.width(); x++) {
                int l = nv21[(y + rect.top) * w + x + rect.left] & 0xff;
                // The & 0xff turns the signed byte into 0 to 255, which is copied into red, green
                // and blue with full alpha: 0x80 gives 0xff808080.
                argb[y * rect.width() + x] = 0xff000000 | l << 16 | l << 8 | l;
            }
        }
        return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }
}
