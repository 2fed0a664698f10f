/*
 * Hooks that DBHelper calls per table (key is the table name) and per upgrade. The Complete
 * callbacks follow only work the helper did itself, never work a delegate took over.
 */
package fm.qingting.framework.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * Lets the owner of a DBHelper take part in creating and upgrading its tables. Returning true from
 * onCreate or onUpgrade means the delegate did the work itself and the helper does nothing more.
 */
public interface IDBHelperDelegate {
	public boolean onCreate(SQLiteDatabase db, String key);

	public void onCreateComplete(SQLiteDatabase db, String key);

	public boolean onUpgrade(SQLiteDatabase db, String dbName, int oldVersion, int newVersion);

	public void onUpgradeComplete(SQLiteDatabase db, String dbName, int oldVersion, int newVersion);
}
