package com.brarorio.ast.hwsdk.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 未验证的 google 订单（sdk_google_pay.db）；列顺序即 FailOrderReTryTask 读取的顺序
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS sdk_google_pay(_id INTEGER PRIMARY KEY AUTOINCREMENT, purchaseData TEXT, dataSignature TEXT, appsflyer_id TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE sdk_google_pay ADD COLUMN appsflyer_id TEXT");
		}
	}
}
