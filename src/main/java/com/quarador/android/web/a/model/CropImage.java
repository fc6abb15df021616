/*
 * Holds crop settings read from JSON under the keys crop, src, width, height, x and y, and turns
 * the source string into a Uri on request.
 */
package com.quarador.android.web.a.model;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class CropImage {

    /**
     * Defaults to true and is read directly, as it has no getter.
     */
    @Expose
    @SerializedName("crop")
    public boolean crop = true;
    /**
     * 需要裁剪的图片路径
     */
    @Expose
    @SerializedName("src")
    private String source;
    /**
     * Width, height and the two offsets start at 468, 624, 3 and 4, the values kept when the JSON
     * leaves these keys out.
     */
    @Expose
    @SerializedName("width")
    private int width = 468;
    @Expose
    @SerializedName("height")
    private int height = 624;
    @Expose
    @SerializedName("x")
    private int offsetX = 3;
    @Expose
    @SerializedName("y")
    private int offsetY = 4;

    public int getHeight() {
        return height;
    }

    /**
     * Any exception from parsing is printed and becomes a null result, so callers must handle
     * null.
     */
    public Uri getSourceUri() {
        Uri imageUri;
        try {
            imageUri = Uri.parse(source);
        } catch (Exception e) {
            imageUri = null;
            e.printStackTrace();
        }
        return imageUri;
    }

    public int getWidth() {
        return width;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    @Override
    public String toString() {
        return "CropImage{" +
                "crop=" + crop +
                ", src='" + source + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", x=" + offsetX +
                ", y=" + offsetY +
                '}';
    }
}
