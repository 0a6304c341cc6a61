/*
 * Puts the statistics database behind one shared static handle, hands out a cached connector, and
 * reads, inserts and increments per-app message counts. getConnection must run before any other
 * method, because it opens the static db that both the instance methods and the static getCount
 * use. The first call creates and caches the connector. Later calls reuse it and reopen the handle
 * if it was closed. Every method is synchronized, but instance methods lock the connector while
 * getCount locks the class.
 */
package com.torlazo.hpe.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlazo.hpe.util.HpnsLog;

import java.util.Vector;

public class DbConnector {
	private static final String TAG = "DbConnector";
	/**
	 * Shared by all connectors and by the static getCount. It stays null if the constructor fails
	 * to open the database.
	 */
	private static SQLiteDatabase db;
	/**
	 * Holds the created connectors. getConnection only ever returns the first element and adds one
	 * only when the list is empty, so at most one is stored.
	 */
	private static Vector<DbConnector> connects = new Vector<DbConnector>();

	private DatabaseHelper mDatabaseHelper;

	private DbConnector(Context context) {
		try {
			mDatabaseHelper = new DatabaseHelper(context);
			db = mDatabaseHelper.getWritableDatabase();

			HpnsLog.trace(TAG, "PN statistics | db init");

		} catch (Exception e) {
			HpnsLog.error(TAG, "PN statistics | creat database: error");
		}
	}

	/**
	 * Returns the first existing connection, reopening the database if it
	 * was closed, or creates a new one.
	 */
	public static synchronized DbConnector getConnection(Context context) {
		for (DbConnector conn : connects) {
			// Reopens through the cached connector's helper when close() left the handle unusable.
			// If reopening fails, the error is logged and the old handle is kept.
			if (db == null || !db.isOpen()) {
				try {
					db = conn.mDatabaseHelper.getWritableDatabase();
				} catch (Exception e) {
					HpnsLog.error(TAG,
							"PN statistics | getWritableDatabase error");
				}
			}
			return conn;
		}
		DbConnector c = new DbConnector(context);
		connects.add(c);
		return c;
	}

	public synchronized void close() {
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
	}

	/**
	 * Inserts a count row for the given app id.
	 */
	public synchronized long insertCount(String appId, int count) {

		ContentValues cv = new ContentValues();
		cv.put(DatabaseHelper.KEY_APP_ID, appId);
		cv.put(DatabaseHelper.KEY_COUNT, count);
		return db.insert(DatabaseHelper.tableName, null, cv);
	}

	/**
	 * Returns the stored count plus one, or -1 if the app id has no row.
	 */
	public static synchronized int getCount(String appId) {

		int count = -1;
		Cursor cursor = db.query(DatabaseHelper.tableName, new String[] {
				DatabaseHelper.KEY_APP_ID, DatabaseHelper.KEY_COUNT },
				DatabaseHelper.KEY_APP_ID + " = ?", new String[] { appId },
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext())
				count = cursor.getInt(cursor
						.getColumnIndex(DatabaseHelper.KEY_COUNT)) + 1;
			cursor.close();
		}
		HpnsLog.trace(TAG, "PN statistics |  getCount get count : " + count);
		return count;
	}

	public synchronized Cursor queryAll() {
		String[] columns = new String[] { DatabaseHelper.KEY_APP_ID,
				DatabaseHelper.KEY_COUNT };
		return db.query(DatabaseHelper.tableName, columns, null, null, null,
				null, null);
	}

	/**
	 * Increments the stored count for the given app id.
	 */
	public synchronized void update(String appId) {

		ContentValues cv = new ContentValues();
		// Reads the current count and adds one, so a stored 4 is written back as 5. When no row
		// matches, count stays -1 and the update changes no rows.
		int count = -1;
		Cursor cursor = db.query(DatabaseHelper.tableName, new String[] {
				DatabaseHelper.KEY_APP_ID, DatabaseHelper.KEY_COUNT },
				DatabaseHelper.KEY_APP_ID + " = ?", new String[] { appId },
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext())
				count = cursor.getInt(cursor
						.getColumnIndex(DatabaseHelper.KEY_COUNT)) + 1;
			cursor.close();
		}
		HpnsLog.trace(TAG, "PN statistics |  update get count : " + count);
		cv.put(DatabaseHelper.KEY_APP_ID, appId);
		cv.put(DatabaseHelper.KEY_COUNT, count);
		db.update(DatabaseHelper.tableName, cv, DatabaseHelper.KEY_APP_ID
				+ "=?", new String[] { appId });
	}

	/**
	 * Drops and recreates the statistics table.
	 */
	public synchronized void deleteAll() {
		if (mDatabaseHelper != null) {
			// Reuses the helper's drop-and-create path, which ignores the two version arguments.
			mDatabaseHelper.onUpgrade(db, 0, 0);
		}
	}
}
