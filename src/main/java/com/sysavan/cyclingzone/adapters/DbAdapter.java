/*
 * Wraps the SQLite database behind a small API used by the XML handlers and the screens. open or
 * openReadOnly must be called first to obtain the database; then category and news rows are
 * cleared, inserted and read back, and close releases it. Categories are read into Category
 * objects and a single news item into a News object, while a category's news list is handed out as
 * a live Cursor. The table and column name constants here are also used by DatabaseHelper to build
 * the schema.
 */
package com.sysavan.cyclingzone.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.sysavan.cyclingzone.objects.Category;
import com.sysavan.cyclingzone.objects.News;

import java.util.ArrayList;

public class DbAdapter {
	/**
	 * Android's CursorAdapter requires a column named _id, and here it is the integer primary key.
	 */
	public static final String KEY_ID = "_id";

	public static final String KEY_CategoryId = "CategoryId";
	public static final String KEY_Title = "Title";
	public static final String KEY_Preview = "Preview";
	public static final String KEY_Details = "Details";
	public static final String KEY_Url = "Url";

	public static final String KEY_Thumbnail = "Thumbnail";
	public static final String KEY_Photo = "Photo";
	public static final String KEY_Groot = "Groot";

	public static final String KEY_Date = "Date";
	public static final String KEY_Link= "Link";
	

	public static final String CATEGORIES_TABLE = "Categories";
	public static final String NEWS_TABLE = "News";

	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	/**
	 * Null until open or openReadOnly runs; every data method uses it directly.
	 */
	private SQLiteDatabase mDb;

	public DbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public DbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();

		return this;
	}

	public DbAdapter openReadOnly() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getReadableDatabase();

		return this;
	}

	public void close() {
		mDbHelper.close();
		if (mDb.isOpen())
			mDb.close();
	}

	/** Begin database calls **/
	public void clearCategories() {
		mDb.delete(CATEGORIES_TABLE, null, null);
	}

	/**
	 * Inserts one row per category, reusing a single ContentValues that is cleared on each pass,
	 * and leaves out _id so SQLite assigns it. Existing rows are kept, so calling this twice
	 * without clearing stores duplicates.
	 */
	public void saveCategories(ArrayList<Category> catList) {
		ContentValues cv = new ContentValues();

		for (Category c : catList) {
			cv.clear();
			cv.put(KEY_Title, c.Title);
			cv.put(KEY_CategoryId, c.CategoryId);
			cv.put(KEY_Url, c.Url);
			mDb.insert(CATEGORIES_TABLE, null, cv);
		}
	}

	public ArrayList<Category> getCategories() {
		Cursor crs = null;
		ArrayList<Category> categories = new ArrayList<Category>();
		try {
			// Reads every row in table order with no sorting; on an empty table isAfterLast is
			// already true, so an empty list comes back.
			crs = mDb.query(CATEGORIES_TABLE, new String[] { KEY_ID, KEY_Title,
					KEY_CategoryId, KEY_Url }, null, null, null, null, null);

			if (crs != null)
				crs.moveToFirst();

			while (!crs.isAfterLast()) {
				Category c = new Category();
				c.Title = crs.getString(crs.getColumnIndex(KEY_Title));
				c.CategoryId = crs.getString(crs.getColumnIndex(KEY_CategoryId));
				c.Url = crs.getString(crs.getColumnIndex(KEY_Url));

				categories.add(c);

				crs.moveToNext();
			}

			return categories;
		} finally {
			if (crs != null)
				crs.close();
		}
	}

	public void clearNews() {
		mDb.delete(NEWS_TABLE, null, null);
	}

	public void saveNews(ArrayList<News> newsList) {
		ContentValues cv = new ContentValues();

		for (News n : newsList) {
			cv.clear();
			cv.put(KEY_Title, n.Title);
			cv.put(KEY_Preview, n.Preview);
			cv.put(KEY_Details, n.Details);
			cv.put(KEY_Date, n.Date);
			cv.put(KEY_Link, n.Link);
			
			// The feed's literal value "empty" marks a missing image and is stored as an empty
			// string instead.
			if (n.Thumbnail.compareTo("empty") == 0)
				cv.put(KEY_Thumbnail, "");
			else
				cv.put(KEY_Thumbnail, n.Thumbnail);
			
			if (n.Photo.compareTo("empty") == 0)
				cv.put(KEY_Photo, "");
			else
				cv.put(KEY_Photo, n.Photo);
			
			if (n.Groot.compareTo("empty") == 0)
				cv.put(KEY_Groot, "");
			else
				cv.put(KEY_Groot, n.Groot);
			
			cv.put(KEY_CategoryId, n.CategoryId);

			mDb.insert(NEWS_TABLE, null, cv);
		}
	}
	
	/**
	 * Returns an open cursor already moved to its first row; the caller owns it and must close it.
	 */
	public Cursor getNewsList(String categoryId) {
		Cursor crs = mDb.query(NEWS_TABLE, new String[] { KEY_ID, KEY_Title,
				KEY_Preview , KEY_Thumbnail}, KEY_CategoryId + "=?", new String[] { String.valueOf(categoryId) }, null, null, null);

		if(crs != null)
			crs.moveToFirst();
		
		return crs;
	}
	
	public News getNewsById(long id) {
		News n = new News();
		Cursor crs = null;
		
		try {
			// When no row matches, the returned News keeps the empty strings set by its
			// constructor.
			crs = mDb.query(NEWS_TABLE, null, KEY_ID + "=" + id, null, null, null, null);
			if (crs != null && crs.getCount() > 0) {
				crs.moveToFirst();

				n.Link = crs.getString(crs.getColumnIndex(KEY_Link));
				n.Title = crs.getString(crs.getColumnIndex(KEY_Title));
				n.Groot = crs.getString(crs.getColumnIndex(KEY_Groot));
				n.Preview = crs.getString(crs.getColumnIndex(KEY_Preview));
				n.Details = crs.getString(crs.getColumnIndex(KEY_Details));
				n.Date = crs.getString(crs.getColumnIndex(KEY_Date));
				n.CategoryId = crs.getString(crs.getColumnIndex(KEY_CategoryId));
				n.Thumbnail = crs.getString(crs.getColumnIndex(KEY_Thumbnail));
				n.Photo = crs.getString(crs.getColumnIndex(KEY_Photo));
			}

			
		}
		finally {
			if (crs != null)
				crs.close();
		}
		
		return n;
	}

	/** End database calls**/

}
