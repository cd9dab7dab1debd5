package com.belritra.anyukit.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;

import com.belritra.anyukit.AppTestCase;
import com.belritra.anyukit.LinkApplication;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics are needed so that real pixels can be read back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleImageTransformationTest extends AppTestCase {

    @Test
    public void circleImageIsCutFromTheCentredSquare() throws Exception {
        // 400x300: blue left strip, green centre square, red right strip.
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        canvas.drawColor(Color.GREEN);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        // Strips of 50 px on each side leave a 300 x 300 green square from x 50 to 350.
        canvas.drawRect(0, 0, 50, 300, paint);
        paint.setColor(Color.RED);
        canvas.drawRect(350, 0, 400, 300, paint);
        // An opaque image is decoded as RGB_565, which has no alpha.
        source.setHasAlpha(false);
        File file = new File(LinkApplication.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        final Bitmap[] loaded = new Bitmap[1];
        // The anonymous callback keeps a hold on the bitmap for the assertions.
        CustomPicassoTarget target = new CustomPicassoTarget("cover", new CustomPicassoTarget.TargetCallback() {
            @Override
            public void onBitmapLoaded(String url, Bitmap bitmap, Picasso.LoadedFrom from) {
                loaded[0] = bitmap;
            }

            @Override
            public void onBitmapFailed(String url, Drawable errorDrawable) {
                // A failed load fails the test from inside the callback.
                throw new AssertionError("load failed");
            }

            @Override
            public void onPrepareLoad(String url, Drawable placeHolderDrawable) {
            }
        });
        PicassoUtils.loadCircleImage(LinkApplication.getApplication(), Uri.fromFile(file).toString(), target);
        // Up to 500 rounds of a 10 ms sleep, which gives the background decode time, plus 50 ms of
        // looper time.
        for (int i = 0; i < 500 && loaded[0] == null; i++) {
            Thread.sleep(10);
            // Picasso delivers its results in batches, 200 ms apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        Bitmap circle = loaded[0];
        // Picasso holds its targets weakly: keep this one alive until the load is in.
        assertNotNull(target);
        assertNotNull(circle);
        // The side is the shorter edge, min(400, 300) = 300. The crop offset (400 - 300) / 2 = 50
        // equals the strip width, so any shift shows blue or red at x 3 or 296.
        assertEquals(300, circle.getWidth());
        assertEquals(300, circle.getHeight());
        assertEquals(Color.GREEN, circle.getPixel(150, 150));
        // The left and right edges of the circle come from the centre square, not the strips.
        assertEquals(Color.GREEN, circle.getPixel(3, 150));
        assertEquals(Color.GREEN, circle.getPixel(296, 150));
        // Outside the circle nothing is drawn.
        assertEquals(Color.TRANSPARENT, circle.getPixel(1, 1));
    }
}
