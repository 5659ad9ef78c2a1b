package de.peltezo.lib.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.peltezo.lib.model.LocalRequest;
import de.peltezo.lib.model.LocalRequest.RequestKind;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the {@link LocalRequestDao}
 * 
 * 
 */
public class LocalRequestDaoImpl implements LocalRequestDao {

	/**
	 * SQLite helper
	 */
	private final DatabaseHelper helper;

	
	public LocalRequestDaoImpl(DatabaseHelper helper) {
		this.helper = helper;
	}

	
	/**
	 * Performs a select query on the database to get all local stored requests.
	 * 
	 * @return A List of found local requests.
	 */
	@Override
	public List<LocalRequest> getAllLocalRequest() {
		List<LocalRequest> localRequests = new ArrayList<LocalRequest>();
		SQLiteDatabase db = helper.getWritableDatabase();

		// The column order here fixes the indexes read in cursorToLocalRequest: 0 id, 1 kind, 2
		// postParams, 3 timestamp. Reordering this array changes what each index reads.
		Cursor cursor = db.query(DatabaseHelper.TABLE_NAME,
				new String[] { DatabaseHelper.COLUMN_ID, DatabaseHelper.COLUMN_KIND, DatabaseHelper.COLUMN_POSTPARAMS,
						DatabaseHelper.COLUMN_TIMESTAMP }, null, null, null, null, null);

		// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			LocalRequest request = cursorToLocalRequest(cursor);
			localRequests.add(request);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return localRequests;
	}

	
	/**
	 * Inserts a local request into a sqlite database.
	 * 
	 * @param request The local request which should be saved.
	 * @return Always 0.
	 */
	@Override
	public long createLocalRequest(LocalRequest request) {
		ContentValues values = new ContentValues();
		// These codes must match cursorToLocalRequest: MEASUREPOINT 0, OPTOUT 1, OPTIN 2. Any
		// other kind keeps 0 and reads back as MEASUREPOINT.
		int kind = 0;
		switch (request.getKind()) {
		case OPTIN:
			kind = 2;
			break;
		case OPTOUT:
			kind = 1;
			break;
		case MEASUREPOINT:
			kind = 0;
			break;
		default:
			break;
		}

		// A timestamp of 0 is treated as unset and replaced by the current time in milliseconds.
		long timestamp = request.getTimestamp() != 0 ? request.getTimestamp() : System.currentTimeMillis();
		values.put(DatabaseHelper.COLUMN_TIMESTAMP, timestamp);
		values.put(DatabaseHelper.COLUMN_KIND, kind);
		values.put(DatabaseHelper.COLUMN_POSTPARAMS, request.getPostParams());
		SQLiteDatabase db = helper.getWritableDatabase();
		db.insert(DatabaseHelper.TABLE_NAME, null, values);
		db.close();
		return 0;
	}

	
	/**
	 * Deletes the saved local request.
	 * @param id The id of the saved request.
	 */
	@Override
	public void deleteLocalRequest(long id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The id is a long, so the concatenated clause only ever holds a plain number, for example
		// "_id = 42".
		db.delete(DatabaseHelper.TABLE_NAME, DatabaseHelper.COLUMN_ID + " = " + id, null);
		db.close();
	}

	
	/**
	 * Transforms an sql database cursor to a LocalRequest Object
	 * @param cursor The cursor containing the information about the local request.
	 * 
	 * @return An object representing the local request.
	 */
	private LocalRequest cursorToLocalRequest(Cursor cursor) {
		LocalRequest localRequest = new LocalRequest();
		localRequest.setId(cursor.getLong(0));
		int kindAsInt = cursor.getInt(1);
		RequestKind kind = null;
		// A code other than 0, 1 or 2 leaves kind null on the returned request.
		switch (kindAsInt) {
		case 0:
			kind = RequestKind.MEASUREPOINT;
			break;
		case 1:
			kind = RequestKind.OPTOUT;
			break;
		case 2:
			kind = RequestKind.OPTIN;
			break;
		default:
			break;
		}
		localRequest.setTimestamp(cursor.getLong(3));
		localRequest.setKind(kind);
		localRequest.setPostParams(cursor.getString(2));
		return localRequest;
	}
}
