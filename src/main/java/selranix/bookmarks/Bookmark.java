/*
 * Stores bookmarks as title and URL rows in a local SQLite table and reads them back as
 * BookmarkEntity objects. The constructor sets up the schema through an anonymous SQLiteOpenHelper
 * and opens the database once so the table exists. Each public method reopens a writable database
 * into the shared mStorageDB field, runs one query, insert, update or delete, and closes it before
 * returning. The two lookups scan the full list from getRegisteredBookmarks instead of querying by
 * key.
 */
package selranix.bookmarks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class Bookmark {

	private static final String DB_NAME = "bookmarks";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "bookmarks";
	private static final String DB_BOOKMARK_TITLE = "bookmark_title";
	private static final String DB_BOOKMARK_URL = "bookmark_url";

	private SQLiteOpenHelper mHelperDB;
	/**
	 * Every method reassigns this from mHelperDB and closes it before returning, so between calls
	 * it refers to a closed database.
	 */
	public SQLiteDatabase mStorageDB;

	public Bookmark(Context context) {

		mHelperDB = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

				// An upgrade discards all saved bookmarks: the table is dropped and onCreate
				// recreates it empty.
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
				onCreate(db);
			}

			@Override
			public void onCreate(SQLiteDatabase db) {

				db.execSQL(
						"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
								"id integer primary key autoincrement," +
						        "bookmark_title text not null," +
								"bookmark_url text not null" +
								");"
				);
			}
		};

		// Opening here triggers onCreate on first use; closing right away leaves each later method
		// to open its own connection.
		mStorageDB = mHelperDB.getWritableDatabase();
		mStorageDB.close();
	}

	public final List<BookmarkEntity> getRegisteredBookmarks() {
		List<BookmarkEntity> list = new ArrayList<>();
		mStorageDB = mHelperDB.getWritableDatabase();
		// Only title and URL are selected, in that order, so column 0 is the title and column 1
		// the URL below.
		Cursor c = mStorageDB.query(TABLE_NAME, new String[]{DB_BOOKMARK_TITLE, DB_BOOKMARK_URL}, null, null, null, null, null);
		if (c != null) {
			// On an empty table isAfterLast is already true after moveToFirst, so the loop is
			// skipped and an empty list is returned.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				BookmarkEntity strBookmarks = new BookmarkEntity();
				strBookmarks.setTitle(c.getString(0));
				strBookmarks.setUrl(c.getString(1));
				list.add(strBookmarks);
				c.moveToNext();
			}
			c.close();
		}
		mStorageDB.close();
		return list;
	}

	public final void addBookmark(String strTitle, String strUrl) {
		ContentValues values = new ContentValues();
		values.put(DB_BOOKMARK_TITLE, strTitle);
		values.put(DB_BOOKMARK_URL, strUrl);
		mStorageDB = mHelperDB.getWritableDatabase();
		mStorageDB.insert(TABLE_NAME, null, values);
		mStorageDB.close();
	}

	public final void updateBookmark(String strNewTitle, String strOldTitle, String strUrl) {
		ContentValues values = new ContentValues();
		values.put(DB_BOOKMARK_TITLE, strNewTitle);
		mStorageDB = mHelperDB.getWritableDatabase();
		// Only the title changes. The row is matched by the old title and URL together, so every
		// row with that exact pair is renamed, and none is if nothing matches.
		mStorageDB.update(TABLE_NAME, values, DB_BOOKMARK_TITLE + "=? AND " + DB_BOOKMARK_URL + "=?",
				new String[]{String.valueOf(strOldTitle), String.valueOf(strUrl)});
		mStorageDB.close();
	}

	public final void deleteBookmark(String strTitle, String strUrl) {
		mStorageDB = mHelperDB.getWritableDatabase();
		mStorageDB.delete(TABLE_NAME, DB_BOOKMARK_TITLE + "=? AND " + DB_BOOKMARK_URL + "=?",
				new String[]{String.valueOf(strTitle), String.valueOf(strUrl)});
		mStorageDB.close();
	}

	public final boolean isRegisteredBookmark(String strTitle, String strUrl) {
		for(BookmarkEntity strBookmarks : getRegisteredBookmarks()) {
			// Exact, case-sensitive comparison; strTitle and strUrl must be non-null because
			// equals is called on them.
			if(strTitle.equals(strBookmarks.getTitle())&&strUrl.equals(strBookmarks.getUrl())) return true;
		}
		return false;
	}
	
	public final String getBookmarkTitle(String strUrl) {
		for(BookmarkEntity strBookmarks : getRegisteredBookmarks()) {
			// The first row with an exactly matching URL wins; with no match the caller gets an
			// empty string.
			if(strUrl.equals(strBookmarks.getUrl())) return strBookmarks.getTitle();
		}
		return "";
	}


}
