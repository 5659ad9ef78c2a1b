package com.weltadex.news.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltadex.news.R;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.SaveVoteAnswerTask;

/**
 * Fragt nach der ersten Stimme, ob das Ergebnis gemeldet werden soll, und speichert dann die Antwort.
 */
public class Vote2Fragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.vote2, container, false);
		rootView.findViewById(R.id.titleContainer).setBackgroundColor(AppSettings.backgroundColor);

		FontUtils.findNormalTextView(rootView, R.id.title);
		FontUtils.findBoldTextView(rootView, R.id.message);
		rootView.findViewById(R.id.positiveButton).setOnClickListener(this);
		rootView.findViewById(R.id.negativeButton).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View view) {
		boolean notify = view.getId() == R.id.positiveButton;
		AppSettings appSettings = AppSettings.getIntance(getActivity());

		// bisher keine Wahl getroffen: Eilmeldungen bleiben an, Umfragen nur mit Zustimmung
		appSettings.setNotify(notify ? AppSettings.NOTIFY_ALL : AppSettings.NOTIFY_BREAKING_NEWS);
		appSettings.setSendNotifyToServer(true);
		Analytics.getInstance().trackVoteNotification(notify ? Analytics.YES : Analytics.NO);

		String email = null;
		String devicetoken = null;
		if (notify) {
			email = appSettings.getEmail();
			devicetoken = appSettings.getGcmRegistrationId();
		}
		String articleId = getActivity().getIntent().getStringExtra("articleId");
		new SaveVoteAnswerTask(getActivity(), null).execute(articleId, getArguments().getString("answer"), email, devicetoken);

		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
				.replace(R.id.content, new Vote3Fragment())
				.commit();
	}
}
