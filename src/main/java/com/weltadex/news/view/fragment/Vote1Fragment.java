/*
 * Shows a yes/no vote question from the host activity's intent extras, with a live countdown to
 * the vote end time. A timer started in onResume and cancelled in onPause ticks every second and
 * closes the activity once the end time has passed. An answer updates the vote counters in
 * AppSettings. It then either moves to Vote2Fragment when no notify setting exists, or sends the
 * answer in a background task and moves to Vote3Fragment.
 */
package com.weltadex.news.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weltadex.news.R;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.SaveVoteAnswerTask;

public class Vote1Fragment extends Fragment implements View.OnClickListener {

	private CountDownTimer timer;
	/**
	 * Vote end time in epoch milliseconds from the "voteend" extra. A missing extra gives 0, so
	 * the first tick closes the activity.
	 */
	private long end;
	private Button no;
	private Button yes;
	private TextView countdown;
	private TextView skip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		end = getActivity().getIntent().getLongExtra("voteend", 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Intent intent = getActivity().getIntent();
		View rootView = inflater.inflate(R.layout.vote1, container, false);
		rootView.findViewById(R.id.titleContainer).setBackgroundColor(AppSettings.backgroundColor);
		rootView.findViewById(R.id.question).setBackgroundColor(AppSettings.backgroundColor);
		
		TextView textView;

		textView = FontUtils.findBoldTextView(rootView, R.id.question);
		textView.setText(intent.getStringExtra("question"));
		
		FontUtils.findNormalTextView(rootView, R.id.title);

		countdown = FontUtils.findNormalTextView(rootView, R.id.countdown);

		skip = FontUtils.findNormalTextView(rootView, R.id.skip);
		skip.setOnClickListener(this);

		yes = (Button) rootView.findViewById(R.id.positiveButton);
		yes.setOnClickListener(this);
		textView = FontUtils.findNormalTextView(rootView, R.id.positiveAnswer);
		textView.setText(intent.getStringExtra("positiveAnswer"));

		no = (Button) rootView.findViewById(R.id.negativeButton);
		no.setOnClickListener(this);
		textView = FontUtils.findNormalTextView(rootView, R.id.negativeAnswer);
		textView.setText(intent.getStringExtra("negativeAnswer"));

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		startTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		timer.cancel();
	}

	private void startTimer() {
		// The one-hour length only serves as a one-second tick source, and onFinish starts a new
		// timer, so it keeps ticking. The remaining time is taken from end, not from
		// millisUntilFinished.
		timer = new CountDownTimer(60 * 60 * 1000, 1000) {

			@SuppressLint("DefaultLocale")
			@Override
			public void onTick(long millisUntilFinished) {
				// The seconds left are split into hours, minutes and seconds. For example, dt 3725
				// shows 1 h, 2 min and 5 s.
				int dt = (int) ((end - System.currentTimeMillis()) / 1000);
				if (dt >= 0) {
					
					String countdownText = getResources().getString(R.string.vote_countdown, dt / 3600, (dt % 3600) / 60, dt % 60);
					
					countdown.setText(countdownText);
				} else {
					getActivity().finish();
				}
			}

			@Override
			public void onFinish() {
				startTimer();
			}
		};

		timer.start();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.positiveButton || id == R.id.positiveAnswer) {
			// The positive answer is sent as "0" and the negative answer as "1".
			saveVoteAnswer("0");
		} else if (id == R.id.negativeButton || id == R.id.negativeAnswer) {
			saveVoteAnswer("1");
		} else if (id == R.id.skip) {
			getActivity().onBackPressed();
		}
	}

	private void saveVoteAnswer(String answer) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

		String articleId = getActivity().getIntent().getStringExtra("articleId");
 
		AppSettings appSettings = AppSettings.getIntance(getActivity());
		// The skipped-votes counter is reset and the vote counter increased before the answer is
		// routed.
		appSettings.resetSkippedVotes();
		appSettings.incVotes();
		String notify = appSettings.getNotify();
		
		if (notify == null) {
			Vote2Fragment vf = new Vote2Fragment();
			Bundle bundle = new Bundle();
			bundle.putString("answer", answer);
			vf.setArguments(bundle);
			
			ft.replace(R.id.content, vf).commit();
		} else {
			
			SaveVoteAnswerTask saveVoteAnswerTask = new SaveVoteAnswerTask(getActivity(), null);
			
	        String email = null;
	        String devicetoken = null;
			// The email and device token are sent only when notify is "true" or "vote"; any other
			// value sends nulls for both.
			if (notify.equals("true") || notify.equals("vote")) {
				email = appSettings.getEmail();
				devicetoken  = appSettings.getGcmRegistrationId();
			}
			
			saveVoteAnswerTask.execute(articleId, answer, email, devicetoken);
			
			ft.replace(R.id.content, new Vote3Fragment()).commit();
		}
	}
}
