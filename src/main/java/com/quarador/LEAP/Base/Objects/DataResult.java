package com.quarador.LEAP.Base.Objects;

/**
 * A bean seen as a result set: its list of fields.
 */
public class DataResult {

    private final ResultSetMetaData[] metaData;

    public DataResult(ResultSetMetaData[] metaData) {
        this.metaData = metaData;
    }

    public ResultSetMetaData[] getMetaData() {
        return metaData;
    }
}
