/*
 * Shows an options screen whose checkboxes edit AppSettings flags: WLAN-only sync, preloading
 * gallery images, and an optional ivw toggle. Tapping a label flips its checkbox, and the
 * checkbox's change listener writes the new value. The ivw row appears only when the ivwKennung
 * string resource is non-empty.
 */
package com.weltadex.news.view.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.weltadex.news.R;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.UiUtils;

import de.infonline.lib.IOLSession;

public class OptionsFragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private AppSettings appSettings;

	private CheckBox ivwCheckBox;

	private CheckBox wlanOnlyCheckBox;

	private CheckBox wlanPreloadImagesCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appSettings = AppSettings.getIntance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.options, container, false);
		view.setBackgroundColor(AppSettings.backgroundColor);
		// A click on the root view matches no branch in onClick, so nothing happens.
		view.setOnClickListener(this);

		Drawable divider = UiUtils.getDivider(AppSettings.backgroundColor);

		UiUtils.setBackgroundDrawable(view.findViewById(R.id.divider), divider);
		view.findViewById(R.id.close).setOnClickListener(this);

		FontUtils.findBoldTextView(view, R.id.title).setText(R.string.setting_options);

		// Nur WLAN zur Synchronisation
		FontUtils.findNormalTextView(view, R.id.wlanOnly)
				.setOnClickListener(this);
		wlanOnlyCheckBox = (CheckBox) view.findViewById(R.id.wlanOnlyCheckBox);
		// Each checked state is set before its listener is attached, so the first state does not
		// write back.
		wlanOnlyCheckBox.setChecked(appSettings.isWlanOnly());
		wlanOnlyCheckBox.setOnCheckedChangeListener(this);

		UiUtils.setBackgroundDrawable(view.findViewById(R.id.divider2), divider);

		// Galeriebilder automatisch herunterladen
		FontUtils.findNormalTextView(view, R.id.wlanPreloadImages).setOnClickListener(this);
		wlanPreloadImagesCheckBox = (CheckBox) view.findViewById(R.id.wlanPreloadImagesCheckBox);
		wlanPreloadImagesCheckBox.setChecked(appSettings.isWlanPreloadImages());
		wlanPreloadImagesCheckBox.setOnCheckedChangeListener(this);

		View divider3 = view.findViewById(R.id.divider3);
		TextView ivw = FontUtils.findNormalTextView(view, R.id.ivw);
		ivwCheckBox = (CheckBox) view.findViewById(R.id.ivwCheckBox);

		// When the string is empty, the divider, label and checkbox are hidden and no listener is
		// attached, so the stored ivw flag cannot change on this screen.
		if (getString(R.string.ivwKennung).length() > 0) {
			// IVW
			divider3.setVisibility(View.VISIBLE);
			UiUtils.setBackgroundDrawable(divider3, divider);

			ivw.setVisibility(View.VISIBLE);
			ivw.setOnClickListener(this);

			ivwCheckBox.setVisibility(View.VISIBLE);
			ivwCheckBox.setChecked(appSettings.isIvwActive());
			ivwCheckBox.setOnCheckedChangeListener(this);
		} else {
			divider3.setVisibility(View.GONE);
			ivw.setVisibility(View.GONE);
			ivwCheckBox.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.close) {
			getFragmentManager().popBackStack();
		} else if (id == R.id.wlanOnly) {
			// Flipping the checkbox calls onCheckedChanged, which saves the value.
			wlanOnlyCheckBox.setChecked(!wlanOnlyCheckBox.isChecked());
		} else if (id == R.id.wlanPreloadImages) {
			wlanPreloadImagesCheckBox.setChecked(!wlanPreloadImagesCheckBox.isChecked());
		} else if (id == R.id.ivw) {
			ivwCheckBox.setChecked(!ivwCheckBox.isChecked());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (id == R.id.wlanOnlyCheckBox) {
			appSettings.setWlanOnly(isChecked);
		} else if (id == R.id.wlanPreloadImagesCheckBox) {
			appSettings.setWlanPreloadImages(isChecked);
		} else if (id == R.id.ivwCheckBox) {
			// The session starts or ends at once, before the new flag is stored.
			if (isChecked) {
				IOLSession.startSession();
			} else {
				IOLSession.terminateSession();
			}
			appSettings.setIvwActive(isChecked);
		}
	}
}
