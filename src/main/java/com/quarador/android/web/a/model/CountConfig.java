/*
 * Maps a JSON "count" value and hands it out clamped to the range 1 through 9.
 */
package com.quarador.android.web.a.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class CountConfig {

    @Expose
    @SerializedName("count")
    private int count;

    /**
     * Clamps the raw value: 12 gives 9, 0 or -3 give 1, and 5 stays 5.
     */
    public int getCount() {
        if (count > 9) {
            return 9;
        } else if (count <= 0) {
            return 1;
        }
        return count;
    }

    @Override
    public String toString() {
        return "{" +
                "count=" + count +
                '}';
    }
}
