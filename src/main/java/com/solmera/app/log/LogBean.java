/*
 * Holds one debug log entry as an ORMLite table row; every field is a persisted column, and the
 * getters and setters are plain accessors.
 */
package com.solmera.app.log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One debug log row: type "1" for a service call, "2" for a page log.
 */
@DatabaseTable
public class LogBean {

    /**
     * Primary key, which the caller must set before insert; the network logger in Util uses a
     * random UUID string.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String type;
    @DatabaseField
    private String title;
    @DatabaseField
    private String message;
    /**
     * For network entries this holds the service result text, or null when there was none.
     */
    @DatabaseField
    private String otherString;
    /**
     * Stored as preformatted text rather than a date type, so it is displayed exactly as written.
     */
    @DatabaseField
    private String dateString;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOtherString() {
        return otherString;
    }

    public void setOtherString(String otherString) {
        this.otherString = otherString;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }
}
