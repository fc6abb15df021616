/*
 * ORMLite entity for one downloaded file. Every column is a plain field with a getter and setter,
 * and ORMLite reads and writes the fields directly through the implicit no-argument constructor.
 */
package com.solmera.app;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A downloaded file: where it is stored, its names, the url it came from, when it was saved and
 * its MD5.
 */
@DatabaseTable
public class FileDownLoadTable
{
    /**
     * id = true makes this the primary key, supplied by the caller rather than generated. It must
     * be set before a row is created, and two rows with the same id are the same record.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String localpath;
    @DatabaseField
    private String name;
    @DatabaseField
    private String showname;
    @DatabaseField
    private String namepath;
    @DatabaseField
    private String url;
    /**
     * ORMLite stores this as a date column; it is null when never set.
     */
    @DatabaseField
    private Date time;
    /**
     * Kept as text only; nothing in this class computes or checks it.
     */
    @DatabaseField
    private String md5;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getLocalpath()
    {
        return localpath;
    }

    public void setLocalpath(String localpath)
    {
        this.localpath = localpath;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getShowname()
    {
        return showname;
    }

    public void setShowname(String showname)
    {
        this.showname = showname;
    }

    public String getNamepath()
    {
        return namepath;
    }

    public void setNamepath(String namepath)
    {
        this.namepath = namepath;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public Date getTime()
    {
        return time;
    }

    public void setTime(Date time)
    {
        this.time = time;
    }

    public String getMd5()
    {
        return md5;
    }

    public void setMd5(String md5)
    {
        this.md5 = md5;
    }
}
