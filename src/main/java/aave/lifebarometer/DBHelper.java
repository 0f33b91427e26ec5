package aave.lifebarometer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores one row a day in mytable: the date as yyyyMMdd text, and for each of the seven
 * categories its value 0..10 and its comment.
 */
public class DBHelper extends SQLiteOpenHelper {
	public DBHelper(Context context) {
		// Database file DB_UserData at schema version 1; raising the version makes Android call
		// onUpgrade, which leaves mytable as it is.
		super(context, "DB_UserData", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tests read the columns by position and skip the first two, id and date.
		db.execSQL("create table mytable ("
				+ "id integer primary key autoincrement," + "date text,"
				+ "health integer," + "commentHealth text,"
				+ "sex integer," + "commentSex text,"
				+ "dream integer," + "commentDream text,"
				+ "mens integer," + "commentMens text,"
				+ "mood integer," + "commentMood text,"
				+ "rel integer," + "commentRel text,"
				+ "act integer," + "commentAct text" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
