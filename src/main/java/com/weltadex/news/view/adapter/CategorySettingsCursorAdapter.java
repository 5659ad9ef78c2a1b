/*
 * Lists categories from a cursor with one checkbox each and turns user toggles into two pending
 * lists, names switched on and names switched off, relative to each row's c_is_active column.
 * Every checkbox change and every setAllActive call rewrites the add and remove strings in
 * AppSettings. That write merges in the removals stored before this adapter was built and sets a
 * force-reload flag. A checkbox carries its category name as a tag only while a row is not being
 * bound, and that tag is how user taps are told apart from state set in code.
 */
package com.weltadex.news.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.weltadex.news.R;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.FontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays all categories; includes inactive which were added by users with a checkbox to mark active
 */
public class CategorySettingsCursorAdapter extends CursorAdapter implements CompoundButton.OnCheckedChangeListener{
	
	
	// logger
    private static String LOG_TAG = CategorySettingsCursorAdapter.class.getSimpleName();
 	private final AppSettings appSettings;

	//all categories activated using this settings widget
 	private List<String> added = new ArrayList<String>();

	//all categories deactivated using this settings widget
	private List<String> removed = new ArrayList<String>();
	/**
	 * '|'-separated category names that were removed before this adapter was created; it may be
	 * null, which the code treats as no earlier removals.
	 */
	private final String previoslyRemoved; //like this: feed1|feed2|...

	/**
	 * Starts without a cursor. The stored removal string is read only here, so this instance never
	 * sees later changes to it.
	 */
	public CategorySettingsCursorAdapter(Context context) {
        super(context, null, 0);
		appSettings = AppSettings.getIntance(context);
		previoslyRemoved = appSettings.getRemoveCategories();
	}

	@Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        
		final View view = LayoutInflater.from(context).inflate(R.layout.category_settings_row, parent, false);
        final CategoryRowHolder holder = new CategoryRowHolder();
        
        holder.name = FontUtils.findNormalTextView(view, R.id.name);
        holder.isActive = (CheckBox) view.findViewById(R.id.checkBox);
        // One listener, the adapter itself, serves all rows; the row's tag tells it which category
        // was toggled.
        holder.isActive.setOnCheckedChangeListener(this);

        view.setTag(holder);
        return view;
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	
        final CategoryRowHolder holder = (CategoryRowHolder) view.getTag();

        final String name = cursor.getString(cursor.getColumnIndex("c_name"));
 		holder.name.setText(name);
 		// The tag is cleared first so that setChecked's callback sees a null name and does not
 		// record this change as a user toggle. The tag is set again afterwards so that later taps
 		// are recorded.
 		holder.isActive.setTag(null);
 		holder.isActive.setChecked(isChecked(name, cursor.getInt(cursor.getColumnIndex("c_is_active"))));
		holder.isActive.setTag(name);
	}

	private boolean isChecked(String name, int available) {
		// A row is checked when the cursor marks it active and it was not unchecked here, or when
		// it was checked here. Because && binds tighter than ||, a name in added shows as checked
		// even if c_is_active is 0.
		return available > 0 && !removed.contains(name) || added.contains(name);
	}
    
    public class CategoryRowHolder {
    	public TextView name;
    	public CheckBox isActive;
    }
	@Override

	/**
	 * Call-Back from click on checkbox
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A null tag means the change came from bindView and is ignored.
		String name = (String) buttonView.getTag();
		if (name != null) {
			Log.d(LOG_TAG, "onCheckedChanged() name=" + name + " isChecked=" + isChecked);
			setActive(name, isChecked);
			updateAppSettings();
		}
	}

	/**
	 * Cancels the opposite pending change instead of recording a new one. Checking a name that is
	 * in removed only drops it from removed; otherwise the name is appended to added. Unchecking
	 * mirrors this.
	 */
	private void setActive(String name, boolean isChecked) {
		if (isChecked) {
			int remInd = removed.indexOf(name);
			if (remInd >= 0) {
				removed.remove(remInd);
			} else {
				added.add(name);
			}
		} else {
			int addInd = added.indexOf(name);
			if (addInd >= 0) {
				added.remove(addInd);
			} else {
				removed.add(name);
			}
		}
	}

	/**
	 * Toggle all categories to be active / inactive
	 */
	public void setAllActive(boolean isActive) {
		// Visits each cursor row and calls setActive only where the shown state differs from the
		// target, so the pending lists are not given redundant entries. Settings are written once,
		// after the loop.
		int n = getCount();
		for (int i = 0; i < n; i++) {
			Cursor c = getCursor();
			if (c.moveToPosition(i)) {
				String name = c.getString(c.getColumnIndex("c_name"));
				boolean currentlyActive = isChecked(name, c.getInt(c.getColumnIndex("c_is_active")));
				if (isActive != currentlyActive) {
					setActive(name, isActive);
				}
			}
		} 
		updateAppSettings();
	}

	/**
	 * Joins items with '|', for example [a, b] gives "a|b". A null or empty list returns null,
	 * which is what AppSettings receives when nothing is pending.
	 */
	public String listToString(List<String> list) {
		String res = null;
		if (list != null && list.size() != 0) {
			StringBuffer buf = new StringBuffer();
			for (String item : list) {
				if (buf.length() > 0) {
					buf.append("|");
				}
				buf.append(item);
			}
			Log.d(LOG_TAG, "listToString() buf=" + buf);
			res = buf.toString();
		}
		return res;
	}

	/**
	 * Updates settings with information about which categories should be manually added / removed
	 */
	public void updateAppSettings() {
		// Starts from this session's removals, then appends each stored removal that was neither
		// re-added nor already listed. For example, stored "x|y" with added [y] and removed [z]
		// gives "z|x".
		List<String> allRemoves = new ArrayList<String>(removed);
		if (previoslyRemoved != null) {
			//add all previously removed feeds that were not re-added
			String[] previouslyRemovedSplitted = previoslyRemoved.split("\\|");
			for (String previoslyRemovedNew : previouslyRemovedSplitted) {
				if (!added.contains(previoslyRemovedNew) && !allRemoves.contains(previoslyRemovedNew)) {
					allRemoves.add(previoslyRemovedNew);
				}
			}
		}
		appSettings.setAddCategories(listToString(added));
		appSettings.setRemoveCategories(listToString(allRemoves));
		// A reload is forced when any addition or removal is pending, or when a stored removal
		// string existed at construction.
		appSettings.setForceReload(added.size() > 0 || allRemoves.size() > 0 || previoslyRemoved != null);
	}
}
