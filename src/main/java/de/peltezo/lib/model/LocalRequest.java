/*
 * Record of a request kept on the device: its kind, a JSON POST body, a timestamp and an id.
 * Opt-in and opt-out requests are stamped with the current time and keep an empty body. A measure
 * point is turned into JSON holding a numeric event type and its three identifiers, and its
 * timestamp is copied over; MeasurePoint.createByLocalRequest reads this JSON back, so the keys
 * and type codes in both places must stay in step.
 */
package de.peltezo.lib.model;

import de.peltezo.lib.utils.IRLogger;

import org.json.JSONObject;

/*
 * A request (measure point, opt-in or opt-out) that is saved locally.
*/

public class LocalRequest {

    /**
     * Stays 0 until setId is called.
     */
    private long id;

    private RequestKind kind;

    /**
     * Starts empty so opt-in and opt-out requests carry a non-null body.
     */
    private String postParams = "";

    private long timestamp;

    public enum RequestKind {
        MEASUREPOINT, OPTOUT, OPTIN
    }

    public static LocalRequest createByOptIn() {
        LocalRequest localRequest = new LocalRequest();
        localRequest.setKind(RequestKind.OPTIN);
        localRequest.setTimestamp(System.currentTimeMillis());
        return localRequest;
    }

    public static LocalRequest createByOptOut() {
        LocalRequest localRequest = new LocalRequest();
        localRequest.setKind(RequestKind.OPTOUT);
        localRequest.setTimestamp(System.currentTimeMillis());
        return localRequest;
    }

    public static LocalRequest createFromMeasurePoint(MeasurePoint measurePoint) {
        LocalRequest localRequest = new LocalRequest();
        localRequest.setKind(RequestKind.MEASUREPOINT);

        //building JSON String
        JSONObject paramAsJson = new JSONObject();
        // Codes SHOW as 1, DOES_NOT_PARTICIPATE as 2 and PARTICIPATE as 3; any other type keeps 0,
        // which MeasurePoint.createByLocalRequest maps to no type.
        int measurePointType = 0;
        switch (measurePoint.getMeasurePointType()) {
            case SHOW: measurePointType = 1; break;
            case DOES_NOT_PARTICIPATE: measurePointType = 2; break;
            case PARTICIPATE: measurePointType = 3; break;
        }
        // If anything in this block throws, the error is only logged and the request is still
        // returned with timestamp 0 and an empty body.
        try {
            paramAsJson.put("measureEventType", measurePointType);
            paramAsJson.put("sampleIdentifier", measurePoint.getSampleIdentifier());
            paramAsJson.put("appIdentifier", measurePoint.getAppIdentifier());
            paramAsJson.put("surveyInvitationId", measurePoint.getSurveyInvitationId());

            // MeasurePoint.getTimestamp fills in the current time when none was set.
            localRequest.setTimestamp(measurePoint.getTimestamp());
            localRequest.setPostParams(paramAsJson.toString());
        } catch (Exception e) {
            IRLogger.logErrorMessage("LOCALREQUEST ERROR", e.getMessage());
        }

        return localRequest;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public RequestKind getKind() {
        return kind;
    }

    public void setKind(RequestKind kind) {
        this.kind = kind;
    }

    public String getPostParams() {
        return postParams;
    }

    public void setPostParams(String postParams) {
        this.postParams = postParams;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
