/*
 * Shows one tutorial page inflated from a layout id argument, with the app background colour and a
 * close button that acts like pressing back. Each page view that is created is reported to
 * analytics. A static table maps label view ids to padding given as fractions of the display
 * width. updateLabelPadding applies that padding to whichever of those labels a layout contains,
 * and TutorialDialogFragment uses it as well.
 */
package com.weltadex.news.view.fragment;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltadex.news.R;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.UiUtils;

public class TutorialFragment extends Fragment implements View.OnClickListener {
	
	protected static String ARG_LAYOUTID = "layoutId";
	
	/**
	 * Each RectF holds the left, top, right and bottom padding as fractions of the screen width,
	 * including the vertical sides.
	 */
	private static SparseArray<RectF> LABEL_PADDINGS = new SparseArray<RectF>();
	
	static {
		LABEL_PADDINGS.put(R.id.tutorialCategoryLabel1, new RectF(0, 0, 0, 0.55f));
		LABEL_PADDINGS.put(R.id.tutorialCategoryLabel2, new RectF(0, 0.55f, 0.65f, 0));
		LABEL_PADDINGS.put(R.id.tutorialReaderLabel1, new RectF(0, 0.65f, 0, 0));
		
		LABEL_PADDINGS.put(R.id.tutorialSwipeLabel1, new RectF(0, 0, 0, 0.3f));
		LABEL_PADDINGS.put(R.id.tutorialSwipeLabel2, new RectF(0, 0.25f, 0, 0));
	}
	
	public static void updateLabelPadding(Context context, View view){
		int w = UiUtils.getDisplayMetrics(context).widthPixels;
		
		for(int i = 0, pn = LABEL_PADDINGS.size(); i < pn; i++){
			int key = LABEL_PADDINGS.keyAt(i);
			
			TextView tv = (TextView) view.findViewById(key);
			// Labels that the layout does not contain are skipped, so any tutorial layout can be
			// passed in.
			if(tv != null){
				RectF r = LABEL_PADDINGS.get(key);
				// On a display 1080 px wide, tutorialCategoryLabel2 gets a top padding of 594 and
				// a right padding of 702, with left and bottom at 0. The casts truncate any
				// fractional pixels.
				tv.setPadding((int)(w * r.left), (int)(w * r.top), (int)(w * r.right), (int)(w * r.bottom));
			}
		}
	}
	
	public static TutorialFragment instantiate(int layoutId) {
		Bundle arguments = new Bundle();
		arguments.putInt(ARG_LAYOUTID, layoutId);
		TutorialFragment fragment = new TutorialFragment();
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutId = getArguments().getInt(ARG_LAYOUTID);
		// The view is not attached here because the parent container adds it itself.
		View view = inflater.inflate(layoutId, container, false);
		
		view.setBackgroundColor(AppSettings.backgroundColor);
		
		ImageView close = (ImageView) view.findViewById(R.id.close);
		close.setOnClickListener(this);
		
		updateLabelPadding(getActivity(), view);
		
		Analytics.getInstance().otherPages();
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.close){
			getActivity().onBackPressed();
		}
	}
}
