/*
 * ORMLite entity holding one URL string under a primary key that the caller supplies.
 */
package com.solmera.app;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A page URL entered on the debug screen.
 */
@DatabaseTable
public class HistoryUrlTable
{
    /**
     * id = true makes this the caller-assigned primary key; the class has no getter for it, so
     * code only ever writes it.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String urlString;

    public void setId(String id)
    {
        this.id = id;
    }

    public String getUrlString()
    {
        return urlString;
    }

    public void setUrlString(String urlString)
    {
        this.urlString = urlString;
    }
}
