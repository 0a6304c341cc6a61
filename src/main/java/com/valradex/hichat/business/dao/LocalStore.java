package com.valradex.hichat.business.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.valradex.hichat.util.MLog;

import java.io.File;

/**
 * Single process-wide handle on one SQLite file in the app's files dir. The data methods
 * synchronize on the instance.
 */
public final class LocalStore {

	public static final String DB_NAME = "localstore.db";
	public static final String TABLE_MESSAGES = "messages";
	public static final String TABLE_USER_STATUS = "user_status";
	public static final String TABLE_SWTCHAT = "swt_chat";
	public static final String TABLE_CHAT_LINK = "chat_linkman";

	/**
	 * isDbUpgrade compares against a literal 4, so keep it in step with this value.
	 */
	private static final int DB_VERSION = 4;

	private static LocalStore mLocalStore = null;

	private SQLiteDatabase mDatabase = null;

	/**
	 * Evaluated when the instance is built, so Config.getContext() must be ready before the first
	 * instance() call.
	 */
	private String mDbDir = Config.getContext().getFilesDir().getAbsolutePath()
			+ "/";

	private LocalStore() {
		openDatabase();
	}

	/**
	 * Creates the instance lazily under the class lock, and opens the database at that point.
	 */
	public synchronized static LocalStore instance() {
		if (null == mLocalStore) {
			mLocalStore = new LocalStore();
		}
		return mLocalStore;
	}

	/**
	 * If opening throws SQLiteException, the error is logged and rethrown, so no instance is
	 * kept with a null mDatabase.
	 */
	private void openDatabase() {
		String dbFileDir = mDbDir + LocalStore.DB_NAME;

		SQLiteDatabase database = null;

		try {			
			Context context = Config.getContext();

			File dbPath = new File(dbFileDir);
			if (!dbPath.exists()) {
				database = context.openOrCreateDatabase(dbFileDir,
						Context.MODE_PRIVATE, null);
			} else {
				database = context.openOrCreateDatabase(dbFileDir,
						Context.MODE_PRIVATE, null);
			}
		} catch (SQLiteException e) {
			MLog.error(MLog.getStactTrace(e));
			throw e;
		}

		if (null == database) {
			return;
		}

		mDatabase = database;
	}

	public void closeDatabase() {
		// mLocalStore is this same instance, so this block shares the lock of the synchronized
		// methods. mDatabase stays set after close.
		synchronized (mLocalStore) {
			if (null != mDatabase) {
				mDatabase.close();
			}
		}
	}

	/**
	 * SQLiteDatabase.insert returns -1 on any failure, including constraint conflicts.
	 */
	public synchronized long insert(String table, String nullColumnHack,
			ContentValues values) {
		return mDatabase.insert(table, nullColumnHack, values);
	}

	public synchronized int update(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		return mDatabase.update(table, values, whereClause, whereArgs);
	}

	public synchronized long replace(String table, String nullColumnHack,
			ContentValues values) {
		return mDatabase.replace(table, nullColumnHack, values);
	}

	public synchronized long replaceOrThrow(String table,
			String nullColumnHack, ContentValues values) {
		return mDatabase.replaceOrThrow(table, nullColumnHack, values);
	}

	/**
	 * The caller owns the returned Cursor and must close it.
	 */
	public synchronized Cursor query(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return mDatabase.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	public synchronized Cursor rewquery(String sql, String[] selectionArgs) {
		return mDatabase.rawQuery( sql,  selectionArgs);
	}
	
	/**
	 * Deletes by _id and returns the number of rows removed.
	 */
	public synchronized int del(String tablename, String key) {
		return mDatabase.delete(tablename, "_id=?",
				new String[] { key });
	}
	//chatid删除
	public synchronized int delelte(String tablename, String id) {
		return mDatabase.delete(tablename, "chat_id=?",
				new String[] { id });
	}

	public synchronized int delete(String table, String whereClause,
			String[] whereArgs) {
		return mDatabase.delete(table, whereClause, whereArgs);
	}

	public synchronized SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	/**
	 * Closes the handle and removes the file, then opens a fresh file with the current tables.
	 */
	public void delete() {
		synchronized (mLocalStore) {
			if (null != mDatabase) {
				mDatabase.close();
				mDatabase = null;
			}

			String dbFileDir = mDbDir + LocalStore.DB_NAME;
			File dbPath = new File(dbFileDir);
			if (dbPath.exists()) {
				dbPath.delete();
			}

			openDatabase();
			dbDbUpgrade();
		}
	}

	/**
	 * A newly created file reports version 0, so it always needs the upgrade.
	 */
	public Boolean isDbUpgrade() {
		if (mDatabase.getVersion() < 4) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Any older version loses all rows in messages, user_status and chat_linkman, because the
	 * tables are dropped and recreated. The version is set last, so if this is interrupted the
	 * whole rebuild runs again. DROP TABLE IF EXISTS also removes the old indexes, which lets that
	 * rerun succeed.
	 */
	public void dbDbUpgrade() {
		synchronized (mLocalStore) {
			if (mDatabase.getVersion() < DB_VERSION) {

				mDatabase.execSQL("DROP TABLE IF EXISTS "
						+ LocalStore.TABLE_MESSAGES);
				// unique(chat_id, msg_uuid) is what makes a repeat insert of a message fail.
				// attach_type is declared TEXT, yet it is written and read as an int.
				mDatabase
						.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY, chat_id INTEGER default 0, "
								+ DBUtils.MSG_FROM
								+ " TEXT, "
								+ DBUtils.MSG_TO
								+ " TEXT, "
								+ DBUtils.MSG_UUID
								+ " TEXT NOT NULL , "
								+ DBUtils.MSG_SUBJECT
								+ " TEXT, "
								+ DBUtils.MSG_BODY
								+ " TEXT, "
								+ DBUtils.MSG_TYPE
								+ " INTEGER  default 0, "
								+ DBUtils.MSG_STATUS
								+ " INTEGER  default 0, "
								+ "flag"
								+ " INTEGER  default 0, "
								+ DBUtils.MSG_ATTACH_NAME
								+ " TEXT, "
								+ DBUtils.MSG_ATTACH_SIZE
								+ "  INTEGER  default 0, "
								+ DBUtils.MSG_ATTACH_TYPE
								+ " TEXT, "
								+ DBUtils.MSG_ATTACH_URL
								+ " TEXT, "
								+ DBUtils.MSG_ATTACH_MD5
								+ " TEXT, "
								+ DBUtils.MSG_ATTACH_PATH
								+ " TEXT, "
								+ DBUtils.MSG_USERID
								+ " INTEGER ,"
								+ DBUtils.MSG_TIME
								+ " INTEGER ,unique(chat_id,msg_uuid))");
				mDatabase.execSQL("CREATE INDEX messages_idx_cid on "
						+ LocalStore.TABLE_MESSAGES + "(chat_id)");
				mDatabase.execSQL("CREATE INDEX messages_idx_uuid on "
						+ LocalStore.TABLE_MESSAGES + "(" + DBUtils.MSG_UUID
						+ ")");
				mDatabase.execSQL("CREATE INDEX " + "messages_idx_body"
						+ " on " + LocalStore.TABLE_MESSAGES + "("
						+ DBUtils.MSG_BODY + ")");
				mDatabase
						.execSQL("CREATE INDEX " + "messages_idx_time" + " on "
								+ LocalStore.TABLE_MESSAGES + "("
								+ DBUtils.MSG_TIME + ")");

				mDatabase.execSQL("DROP TABLE IF EXISTS "
						+ LocalStore.TABLE_USER_STATUS);
				mDatabase
						.execSQL("CREATE TABLE user_status (_id INTEGER PRIMARY KEY, "
								+ DBUtils.USST_USER_ACCOUNT
								+ " TEXT, "
								+ DBUtils.MSG_STATUS
								+ " INTEGER default 0 )");
				mDatabase.execSQL("CREATE INDEX "
						+ LocalStore.TABLE_USER_STATUS + "_idx_uuid on "
						+ LocalStore.TABLE_USER_STATUS + "("
						+ DBUtils.USST_USER_ACCOUNT + ")");
				
				mDatabase.execSQL("DROP TABLE IF EXISTS " + LocalStore.TABLE_CHAT_LINK);
				// Both link columns are NOT NULL, so insertChatLink needs non-null values.
				mDatabase
						.execSQL("CREATE TABLE chat_linkman (_id INTEGER PRIMARY KEY, chat_id INTEGER default 0, wxlink TEXT NOT NULL , tel TEXT NOT NULL  )");

				mDatabase.execSQL("CREATE INDEX "
						+ LocalStore.TABLE_CHAT_LINK + "_idx_chat_id on "
						+ LocalStore.TABLE_CHAT_LINK + "(" + DBUtils.MSG_CHAT_ID
						+ ")");
				
				mDatabase.setVersion(DB_VERSION);
			}
		}
	}
}
