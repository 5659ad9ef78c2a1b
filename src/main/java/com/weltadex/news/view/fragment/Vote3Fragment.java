package com.weltadex.news.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltadex.news.R;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.GAFacade;
import com.weltadex.news.tools.UiUtils;

/**
 * Dank für die Stimme; die Umfrage lässt sich teilen.
 */
public class Vote3Fragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.vote3, container, false);
		rootView.findViewById(R.id.titleContainer).setBackgroundColor(AppSettings.backgroundColor);

		FontUtils.findNormalTextView(rootView, R.id.title);
		FontUtils.findBoldTextView(rootView, R.id.message);
		FontUtils.findNormalTextView(rootView, R.id.sharingText);
		rootView.findViewById(R.id.sharingButton).setOnClickListener(this);
		rootView.findViewById(R.id.close).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.sharingButton) {
			shareVote();
		} else {
			getActivity().finish();
		}
	}

	private void shareVote() {
		AppSettings appSettings = AppSettings.getIntance(getActivity());
		Tenant tenant = appSettings.getTenant();
		Intent intent = getActivity().getIntent();
		String question = intent.getStringExtra("question");
		String link = appSettings.getShareServer() + "/v/" + intent.getStringExtra("articleId");

		Analytics.getInstance().trackSharing("Undefined", "OK", Analytics.SHARETYPE.VOTE);
		GAFacade.trackEventForCurrentCategory(getActivity(), GAFacade.Event.Sharing, GAFacade.ACTION_SHARE_VOTE, question);

		UiUtils.startShareClient(getActivity(), getString(R.string.vote_share_chooser_title),
				tenant.getVoteShareTitle(question, link),
				tenant.getVoteShareText(question, link),
				tenant.getVoteShareHtml(question, link),
				tenant.getVoteShareTwitter(appSettings.getShareServer() + "/share/t?" + appSettings.getCountryCode(), question, link),
				link);
	}
}
