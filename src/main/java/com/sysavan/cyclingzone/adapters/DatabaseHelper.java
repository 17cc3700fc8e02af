/*
 * Creates the SQLite database file with a Categories table and a News table whose column names
 * come from DbAdapter's constants, so both classes must agree on those names. DbAdapter builds
 * this helper in open or openReadOnly and takes its database handle from it.
 */
package com.sysavan.cyclingzone.adapters;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";

	private static final String DATABASE_NAME = "cyclingzone.db";
	/**
	 * Each Categories row has an integer _id primary key that SQLite assigns on insert, plus
	 * title, category id and URL stored as text.
	 */
	private static final String CATEGORIES_TABLE_CREATE = "create table "
			+ DbAdapter.CATEGORIES_TABLE + " (" + DbAdapter.KEY_ID
			+ " integer primary key, " + DbAdapter.KEY_Title + " text, "
			+ DbAdapter.KEY_CategoryId + " text, " + DbAdapter.KEY_Url
			+ " text);";

	private static final String NEWS_TABLE_CREATE = "create table "
			+ DbAdapter.NEWS_TABLE + " (" + DbAdapter.KEY_ID
			+ " integer primary key, " + DbAdapter.KEY_Title + " text, "
			+ DbAdapter.KEY_Preview + " text, " + DbAdapter.KEY_Details
			+ " text, " + DbAdapter.KEY_Thumbnail + " text, "
			+ DbAdapter.KEY_Photo + " text, "+ DbAdapter.KEY_Groot + " text, "
			+ DbAdapter.KEY_Date + " text, " + DbAdapter.KEY_Link + " text, "
			+ DbAdapter.KEY_CategoryId + " text);";

	/**
	 * Passed to the base class, which calls onUpgrade when the stored database has a lower version
	 * than this.
	 */
	private static final int DATABASE_VERSION = 1;

	DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CATEGORIES_TABLE_CREATE);
		db.execSQL(NEWS_TABLE_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only writes a warning with both version numbers; the tables stay as they are.
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		
	}

}
