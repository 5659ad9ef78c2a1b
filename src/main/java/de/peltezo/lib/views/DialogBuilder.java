package de.peltezo.lib.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.peltezo.lib.MeasurePointType;
import de.peltezo.lib.model.LocalRequest;
import de.peltezo.lib.model.MeasurePoint;
import de.peltezo.lib.model.SampleConfiguration;
import de.peltezo.lib.model.database.DatabaseHelper;
import de.peltezo.lib.model.database.LocalRequestDaoImpl;
import de.peltezo.lib.services.PeltezoService;
import de.peltezo.lib.services.PeltezoServiceImpl;
import de.peltezo.lib.utils.DataStorage;

/**
 * Baut den Einladungsdialog aus der SampleConfiguration und verarbeitet die drei Antworten.
 */
public class DialogBuilder {

	private final Context mContext;

	private final PeltezoService mPeltezoService;

	private DialogBuilder(Context context, PeltezoService peltezoService) {
		mContext = context;
		mPeltezoService = peltezoService;
	}

	public static DialogBuilder create(Context context, PeltezoService peltezoService) {
		return new DialogBuilder(context, peltezoService);
	}

	public DialogFragment createAlertDialogFragment(SampleConfiguration config) {
		// Texte als Argumente, damit das Fragment nach einer Neuerstellung (z.B. Drehen) gleich aussieht
		Bundle args = new Bundle();
		args.putString("surveyURL", config.getSurveyUrl());
		args.putString("invitationTitle", config.getInvitationTitle());
		args.putString("invitationText", config.getInvitationText());
		args.putString("participateButtonText", config.getParticipateButtonText());
		args.putString("doNotParticipateButtonText", config.getDoNotParticipateButtonText());
		args.putString("optOutButtonText", config.getOptOutButtonText());
		args.putLong("blockingTime", config.getBlockingTime());
		InvitationDialogFragment fragment = new InvitationDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public Dialog createAlertDialog(final SampleConfiguration config) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				long now = System.currentTimeMillis();
				if (which == DialogInterface.BUTTON_POSITIVE) {
					sendMeasurePoint(MeasurePointType.PARTICIPATE);
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getSurveyUrl())));
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					// nicht fragen, bis die blockingTime vorbei ist
					sendMeasurePoint(MeasurePointType.DOES_NOT_PARTICIPATE);
					DataStorage.setValue(mContext, "doNotAskUntil", now + config.getBlockingTime());
				} else {
					// Opt-out: vermerken; DataValidator sperrt dann für optOutBlockingTime
					sendMeasurePoint(MeasurePointType.DOES_NOT_PARTICIPATE);
					new LocalRequestDaoImpl(DatabaseHelper.newInstance(mContext))
							.createLocalRequest(LocalRequest.createByOptOut());
					DataStorage.setValue(mContext, "doNotAskUntil", now);
				}
			}
		};
		return new AlertDialog.Builder(mContext)
				.setTitle(config.getInvitationTitle())
				.setMessage(config.getInvitationText())
				.setPositiveButton(config.getParticipateButtonText(), listener)
				.setNegativeButton(config.getDoNotParticipateButtonText(), listener)
				.setNeutralButton(config.getOptOutButtonText(), listener)
				.create();
	}

	private void sendMeasurePoint(MeasurePointType type) {
		mPeltezoService.sendMeasurePoint(MeasurePoint.createByType(type, mContext));
	}

	/**
	 * Zeigt den Dialog; baut ihn aus seinen Argumenten.
	 */
	public static class InvitationDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle args = getArguments();
			SampleConfiguration config = SampleConfiguration.create();
			config.setSurveyUrl(args.getString("surveyURL"));
			config.setInvitationTitle(args.getString("invitationTitle"));
			config.setInvitationText(args.getString("invitationText"));
			config.setParticipateButtonText(args.getString("participateButtonText"));
			config.setDoNotParticipateButtonText(args.getString("doNotParticipateButtonText"));
			config.setOptOutButtonText(args.getString("optOutButtonText"));
			config.setBlockingTime(args.getLong("blockingTime"));
			return create(getActivity(), new PeltezoServiceImpl(getActivity())).createAlertDialog(config);
		}
	}
}
