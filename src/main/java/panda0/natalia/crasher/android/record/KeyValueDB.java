/*
 * Keeps string key/value pairs in SQLite tables inside one database file, shared through a lazily
 * created singleton built on the application context. useTable selects the current table and
 * creates it if absent. store, getKVRecord and getAllKVRecord act on whichever table was selected
 * last. onCreate and onUpgrade are empty because tables are only created in useTable.
 */
package panda0.natalia.crasher.android.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite 键值存储：每张表两列 key、value，useTable 选择（并按需创建）当前表。
 */
public class KeyValueDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "keyvalue.db";
	private static KeyValueDB instance;
	/**
	 * Tables exist only after useTable creates them, so callers select a table before the first
	 * read or write.
	 */
	private String table = "KeyValue";

	private KeyValueDB(Context context) {
		super(context, DB_NAME, null, 1);
	}

	public static synchronized KeyValueDB getInstance(Context context) {
		if (instance == null) {
			instance = new KeyValueDB(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 表名由代码给出（"KeyValue"、"payTable"），不是用户数据 */
	public void useTable(String table) {
		this.table = table;
		getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (key TEXT PRIMARY KEY, value TEXT)");
	}

	/** 保存，同一 key 覆盖旧值 */
	public void store(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		// key is the primary key, so CONFLICT_REPLACE replaces the row: storing a=1 then a=2
		// leaves one row holding 2.
		getWritableDatabase().insertWithOnConflict("\"" + table + "\"", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 不存在时返回 null */
	public KVRecord getKVRecord(String key) {
		Cursor cursor = getReadableDatabase().query("\"" + table + "\"", new String[] { "key", "value" }, "key = ?",
				new String[] { key }, null, null, null);
		try {
			return cursor.moveToFirst() ? new KVRecord(cursor.getString(0), cursor.getString(1)) : null;
		} finally {
			cursor.close();
		}
	}

	/** 当前表的全部记录，按写入顺序 */
	public List<KVRecord> getAllKVRecord() {
		List<KVRecord> list = new ArrayList<KVRecord>();
		Cursor cursor = getReadableDatabase().query("\"" + table + "\"", new String[] { "key", "value" }, null, null,
				null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				list.add(new KVRecord(cursor.getString(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
