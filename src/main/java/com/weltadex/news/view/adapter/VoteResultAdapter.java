/*
 * Shows poll results from an ArticleSummaryAdapter cursor as full-screen pages: a themed
 * background and image, a ChartView fed with both answers, the user's own vote and the total, the
 * question, and a position caption. Both of the parent's view-creation hooks are routed to the
 * same newView, so every row uses the vote_result layout. One click listener, also passed to the
 * parent, serves the close button and the sharing button.
 */
package com.weltadex.news.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltadex.news.R;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.ui.ChartView;

public class VoteResultAdapter extends ArticleSummaryAdapter {
	
    // logger 
    private static final String LOG_TAG = VoteResultAdapter.class.getSimpleName();

    public class Holder {
		public View container;
		public ImageView image;
		public ChartView chart;
		public TextView question;
		public TextView page;
		public Button sharingButton;
	}
    
    /**
     * Kept here because newView attaches it to the close and sharing buttons.
     */
    private final View.OnClickListener onClickListener;
	
	public VoteResultAdapter(Context context, View.OnClickListener onClickListener, int startPosition, String categoryName) {
        // -1 and null are passed for the parent's last two arguments. The COL_* column indexes
        // used in bindView are inherited.
        super(context, onClickListener, startPosition, categoryName, -1, null);
        this.onClickListener = onClickListener;
        Log.d(LOG_TAG, "init");
    }

	@Override
	public View newArticleView(Context context, Cursor cursor, ViewGroup parent) {
		return newView(context, cursor, parent);
	}

	@Override
	public View newContentView(Context context, Cursor cursor, ViewGroup parent) {
		return newView(context, cursor, parent);
	}

	/**
	 * Inflates vote_result, sizes the text areas from the screen, and attaches listeners once per
	 * created view rather than on every bind.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		Log.d(LOG_TAG, "newView()");
        final View view = LayoutInflater.from(context).inflate(R.layout.vote_result, parent, false);
        
        final DisplayMetrics displayMetrics = UiUtils.getDisplayMetrics(context);
        final int chartHeight = UiUtils.getChartHeight(displayMetrics);
        // The question and sharing areas each take half of the height the chart leaves; for
        // example, a 1920 px screen and an 800 px chart give 560 px each.
        final int textHeight = (displayMetrics.heightPixels - chartHeight) / 2;
        
        final Holder holder = new Holder();
        
        // The close button has no holder field; its listener is set only here.
        view.findViewById(R.id.close).setOnClickListener(onClickListener);
		
        holder.container = view.findViewById(R.id.container);
        
        holder.image = (ImageView) view.findViewById(R.id.image);
        
        holder.chart = (ChartView) view.findViewById(R.id.chart);

        //resize question
        holder.question = (TextView) view.findViewById(R.id.question);
        UiUtils.setViewHeight(holder.question, textHeight);

        //resize sharing: same as question
        UiUtils.setViewHeight(view.findViewById(R.id.sharing), textHeight);
        // The returned view is not kept in the holder.
        FontUtils.findNormalTextView(view, R.id.sharingText);
        holder.sharingButton = (Button) view.findViewById(R.id.sharingButton);
        holder.sharingButton.setOnClickListener(onClickListener);

        holder.page = FontUtils.findNormalTextView(view, R.id.page);
        
        view.setTag(holder);
        return view;
	}
	
	@Override
	public void bindView(final View view, final Context context, Cursor cursor) {
		Log.d(LOG_TAG, "bindView()");
		final Holder holder = (Holder) view.getTag();

		// The last decimal digit of voteart picks the theme: 1 and 2 have their own drawables, and
		// any other value gets theme 3. For example, 12 gives theme 2 and 20 gives theme 3.
		int voteart = cursor.getInt(COL_VOTEART);
		Log.d(LOG_TAG, "voteart=" + voteart);
		if (voteart % 10 == 1){
			holder.container.setBackgroundResource(R.drawable.bg_vote_result_1);
			holder.image.setImageResource(R.drawable.vote_result_1);
		} else if (voteart % 10 == 2){
			holder.container.setBackgroundResource(R.drawable.bg_vote_result_2);
			holder.image.setImageResource(R.drawable.vote_result_2);
		} else {
			holder.container.setBackgroundResource(R.drawable.bg_vote_result_3);
			holder.image.setImageResource(R.drawable.vote_result_3);
		}
		// The chart receives the full voteart value, not just its last digit.
		holder.chart.setChartType(voteart);
		holder.chart.setPositiveAnswer(cursor.getInt(COL_VOTERESULT1), cursor.getString(COL_ANSWER1));
		holder.chart.setNegativeAnswer(cursor.getInt(COL_VOTERESULT2), cursor.getString(COL_ANSWER2));
		int myvote = cursor.getInt(COL_MYVOTE);
		Log.d(LOG_TAG, "myvote=" + myvote);
		// The raw myvote column value is passed on unchanged.
		holder.chart.setMyAnswer(myvote);
		holder.chart.setTotal(cursor.getInt(COL_VOTETOTAL));
		
		holder.question.setText(cursor.getString(COL_VOTE));

        int posInCategory = cursor.getInt(COL_POS_IN_CATEGORY);
        // The stored position is shown as is, without adding 1, against the cursor's row count;
        // for example, 3 and 10 are passed to summary_num.
        String pageText = String.format(context.getResources().getString(R.string.summary_num), posInCategory, cursor.getCount());
        holder.page.setText(pageText);
    }
}
