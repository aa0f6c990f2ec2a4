/*
 * Creates the company-info table from Constants when the database is first opened. On a version
 * upgrade, onUpgrade drops the table and recreates it, so the stored rows are lost.
 */
package cn.dornerix.android.e3531710.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.dornerix.android.e3531710.Constants;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, Constants.DB_NAME, null, Constants.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Constants.CREATE_COMPANY_INFO_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(Constants.DROP_COMPANY_INFO_TABLE);
		onCreate(db);
	}
}
