/*
 * Keeps model objects as JSON text in one SQLite table and serves the db requests through request,
 * which splits the type into operation and entity, finds the row key and runs the operation.
 * Writes serialize each object with toJson, tagging objects with their class. Reads rebuild them
 * with fromJson by reflection, and copy reuses the same round trip to clone an object. request is
 * synchronized, so operations on the shared instance run one at a time.
 */
package fm.qingting.qtradio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import fm.qingting.framework.data.DBHelper;
import fm.qingting.framework.data.DataError;
import fm.qingting.framework.data.Result;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's SQLite store behind the getdb_/insertdb_/updatedb_/delinsertdb_/deletedb_ requests.
 * The text after "db_" names the entity (e.g. "channel_node"). Each stored object is a row
 * (entity, item_key, position, json): the key is the request's "catid", "parentid", "cid" or "key"
 * param (the other params, such as "dw", are not used), position keeps the list order, json holds
 * the object's non-transient fields. The objects to write come in "nodes" (a List) or "node".
 * get returns the key's rows (all rows of the entity without a key) as a List, Nodes linked
 * through their siblings in list order; insert appends; update and delinsert replace the key's
 * rows; delete removes them.
 */
public class LocalStore {
	private static final String DB_NAME = "qtradio_store";
	private static final String TABLE = "node_store";
	/**
	 * Checked in this order, and the first non-null param becomes the key: with catid 5 and key
	 * "x" the rows are filed under "5".
	 */
	private static final String[] KEY_PARAMS = { "catid", "parentid", "cid", "key" };
	private static LocalStore _instance;

	/**
	 * The context the helper was built for; a different application context builds a new helper.
	 */
	private Context mContext;
	private DBHelper mHelper;

	public static synchronized LocalStore getInstance() {
		if (_instance == null)
			_instance = new LocalStore();
		return _instance;
	}

	public static boolean isDBRequest(String type) {
		// Must match the whole type, so "getdb_channel_node" passes while "getdb_" and
		// "selectdb_x" do not.
		return type != null && type.matches("(get|insert|update|delinsert|delete)db_.+");
	}

	private SQLiteDatabase getDatabase() {
		// No context yet gives null, which request turns into a DB_ERROR result.
		Context context = InfoManager.getInstance().getContext();
		if (context == null)
			return null;
		// Using the application context keeps the comparison below stable across activities, so
		// one helper is reused.
		if (context.getApplicationContext() != null)
			context = context.getApplicationContext();
		if (mHelper == null || context != mContext) {
			Map<String, String> columns = new HashMap<String, String>();
			columns.put("entity", "TEXT");
			columns.put("item_key", "TEXT");
			columns.put("position", "INTEGER");
			columns.put("json", "TEXT");
			Map<String, Map<String, String>> tables = new HashMap<String, Map<String, String>>();
			tables.put(TABLE, columns);
			mContext = context;
			mHelper = new DBHelper(tables, null, context, DB_NAME, null, 1, null);
		}
		return mHelper.getWritableDatabase();
	}

	public synchronized Result request(String type, Map<String, Object> params) {
		SQLiteDatabase db = getDatabase();
		if (db == null)
			return new Result(false, null, DataError.DB_ERROR.getCode());
		// A type passing isDBRequest always contains "db_": "delinsertdb_channel_node" splits into
		// op "delinsert" and entity "channel_node".
		int cut = type.indexOf("db_");
		String op = type.substring(0, cut);
		String entity = type.substring(cut + 3);
		String key = null;
		for (int i = 0; params != null && key == null && i < KEY_PARAMS.length; i++) {
			if (params.get(KEY_PARAMS[i]) != null)
				key = String.valueOf(params.get(KEY_PARAMS[i]));
		}
		try {
			if (op.equals("get"))
				return new Result(true, read(db, entity, key));
			// Both "nodes" and "node" may be given, with the single node going last. With neither,
			// update and delinsert just clear the key's rows and insert writes nothing.
			List<Object> nodes = new ArrayList<Object>();
			if (params != null && params.get("nodes") instanceof List)
				nodes.addAll((List<?>) params.get("nodes"));
			if (params != null && params.get("node") != null)
				nodes.add(params.get("node"));
			// Delete and insert share one transaction: if an insert throws, endTransaction runs
			// without setTransactionSuccessful and the deleted rows come back, and the catch below
			// reports DB_ERROR.
			db.beginTransaction();
			try {
				// insert only appends and delete only removes. update and delinsert both remove
				// the key's rows, or all of the entity's rows when there is no key, before
				// writing.
				if (!op.equals("insert"))
					delete(db, entity, key);
				if (!op.equals("delete"))
					insert(db, entity, key, nodes);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return new Result(true, null);
		} catch (Exception e) {
			e.printStackTrace();
			return new Result(false, null, DataError.DB_ERROR.getCode());
		}
	}

	/**
	 * Without a key the rows are ordered by item_key, then position, which keeps each key's rows
	 * together in stored order. The sibling links run through all Nodes read, across keys too,
	 * skipping items that are not Nodes.
	 */
	private List<Object> read(SQLiteDatabase db, String entity, String key) throws Exception {
		Cursor cursor;
		if (key == null)
			cursor = db.query(TABLE, new String[] { "json" }, "entity = ?", new String[] { entity },
					null, null, "item_key, position");
		else
			cursor = db.query(TABLE, new String[] { "json" }, "entity = ? AND item_key = ?",
					new String[] { entity, key }, null, null, "position");
		List<Object> list = new ArrayList<Object>();
		try {
			while (cursor.moveToNext())
				list.add(fromJson(JSON.parse(cursor.getString(0)), Object.class));
		} finally {
			cursor.close();
		}
		Node previous = null;
		for (Object item : list) {
			if (item instanceof Node) {
				Node node = (Node) item;
				node.prevSibling = previous;
				if (previous != null)
					previous.nextSibling = node;
				previous = node;
			}
		}
		return list;
	}

	private void delete(SQLiteDatabase db, String entity, String key) {
		if (key == null)
			db.delete(TABLE, "entity = ?", new String[] { entity });
		else
			db.delete(TABLE, "entity = ? AND item_key = ?", new String[] { entity, key });
	}

	private void insert(SQLiteDatabase db, String entity, String key, List<Object> nodes)
			throws Exception {
		// Tracks the next position per row key. The first node of a key starts at that key's
		// current row count and later ones count up, e.g. a key with 3 rows given two nodes stores
		// them at 3 and 4; after a delete in the same transaction the count is 0.
		Map<String, Integer> positions = new HashMap<String, Integer>();
		for (Object node : nodes) {
			if (node == null)
				continue;
			// without a key param a channel or album is filed under its category
			String rowKey = key;
			if (rowKey == null)
				rowKey = stringField(node, "categoryId");
			if (rowKey == null)
				rowKey = stringField(node, "parentId");
			// Rows with no key param and no non-empty categoryId or parentId all share the
			// empty-string key.
			if (rowKey == null)
				rowKey = "";
			Integer position = positions.get(rowKey);
			if (position == null) {
				Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE
						+ " WHERE entity = ? AND item_key = ?", new String[] { entity, rowKey });
				try {
					position = cursor.moveToFirst() ? cursor.getInt(0) : 0;
				} finally {
					cursor.close();
				}
			}
			positions.put(rowKey, position + 1);
			ContentValues values = new ContentValues();
			values.put("entity", entity);
			values.put("item_key", rowKey);
			values.put("position", position);
			values.put("json", JSON.toJSONString(toJson(node)));
			db.insert(TABLE, null, values);
		}
	}

	/**
	 * Reads the named field from the first class up the hierarchy that declares it. A missing
	 * field, a non-String value or an empty string all give null, so the caller falls through to
	 * its next choice.
	 */
	private static String stringField(Object object, String name) {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				Object value = field.get(object);
				return value instanceof String && !((String) value).equals("") ? (String) value : null;
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Fields of the class come before those of its superclasses. Static, transient and synthetic
	 * fields are left out, so they are never written or read back.
	 */
	private static List<Field> storedFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic())
					continue;
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/** A new object holding the stored (non-transient) fields of the given one. */
	@SuppressWarnings("unchecked")
	public static <T> T copy(T value) {
		// Nested objects, lists and maps are rebuilt too, while fields left out of storage keep
		// whatever the no-argument constructor sets. A class without such a constructor, or any
		// other failure, surfaces as a RuntimeException.
		try {
			return (T) fromJson(toJson(value), value.getClass());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Objects become JSON objects naming their class in "@cls", so a field or list declared as Node
	 * reads back as the subclass that was stored.
	 */
	private static Object toJson(Object value) throws Exception {
		// Strings, numbers and booleans pass through and enums are stored by name. Maps become
		// plain objects without @cls, which is how fromJson tells them apart from stored objects.
		if (value == null || value instanceof String || value instanceof Number
				|| value instanceof Boolean)
			return value;
		if (value instanceof Enum)
			return ((Enum<?>) value).name();
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List<?>) value)
				array.add(toJson(item));
			return array;
		}
		JSONObject object = new JSONObject();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
				object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
			return object;
		}
		object.put("@cls", value.getClass().getName());
		for (Field field : storedFields(value.getClass()))
			object.put(field.getName(), toJson(field.get(value)));
		return object;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object fromJson(Object json, Type type) throws Exception {
		Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type)
				.getRawType() : type instanceof Class ? (Class<?>) type : Object.class;
		if (json == null)
			return null;
		if (json instanceof JSONArray) {
			// List items take the declared element type, or Object for a raw list; tagged objects
			// inside still restore their own class.
			Type itemType = type instanceof ParameterizedType ? ((ParameterizedType) type)
					.getActualTypeArguments()[0] : Object.class;
			List<Object> list = new ArrayList<Object>();
			for (Object item : (JSONArray) json)
				list.add(fromJson(item, itemType));
			return list;
		}
		if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			if (!object.containsKey("@cls")) {
				Type valueType = type instanceof ParameterizedType ? ((ParameterizedType) type)
						.getActualTypeArguments()[1] : Object.class;
				Map<String, Object> map = new HashMap<String, Object>();
				for (Map.Entry<String, Object> entry : object.entrySet())
					map.put(entry.getKey(), fromJson(entry.getValue(), valueType));
				return map;
			}
			// The class named in @cls is created through its no-argument constructor, made
			// accessible so a private one works too. Only keys present in the JSON are set, so
			// absent fields keep their constructor values.
			Constructor<?> constructor = Class.forName(object.getString("@cls")).getDeclaredConstructor();
			constructor.setAccessible(true);
			Object value = constructor.newInstance();
			for (Field field : storedFields(value.getClass())) {
				if (object.containsKey(field.getName())) {
					Object fieldValue = fromJson(object.get(field.getName()), field.getGenericType());
					// A null for a primitive field is skipped, because Field.set would throw.
					if (fieldValue != null || !field.getType().isPrimitive())
						field.set(value, fieldValue);
				}
			}
			return value;
		}
		if (raw == String.class)
			return json.toString();
		// Enums are restored by name with Enum.valueOf, which throws for a name the enum does not
		// have.
		if (raw.isEnum())
			return Enum.valueOf((Class<Enum>) raw, json.toString());
		// Numbers are converted to the declared numeric type, e.g. a stored 3 read into a long
		// field gives 3L; booleans and unmatched types come back unchanged.
		if (json instanceof Number) {
			Number number = (Number) json;
			if (raw == int.class || raw == Integer.class)
				return number.intValue();
			if (raw == long.class || raw == Long.class)
				return number.longValue();
			if (raw == double.class || raw == Double.class)
				return number.doubleValue();
			if (raw == float.class || raw == Float.class)
				return number.floatValue();
			if (raw == short.class || raw == Short.class)
				return number.shortValue();
			if (raw == byte.class || raw == Byte.class)
				return number.byteValue();
		}
		return json;
	}
}
