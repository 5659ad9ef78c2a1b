package de.peltezo.lib.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A simple utility class for SQLite database integration on the client device.
 * 
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The name of the sqlite database.
	 */
	private static final String DATABASE_NAME = "peltezo_survey_lib.db";

	/**
	 * The current/ last database version
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Name of the local requests table
	 */
	public static final String TABLE_NAME = "requests";

	/**
	 * Primary key with auto increment
	 */
	public static final String COLUMN_ID = "_id";

	/**
	 * Description of the request
	 */
	public static final String COLUMN_KIND = "kind";

	/**
	 * Request in URL encoded format
	 */
	public static final String COLUMN_POSTPARAMS = "postParams";

	/**
	 * Time stamp in milliseconds of the request
	 */
	public static final String COLUMN_TIMESTAMP = "timestamp";


	/**
	 * The database creation command
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
			+ COLUMN_ID + " integer primary key autoincrement, " + COLUMN_KIND
			+ " integer not null, " + COLUMN_TIMESTAMP + " integer not null, "
			+ COLUMN_POSTPARAMS + " text not null);";

	
	/**
	 * Creates a new instance.
	 * @param context Context of the current app
	 * @return The new Instance.
	 */
	public static DatabaseHelper newInstance(Context context) {
		// Each call builds a new helper over the same database file. The DAO methods open and
		// close the database around every single operation.
		return new DatabaseHelper(context);
	}

	
	/**
	 * Database constructor
	 * @param context Context of the current app
	 */
	private DatabaseHelper(Context context) {
		// SQLiteOpenHelper compares this version with the one stored in the file. A higher value
		// makes it call onUpgrade on the next open.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	
	/**
	 * Method called during creation of the database
	 * @param database sqlite database
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs only when the database file does not exist yet. Kind is stored as an integer code
		// that LocalRequestDaoImpl maps to and from RequestKind.
		database.execSQL(DATABASE_CREATE);
	}

	
	/**
	 * Method called during an upgrade of the database,
	 * 
	 * @param database sqlite datbase
	 * @param oldVersion old database version
	 * @param newVersion new database version
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
}
