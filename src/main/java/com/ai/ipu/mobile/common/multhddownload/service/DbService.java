/*
 * A SQLite table holds one row per URL and thread id with that part's downloaded bytes.
 * saveDownloadedLength writes a URL's rows at the start and update moves one row forward as bytes
 * arrive. getDownloadedLength and countThread read them back to resume, and delete drops them.
 * Every method is synchronized on the helper, so the download threads can share it.
 */
package com.ai.ipu.mobile.common.multhddownload.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseIntArray;

/**
 * Keeps each part's downloaded length by URL and thread id, so a download can resume.
 */
public class DbService extends SQLiteOpenHelper {

	private static final String TABLE = "filedownlog";

	public DbService(Context context) {
		// The version is 1 and onUpgrade does nothing, so raising the version leaves the table as
		// it is.
		super(context, "multhddownload.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, downpath TEXT, threadid INTEGER, downlength INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void update(String url, int threadId, int pos) {
		ContentValues values = new ContentValues();
		values.put("downlength", pos);
		// Only changes an existing row: if saveDownloadedLength has not written this URL and
		// thread id, nothing is updated and no error is raised.
		getWritableDatabase().update(TABLE, values, "downpath=? AND threadid=?", new String[]{url, String.valueOf(threadId)});
	}

	/** How many parts the URL's last download had. */
	public synchronized int countThread(String url) {
		try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE downpath=?", new String[]{url})) {
			// COUNT(*) without GROUP BY yields one row, so zero means no saved parts.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		}
	}

	/** Each part's downloaded length by thread id. */
	public synchronized SparseIntArray getDownloadedLength(String url) {
		SparseIntArray lengths = new SparseIntArray();
		try (Cursor cursor = getReadableDatabase().rawQuery("SELECT threadid, downlength FROM " + TABLE + " WHERE downpath=?", new String[]{url})) {
			while (cursor.moveToNext()) {
				// A thread id stored twice keeps the last row read.
				lengths.put(cursor.getInt(0), cursor.getInt(1));
			}
		}
		return lengths;
	}

	/** Replaces the URL's saved lengths with these. */
	public synchronized void saveDownloadedLength(String url, SparseIntArray lengths) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Delete and inserts share one transaction, so a failure midway keeps the old rows.
			db.delete(TABLE, "downpath=?", new String[]{url});
			for (int i = 0; i < lengths.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("downpath", url);
				values.put("threadid", lengths.keyAt(i));
				values.put("downlength", lengths.valueAt(i));
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void delete(String url) {
		getWritableDatabase().delete(TABLE, "downpath=?", new String[]{url});
	}
}
