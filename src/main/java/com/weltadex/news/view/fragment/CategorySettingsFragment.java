package com.weltadex.news.view.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltadex.news.R;
import com.weltadex.news.data.CategoriesTable;
import com.weltadex.news.data.NewsContentProvider;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.adapter.CategorySettingsCursorAdapter;

/**
 * Rubriken ein- und ausschalten; Änderungen erzwingen ein Neuladen.
 */
public class CategorySettingsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	private CategorySettingsCursorAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.list_default, container, false);

		int backgroundColor = AppSettings.backgroundColor;
		rootView.setBackgroundColor(backgroundColor);
		UiUtils.setBackgroundDrawable(rootView.findViewById(R.id.divider), UiUtils.getDivider(backgroundColor));
		rootView.findViewById(R.id.close).setOnClickListener(this);
		FontUtils.findBoldTextView(rootView, R.id.title).setText(R.string.setting_categories);
		UiUtils.getListView(rootView, backgroundColor);

		adapter = new CategorySettingsCursorAdapter(getActivity());
		setListAdapter(adapter);

		Analytics.getInstance().otherPages();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onClick(View v) {
		getActivity().onBackPressed();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(
				getActivity(),
				NewsContentProvider.getUri(getActivity(), NewsContentProvider.PATH_SEGMENT_CATEGORY_SETTINGS),
				CategoriesTable.DEFAULT_PROJECTION,
				"c_fixed = 0",
				null,
				null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}
}
