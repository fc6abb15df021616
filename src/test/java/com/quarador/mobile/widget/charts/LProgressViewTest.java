/*
 * Checks that LProgressView paints its progress as a filled share of its width. A 200x20 view with
 * a red fill, a blue background and progress 40 is drawn into a bitmap, and one pixel is read on
 * each side of the expected edge. NATIVE graphics mode makes Robolectric draw real pixels, so
 * getPixel sees what was painted.
 */
package com.quarador.mobile.widget.charts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LProgressViewTest {

    @Test
    public void showsTheGivenProgressAsAShareOfItsWidth() {
        LProgressView view = new LProgressView(RuntimeEnvironment.getApplication());
        view.setColor(Color.RED);
        view.setBackgroundColor(Color.BLUE);
        view.setProgress(40);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 20);
        Bitmap bitmap = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // At 40 of 200 px the fill should end near x = 80, so x = 76 lies inside it and x = 84
        // lies outside; both are read on the middle row, y = 10.
        assertEquals(Color.RED, bitmap.getPixel(76, 10));
        assertEquals(Color.BLUE, bitmap.getPixel(84, 10));
    }
}
