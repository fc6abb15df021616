package com.quarador.LEAP.Base.Objects;

/**
 * Where the server stored an uploaded file: its name and the named path it sits under.
 */
public class UploadURI {

    private String name;
    private String nameedPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameedPath() {
        return nameedPath;
    }

    public void setNameedPath(String nameedPath) {
        this.nameedPath = nameedPath;
    }
}
