package com.welledor.alerter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Rows of name and value (column 2) that remember which alerts were read.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String TABLE = "grey";

	public DBHelper(Context context) {
		super(context, "alerter.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertData(String name, String value) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("value", value);
		getWritableDatabase().insert(TABLE, null, values);
	}

	public Cursor query() {
		return getReadableDatabase().query(TABLE, null, null, null, null, null, null);
	}
}
