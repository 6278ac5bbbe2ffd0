/*
 * Wraps a one-table SQLite database through SQLiteOpenHelper. open() must run before the other
 * methods, since they all use the mDb it sets, and close() then releases the helper. Each row
 * holds the six weight strings as text and status as an integer. The adapter does not limit the
 * table to one row, so a caller that wants a single row has to run deleteAllContent before
 * insertContent.
 */
package riddles.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the ad weights served with the last riddle. Main replaces the row after each fetch and
 * the three screens read it back to pick their layout.
 */
public class WeightDbAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String ADMOB = "admob";
	public static final String YOUMI = "youmi";
	public static final String WOOBOO = "wooboo";
	public static final String WIYUN = "wiyun";
	public static final String STATUS = "status";
	public static final String BACK1 = "back1";
	public static final String BACK2 = "back2";
	private static final String DATABASE_TABLE = "weight";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	// A database of its own: RiddlesDbAdapter's database, at version 1, creates only its table.
	private static final String DATABASE_NAME = "happydatabaseweight";
	/**
	 * Opening an existing file under a higher number makes SQLiteOpenHelper call onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_CREATE = "create table "
			+ DATABASE_TABLE
			+ " (_id integer primary key autoincrement, admob text, youmi text, "
			+ "wooboo text, wiyun text, status integer, back1 text, back2 text );";

	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion,
				int newVersion) {
			// Any version change drops the table with its rows and recreates it empty, so the
			// stored weights are lost until the next insert.
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(_db);
		}
	}

	public WeightDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * getWritableDatabase creates the file and runs onCreate on first use, and throws SQLException
	 * if the database can't be opened. Each call builds a new helper.
	 */
	public WeightDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Only valid after open(), since mDbHelper is set there.
		mDbHelper.close();
	}

	/**
	 * Empties the table.
	 */
	public boolean deleteAllContent() {
		// A null where clause deletes every row. The result is true only when at least one row
		// went, so on an empty table it is false.
		return mDb.delete(DATABASE_TABLE, null, null) > 0;
	}

	public long insertContent(String admob, String youmi, String wooboo,
			String wiyun, int status, String back1, String back2) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ADMOB, admob);
		initialValues.put(YOUMI, youmi);
		initialValues.put(WOOBOO, wooboo);
		initialValues.put(WIYUN, wiyun);
		initialValues.put(STATUS, status);
		initialValues.put(BACK1, back1);
		initialValues.put(BACK2, back2);
		// Returns the new row's id, or -1 if SQLite refused the row. A null string is stored as
		// SQL NULL.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	public Cursor getAllContent() {
		// Columns come back in this array's order, so KEY_ROWID is index 0 and BACK2 is index 7.
		// Rows are returned in no set order, and the caller must close the cursor.
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, ADMOB,
				YOUMI, WOOBOO, WIYUN, STATUS, BACK1, BACK2 }, null, null,
				null, null, null);
	}

}
