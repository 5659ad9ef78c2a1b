/*
 * Lists in-app purchase items with title, price and an optional description, using the
 * dialog_premium_content_row layout and a tag-held ViewHolder. Titles are cut at their last
 * opening parenthesis. Rows without a description hide that view and get extra vertical padding on
 * title and price instead.
 */
package com.weltadex.news.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weltadex.news.R;
import com.weltadex.news.iab.SkuDetails;
import com.weltadex.news.tools.FontUtils;

import java.util.List;

public class SkuDetailsAdapter extends ArrayAdapter<SkuDetails> {
	
	private static final int resourceId = R.layout.dialog_premium_content_row;

    private final LayoutInflater inflater;
	/**
	 * Base padding unit in pixels. Rows without a description use twice this above and three times
	 * this below.
	 */
	private final int marginXS;
	
    public SkuDetailsAdapter(Context ctx, List<SkuDetails> data) {
        super(ctx, resourceId, data);
        this.inflater = LayoutInflater.from(ctx);
		this.marginXS = ctx.getResources().getDimensionPixelSize(R.dimen.marginXS);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(resourceId, parent, false);
			holder = new ViewHolder();
			holder.title = FontUtils.findNormalTextView(convertView, R.id.title);
			holder.price = FontUtils.findNormalTextView(convertView, R.id.price);
			holder.description = FontUtils.findNormalTextView(convertView, R.id.description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SkuDetails skuDetails = getItem(position);
		
		String title = skuDetails.getTitle();
		// Cuts at the last '(': "Premium (Extra)" becomes "Premium " with the trailing space kept.
		// A '(' at index 0, or no '(' at all, leaves the title unchanged.
		int lastIndex = title.lastIndexOf('(');
		if (lastIndex > 0) {
			title = title.substring(0, lastIndex);
		}
		
		holder.title.setText(title);
		holder.price.setText(skuDetails.getPrice());
		// A null or empty description takes this branch, so getDescription is never shown empty.
		if (skuDetails.getDescription() == null || skuDetails.getDescription().length() == 0) {
			holder.title.setPadding(0, marginXS * 2, 0, marginXS * 3);
			holder.price.setPadding(0, marginXS * 2, 0, marginXS * 3);
			holder.description.setVisibility(View.GONE);
		} else {
			// Padding and visibility are reset explicitly because a recycled row may still carry
			// the other branch's settings.
			holder.title.setPadding(0, 0, 0, 0);
			holder.price.setPadding(0, 0, 0, 0);
			holder.description.setVisibility(View.VISIBLE);
			holder.description.setText(skuDetails.getDescription());
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		public TextView title;
		public TextView price;
		public TextView description;
	}
}
