package org.renvanix.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtil {

    /** A copy of b turned clockwise by rotateDegree degrees. */
    public static Bitmap getRotateBitmap(Bitmap b, float rotateDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
    }
}
