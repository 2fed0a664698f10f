/*
 * Creates a database schema from data. onCreate writes one CREATE TABLE per map entry and then
 * runs the extra statements. onUpgrade drops the mapped tables and calls onCreate again. The
 * delegate can take over a single table or the whole upgrade.
 */
package fm.qingting.framework.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;

/**
 * A SQLiteOpenHelper that builds its tables from a map: table name to (column name to column
 * type). extraSql, if given, runs after the tables are created. On an upgrade the tables are
 * dropped and built again unless the delegate handles it.
 */
public class DBHelper extends SQLiteOpenHelper {
	private Map<String, Map<String, String>> mTables;
	private List<String> mExtraSql;
	private String mDbName;
	private IDBHelperDelegate mDelegate;

	public DBHelper(Map<String, Map<String, String>> tables, List<String> extraSql,
			Context context, String dbName, CursorFactory factory, int version,
			IDBHelperDelegate delegate) {
		super(context, dbName, factory, version);
		mTables = tables;
		mExtraSql = extraSql;
		mDbName = dbName;
		mDelegate = delegate;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (mTables != null) {
			for (Map.Entry<String, Map<String, String>> table : mTables.entrySet()) {
				String name = table.getKey();
				// A delegate that returns true has built this table itself, so both the table's
				// SQL and onCreateComplete are skipped.
				if (mDelegate != null && mDelegate.onCreate(db, name))
					continue;
				// Example: table song with columns id INTEGER and title TEXT gives CREATE TABLE IF
				// NOT EXISTS song (id INTEGER, title TEXT). Columns follow the map's iteration
				// order.
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
				boolean first = true;
				for (Map.Entry<String, String> column : table.getValue().entrySet()) {
					if (!first)
						sql.append(", ");
					sql.append(column.getKey()).append(' ').append(column.getValue());
					first = false;
				}
				sql.append(")");
				db.execSQL(sql.toString());
				if (mDelegate != null)
					mDelegate.onCreateComplete(db, name);
			}
		}
		// Extra statements run after every table, and again on each upgrade that rebuilds.
		if (mExtraSql != null) {
			for (String sql : mExtraSql)
				db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (mDelegate != null && mDelegate.onUpgrade(db, mDbName, oldVersion, newVersion))
			return;
		if (mTables != null) {
			// Only tables in the map are dropped, losing their rows; tables outside it stay.
			for (String name : mTables.keySet())
				db.execSQL("DROP TABLE IF EXISTS " + name);
		}
		onCreate(db);
		if (mDelegate != null)
			mDelegate.onUpgradeComplete(db, mDbName, oldVersion, newVersion);
	}
}
