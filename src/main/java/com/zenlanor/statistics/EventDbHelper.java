/*
 * Creates the SQLite file statistics.db holding one event table that EventStore reads and writes,
 * and rebuilds that table from scratch when the schema version changes.
 */
package com.zenlanor.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class EventDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "statistics.db";
	private static final int DATABASE_VERSION = 1;

	EventDbHelper(Context context) {
		super(context, EventDbHelper.DATABASE_NAME, null,
				EventDbHelper.DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Column order fixes the indexes fetchEvents reads, from 0 for eventid to 7 for sessionid;
		// all values except the id are stored as text.
		String createSql = "create table if not exists event "
				+ "(eventid integer primary key autoincrement ,"
				+ "currevent varchar(20)," + "isfirst varchar(20),"
				+ "eventtime varchar(20)," + "duration varchar(20),"
				+ "defineid varchar(64)," + "activityid varchar(40),"
				+ "sessionid varchar(64))";
		db.execSQL(createSql);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// data loss!
		db.execSQL("DROP TABLE IF EXISTS event");
		onCreate(db);
	}
}
