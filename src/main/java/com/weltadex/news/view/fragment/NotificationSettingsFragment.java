/*
 * Edits the notification preferences: breaking news, votes, sound, vibrate and an optional email
 * address. The screen reads its first state from AppSettings and writes back as soon as a control
 * changes. updateViews enables or disables the dependent controls and stores or clears the email.
 * updateAppSettings turns the checkboxes into a notify string and a Notification defaults bitmask,
 * and it flags the settings to be sent to the server. The email is validated when Done is pressed,
 * and the keyboard's window token is kept so the close button can hide it.
 */
package com.weltadex.news.view.fragment;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weltadex.news.R;
import com.weltadex.news.model.APIConstants;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.UiUtils;

public class NotificationSettingsFragment extends Fragment implements TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private AppSettings appSettings;
	
	/**
	 * The email shown in the field. It is "" rather than null once onCreateView has run, and it is
	 * replaced only by a validated address or cleared by unchecking.
	 */
	private String tmpEmail;
	
	/**
	 * Non-null only while the email field has focus or the keyboard was opened for it.
	 * hideKeyboard needs it.
	 */
	private IBinder applicationWindowToken;
	
	private EditText email;
	
	private CheckBox breakingNewsCheckBox;
	private CheckBox votesCheckBox;
	private CheckBox soundCheckBox;
	private CheckBox vibrateCheckBox;
	private CheckBox emailCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appSettings = AppSettings.getIntance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.notification_settings, container, false);
		view.setBackgroundColor(AppSettings.backgroundColor);
		view.setOnClickListener(this);

		UiUtils.setBackgroundDrawable(view.findViewById(R.id.divider), UiUtils.getDivider(AppSettings.backgroundColor));

		view.findViewById(R.id.close).setOnClickListener(this);
		
		FontUtils.findBoldTextView(view, R.id.title).setText(R.string.setting_notifications);
		
		FontUtils.findNormalTextView(view, R.id.breakingNews).setOnClickListener(this);
		breakingNewsCheckBox = (CheckBox) view.findViewById(R.id.breakingNewsCheckBox);
		// Each checkbox is set before its listener is attached, so the first state does not
		// trigger writes to AppSettings.
		breakingNewsCheckBox.setChecked(isBreakingNewsChecked());		
		breakingNewsCheckBox.setOnCheckedChangeListener(this);		
		
		FontUtils.findNormalTextView(view, R.id.votes).setOnClickListener(this);
		votesCheckBox = (CheckBox) view.findViewById(R.id.votesCheckBox);
		votesCheckBox.setChecked(isVoteChecked());
		votesCheckBox.setOnCheckedChangeListener(this);
				
		FontUtils.findNormalTextView(view, R.id.sound).setOnClickListener(this);
		soundCheckBox = (CheckBox) view.findViewById(R.id.soundCheckBox);
		soundCheckBox.setChecked(isSoundChecked());
		soundCheckBox.setOnCheckedChangeListener(this);
		
		FontUtils.findNormalTextView(view, R.id.vibrate).setOnClickListener(this);
		vibrateCheckBox = (CheckBox) view.findViewById(R.id.vibrateCheckBox);
		vibrateCheckBox.setChecked(isVibrateChecked());
		vibrateCheckBox.setOnCheckedChangeListener(this);

	    tmpEmail = appSettings.getEmail();
	    if (tmpEmail == null) {
	    	tmpEmail = "";
	    }
		email = (EditText) view.findViewById(R.id.email);
		email.setOnEditorActionListener(this);
		email.setOnFocusChangeListener(this);
		email.setText(tmpEmail);

		emailCheckBox = (CheckBox) view.findViewById(R.id.emailCheckBox);
		emailCheckBox.setChecked(isEmailChecked());
		// This box uses a click listener instead of a change listener, so onClick sees it after
		// the click has already flipped it.
		emailCheckBox.setOnClickListener(this);
		
		// Runs at creation, so if both notification types are off, the stored email is cleared
		// right away.
		updateViews();
		
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.close) {
			hideKeyboard();
			getFragmentManager().popBackStack();
		} else if (id == R.id.breakingNews) {
			// Tapping a label flips its checkbox, which calls onCheckedChanged and saves the
			// change.
			breakingNewsCheckBox.setChecked(!breakingNewsCheckBox.isChecked());
		} else if (id == R.id.votes) {
			votesCheckBox.setChecked(!votesCheckBox.isChecked());
		} else if (id == R.id.sound) {
			soundCheckBox.setChecked(!soundCheckBox.isChecked());
		} else if (id == R.id.vibrate) {
			vibrateCheckBox.setChecked(!vibrateCheckBox.isChecked());
		} else if (id == R.id.emailCheckBox) {
			// The box was just turned on. The keyboard opens for editing, the box goes off again,
			// and it is checked only after a valid Done in onEditorAction.
			if (emailCheckBox.isChecked()) {
		        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        applicationWindowToken = email.getApplicationWindowToken();
		        imm.toggleSoftInputFromWindow(applicationWindowToken, InputMethodManager.SHOW_IMPLICIT, 0);
		        
		        email.setText(tmpEmail);
		        email.requestFocus();
		        emailCheckBox.setChecked(false);
			} else {
				// The box was just turned off, which removes the address from the field, memory
				// and settings.
				email.setText("");
				tmpEmail = "";
		        appSettings.setEmail(null);
		        appSettings.setSendNotifyToServer(true);
			}
		}
		
	}	
	
	private boolean isBreakingNewsChecked() {
		String notify = appSettings.getNotify();
		// A null notify counts as breaking on and votes off. "true" means both are on.
		return notify == null || "true".equals(notify) || "breaking".equals(notify);
	}

	private boolean isVoteChecked() {
		String notify = appSettings.getNotify();
		return "true".equals(notify) || "vote".equals(notify);
	}

	private boolean isSoundChecked() {
		// Tests one bit of the stored defaults, so DEFAULT_ALL passes both the sound and vibrate
		// tests.
		return (appSettings.getNotificationDefaults() & Notification.DEFAULT_SOUND) == Notification.DEFAULT_SOUND;
	}

	private boolean isVibrateChecked() {
		return (appSettings.getNotificationDefaults() & Notification.DEFAULT_VIBRATE) == Notification.DEFAULT_VIBRATE;
	}
	
	private boolean isEmailChecked() {
		return tmpEmail.length() > 0;
	}
	
	private void updateViews() {
		// Sound, vibrate and email matter only if at least one notification type is on. Otherwise
		// they are disabled and the email is removed from settings.
		if (breakingNewsCheckBox.isChecked() || votesCheckBox.isChecked()) {
			soundCheckBox.setEnabled(true);
			vibrateCheckBox.setEnabled(true);
			emailCheckBox.setEnabled(true);
			email.setText(tmpEmail);
			email.setEnabled(true);
	        appSettings.setEmail(tmpEmail);
		} else {
			soundCheckBox.setEnabled(false);
			vibrateCheckBox.setEnabled(false);
			emailCheckBox.setEnabled(false);
			email.setText("");
			email.setEnabled(false);
	        appSettings.setEmail(null);
		}
	}

	private void updateAppSettings() {
		String notify;
		// Example: breaking on and votes off gives "breaking". Sound on and vibrate off gives
		// DEFAULT_LIGHTS | DEFAULT_SOUND. Both off gives 0, so lights are off too.
		if (breakingNewsCheckBox.isChecked() && votesCheckBox.isChecked()) {
			notify = "true";
		} else if (breakingNewsCheckBox.isChecked()) {
			notify = "breaking";
		} else if (votesCheckBox.isChecked()) {
			notify = "vote";
		} else {
			notify = "false";
		}
		appSettings.setNotify(notify);
		appSettings.setSendNotifyToServer(true);
		
		int defaults = 0;
		if (soundCheckBox.isChecked() && vibrateCheckBox.isChecked()) {
			defaults = Notification.DEFAULT_ALL;
		} else if (soundCheckBox.isChecked()) {
			defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
		} else if (vibrateCheckBox.isChecked()) {
			defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
		}
		appSettings.setNotificationDefaults(defaults);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		// Notification type changes first refresh the dependent controls. Sound and vibrate
		// changes go straight to saving.
		if (id == R.id.breakingNewsCheckBox || id == R.id.votesCheckBox) {
			updateViews();
		} else if (id == R.id.emailCheckBox) {
			return;
		}
		updateAppSettings();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			String newEmail = v.getText().toString();
			// An invalid address shows a toast and returns true, which consumes the action and
			// keeps editing open.
			if (!APIConstants.isValidEmail(newEmail)) {
				Context context = getActivity();
				Toast.makeText(context, context.getResources().getString(R.string.validation_email), Toast.LENGTH_LONG).show();
				return true;
			}
			tmpEmail = newEmail;
			// Settings are written and flagged for the server only if the address actually
			// changed.
			if (!newEmail.equals(appSettings.getEmail())) {
		        appSettings.setEmail(newEmail);
		        appSettings.setSendNotifyToServer(true);				
			}
			emailCheckBox.setChecked(true);
			applicationWindowToken = null;
	    }
	    // Returning false lets the editor's default Done handling run.
	    return false;	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			applicationWindowToken = v.getApplicationWindowToken();
		} else {
			applicationWindowToken = null;
		}
	}

	public void hideKeyboard() {
		if (applicationWindowToken != null) {
	        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(applicationWindowToken, 0);
		}
	}
}
