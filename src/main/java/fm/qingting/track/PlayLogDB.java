/*
 * Stores play-log text in a SQLite table with an autoincrement id and a content column, reached
 * through one DBHelper. The constructor describes the table and hands it to DBHelper with this
 * object as its delegate; the delegate callbacks do nothing and return false. store inserts a row
 * and returns its id, update rewrites one row by id, fetch reads the newest rows by descending id,
 * and remove deletes a list of ids in one transaction. All four use _playLogHelper, which is only
 * set when the constructor got a non-null context.
 */
package fm.qingting.track;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fm.qingting.framework.data.DBHelper;
import fm.qingting.framework.data.IDBHelperDelegate;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PlayLogDB implements IDBHelperDelegate {
	public static final String PlayLogTable = "play_log";
	public static final String PlayLogID = "id";
	public static final String PlayLogContent = "content";
	/**
	 * Stays null when the constructor got a null context, so callers must supply a context before
	 * any data method runs.
	 */
	private DBHelper _playLogHelper;
	private Context _context;

	public PlayLogDB(Context context) {
		this._context = context;
		createPlayLogTable();
	}

	@Override
	public boolean onCreate(SQLiteDatabase db, String key) {
		return false;
	}

	@Override
	public void onCreateComplete(SQLiteDatabase db, String key) {
	}

	@Override
	public boolean onUpgrade(SQLiteDatabase db, String dbName, int oldVersion,
			int newVersion) {
		return false;
	}

	@Override
	public void onUpgradeComplete(SQLiteDatabase db, String dbName,
			int oldVersion, int newVersion) {
	}

	private void createPlayLogTable() {
		if (_context != null) {
			Map<String, Map<String, String>> tables = new HashMap<String, Map<String, String>>();

			// Maps each column name to its SQL type; the outer map keys that column map by table
			// name.
			Map<String, String> attr = new HashMap<String, String>();
			attr.put(PlayLogID, "INTEGER PRIMARY KEY AUTOINCREMENT");
			attr.put(PlayLogContent, "VARCHAR(500)");
			tables.put(PlayLogTable, attr);

			_playLogHelper = new DBHelper(tables, null, _context, PlayLogTable,
					null, 1, this);
		}
	}

	private static void log(String str) {
	}

	public void update(long id, String content) {
		// Negative ids are rejected, and store returns -1 on failure, so an id from a failed store
		// never reaches the database here.
		if (id < 0 || content == null) {
			log("id<0||content==null.Don't write log");
			return;
		}
		SQLiteDatabase db = _playLogHelper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put(PlayLogContent, content);
			// SQLiteDatabase.update returns the number of rows changed, so 1 means the id existed;
			// 0 means no such row, and the caller is not told because the method returns nothing.
			if (db.update(PlayLogTable, cv, PlayLogID + " == " + id, null) == 1) {
				log("[update   done]" + content);
			} else {
				log("[update failed1]" + content);
			}
		} catch (Exception e) {
			log("[update failed2]" + content);
			e.printStackTrace();
		}
	}

	public long store(String content) {
		if (content == null) {
			log("content==null.Don't write log");
			return -1;
		}
		SQLiteDatabase db = _playLogHelper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put(PlayLogContent, content);
			// insert returns the new row id, or -1 on error.
			long id = db.insert(PlayLogTable, PlayLogID, cv);
			log("[store   done]" + content);
			return id;
		} catch (Exception e) {
			log("[store failed]" + content);
			e.printStackTrace();
		}
		return -1;
	}

	public List<PlayLogBean> fetch(final int num) {
		SQLiteDatabase db = _playLogHelper.getReadableDatabase();
		List<PlayLogBean> lst = new LinkedList<PlayLogBean>();
		try {
			// Newest rows first, for example ids 1 to 30 with num 20 return 30 down to 11; an
			// empty table gives an empty list.
			String sql = "select * from " + PlayLogTable
					+ " order by id desc limit 0," + num;
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				int idIndex = cursor.getColumnIndex(PlayLogID);
				long id = cursor.getLong(idIndex);
				int contentIndex = cursor.getColumnIndex(PlayLogContent);
				String content = cursor.getString(contentIndex);
				lst.add(new PlayLogBean(id, content));
			}
			// If an exception is thrown mid-read, the rows already added are still returned.
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lst;

	}

	public boolean remove(final List<Long> ids) {
		// A null or empty list counts as success because there is nothing to delete.
		if (ids == null || ids.size() <= 0) {
			return true;
		}
		SQLiteDatabase db = _playLogHelper.getWritableDatabase();
		String sql = "delete from " + PlayLogTable + " where ";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ids.size(); i++) {
			if (sb.length() > 0) {
				sb.append(" OR ");
			}
			// For ids [3, 7] the statement becomes "delete from play_log where id == 3 OR id ==
			// 7".
			sb.append(PlayLogID + " == " + ids.get(i));
		}
		sql += sb.toString();
		try {
			// Both the commit and the rollback path end the transaction; without
			// setTransactionSuccessful the delete is rolled back, so rows are removed all together
			// or not at all.
			db.beginTransaction();
			db.execSQL(sql);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			log("[remove done]" + sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (db.inTransaction()) {
				db.endTransaction();
			}
			log("[remove fail]" + sql);
			// False lets sendPlayLogToServer call remove again.
			return false;
		}
	}
}
