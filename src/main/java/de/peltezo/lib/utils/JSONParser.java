/*
 * Parses the member invitation response into a Participant and writes flags, identifiers and
 * timing values into DataStorage as it goes. If the root has a participant, a sample with a sample
 * configuration must follow or an exception is thrown. Without a participant, only the blocked
 * flag is set and a Participant with none of its setters called is returned. In both cases
 * doNotAskUntil is required. parseSampleConfiguration builds the SampleConfiguration and signals
 * any bad field by returning null.
 */
package de.peltezo.lib.utils;

import android.content.Context;

import de.peltezo.lib.model.Participant;
import de.peltezo.lib.model.Sample;
import de.peltezo.lib.model.SampleConfiguration;

import org.json.JSONObject;

public class JSONParser {

    private static final String LOGO_TAG = "appLogo";

    private static final String PARTICIPANT_TAG = "participant";

    private static final String SAMPLE_TAG = "sample";

    private static final String SAMPLE_CONFIGURATION = "sampleConfiguration";

    JSONParser() {
        super();
    }

    /**
     * Values are stored as they are read, so an exception part-way leaves earlier writes in place.
     * For example, a missing sample throws after the participant identifier and tester values were
     * already saved.
     */
    public static Participant memberInvitationParser(Context context, String aRawJSONData)
            throws Exception {

        JSONObject rootObject = new JSONObject(aRawJSONData);
        JSONObject participantJsonObject = null;
        JSONObject sampleObject = null;
        JSONObject sampleConfigObject = null;
        Participant participant = Participant.create();

        if (rootObject.has(PARTICIPANT_TAG)) {
            IRLogger.logDebugMessage("IRLSession", "User found in the sample.");
            participantJsonObject = rootObject.getJSONObject(PARTICIPANT_TAG);
            DataStorage.setValue(context, "is_blocked", false);

            participant.setParticipantIdentifier(participantJsonObject.getString("participantIdentifier"));
            DataStorage.setValue(
                    context,
                    "participantIdentifier",
                    participantJsonObject.getString("participantIdentifier"));

            // Absent tester fields are stored as 0 and false, which overwrites values left from an
            // earlier response.
            long testDate = 0;
            if (participantJsonObject.has("testerUntil")) {
                participant.setTesterUntil(participantJsonObject.getLong("testerUntil"));
                testDate = participantJsonObject.getLong("testerUntil");
            }

            boolean isTester = false;
            if (participantJsonObject.has("tester")) {
                isTester = participantJsonObject.getBoolean("tester");
            }

            DataStorage.setValue(context, "tester", isTester);
            DataStorage.setValue(context, "testerUntil", testDate);

            if (rootObject.has(SAMPLE_TAG)) {
                sampleObject = rootObject.getJSONObject(SAMPLE_TAG);
            } else {
                throw new Exception("sample not found in response");
            }

            if (sampleObject.has(SAMPLE_CONFIGURATION)) {

                Sample sample = Sample.create();
                // getString and getBoolean throw JSONException when sampleIdentifier or isActive
                // is absent, which ends the parse.
                sample.setSampleIdentifier(sampleObject
                        .getString("sampleIdentifier"));
                DataStorage.setValue(
                        context,
                        "sampleIdentifier",
                        sample.getSampleIdentifier());

                sample.setIsActive(sampleObject
                        .getBoolean("isActive"));
                sampleConfigObject = sampleObject
                        .getJSONObject(SAMPLE_CONFIGURATION);
                SampleConfiguration sampleConfig = parseSampleConfiguration(context, sampleConfigObject);
                // parseSampleConfiguration swallows its own errors, so a missing or mistyped
                // configuration field arrives here as null and is turned into an exception.
                if (sampleConfig == null) {
                    throw new Exception("Missing Sample Configuration Data.");
                }

                // The logo object is optional, but when it is present its logoUrl field is
                // required.
                if (rootObject.has(LOGO_TAG)) {
                    JSONObject jsonLogo = rootObject.getJSONObject(LOGO_TAG);
                    sampleConfig.setLogoURL(jsonLogo.getString("logoUrl"));
                }

                sample.setSampleConfiguration(sampleConfig);
                participant.setSample(sample);

            } else {
                throw new Exception(
                        "No sample configuration found in the sample");
            }

        } else {
            // Without a participant, only is_blocked is stored. Sample, tester and identifier
            // values are left as they were.
            DataStorage.setValue(context, "is_blocked", true);
        }

        long doNotAskUntilDate;
        // This check runs after all other parsing. A response without doNotAskUntil therefore
        // still keeps the earlier storage writes, and the value itself is stored only at the end.
        if (rootObject.has("doNotAskUntil")) {
            doNotAskUntilDate = rootObject.getLong("doNotAskUntil");
        } else {
            throw new Exception("Missing DO NOT ASK UNTIL Field");
        }

        // surveyInvitationId is optional. When it is absent, any previously stored value stays
        // unchanged.
        if (rootObject.has("surveyInvitationId")) {
            String surveyInvitationId = rootObject.getString("surveyInvitationId");
            DataStorage.setValue(context, "surveyInvitationId", surveyInvitationId);
        }

        DataStorage.setValue(context, "doNotAskUntil", doNotAskUntilDate);

        return participant;
    }

    /**
     * Every field is required. A missing or mistyped one makes getString or getLong throw; the
     * error is logged and null is returned. optOutBlockingTime goes only into storage, where
     * DataValidator adds it to doNotAskUntil. It is read last, so an earlier failure skips storing
     * it.
     */
    private static SampleConfiguration parseSampleConfiguration(Context context, JSONObject sampleConfigObject) {
        SampleConfiguration sampleConfig;
        try {
            sampleConfig = SampleConfiguration.create();
            sampleConfig
                    .setSurveyUrl(sampleConfigObject.getString("surveyURL"));
            sampleConfig
                    .setInvitationText(sampleConfigObject.getString("invitationText"));
            sampleConfig
                    .setInvitationTitle(sampleConfigObject.getString("invitationTitle"));
            sampleConfig.setParticipateButtonText(sampleConfigObject
                    .getString("participateButtonText"));
            sampleConfig
                    .setDoNotParticipateButtonText(sampleConfigObject
                            .getString("doNotParticipateButtonText"));
            sampleConfig.setBlockingTime(sampleConfigObject.getLong("blockingTime"));
            sampleConfig.setOptOutButtonText(sampleConfigObject.getString("optOutButtonText"));
            DataStorage.setValue(context, "optOutBlockingTime", sampleConfigObject.getLong("optOutBlockingTime"));
        } catch (Exception e) {
            IRLogger.logErrorMessage("JSON Parser Error", e.getMessage());
            sampleConfig = null;
        }
        return sampleConfig;
    }
}
