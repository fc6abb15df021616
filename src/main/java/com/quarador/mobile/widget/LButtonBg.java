package com.quarador.mobile.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

/**
 * Button whose background is a rounded shape with one color per state.
 */
public class LButtonBg extends Button {

    public LButtonBg(Context context) {
        super(context);
    }

    /**
     * radii holds 8 values, an x,y pair per corner clockwise from top left; null gives square
     * corners. A stroke width of 0 draws no border.
     */
    public void setBackgroundColor2(int normalColor, int pressedColor, int focusedColor, int disabledColor, int selectedColor, float[] radii, int strokeWidth, int strokeColor) {
        setBackground(createStateBg(normalColor, pressedColor, focusedColor, disabledColor, selectedColor, radii, strokeWidth, strokeColor));
    }

    /**
     * Shared by the other L*Bg views. The first matching state wins, so disabled is checked
     * first and normal last.
     */
    public static StateListDrawable createStateBg(int normalColor, int pressedColor, int focusedColor, int disabledColor, int selectedColor, float[] radii, int strokeWidth, int strokeColor) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{-android.R.attr.state_enabled}, createShape(disabledColor, radii, strokeWidth, strokeColor));
        bg.addState(new int[]{android.R.attr.state_pressed}, createShape(pressedColor, radii, strokeWidth, strokeColor));
        bg.addState(new int[]{android.R.attr.state_focused}, createShape(focusedColor, radii, strokeWidth, strokeColor));
        bg.addState(new int[]{android.R.attr.state_selected}, createShape(selectedColor, radii, strokeWidth, strokeColor));
        bg.addState(new int[]{}, createShape(normalColor, radii, strokeWidth, strokeColor));
        return bg;
    }

    private static GradientDrawable createShape(int color, float[] radii, int strokeWidth, int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        if (radii != null) {
            shape.setCornerRadii(radii);
        }
        if (strokeWidth > 0) {
            shape.setStroke(strokeWidth, strokeColor);
        }
        return shape;
    }
}
