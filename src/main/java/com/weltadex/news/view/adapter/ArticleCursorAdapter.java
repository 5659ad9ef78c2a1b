/*
 * Inflates articles_row views for a cursor of article summaries and fills them per row. newView
 * looks up the child views once and caches them in an ArticlesRowHolder stored as the view tag,
 * and bindView reads that tag back on every bind. Rows alternate background colors by cursor
 * position. The publisher icon loads through the inherited image loader, and the time text comes
 * from ArticleSummaryAdapter.getTimeString. The holder also keeps the row's _id and whether the
 * article has reader pages, for code that handles the row view.
 */
package com.weltadex.news.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.weltadex.news.R;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.UiUtils;

/**
 * Loads article summary views.
 */
public class ArticleCursorAdapter extends ImageLoaderCursorAdapter {

	public ArticleCursorAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.articles_row, parent, false);
        
        ArticlesRowHolder holder = new ArticlesRowHolder();
        holder.title = FontUtils.findNormalTextView(view, R.id.title);
        // A 0.95 multiplier packs the title lines slightly tighter than the default spacing.
        holder.title.setLineSpacing(0f, 0.95f);
        holder.publisherIcon = (NetworkImageView) view.findViewById(R.id.publisherIcon);
        holder.publisherName = FontUtils.findNormalTextView(view, R.id.publisherName);
        holder.time = FontUtils.findNormalTextView(view, R.id.time);
        // bindView casts this tag without checking it, so every view it binds must come from this
        // method.
        view.setTag(holder);
        
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
		ArticlesRowHolder holder = (ArticlesRowHolder) view.getTag();
        
        // alternate row colors
    	if (cursor.getPosition() % 2 == 1) {
			// Odd positions get white and even positions get light gray, so the first row
			// (position 0) is gray.
			view.setBackgroundResource(R.color.white);
	  	}
    	else {
    		view.setBackgroundResource(R.color.ltgray);
    	}
		// Columns are looked up by name on each bind, so the cursor must contain a_title,
		// a_feed_image, a_feed_title, a_publication_date, _id and a_pages.
		holder.title.setText(UiUtils.fromHtml(cursor.getString(cursor.getColumnIndex("a_title"))));
		holder.publisherIcon.setImageUrl(cursor.getString(cursor.getColumnIndex("a_feed_image")), getImageLoader());
		holder.publisherName.setText(cursor.getString(cursor.getColumnIndex("a_feed_title")));
		holder.time.setText(ArticleSummaryAdapter.getTimeString(context, view.getResources(), cursor.getLong(cursor.getColumnIndex("a_publication_date"))));
		holder.id = cursor.getLong(cursor.getColumnIndex("_id"));
		// startReader is true only when a_pages is above zero.
		holder.startReader = (cursor.getInt(cursor.getColumnIndex("a_pages")) > 0);
    }

    /**
     * Holder for speeding up articles list.
     */
    public class ArticlesRowHolder {

        public long id;
        public boolean startReader;
        public TextView title;
        public TextView publisherName;
        public TextView time;
        public NetworkImageView publisherIcon;
    }
}
