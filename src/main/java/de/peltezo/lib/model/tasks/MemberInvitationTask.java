package de.peltezo.lib.model.tasks;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.WindowManager;

import de.peltezo.lib.MeasurePointType;
import de.peltezo.lib.model.MeasurePoint;
import de.peltezo.lib.model.Participant;
import de.peltezo.lib.services.PeltezoService;
import de.peltezo.lib.utils.DataStorage;
import de.peltezo.lib.utils.IRLogger;
import de.peltezo.lib.utils.JSONParser;
import de.peltezo.lib.views.DialogBuilder;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

/**
 * This AsyncTask is executed in background, to call the PeltezoService
 * method "checkMemberInvitation()". The response is parsed by the JSONParser;
 * if the user is not blocked, the resulting participant is used to
 * set up a Dialog.
 * 
 */
public class MemberInvitationTask extends AsyncTask<Void, Void, Participant> {

	/**
	 * TAG Name for the logging
	 */
	private static final String TAG = MemberInvitationTask.class.getCanonicalName();

	/**
	 * A weak reference, so a finished Activity can be collected while the request is running. Both
	 * the background step and the UI step check for null.
	 */
	private WeakReference<Context> context;
	
	/**
	 * Instance of the Interface
	 */
	private PeltezoService peltezoService;

	/**
	 * Flag for the state of the running task
	 */
	private static boolean RUNNING_TASK = false;


	/**
	 * Constructor for this class, to set the Context and the PeltezoService
	 * object.
	 * 
	 * @param context
	 *        The context on which this AsyncTask was created.
	 * @param peltezoService
	 *        The PeltezoService interface.
	 */
	public MemberInvitationTask(Context context, PeltezoService peltezoService) {
		this.context = new WeakReference<Context>(context);
		this.peltezoService = peltezoService;
	}

	
	/**
	 * Executes in the background. Calls the PeltezoService method
	 * "checkMemberInvitation()" and parses the response. If parsing fails,
	 * the user is treated as blocked. Errors are reported in the log.
	 * 
	 */
	@Override
	protected Participant doInBackground(Void... arguments) {
		// started records whether this run set the shared flag. finally then clears only a flag
		// this run owns, and a run that returned early leaves another run's flag alone.
		boolean started = false;
		try {

			Context context = this.context.get();
			// check flag for "currently running task" or context
			if(RUNNING_TASK || context == null){
				return null;
			}
			RUNNING_TASK = started = true;

			String response = peltezoService.checkMemberInvitation();

			IRLogger.logDebugMessage(TAG, "Response: "+response);

			Participant participant = null;
			try {
				participant = JSONParser.memberInvitationParser(context, response);
			} catch (Exception exception) {
				IRLogger.logErrorMessage(TAG, exception.getMessage());
				// A parse failure marks the user as blocked, so the check below returns null
				// instead of a participant.
				DataStorage.setValue(context, "is_blocked",true);
			}

			RUNNING_TASK = false;

			// check if user is blocked, if not return participant object
			if (DataStorage.getBooleanValue(context, "is_blocked") == false) {
				return participant;
			}
			IRLogger.logDebugMessage(TAG, "User is locked or not in the sample.");
			// The flag is reset right after it is read, so a blocked state only affects the
			// current run.
			DataStorage.setValue(context, "is_blocked", false);

		} catch (UnknownHostException e) {
			IRLogger.logDebugMessage(TAG, "Resolving host failed. You don't seem to be online.");
		} catch (Exception e) {
			IRLogger.logErrorMessage(TAG, e.getMessage());
		} finally {
			if (started) RUNNING_TASK = false;
		}
		return null;
	}

	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	
	/**
	 * Executes in UI Thread. If a participant was returned, a SHOW measure
	 * point is sent and the invitation Dialog is created.
	 * That requires an activity to show the dialog.
	 * 
	 */
	@Override
	protected void onPostExecute(Participant result) {
		super.onPostExecute(result);

		// The context can be collected between the background step and this UI step.
		Context context = this.context.get();
		if (context == null) {
			IRLogger.logErrorMessage(TAG, "No (valid) context provided.");
			return;
		}

		if(result == null) {
			return;
		}

		// create Dialog
		DialogBuilder builder = DialogBuilder.create(context, peltezoService);

		try {
			// The SHOW point is sent before the dialog is built. It has therefore already been
			// sent if showing the dialog fails below.
			MeasurePoint measurePoint = MeasurePoint.createByType(MeasurePointType.SHOW, context);
			peltezoService.sendMeasurePoint(measurePoint);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				DialogFragment newFragment = builder.createAlertDialogFragment(result.getSample().getSampleConfiguration());
				// The cast requires the context to be an Activity. Otherwise the
				// ClassCastException is caught below and only logged at debug level.
				Activity activity = (Activity) context;
				showDialogFragment(newFragment, activity);
			} else {
				Dialog dialog = builder.createAlertDialog(result.getSample().getSampleConfiguration());
				dialog.show();				
			}
		} catch (WindowManager.BadTokenException badToken) {
			IRLogger.logErrorMessage(TAG, badToken.getMessage());
			IRLogger.logInfoMessage(TAG, "You have to close the Session, before you start a new one");
		} catch (Exception exception) {
			IRLogger.logDebugMessage(TAG, exception.getMessage());
		} finally {
			// Clears the shared flag again on the UI thread, whatever happened while showing the
			// dialog.
			RUNNING_TASK = false;
		}

	}

	
	@Override
	protected void onProgressUpdate(Void... progress) {
		super.onProgressUpdate(progress);
	}


	/**
	 * Shows the dialog fragment, dismissing a previously shown dialog with the
	 * same tag first so that dialogs do not stack on top of each other.
	 * @param newFragment DialogFragment to show
	 * @param activity Activity to show the fragment at
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showDialogFragment(DialogFragment newFragment, Activity activity) {
		FragmentManager fragmentManager = activity.getFragmentManager();
		if(fragmentManager == null) {
			return;
		}
		
		FragmentTransaction ft = fragmentManager.beginTransaction();

		// This must use the same tag as the show call below, or an earlier dialog is not found and
		// dismissed.
		Fragment prev = fragmentManager.findFragmentByTag("_ir_dialog_");
		if(prev != null && prev instanceof DialogFragment) {
			DialogFragment df = (DialogFragment)prev;
			df.dismiss();
		}

		// Create and show the dialog.
		ft.addToBackStack(null);
		// The transaction added to the back stack lets a back press pop the dialog.
		newFragment.show(ft, "_ir_dialog_");	
	}
}
