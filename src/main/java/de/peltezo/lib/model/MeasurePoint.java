/*
 * Event recording that a survey was shown, taken part in or declined, built only through the two
 * factories. Identifier getters fall back to values from DataStorage under the keys
 * "sampleIdentifier", "appIdentifier" and "surveyInvitationId" and keep what they read, which is
 * why a Context is held. The timestamp is fixed to the current time on its first read if none was
 * set. createByLocalRequest reverses LocalRequest.createFromMeasurePoint, turning the saved JSON
 * back into a point with the saved request's timestamp.
 */
package de.peltezo.lib.model;

import android.content.Context;

import de.peltezo.lib.MeasurePointType;
import de.peltezo.lib.utils.DataStorage;
import de.peltezo.lib.utils.IRLogger;

import org.json.JSONObject;

/**
 * This class is used to track if the user was shown, participated or
 * did not participate at a survey, using the measurePointTypes
 * {@link de.peltezo.lib.MeasurePointType#SHOW},
 * {@link de.peltezo.lib.MeasurePointType#PARTICIPATE} and
 * {@link de.peltezo.lib.MeasurePointType#DOES_NOT_PARTICIPATE}.
 */
public final class MeasurePoint {

    /**
     * Used only for the DataStorage fallbacks in the identifier getters.
     */
    private Context _context;

    private String _appIdentifier;

    private String _sampleIdentifier;

    private String _surveyInvitationId;

    private MeasurePointType _measurePointType;

    /**
     * Zero means not yet set.
     */
    private long _timestamp;

    private static final String TAG = MeasurePoint.class.getCanonicalName();

    /**
     * This constructor is used internally by the factory methods
     */
    private MeasurePoint(MeasurePointType measurePointType, Context context) {
        this._measurePointType = measurePointType;
        this._context = context;
    }

    public static MeasurePoint createByType(MeasurePointType type, Context context) {
        return new MeasurePoint(type, context);
    }

    public static MeasurePoint createByLocalRequest(Context context, LocalRequest localRequest) {
        MeasurePoint measurePoint = null;
        try {
            // Any parse or lookup failure in this block is logged and makes the method return
            // null.
            JSONObject json = new JSONObject(localRequest.getPostParams());
            int type = json.getInt("measureEventType");
            MeasurePointType measurePointType = null;
            // A code other than 1 to 3, such as 0, leaves the type null, yet a point is still
            // built.
            switch (type) {
                case 1:
                    measurePointType = MeasurePointType.SHOW;
                    break;
                case 2:
                    measurePointType = MeasurePointType.DOES_NOT_PARTICIPATE;
                    break;
                case 3:
                    measurePointType = MeasurePointType.PARTICIPATE;
                    break;
            }
            measurePoint = createByType(measurePointType, context);
            // getString throws when the key is missing, so a JSON body without any of these three
            // identifiers yields null.
            measurePoint.setAppIdentifier(json.getString("appIdentifier"));
            measurePoint.setSampleIdentifier(json.getString("sampleIdentifier"));
            measurePoint.setSurveyInvitationId(json.getString("surveyInvitationId"));
            // The time comes from the saved request, not from the JSON body.
            measurePoint.setTimestamp(localRequest.getTimestamp());

        } catch (Exception e) {
            IRLogger.logDebugMessage(TAG, e.getMessage());
            return null;
        }
        return measurePoint;
    }

    public MeasurePointType getMeasurePointType() {
        return _measurePointType;
    }

    public void setSampleIdentifier(String sampleIdentifier) {
        _sampleIdentifier = sampleIdentifier;
    }

    public String getSampleIdentifier() {
        // Null means not set; a value read from storage is kept, and a null result makes the next
        // call look it up again.
        if (_sampleIdentifier == null) {
            _sampleIdentifier = DataStorage.getStringValue(_context, "sampleIdentifier");
        }

        return _sampleIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        _appIdentifier = appIdentifier;
    }

    public String getAppIdentifier() {
        // Same fallback as the sample identifier, using the identifier saved by initIRLSession
        // under "appIdentifier".
        if (_appIdentifier == null) {
            _appIdentifier = DataStorage.getStringValue(_context, "appIdentifier");
        }

        return _appIdentifier;
    }

    public long getTimestamp() {
        // Example: a point never given a timestamp reports the time of its first read and keeps
        // it; setTimestamp(0) makes the next read take the time again.
        if (_timestamp == 0) {
            _timestamp = System.currentTimeMillis();
        }
        return _timestamp;
    }

    public void setTimestamp(long timestamp) {
        this._timestamp = timestamp;
    }

    public void setSurveyInvitationId(String surveyInvitationId) {
        _surveyInvitationId = surveyInvitationId;
    }

    public String getSurveyInvitationId() {
        // Same lazy fallback and caching as the other identifier getters.
        if (_surveyInvitationId == null) {
            _surveyInvitationId = DataStorage.getStringValue(_context, "surveyInvitationId");
        }
        return _surveyInvitationId;
    }
}
