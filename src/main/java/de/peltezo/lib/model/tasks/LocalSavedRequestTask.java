package de.peltezo.lib.model.tasks;

import android.content.Context;
import android.os.AsyncTask;

import de.peltezo.lib.model.LocalRequest;
import de.peltezo.lib.model.LocalRequest.RequestKind;
import de.peltezo.lib.model.MeasurePoint;
import de.peltezo.lib.model.database.DatabaseHelper;
import de.peltezo.lib.model.database.LocalRequestDao;
import de.peltezo.lib.model.database.LocalRequestDaoImpl;
import de.peltezo.lib.services.PeltezoService;
import de.peltezo.lib.services.PeltezoServiceImpl;
import de.peltezo.lib.utils.IRLogger;

import java.util.List;

/**
 * This task tries to send all saved measures points to the peltezo backend.
 * 
 */
public class LocalSavedRequestTask extends AsyncTask<Context, Void, Void> {

	/**
	 * TAG Name for the logging
	 */
	private static final String TAG = LocalSavedRequestTask.class.getCanonicalName();


	/**
	 * This method tries to send all locally saved request.
	 * @param params The context for calling the network.
	 */
	@Override
	protected Void doInBackground(Context... params) {

		// Only the first argument is used. Executing with no arguments throws
		// ArrayIndexOutOfBoundsException before the null check.
		Context context = params[0];
		
		// check context
		if(context == null) {
			IRLogger.logErrorMessage(TAG, "No (valid) context provided.");
			return null;
		}

		PeltezoService peltezoService = new PeltezoServiceImpl(context);
		
		// get local requests from sqlite database
		DatabaseHelper helper = DatabaseHelper.newInstance(context);
		LocalRequestDao dataSource = new LocalRequestDaoImpl(helper);
		try {
			List<LocalRequest> localRequests = dataSource.getAllLocalRequest();

			IRLogger.logDebugMessage(TAG,"Amount of local requests: "+ localRequests.size());

			for (LocalRequest request : localRequests) {
				RequestKind kind = request.getKind();

				// remove request from db
				dataSource.deleteLocalRequest(request.getId());

				if (kind == RequestKind.MEASUREPOINT) {
					IRLogger.logDebugMessage(TAG, "retry to send measure point.");
					MeasurePoint measurePoint = MeasurePoint.createByLocalRequest(context, request);
					peltezoService.sendMeasurePoint(measurePoint);
				}
			}
		} catch (Exception exception) {
			// One exception ends the loop. Rows not yet reached stay in the table for the next
			// run.
			IRLogger.logErrorMessage(TAG, exception.getMessage());
		}
		return null;
	}
}
