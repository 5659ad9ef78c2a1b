package de.peltezo.lib;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import de.peltezo.lib.model.tasks.LocalSavedRequestTask;
import de.peltezo.lib.model.tasks.MemberInvitationTask;
import de.peltezo.lib.services.PeltezoServiceImpl;
import de.peltezo.lib.utils.DataStorage;
import de.peltezo.lib.utils.DataValidator;
import de.peltezo.lib.utils.IRLogger;

/**
 * This class is used to initiate the library.
 * After initialization the {@link #startSession()} method must be called.
 */
public class IRLSession {

    private static final String TAG = IRLSession.class.getCanonicalName();

    /**
     * Holds the Activity passed to initIRLSession until terminateSession clears it. Null means
     * there is no usable session.
     */
    protected static Context mContext;

    private IRLSession() {}

    /**
     * This method sets up the library for its use.
     *
     * Ex: {@code
     * in MainActivity:
     * [...]
     * public void onCreate (Bundle savedInstanceState) {
     *   super.onCreate(savedInstanceState);
     *   IRLSession.initIRLSession(this, "appIdentifier", false);
     * }
     * }
     *
     * (remember that IRLSession.startSession() must still be called!)
     *
     * @param activity the current activity
     * @param appIdentifier the application identifier
     * @param debugMode activate/deactivate debug mode
     */
    public static void initIRLSession(Activity activity, String appIdentifier, boolean debugMode)
            throws IllegalArgumentException {

        // Only null arguments throw. Failures after this point are just logged, so a partly failed
        // init still returns normally.
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }

        if (appIdentifier == null) {
            throw new IllegalArgumentException("ApplicationIdentifier must not be null.");
        }

        try {
            // Set first so that the debug messages below already follow the chosen mode.
            IRLogger.mode = debugMode ? DebugMode.ON: DebugMode.OFF;

            IRLogger.logDebugMessage(TAG, "IRLSession Version Number: 1.4.0");
            IRLogger.logDebugMessage(TAG, "run initIRLSession");
            // Stored before the identifier is saved, so if DataStorage fails the context is still
            // set and startSession will go ahead.
            mContext = activity;
            IRLogger.logDebugMessage(TAG, "save app identifier: " + appIdentifier);
            DataStorage.setValue(mContext, "appIdentifier", appIdentifier);
        } catch (Exception exception) {
            IRLogger.logErrorMessage(TAG, exception.getMessage());
        }
    }

    /**
     * This method sets up the library for its use (without debug mode).
     *
     * Ex: {@code
     * in MainActivity:
     * [...]
     * public void onCreate (Bundle savedInstanceState) {
     *   super.onCreate(savedInstanceState);
     *   IRLSession.initIRLSession(this, "appIdentifier");
     * }
     * }
     *
     * (remember that IRLSession.startSession() must still be called!)
     *
     * @param activity the current activity
     * @param appIdentifier the application identifier
     */
    public static void initIRLSession(Activity activity, String appIdentifier)
            throws IllegalArgumentException {

        initIRLSession(activity, appIdentifier, false);
    }

    /**
     * Method for starting a session.
     *
     * @return true if the session was successfully started
     */
    public static boolean startSession() {
        boolean sessionStarted = false;

        // Returns false without starting any task if init never ran or the session was terminated.
        if (mContext == null) {
            IRLogger.logDebugMessage(TAG, "Missing ApplicationContext.");
            return sessionStarted;
        }

        try {
            IRLogger.logDebugMessage(TAG, "start Session");

            // From Honeycomb on, a plain execute() runs AsyncTasks one after another. The thread
            // pool lets this task run alongside others.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new LocalSavedRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContext);
            } else {
                new LocalSavedRequestTask().execute(mContext);
            }

            // Saved requests are resent even for a locked user. Only the invitation check and the
            // true result depend on the lock.
            boolean userCurrentlyLocked = DataValidator.isUserCurrentlyLocked(mContext);

            if (!userCurrentlyLocked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new MemberInvitationTask(mContext, new PeltezoServiceImpl(mContext))
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new MemberInvitationTask(mContext, new PeltezoServiceImpl(mContext)).execute();
                }

                sessionStarted = true;
            }
        } catch (Exception exception) {
            // sessionStarted is set last, so any exception yields false, even if tasks have
            // already been launched.
            IRLogger.logErrorMessage(TAG, exception.getMessage());
        }

        return sessionStarted;
    }

    /**
     * This method deletes the local stored data
     *
     * @return true if the session was successfully terminated
     */
    public static boolean terminateSession() {
        IRLogger.logDebugMessage(TAG, "terminating Session");

        try {
            // Returns true even when no session was ever initialised.
            clearSession();
        } catch (Exception exception) {
            IRLogger.logInfoMessage(TAG, "DataStorage couldn't be cleared");
            return false;
        }

        IRLogger.logDebugMessage(TAG, "Session terminated");
        return true;
    }

    private static void clearSession() {
        if (mContext != null) {
            DataStorage.clearData(mContext);
        }

        // Cleared after the data, so startSession refuses to run until initIRLSession is called
        // again.
        mContext = null;
    }
}
