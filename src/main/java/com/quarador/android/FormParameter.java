package com.quarador.android;

/**
 * How a page is shown: with or without a title, and its width and height (layout-param values).
 */
public class FormParameter {

    private boolean showtitle = true;
    private int width;
    private int height;

    public void setShowtitle(boolean showtitle) {
        this.showtitle = showtitle;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
