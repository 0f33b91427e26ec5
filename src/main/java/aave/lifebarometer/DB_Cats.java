/*
 * Opens the SQLite database "DB_Cats", version 1, whose categories table holds an autoincrement id
 * and seven text columns, cat1 to cat7; onCreate only creates the table and inserts no row.
 */
package aave.lifebarometer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_Cats extends SQLiteOpenHelper {
	public DB_Cats(Context context) {
		super(context, "DB_Cats", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table categories ("
				+ "id integer primary key autoincrement," + "cat1 text,"
				+ "cat2 text," + "cat3 text," + "cat4 text," + "cat5 text,"
				+ "cat6 text," + "cat7 text" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
