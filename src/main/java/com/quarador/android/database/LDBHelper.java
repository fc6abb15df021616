/*
 * Singleton ORMLite helper over the file quarador.db. Every public method is static, takes a
 * Context and an entity class, and reaches the DAO or connection source through the one shared
 * helper. Any SQLException becomes a printed stack trace and a 0 or null return. No table is made
 * when the database is created, so callers check getTableVision and call createTable before they
 * use an entity.
 */
package com.quarador.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * The app's local database over ORMLite. Tables are created on demand with createTable; a table
 * version of 0 means the table does not exist yet. Every call catches its SQLException, prints
 * it and answers 0 or null.
 */
public class LDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "quarador.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Every existing table reports this same version; no version is recorded per table.
     */
    private static final int TABLE_VERSION = 1;

    /**
     * Created on first use by getHelper and kept for the life of the process.
     */
    private static LDBHelper helper = null;

    private LDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static synchronized LDBHelper getHelper(Context context) {
        if (helper == null) {
            // The application context is stored, so an activity passed in is not held by the
            // singleton.
            helper = new LDBHelper(context.getApplicationContext());
        }
        return helper;
    }

    private static <T> Dao<T, ?> getDao(Context context, Class<T> clazz) throws SQLException {
        return getHelper(context).getDao(clazz);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // No table is made here; createTable makes each one when it is first needed.
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * The version of clazz's table, or 0 when the table does not exist.
     */
    public static int getTableVision(Context context, Class<?> clazz) {
        try {
            // The answer is only 1 or 0: isTableExists decides, and a DAO error also gives 0, so
            // an error and a missing table look the same.
            return getDao(context, clazz).isTableExists() ? TABLE_VERSION : 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Creates clazz's table if it is missing and returns its version (0 if that failed).
     */
    public static int createTable(Context context, Class<?> clazz) {
        try {
            // A failure here is only printed; the version check that follows then reports 0 if the
            // table is still not there.
            TableUtils.createTableIfNotExists(getHelper(context).getConnectionSource(), clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return getTableVision(context, clazz);
    }

    public static <T> QueryBuilder<T, ?> getQueryBuilder(Context context, Class<T> clazz) {
        try {
            // Null on error, so callers must check the builder before preparing a query.
            return getDao(context, clazz).queryBuilder();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The cast is unchecked, so the prepared query should come from getQueryBuilder for the same
     * clazz.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> query(Context context, Class<T> clazz, PreparedQuery<?> preparedQuery) {
        try {
            return getDao(context, clazz).query((PreparedQuery<T>) preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null both when no row matches and on error, so the two cannot be told apart.
     */
    @SuppressWarnings("unchecked")
    public static <T> T queryForFirst(Context context, Class<T> clazz, PreparedQuery<?> preparedQuery) {
        try {
            return getDao(context, clazz).queryForFirst((PreparedQuery<T>) preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> queryForAll(Context context, Class<T> clazz) {
        try {
            return getDao(context, clazz).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> int create(Context context, Class<T> clazz, T data) {
        try {
            // ORMLite returns the number of rows changed, normally 1; a 0 here may also mean an
            // error was caught.
            return getDao(context, clazz).create(data);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static <T> int update(Context context, Class<T> clazz, T data) {
        try {
            // ORMLite finds the row to change by the entity's id field.
            return getDao(context, clazz).update(data);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static <T> int delete(Context context, Class<T> clazz, T data) {
        try {
            return getDao(context, clazz).delete(data);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Removes every row of clazz's table and keeps the table.
     */
    public static int deleteAll(Context context, Class<?> clazz) {
        try {
            // Returns the count ORMLite reports; the table and its columns stay in place.
            return TableUtils.clearTable(getHelper(context).getConnectionSource(), clazz);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
