/*
 * Draws LBackIcon, LBuildingIcon and LTriangleIcon into bitmaps and checks single pixels. The mdpi
 * qualifier fixes the density at 1, so the coordinates and sizes in the assertions are plain
 * pixels.
 */
package com.quarador.android.icon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** LBackIcon, LBuildingIcon and LTriangleIcon, drawn for real at density 1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "mdpi")
public class IconViewsTest {

    @Test
    public void backIconSwitchesBetweenBarAndArrow() {
        LBackIcon icon = new LBackIcon(RuntimeEnvironment.getApplication());
        icon.setDirection(LBackIcon.LBackIconDirection.HLineSouth);
        icon.setScaleSize(4);
        icon.setStrokeWidth(4);
        icon.setColor(Color.BLACK);
        assertEquals(Color.BLACK, draw(icon).getPixel(36, 34)); // closed: the bar through the middle
        icon.doStatus();
        // After one doStatus the status reads 1, and the bar pixel is cleared.
        assertEquals(1, icon.getStatus());
        assertEquals(0, draw(icon).getPixel(36, 34)); // open: the arrow, nothing in the middle
    }

    @Test
    public void buildingIconDrawsItsBlocksAndWindows() {
        LBuildingIcon icon = new LBuildingIcon(RuntimeEnvironment.getApplication());
        icon.setBackgroundColor(Color.RED);
        icon.setColor(Color.WHITE);
        Bitmap drawn = draw(icon);
        // With no size given by the caller, the icon measures itself at 80 by 84 pixels.
        assertEquals(80, drawn.getWidth());
        assertEquals(84, drawn.getHeight());
        assertEquals(Color.RED, drawn.getPixel(5, 5)); // the tall block
        assertEquals(Color.WHITE, drawn.getPixel(64, 46)); // a window of the low block
        assertEquals(0, drawn.getPixel(75, 10)); // above the low block
    }

    @Test
    public void triangleIconRedrawnAtANewScaleShowsOnlyTheNewTriangle() {
        LTriangleIcon icon = new LTriangleIcon(RuntimeEnvironment.getApplication());
        // The first draw uses the default scale, so the second draw after setScaleSize(0.5f) must
        // show none of the earlier, larger shape.
        draw(icon);
        icon.setScaleSize(0.5f);
        icon.requestLayout();
        Bitmap drawn = draw(icon);
        assertEquals(Color.parseColor("#2296E7"), drawn.getPixel(20, 20));
        assertEquals(0, drawn.getPixel(38, 20)); // inside the old 80 px triangle only
    }

    private static Bitmap draw(View view) {
        // A spec of 0 is UNSPECIFIED mode with size 0, so each icon picks its own size in
        // onMeasure.
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // A new ARGB_8888 bitmap is fully transparent, which is why pixels the view leaves
        // untouched read as 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
