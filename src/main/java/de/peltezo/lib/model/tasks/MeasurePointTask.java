package de.peltezo.lib.model.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import de.peltezo.lib.model.LocalRequest;
import de.peltezo.lib.model.MeasurePoint;
import de.peltezo.lib.model.database.DatabaseHelper;
import de.peltezo.lib.model.database.LocalRequestDao;
import de.peltezo.lib.model.database.LocalRequestDaoImpl;
import de.peltezo.lib.utils.DataStorage;
import de.peltezo.lib.utils.IRLogger;
import de.peltezo.lib.utils.URLBuilder;

import java.io.DataOutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Performs the task of sending measure points as an background
 * thread.<br>
 * 
 * 
 */
public class MeasurePointTask extends AsyncTask<MeasurePoint, Void, Void> {

	/**
	 * TAG Name for the logging
	 */
	private static final String TAG = MeasurePointTask.class.getCanonicalName();

	/**
	 * The context used for reading stored values and for storing failed requests locally
	 */
	private final WeakReference<Context> context;

	/**
	 * Constructor for setting a weak reference on the context.
	 * 
	 * @param context
	 *        The context of the current application.
	 */
	public MeasurePointTask(Context context) {
		// A weak reference keeps this task from holding the context alive. get() can therefore
		// return null later.
		this.context = new WeakReference<Context>(context);
	}


	/**
	 * This method sends the measure point to the API.
	 * 
	 * @param fullParameter To identify user, app, sample and possible invitation
	 */
	@Override
	protected Void doInBackground(MeasurePoint... fullParameter) {

		MeasurePoint whichPoint = fullParameter[0];
		// This is null if the context was collected before the task ran. The task then returns
		// without sending or storing anything.
		Context context = this.context.get();
		
		if(whichPoint == null || context == null) {
			return null;
		}
		
		IRLogger.logDebugMessage(TAG,"Send Measure point: " + whichPoint.getMeasurePointType().toString());

		// set parameters
		Uri.Builder builder = new Uri.Builder()
			.appendQueryParameter("measureEventType", whichPoint.getMeasurePointType().toString())
			.appendQueryParameter("participantIdentifier", DataStorage.getStringValue(context, "participantIdentifier"))
			.appendQueryParameter("surveyInvitationId", whichPoint.getSurveyInvitationId())
			.appendQueryParameter("sampleIdentifier", whichPoint.getSampleIdentifier())
			.appendQueryParameter("appIdentifier", whichPoint.getAppIdentifier())
			.appendQueryParameter("dateCreated", "" + whichPoint.getTimestamp())
			.appendQueryParameter("libraryVersion", "Android_1.4.0");
		// The encoded query, for example "measureEventType=SHOW&appIdentifier=x", becomes the
		// form-encoded POST body rather than part of the URL.
		String query = builder.build().getEncodedQuery();
		String resultURL = URLBuilder.buildMeasurePointUrl(context);
		HttpsURLConnection urlConnection = null;
		try {
			// Content-Length must be the byte count of the encoded body, so it is taken from these
			// bytes and not from the string.
			byte [] postData = query.getBytes("UTF-8");
			int postDataLength = postData.length;
			URL url = new URL(resultURL);
			urlConnection = (HttpsURLConnection) url.openConnection();

			// set properties
			urlConnection.setDoOutput(true);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("charset", "utf-8");
			urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
			urlConnection.setUseCaches(false);

			// write bytes to URL            
			DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
			wr.write(postData);
			wr.flush();
			wr.close();

			// send URL
			IRLogger.logInfoMessage(TAG, "Calling: " + urlConnection.getURL().toString());
			// getResponseCode waits for the server's answer. Any HTTP status reaching here counts
			// as sent, and the point is not stored locally.
			IRLogger.logInfoMessage(TAG, "Response: " + urlConnection.getResponseCode() + " : " + urlConnection.getResponseMessage());

		} catch (UnknownHostException e) {
			IRLogger.logDebugMessage(TAG, "Resolving host failed. You don't seem to be online.");
			// Offline: the point is saved to the requests table so LocalSavedRequestTask can
			// resend it later.
			storeRequestLocally(whichPoint);
		} catch (Exception e) {
			IRLogger.logErrorMessage(TAG, e.getMessage());
			// Every other failure, including a bad URL or an I/O error, also keeps the point for a
			// later retry.
			storeRequestLocally(whichPoint);
		} finally {
			if (urlConnection != null) {
				// Releases the connection on success and on every failure path.
				urlConnection.disconnect();
			}
		}
		return null;
	}

	
	/**
	 * This method stores the request to the measure point locally in the sqlite database to try it later again.
	 * 
	 * @param whichPoint
	 *        The measure point which should be persisted.
	 */
	private void storeRequestLocally(MeasurePoint whichPoint) {
		Context context = this.context.get();
		// If the context is gone, the point is dropped and not stored.
		if(context == null) {
			return;
		}
		LocalRequest request = LocalRequest.createFromMeasurePoint(whichPoint);
		DatabaseHelper helper = DatabaseHelper.newInstance(context);
		LocalRequestDao dataSource = new LocalRequestDaoImpl(helper);
		// createLocalRequest opens and closes the database itself, so nothing is closed here.
		dataSource.createLocalRequest(request);
	}
}
