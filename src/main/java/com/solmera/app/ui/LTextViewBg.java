/*
 * Adds two helpers that build a state-dependent background through LButtonBg.createStateBg and set
 * it on the view; the first expands one radius into the per-corner array that the second passes
 * on.
 */
package com.solmera.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quarador.mobile.widget.LButtonBg;

/**
 * TextView whose background is a rounded shape with one color per state.
 */
public class LTextViewBg extends TextView {

    public LTextViewBg(Context context) {
        super(context);
    }

    public LTextViewBg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same radius on all four corners.
     */
    public void setBackgroundColor(int normalColor, int pressedColor, int focusedColor, int disabledColor, int selectedColor, float radius, int strokeWidth, int strokeColor) {
        // The eight entries repeat the single radius for every slot of the radii array, so all
        // corners are rounded alike.
        setBackgroundColor2(normalColor, pressedColor, focusedColor, disabledColor, selectedColor, new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, strokeWidth, strokeColor);
    }

    /**
     * The radii array is passed on unchanged.
     */
    public void setBackgroundColor2(int normalColor, int pressedColor, int focusedColor, int disabledColor, int selectedColor, float[] radii, int strokeWidth, int strokeColor) {
        setBackground(LButtonBg.createStateBg(normalColor, pressedColor, focusedColor, disabledColor, selectedColor, radii, strokeWidth, strokeColor));
    }
}
