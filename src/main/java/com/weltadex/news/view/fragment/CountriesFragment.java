/*
 * Lets the user switch the app's country or region, either by picking a stored country or, when
 * regions are not used, by typing a code. Countries load through a CursorLoader into a
 * CountryCursorAdapter. A tap or an editor action passes the code to changeCountryCode, which runs
 * a ConfigTask behind a cancellable progress dialog. On success the tenant the task provides is
 * applied at once if no category names are stored yet, and otherwise only after the user confirms.
 * changeTenant writes the tenant and reload flags to AppSettings, clears the bitmap cache and
 * leaves the screen.
 */
package com.weltadex.news.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltadex.news.R;
import com.weltadex.news.data.CountriesTable;
import com.weltadex.news.data.NewsContentProvider;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.BitmapLru;
import com.weltadex.news.tools.ConfigTask;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.SaveLoyaltyPointsTask;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.ProgressText;
import com.weltadex.news.view.adapter.CountryCursorAdapter;

import java.util.Locale;

public class CountriesFragment extends ListFragment implements TextView.OnEditorActionListener, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {	
	private static final String LOG_TAG = CountriesFragment.class.getSimpleName();
	
	private EditText editText;
	private CountryCursorAdapter adapter;
	private AppSettings appSettings;
	
	public CountriesFragment() {		
	}
	
	/**
	 * Returns whether any countries are stored.
	 */
	public static boolean isEnabled(Context context) {
		// Runs a synchronous count(*) query on the country URI; the result stays false if the
		// cursor has no row, and the cursor is closed before returning.
		boolean result = false;
		
		Uri uri = NewsContentProvider.getUri(context, "country");
		Cursor c = context.getContentResolver().query(uri, new String [] { "count(*)" }, null, null, null);
		if (c.moveToFirst()) {
			result = c.getInt(0) > 0;
		}
		c.close();
		
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created here rather than in onCreateView, so the loader callbacks and each new view
		// share one adapter instance.
		adapter = new CountryCursorAdapter(getActivity());
		
		appSettings = AppSettings.getIntance(getActivity());
	}
	
	@Override
    public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.list_default, container, false);
		
		int backgroundColor = AppSettings.backgroundColor;
		Drawable divider = UiUtils.getDivider(backgroundColor);
		
		rootView.setBackgroundColor(backgroundColor);
		
		UiUtils.setBackgroundDrawable(rootView.findViewById(R.id.divider), divider);
		
		View closeButton = rootView.findViewById(R.id.close);
		closeButton.setOnClickListener(this);
			
		ListView listView = UiUtils.getListView(rootView, backgroundColor);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The list takes focus ahead of its rows and its footer.
		listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

		TextView title = FontUtils.findBoldTextView(rootView, R.id.title);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
		// Removing ALIGN_PARENT_RIGHT leaves the title placed by its other layout rules.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				
		// In region mode the header becomes list row 0, which is why onListItemClick subtracts
		// one.
		if(appSettings.isUsesRegions()) {
			Tenant tenant = appSettings.getTenant();
			
			title.setText(tenant.getChangeRegionHeader());
			
			View header = inflater.inflate(R.layout.country_header, listView, false);
			FontUtils.findNormalTextView(header, R.id.text).setText(tenant.getChangeRegionHint());
			listView.addHeaderView(header);
			
			// With no category names stored, the close button is hidden, so the screen can only be
			// left by picking a region.
			if (appSettings.getCategoryNames().size() == 0) {
				closeButton.setVisibility(View.GONE);
			}
		} else {
			title.setText(R.string.changeCountryHeader);
		}
		
		// Without regions a non-selectable footer holds the code field; its spacer is set to half
		// the display height.
		if (!appSettings.isUsesRegions()) {
			View footer = inflater.inflate(R.layout.country_footer, listView, false);	
			listView.addFooterView(footer, null, false);
			
			editText = (EditText) footer.findViewById(R.id.code);
			editText.setOnEditorActionListener(this);
			
			View spacer = footer.findViewById(R.id.spacer);
			LinearLayout.LayoutParams sparam = (LinearLayout.LayoutParams) spacer.getLayoutParams();
			sparam.height = UiUtils.getDisplayMetrics(getActivity()).heightPixels / 2;
		}
		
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
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.d(LOG_TAG, "onListItemClick() position=" + position);
		
		super.onListItemClick(l, v, position, id);
		
		// Skips the header row. A click on the header gives -1 and is ignored.
		if (appSettings.isUsesRegions()) {
			position--;
		}
		
		if (position >= 0) {
			Cursor cursor = adapter.getCursor();
			cursor.moveToPosition(position);
			
			String countryCode = cursor.getString(cursor.getColumnIndex("c_code"));
			String country = cursor.getString(cursor.getColumnIndex("c_name"));
			changeCountryCode(countryCode, country);
		}
	}
	
	@Override
	public void onClick(View v) {
		getActivity().onBackPressed();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = NewsContentProvider.getUri(getActivity(), "country");
		
		return new CursorLoader(
				getActivity(),
				uri,
				CountriesTable.DEFAULT_PROJECTION, 
				null,
				null,
				null);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Release the cursor after a short delay
    	final Handler handler = new Handler();
    	
    	handler.postDelayed(
    			new Runnable() {
    				@Override
    				public void run() {
    					adapter.swapCursor(null);
    				}
    			}, 
    			200);
	}

	/**
	 * Applies the entered country code on done or enter.
	 */
	@Override
    public boolean onEditorAction(TextView code, int actionId, KeyEvent event) {
        // Accepts the IME done action or the enter key. For key events only the non-ACTION_DOWN
        // event applies the code, so one press applies it once, yet true is returned for both
        // events so each is consumed. The code is lowercased in the default locale, and empty
        // input is ignored.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {        
        	if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
        		String countryCode = code.getText().toString().toLowerCase(Locale.getDefault());
        		
        		if (!TextUtils.isEmpty(countryCode)) {
        			changeCountryCode(countryCode, null);
        		}
            }
        	
        	return true;
        }
        
        return false;
    }
	
	private void changeCountryCode(final String code, final String country) {
		// Cancelling the progress dialog cancels the ConfigTask with interruption allowed.
		final Dialog dialog = ProgressText.show(getActivity());
		
		final ConfigTask task = new ConfigTask(getActivity(), dialog) {
			
			@Override
			protected void onSuccess() {
				// When loyalty points are stored they are saved again in a separate task before
				// the tenant is applied.
				if (appSettings.getLoyaltyPoints() != null) {
					SaveLoyaltyPointsTask task = new SaveLoyaltyPointsTask(getActivity(), null);
					task.execute();
				}
				
				// With no category names stored the tenant is applied at once; otherwise the user
				// confirms first.
				if (appSettings.getCategoryNames().size() == 0) {
					changeTenant(getTenant());
				} 
				else {
					confirmChangeTenant(getTenant(), country);
				}
			}
		};
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				task.cancel(true);
			}
		});
        
		task.execute(code);
	}
	
	private void confirmChangeTenant(final Tenant tenant, String country) {
		// Typed codes pass no country name, so the tenant's name fills the confirmation message.
		if (country == null) {
			country = tenant.getName();
		}
		
		String msg = getString(R.string.changeCountryConfirmation, country);
		
		SimpleDialogFragment.showConfirmation(getActivity(), msg, R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				changeTenant(tenant);
			}
		});
	}
	
	/**
	 * Besides storing the tenant with lastconfig reset to null, this sets force-reload and clears
	 * the category names. In region mode the cleared names also hide the close button the next
	 * time onCreateView runs.
	 */
	private void changeTenant(Tenant tenant) {
		appSettings.setCountryCode(tenant.getShortname());
		BitmapLru.clearCache();
		
		Log.d(LOG_TAG, "tenant.isFormal() = " + tenant.isFormal());
		tenant.setLastconfig(null);
		appSettings.setTenant(tenant);
		
		appSettings.setForceReload(true);
		appSettings.setCategoryNames(null);
		
		// The analytics session is stopped before the fragment leaves through onBackPressed.
		Analytics.getInstance().stopSession(getActivity());
		
		getActivity().onBackPressed();
	}
}
