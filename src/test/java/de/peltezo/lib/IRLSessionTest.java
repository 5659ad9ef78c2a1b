package de.peltezo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import de.peltezo.lib.model.LocalRequest;
import de.peltezo.lib.model.database.DatabaseHelper;
import de.peltezo.lib.model.database.LocalRequestDaoImpl;
import de.peltezo.lib.utils.DataStorage;
import de.peltezo.lib.utils.DataValidator;
import de.peltezo.lib.utils.RequestData;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import surveyapi.SurveyServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IRLSessionTest {

    @Rule
    public final SurveyServerRule rule = new SurveyServerRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private AlertDialog invite() {
        IRLSession.initIRLSession(activity, SurveyServerRule.APP);
        assertTrue(IRLSession.startSession());
        rule.settle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("_ir_dialog_");
        return (AlertDialog) fragment.getDialog();
    }

    private Map<String, String> click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        rule.settle();
        assertEquals("SHOW", rule.server.measures.poll().get("measureEventType"));
        return rule.server.measures.poll();
    }

    private List<LocalRequest> storedRequests() {
        return new LocalRequestDaoImpl(DatabaseHelper.newInstance(activity)).getAllLocalRequest();
    }

    @Test
    public void invitedDeviceSeesDialogAndServerGetsShow() {
        AlertDialog dialog = invite();

        assertTrue(dialog.isShowing());
        assertEquals("Machen Sie bei einer kurzen Umfrage zu dieser App mit?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Teilnehmen", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Map<String, String> show = rule.server.measures.poll();
        assertEquals("SHOW", show.get("measureEventType"));
        assertEquals(SurveyServerRule.APP, show.get("appIdentifier"));
        assertEquals(DataStorage.getStringValue(activity, "participantIdentifier"), show.get("participantIdentifier"));
        assertEquals(DataStorage.getStringValue(activity, "surveyInvitationId"), show.get("surveyInvitationId"));
    }

    @Test
    public void participateSendsPointAndOpensSurvey() {
        Map<String, String> point = click(invite(), DialogInterface.BUTTON_POSITIVE);

        assertEquals("PARTICIPATE", point.get("measureEventType"));
        Intent survey = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, survey.getAction());
        assertTrue(survey.getDataString().startsWith(rule.server.baseUrl() + "/survey?"));
        assertTrue(survey.getDataString().contains(point.get("participantIdentifier")));
    }

    @Test
    public void clientIdsAreSentAsFullMd5Hex() {
        DataStorage.setValue(activity, "installationId", "a"); // MD5 beginnt mit dem Byte 0x0c
        assertEquals("0cc175b9c0f1b6a831c399e269772661", new RequestData(activity).clientUUIDs.get("installationId"));
    }

    @Test
    public void doNotParticipateSendsPointAndLocksForBlockingTime() {
        long before = System.currentTimeMillis();
        Map<String, String> point = click(invite(), DialogInterface.BUTTON_NEGATIVE);

        assertEquals("DOES_NOT_PARTICIPATE", point.get("measureEventType"));
        long until = DataStorage.getLongValue(activity, "doNotAskUntil");
        assertTrue(until >= before + SurveyServer.BLOCKING_TIME);
        assertTrue(until <= System.currentTimeMillis() + SurveyServer.BLOCKING_TIME);
        assertTrue(DataValidator.isUserCurrentlyLocked(activity));
        assertTrue(storedRequests().isEmpty());
    }

    @Test
    public void optOutSendsPointStoresOptOutAndLocks() {
        Map<String, String> point = click(invite(), DialogInterface.BUTTON_NEUTRAL);

        assertEquals("DOES_NOT_PARTICIPATE", point.get("measureEventType"));
        List<LocalRequest> stored = storedRequests();
        assertEquals(1, stored.size());
        assertEquals(LocalRequest.RequestKind.OPTOUT, stored.get(0).getKind());
        assertEquals(SurveyServer.OPT_OUT_BLOCKING_TIME, DataStorage.getLongValue(activity, "optOutBlockingTime"));
        assertTrue(DataValidator.isUserCurrentlyLocked(activity));
    }

    @Test
    public void terminateSessionClearsStoredSession() {
        invite();
        assertTrue(IRLSession.terminateSession());

        assertEquals("", DataStorage.getStringValue(activity, "appIdentifier"));
        assertEquals("", DataStorage.getStringValue(activity, "sampleIdentifier"));
        assertEquals("", DataStorage.getStringValue(activity, "participantIdentifier"));
        assertFalse(IRLSession.startSession());
    }

    @Test
    public void pointSentWithoutNetworkIsReplayedAtNextStart() throws Exception {
        AlertDialog dialog = invite();
        rule.server.stop();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        rule.settle();
        assertEquals(1, storedRequests().size());

        rule.startServer();
        IRLSession.initIRLSession(activity, SurveyServerRule.APP);
        assertFalse(IRLSession.startSession()); // gesperrt, gespeicherte Punkte gehen trotzdem raus
        rule.settle();

        Map<String, String> replayed = rule.server.measures.poll();
        assertEquals("DOES_NOT_PARTICIPATE", replayed.get("measureEventType"));
        assertEquals(DataStorage.getStringValue(activity, "participantIdentifier"), replayed.get("participantIdentifier"));
        assertTrue(storedRequests().isEmpty());
    }

    @Test
    public void lockedUserIsNotAsked() {
        DataStorage.setValue(activity, "doNotAskUntil", System.currentTimeMillis() + SurveyServer.DAY);
        IRLSession.initIRLSession(activity, SurveyServerRule.APP);

        assertFalse(IRLSession.startSession());
        rule.settle();
        assertNull(activity.getFragmentManager().findFragmentByTag("_ir_dialog_"));
        assertTrue(rule.server.measures.isEmpty());
    }

    @Test
    public void initWithoutActivityOrIdentifierThrows() {
        assertThrows(IllegalArgumentException.class, () -> IRLSession.initIRLSession(null, SurveyServerRule.APP));
        assertThrows(IllegalArgumentException.class, () -> IRLSession.initIRLSession(activity, null, true));
    }
}
