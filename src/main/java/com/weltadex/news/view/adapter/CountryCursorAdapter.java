/*
 * Shows each country from a cursor as its name plus a radio button. The button is checked only on
 * the row whose c_code equals the country code read from AppSettings when the adapter was built.
 * Rows keep their views in a holder tag, and this class never reassigns countryCode after
 * construction.
 */
package com.weltadex.news.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weltadex.news.R;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.FontUtils;

public class CountryCursorAdapter extends CursorAdapter {

	String countryCode;

	public CountryCursorAdapter(Context context) {
		super(context, null, 0);
		final AppSettings appSettings = AppSettings.getIntance(context);
		// The code is read once; rows bound later compare against this value, not against the
		// current setting.
		countryCode = appSettings.getCountryCode();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View view = LayoutInflater.from(context).inflate(R.layout.country_row, parent, false);

		final Holder holder = new Holder();

		holder.name = FontUtils.findNormalTextView(view, R.id.name);
		holder.radioButton = (RadioButton) view.findViewById(R.id.code);

		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		final Holder holder = (Holder) view.getTag();

		final String name = cursor.getString(cursor.getColumnIndex("c_name"));

		holder.name.setText(name);

		// equals is called on countryCode, so a null c_code simply leaves the button unchecked,
		// but countryCode itself must be non-null.
		boolean checked = countryCode.equals(cursor.getString(cursor.getColumnIndex("c_code")));
		holder.radioButton.setChecked(checked);
	}

	private class Holder {
		public TextView name;
		public RadioButton radioButton;
	}
}
