/*
 * Shows each category as a centered white text row whose background is the category's own color. A
 * default color is used when the category has none or its color cannot be parsed. Rows are plain
 * TextViews built in code, and getView never calls the superclass, so the layout resource passed
 * to the superclass is not inflated here.
 */
package com.weltadex.news.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weltadex.news.R;
import com.weltadex.news.model.Category;
import com.weltadex.news.tools.FontUtils;

import java.util.List;

public class CategorySelectionAdapter extends ArrayAdapter<Category> {
	
	private static final int resourceId = R.layout.dialog_premium_content_row;
	
	/**
	 * Background used when a category has no color or Color.parseColor rejects its color string.
	 */
	private final int defaultBackgroundColor;
	
    public CategorySelectionAdapter(Context ctx, List<Category> data, int defaultBackgroundColor) {
        super(ctx, resourceId, data);
        this.defaultBackgroundColor = defaultBackgroundColor;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TextView holder;
		
		// Every recycled row is a TextView created in this branch, so the cast below holds; text
		// size, color, height, font and gravity are applied only once, at creation.
		if (convertView == null) {
			holder = new TextView(getContext());
			holder.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSizeL));
			holder.setTextColor(Color.WHITE);
			holder.setHeight(getContext().getResources().getDimensionPixelSize(R.dimen.settingsRowHeight));
			holder.setTypeface(FontUtils.getNormal(getContext()));
			holder.setGravity(Gravity.CENTER);
		} else {
			holder = (TextView) convertView;
		}
		
		Category category = getItem(position);
		holder.setText(category.getName());
		
		if (category.getColor() == null) {
			holder.setBackgroundColor(defaultBackgroundColor);
		} else {
			// Color.parseColor accepts forms such as "#FF0000" (opaque red) or "#80FF0000"; an
			// unknown string throws IllegalArgumentException.
			try {
				holder.setBackgroundColor(Color.parseColor(category.getColor()));
			} catch (IllegalArgumentException e) {
				// invalid color string: fall back to the default
				holder.setBackgroundColor(defaultBackgroundColor);
			}
		}
				
		return holder;
	}
}
