/*
 * A LinearLayout whose per-state rounded background is built by LButtonBg.createStateBg.
 */
package com.quarador.mobile.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * LinearLayout whose background is a rounded shape with one color per state.
 */
public class LLinearLayoutView extends LinearLayout {

    public LLinearLayoutView(Context context) {
        super(context);
    }

    /**
     * Same radius on all four corners.
     */
    public void setBackgroundColor(int normalColor, int pressedColor, int focusedColor, int disabledColor, int selectedColor, float radius, int strokeWidth, int strokeColor) {
        // Eight copies of radius fill the x,y pair for each of the four corners. For radius 12,
        // every corner becomes a circular arc of radius 12.
        setBackgroundColor2(normalColor, pressedColor, focusedColor, disabledColor, selectedColor, new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, strokeWidth, strokeColor);
    }

    /**
     * Null radii give square corners and a stroke width of 0 draws no border, because the shapes
     * come from LButtonBg.
     */
    public void setBackgroundColor2(int normalColor, int pressedColor, int focusedColor, int disabledColor, int selectedColor, float[] radii, int strokeWidth, int strokeColor) {
        setBackground(LButtonBg.createStateBg(normalColor, pressedColor, focusedColor, disabledColor, selectedColor, radii, strokeWidth, strokeColor));
    }
}
