/*
 * Shows the active, non-fixed categories in a drag-and-drop list and saves the new order when a
 * row is dropped. A CursorLoader on the settings URI feeds a DragNDropCursorAdapter.
 * onLoadFinished records the first row's c_position as an offset, so list indexes can be mapped to
 * stored positions. On drop, updateDb walks the cursor, queues one update for each row whose
 * position shifts, applies them as one batch and then stores the full id-to-position map in
 * AppSettings. The dropped index is kept in a field so the adapter's next getView for that row
 * fades its highlight out.
 */
package com.weltadex.news.view.fragment;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.weltadex.news.R;
import com.weltadex.news.data.CategoriesTable;
import com.weltadex.news.data.NewsContentProvider;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.UiUtils;
import com.terlici.dragndroplist.DragNDropCursorAdapter;
import com.terlici.dragndroplist.DragNDropListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategorySortFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, DragNDropListView.OnItemDragNDropListener {
	
	/**
	 * Low-alpha white shown while a row is dragged; it is also the start color of the fade after
	 * the drop.
	 */
	private static final int COLOR_HIGHLIGHT = Color.argb(30, 255, 255, 255);
	
	private String LOG_TAG = CategorySortFragment.class.getSimpleName();
	private DragNDropCursorAdapter adapter;
	
	/**
	 * c_position of the first loaded row, added to list indexes in updateDb; the mapping only
	 * matches stored positions when the loaded rows' positions run consecutively from this value.
	 */
	private int firstPosition = 0;
	/**
	 * List index of the last dropped row, or -1 when no fade is pending; onItemDrop sets it and
	 * getView clears it.
	 */
	private int dropPosition = -1;
	
	public CategorySortFragment() {		
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.list_sort, container, false);
		
		int backgroundColor = AppSettings.backgroundColor;
		Drawable divider = UiUtils.getDivider(backgroundColor);
		
		rootView.setBackgroundColor(backgroundColor);
		
		UiUtils.setBackgroundDrawable(rootView.findViewById(R.id.divider), divider);
		
		rootView.findViewById(R.id.close).setOnClickListener(this);
		
		TextView title = FontUtils.findBoldTextView(rootView, R.id.title);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		title.setText(R.string.setting_categories_sort);
		
		DragNDropListView listView = (DragNDropListView) UiUtils.getListView(rootView, backgroundColor);

		ShapeDrawable drawable = new ShapeDrawable(new RectShape());
		drawable.getPaint().setColor(backgroundColor);
		listView.setSelector(drawable);
		
		// The cursor starts as null until the loader delivers one; c_name is bound to R.id.name in
		// each category_sort_row.
		adapter = new DragNDropCursorAdapter(
				getActivity(),
				R.layout.category_sort_row,
				null,
				new String[] {"c_name"},
				new int[] {R.id.name}, 
				R.id.image) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final View view = super.getView(position, convertView, parent);
	            // dropPosition is reset before animating, so the fade plays once and later rebinds
	            // of the same index draw normally.
	            if (position == dropPosition) {
	            	dropPosition = -1;
	            	
	            	// Fade the highlight out on the row that was just dropped
	    	        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), COLOR_HIGHLIGHT, 0);
	    	        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	    	        	
	    	            @Override
	    	            public void onAnimationUpdate(ValueAnimator animator) {
	    	            	view.setBackgroundColor((Integer)animator.getAnimatedValue());
	    	            }
	    	        });
	    	        // ArgbEvaluator blends every channel, alpha included, so the row goes from the
	    	        // faint highlight to fully transparent in 300 ms, changing faster toward the
	    	        // end.
	    	        colorAnimation.setInterpolator(new AccelerateInterpolator());
	    	        colorAnimation.setDuration(300);
	    	        colorAnimation.start();
	            }
				
				return view;
			}
		};
				
		listView.setDragNDropAdapter(adapter);
		
		listView.setOnItemDragNDropListener(this);
		
		Analytics.getInstance().otherPages();
		
		return rootView;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Loader id 0; its callbacks below hand the cursor to the adapter.
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onClick(View v) {
		Log.d(LOG_TAG, "onClick()");
		
		getActivity().onBackPressed();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = NewsContentProvider.getUri(getActivity(), "settings");
		
		// Only categories that are not fixed and are active can be reordered here. No sortOrder is
		// passed, so the row order, and with it firstPosition, follows the provider's default
		// ordering.
		String selection = "c_fixed = 0 AND c_is_active = 1";
		
		return new CursorLoader(
				getActivity(),
				uri,
				CategoriesTable.DEFAULT_PROJECTION, 
				selection,
				null,
				null);
	}
	
	@Override
	public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
		// The highlight stays until onItemDrop resets the background to transparent.
		view.setBackgroundColor(COLOR_HIGHLIGHT);
	}
	
	@Override
	public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
		view.setBackgroundColor(0);
		// Keep the target index so the next getView for that row plays the fade.
		dropPosition = endPosition;	
		
		updateDb(startPosition, endPosition);
	}
	
	public void updateDb(int startPosition, int endPosition) {
		Log.d(LOG_TAG, "onItemDrop() startPosition=" + startPosition + " endPosition=" + endPosition);
		
		// A drop at its own index changes nothing: no batch is written and AppSettings is left as
		// is.
		if (startPosition != endPosition) {					
			// Converts list indexes to stored positions; with firstPosition 3, moving index 0 to
			// index 2 gives start 3 and end 5.
			int start = startPosition + firstPosition;
			int end = endPosition + firstPosition;
			
			Map<String, Integer> categoryPositions = new HashMap<String, Integer>();
			Cursor cursor = adapter.getCursor();
			Uri uri = NewsContentProvider.getUri(getActivity(), "settings");
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String cid = cursor.getString(cursor.getColumnIndex("c_id"));
				Integer pos = cursor.getInt(cursor.getColumnIndex("c_position"));
				
				// Moving down: the dragged row takes end and each row in (start, end] moves up
				// one. With start 3 and end 5, positions 3, 4, 5 become 5, 3, 4.
				if (start < end) {
					if (start == pos) {
						Log.d(LOG_TAG, "startPosition=pos=" + start + " endPosition=" + end);
						
						addOperation(operations, uri, cid, end);
						
						categoryPositions.put(cid, end);
					} 
					else if (start < pos && pos <= end) {
						addOperation(operations, uri, cid, pos - 1);
						
						categoryPositions.put(cid, pos - 1);
					} else {
						// Unchanged rows still go into the map so AppSettings gets every loaded
						// category, but no update is queued for them.
						categoryPositions.put(cid, pos);
					}
				} 
				else {
					// Moving up: the dragged row takes end and rows in [end, start) move down one.
					// With start 5 and end 3, positions 3, 4, 5 become 4, 5, 3.
					if (start == pos) {
						Log.d(LOG_TAG, "startPosition=pos=" + start + " endPosition=" + end);
						
						addOperation(operations, uri, cid, end);
						
						categoryPositions.put(cid, end);
					} 
					else if (end <= pos && pos < start) {
						addOperation(operations, uri, cid, pos + 1);
						
						categoryPositions.put(cid, pos + 1);
					} else {
						categoryPositions.put(cid, pos);
					}
				}
				
				cursor.moveToNext();
			}
			
			// The map is saved only after applyBatch returns; any exception skips that save, logs
			// an analytics error and shows the error dialog instead.
			try {
				getActivity().getContentResolver().applyBatch(NewsContentProvider.getAuthority(getActivity()), operations);
								
				AppSettings.getIntance(getActivity()).setCategoryPositions(categoryPositions);
			} 
			catch (Exception e) {
				Analytics.getInstance().trackError("Client database error, sort categories");
				SimpleDialogFragment.show(getActivity(), R.string.clientErrorTitle, R.string.clientErrorMessage);
			} 
		}
	}
	
	/**
	 * Queues an update that sets c_position on the row matching c_id.
	 */
	private void addOperation(List<ContentProviderOperation> operations, Uri uri, String id, int pos) {
		operations.add(ContentProviderOperation.newUpdate(uri)
				.withSelection("c_id=?", new String[] { id })
				.withValue("c_position", pos)
				.build());
	}
		
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null or empty cursor keeps the previous offset.
		if (cursor != null && cursor.moveToFirst()) {
			firstPosition = cursor.getInt(cursor.getColumnIndex("c_position"));
		}
		
		adapter.swapCursor(cursor);
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}
}
