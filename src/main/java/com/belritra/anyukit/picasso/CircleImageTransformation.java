package com.belritra.anyukit.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleImageTransformation implements Transformation {

    /**
     * Constant key, so Picasso caches every circle result under the same transformation key.
     */
    private static final String KEY = "circleImageTransformation";

    @Override
    public String key() {
        return KEY;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // The crop is the largest centred square. For 400x300, widthLen is 300, x is 50 and y is
        // 0.
        int widthLen = Math.min(width, height);
        int x = (width - widthLen) / 2;
        int y = (height - widthLen) / 2;
        Shader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // This shifts the shader so that the centre square lands at the origin of the new bitmap.
        matrix.setTranslate(-x, -y); // 将矩形向左移动x, 向上移动y
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // The output is widthLen by widthLen with an alpha channel, so the corners outside the
        // circle stay transparent even when the source was decoded as RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(widthLen, widthLen, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawOval(new RectF(0, 0, widthLen, widthLen), paint);
        // Picasso requires the source to be recycled when a new bitmap is returned. The source
        // must not be used after this line.
        source.recycle();
        return bitmap;
    }
}
