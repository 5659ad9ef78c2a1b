/*
 * Implements the two service operations. checkMemberInvitation builds a request URL from the
 * collected client identifiers and stored settings, then fetches it on the calling thread with
 * executeGet and returns the raw response text. sendMeasurePoint passes a measure point to a
 * MeasurePointTask that runs in the background. Both paths share the stored Context, which is also
 * handed to RequestData, URLBuilder and the task.
 */
package de.peltezo.lib.services;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import de.peltezo.lib.model.MeasurePoint;
import de.peltezo.lib.model.tasks.MeasurePointTask;
import de.peltezo.lib.utils.IRLogger;
import de.peltezo.lib.utils.RequestData;
import de.peltezo.lib.utils.URLBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class PeltezoServiceImpl implements PeltezoService {

	private final static String TAG = PeltezoServiceImpl.class.getCanonicalName();
	private Context mContext;

	public PeltezoServiceImpl(Context context) {
		mContext = context;
	}

	@Override
	public String checkMemberInvitation() throws Exception {

		// The identifier lookups in RequestData run here, on the calling thread, before any URL is
		// built.
		RequestData data = new RequestData(mContext);

		IRLogger.logDebugMessage(TAG, "Check Member Invitation");

		String memberInvitationUrl = URLBuilder.buildMemberInviationUrl(mContext, data);

		// A null URL ends the call with null and no request is made, so callers can see either
		// null or a response body.
		if (memberInvitationUrl == null) {
			return null;
		}
		URL url = new URL(memberInvitationUrl);
		return this.executeGet(url);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void sendMeasurePoint(MeasurePoint whichPoint) {
		// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor. The
		// thread pool is chosen so that measure points do not queue behind other AsyncTasks. Older
		// versions use plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			MeasurePointTask measurePointTask = new MeasurePointTask(mContext);
			measurePointTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, whichPoint);

		} else {
			MeasurePointTask measurePointTask = new MeasurePointTask(mContext);
			measurePointTask.execute(whichPoint);
		}
	}

	/**
	 * Casting a non-HTTPS connection throws ClassCastException. Any error is rethrown after the
	 * reader and the connection are released. On success, each line of the body is returned with a
	 * newline after it.
	 */
	private String executeGet(URL serviceURL) throws Exception {
		HttpsURLConnection urlConnection = null;
		BufferedReader bufferedReader = null;
		StringBuilder stringBuilder = null;
		try {
			urlConnection = (HttpsURLConnection) serviceURL.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setReadTimeout(30000); // milliseconds

			urlConnection.connect();

			// getInputStream throws IOException for error status codes, so only successful
			// responses reach the read loop.
			bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

			String line = "";
			stringBuilder = new StringBuilder();
			IRLogger.logInfoMessage(TAG, "Response: " + urlConnection.getResponseCode() + " : " + urlConnection.getResponseMessage());

			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line + "\n");
			}
		} catch (Exception ex) {
			throw ex;

		} finally {
			// Cleanup sits in finally so that it runs on both success and failure. A close error
			// is only printed and does not replace the exception being rethrown.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		// stringBuilder is null only when an exception already left the method. A body with no
		// lines returns an empty string.
		String data = "";
		if (stringBuilder != null) {
			data = stringBuilder.toString();
		}
		return data;
	}
}
