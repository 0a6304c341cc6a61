/*
 * Keeps a SQLite database file in a folder on external storage and defines its single table, which
 * maps an app id to a message count. Upgrading drops and recreates that table, so every stored row
 * is lost.
 */
package com.torlazo.hpe.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.torlazo.hpe.util.HpnsLog;

/**
 * database helper
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    public static final String dbName = "statistics.db";

    public static final String tableName = "statistics";

    public static final String KEY_APP_ID = "_appId";

    public static final String KEY_COUNT = "msgCount";

    private static final int dbVersion = 1;

    /**
     * Builds the absolute path from the external-storage root, then "/nqhpns/", then dbName.
     * Because SQLiteOpenHelper is given a full path, the file lives there rather than in
     * app-private storage.
     */
    private static String getDbName() {

        String result = Environment.getExternalStorageDirectory()
                .getAbsolutePath();

        result += "/nqhpns/";

        result += dbName;
        return result;
    }

    DatabaseHelper(Context context) {
        super(context, getDbName(), null, dbVersion);
        HpnsLog.trace(TAG, "PN statistics | database helper init");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The primary key column is spelled out literally and matches KEY_APP_ID. A failure
            // here is only logged, so the table may be missing afterwards.
            db.execSQL("create table " + tableName + "(_appId"
                    + " integer primary key autoincrement, " + KEY_COUNT
                    + " text)");
            HpnsLog.trace(TAG, "PN statistics | table:" + tableName + " created");
        } catch (Exception ee) {
            HpnsLog.error(TAG, "PN statistics | creat table:" + tableName
                    + " error");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and recreates the table whatever the version numbers are, discarding every count.
        // DbConnector.deleteAll relies on this to clear the table.
        db.execSQL("drop table if exists " + tableName);
        HpnsLog.trace(TAG, "PN statistics | table:" + tableName + " dropped");
        onCreate(db);
    }
}
