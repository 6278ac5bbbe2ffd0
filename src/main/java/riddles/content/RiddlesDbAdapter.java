/*
 * Stores saved riddles in one SQLite table. open must come first: it builds the helper, which
 * creates the table on first use, and gets the writable database that every query and close rely
 * on. Inserting a riddle removes any earlier row with the same riddle id, and the next and
 * previous queries walk the rows by their autoincrement _id.
 */
package riddles.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RiddlesDbAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String RIDDLESID = "riddlesid";
	public static final String QUESTION = "question";
	public static final String ANSWER = "answer";
	public static final String GETTIME = "gettime";
	public static final String RANK = "rank";
	public static final String SENDTIMES = "sendtimes";
	private static final String DATABASE_TABLE = "riddles_content";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private static final String DATABASE_NAME = "happydatabaseriddles"; 
	private static final int DATABASE_VERSION = 1; 
	/**
	 * gettime, rank and sendtimes exist in the schema, but insertContent leaves them null.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ DATABASE_TABLE
			+ " (_id integer primary key autoincrement, riddlesid text, "
			+ "question text, answer text , gettime text , rank text ,sendtimes text );";

	private final Context mCtx;

	/**
	 * onCreate runs only when the database file is first created; onUpgrade drops the table, so
	 * every saved riddle is lost when DATABASE_VERSION is raised.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {

			_db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion,
				int newVersion) {

			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(_db);
		}

	}

	public RiddlesDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Must be called before any query or close, since both use the helper and database set
	 * here.
	 */
	public RiddlesDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper also closes the database it opened, so open has to come first.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * The id is passed as a bound argument; returns true when at least one row was removed.
	 */
	public boolean deleteContent(String riddlesid) {

		return mDb.delete(DATABASE_TABLE, RIDDLESID + "=?",
				new String[] { riddlesid }) > 0;

	}

	/**
	 * Deleting before inserting keeps at most one row per riddle id. Returns the new row id, or -1
	 * when SQLite rejects the insert.
	 */
	public long insertContent(String riddlesid, String question, String answer) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(RIDDLESID, riddlesid);
		initialValues.put(QUESTION, question);
		initialValues.put(ANSWER, answer);
		deleteContent(riddlesid);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	public Cursor getAllContent() {

		// Ordered by _id descending, so the most recently saved riddle comes first.
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, RIDDLESID,
				QUESTION, ANSWER }, null, null, null, null, "_id desc");

	}

	/**
	 * The cursor is moved to its first row, so it can be read at once when a match exists.
	 */
	public Cursor getContent(long rowId) throws SQLException {

		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, RIDDLESID, QUESTION, ANSWER }, KEY_ROWID + "="
				+ rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Rows older than rowId, nearest first: with ids 2, 4 and 7 and rowId 5, the cursor yields 4
	 * then 2. It is not moved, so the caller calls moveToFirst.
	 */
	public Cursor getNextContent(long rowId) throws SQLException {

		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				RIDDLESID, QUESTION, ANSWER }, KEY_ROWID + "<" + rowId, null,
				null, null, "_id desc ");
		return mCursor;

	}

	/**
	 * Rows newer than rowId, nearest first: with ids 2, 4 and 7 and rowId 5, the cursor yields 7.
	 */
	public Cursor getPreContent(long rowId) throws SQLException {

		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				RIDDLESID, QUESTION, ANSWER }, KEY_ROWID + ">" + rowId, null,
				null, null, "_id asc");
		return mCursor;

	}

}
