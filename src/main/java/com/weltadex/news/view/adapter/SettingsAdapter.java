/*
 * Shows each setting as a row with a text and an icon, reusing recycled rows through a ViewHolder
 * tag. A setting's literal text is shown when it is set; otherwise its string resource is
 * formatted with the app name.
 */
package com.weltadex.news.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltadex.news.R;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.view.fragment.SettingsFragment;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<SettingsFragment.Setting> {
	
	private static final int resourceId = R.layout.settings_row;

    private final LayoutInflater inflater;
	private final String appName;
	
    public SettingsAdapter(Context ctx, List<SettingsFragment.Setting> data, String appName) {
        super(ctx, resourceId, data);
        this.inflater = LayoutInflater.from(ctx);
		this.appName = appName;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		// Views are inflated and looked up once per new row; recycled rows carry the holder in
		// their tag.
		if (convertView == null) {
			convertView = inflater.inflate(resourceId, parent, false);
			holder = new ViewHolder();
			holder.name = FontUtils.findNormalTextView(convertView, R.id.name);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SettingsFragment.Setting setting = getItem(position);
		// setting.name is a string resource id formatted with appName as its argument; a non-null
		// text is shown verbatim instead.
		if (setting.text == null) {
			holder.name.setText(getContext().getString(setting.name, appName));
		} else {
			holder.name.setText(setting.text);
		}
		// The first row hides its icon but keeps its space. Visibility is set on every bind
		// because a recycled row may come from either position, and the image resource is still
		// set for every row.
		if (position == 0) {
			holder.image.setVisibility(View.INVISIBLE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
		}
		holder.image.setImageResource(setting.image);
		
		return convertView;
	}
	
	static class ViewHolder {
		public TextView name;
		public ImageView image;
	}
}
