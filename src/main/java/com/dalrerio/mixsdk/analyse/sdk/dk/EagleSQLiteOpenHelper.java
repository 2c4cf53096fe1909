/*
 * Opens the local SQLite file and creates its single table of queued reports, each row holding an
 * autoincrement _id plus the what, recordtime and content text columns. Insert, delete, query and
 * modify each open the database on demand through getWritableDatabase or getReadableDatabase.
 */
package com.dalrerio.mixsdk.analyse.sdk.dk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLiteOpenHelper数据库初始化
 *
 */
public class EagleSQLiteOpenHelper extends SQLiteOpenHelper {
	private static int VERSION = 1;
	private static String DATABASEName = "eagle_analyse.db";
	/**
	 * Built in the constructor and run by onCreate, which SQLiteOpenHelper calls only when the
	 * database file does not yet exist.
	 */
	private String table_sql = "";
	private String TableName = "analyse_table";

	public EagleSQLiteOpenHelper(Context context) {
		super(context, DATABASEName, null, VERSION);

		table_sql = "create table " + TableName
				+ "(_id integer primary key autoincrement,what text,recordtime text,content text)";

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("EagleAnalyse", "create database...");
		db.execSQL(table_sql);
	}

	public void insert(ContentValues cv) {
		// A null or empty ContentValues is rejected with a RuntimeException rather than inserting
		// a blank row.
		if (cv != null && cv.size() > 0) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.insert(TableName, null, cv);
			return;
		}
		// 当cv为null或者没有内容时，终止程序
		throw new RuntimeException(
				"the ContentValues is null or not content childs...");
	}

	public void delete(String recordtime, String content) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row whose recordtime equals the given value, so several rows that share
		// one timestamp are all deleted.
		String whereClause = "recordtime=?";
		String[] whereArgs = { recordtime };
		db.delete(TableName, whereClause, whereArgs);
	}

	public Cursor query(String[] columns, String selection,
						String[] selectionArgs, String groupBy, String having,
						String orderBy, String limit) {
		SQLiteDatabase db = this.getReadableDatabase();

		return db.query(TableName, columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	public void modify(String id, ContentValues cv) {
		if (cv != null && cv.size() > 0) {
			SQLiteDatabase db = this.getWritableDatabase();
			// Updates the row whose _id equals id; the same null-or-empty check as insert applies.
			String whereClause = "_id=?";
			String[] whereArgs = { id };
			db.update(TableName, cv, whereClause, whereArgs);
			return;
		}
		// 当cv为null或者没有内容时，终止程序
		throw new RuntimeException(
				"the ContentValues is null or not content childs...");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("EagleAnalyse", "update database...");
	}

}
