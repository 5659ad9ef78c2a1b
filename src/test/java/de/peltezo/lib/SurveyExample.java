package de.peltezo.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Beispiel: eine Host-App lädt über die Bibliothek gegen den Ersatz-Server ein und nimmt teil.
 * Start: mvn -q test -Dtest=SurveyExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurveyExample {

    @Rule
    public final SurveyServerRule rule = new SurveyServerRule();

    /** Die Aktivität der Host-App: Sitzung einrichten und starten. */
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            IRLSession.initIRLSession(this, SurveyServerRule.APP);
            System.out.println("startSession: " + IRLSession.startSession());
        }
    }

    @Test
    public void run() {
        System.out.println("Umfrage-Server: " + rule.server.baseUrl());
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        rule.settle();

        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("_ir_dialog_");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        System.out.println("Einladung: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        System.out.println("Server erhielt: " + rule.server.measures.poll());

        Object answer = dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText();
        System.out.println("Nutzer wählt: " + answer);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rule.settle();
        System.out.println("Server erhielt: " + rule.server.measures.poll());
        System.out.println("Geöffnet: " + shadowOf(activity).getNextStartedActivity().getDataString());
        System.out.println("terminateSession: " + IRLSession.terminateSession());
    }
}
