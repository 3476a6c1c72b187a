/*
 * Makes a round copy of a bitmap by painting the source through a shader onto a new square and
 * filling only the centred circle; the source is only read.
 */
package com.lge.band.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Crops a picture to a circle.
 */
public class RoundImageUtil {

    /** Returns a new square bitmap holding the largest centred circle of the source. */
    public static Bitmap changeToRoundImage(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix offset = new Matrix();
        // Shifts the shader so the square sits at the source's centre: a 400x300 source gives size
        // 300 and an offset of -50 on x and 0 on y.
        offset.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(offset);
        paint.setShader(shader);
        // Pixels outside the circle stay transparent in the new ARGB_8888 bitmap; anti-aliasing
        // smooths the edge.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
