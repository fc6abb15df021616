/*
 * Carries a gallery read from JSON, the "current" entry and the "urls" array; both getters return
 * the stored references, which are null when the key was absent.
 */
package com.quarador.android.web.a.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class PhotoSet {

    @Expose
    @SerializedName("current")
    private String current;

    @Expose
    @SerializedName("urls")
    private String[] urls;

    public String getCurrent() {
        return current;
    }

    public String[] getUrls() {
        return urls;
    }
}
