/*
 * Feeds an autocomplete field with place names that start with the typed text, ignoring case.
 * Filter runs performFiltering on a worker thread and publishResults on the UI thread; the latter
 * swaps filterdStrings, which getCount, getItem and getItemId read. When input starts with a digit
 * or nothing matches, a single hint string replaces the list and the active flag is cleared.
 * isDropDownActive then lets callers tell a hint from a real choice, and getView lets a hint wrap
 * over several lines.
 */
package com.weltadex.news.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.weltadex.news.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * Full list fixed at construction. The superclass's own list stays empty, so every read must
     * go through the overridden getters.
     */
    private List<String> allStrings;
    private List<String> filterdStrings;
    LayoutInflater inflater;
    private boolean dropDownActive;
    /**
     * Written while filtering and copied into dropDownActive only when results are published, so
     * the visible flag changes together with the shown data.
     */
    private boolean filterDropDownActive;
    private Resources resources;

    private Filter filter = new Filter() {
        @SuppressLint("DefaultLocale")
		@Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null && constraint.length() != 0){
                //filter each string
                ArrayList<String> filterList = new ArrayList<String>();
                // A leading digit is taken as a zip code, which this list cannot match, so only
                // the local_nozip hint is returned.
                if (Character.isDigit(constraint.charAt(0))){
                	//Digit => no zip code
					filterDropDownActive = false;
					filterList.add(resources.getString(R.string.local_nozip));
                } else {
                    // Case-insensitive prefix match: typing "ber" keeps "Berlin" and "Bern" but
                    // not "Oberhausen".
                    String symbolsToFilterInLowerCase = constraint.toString().toLowerCase();
                	for (String string : allStrings) {
                		String stringInLowerCase = string.toLowerCase();
                		if (stringInLowerCase.startsWith(symbolsToFilterInLowerCase)) {
                			filterList.add(string);
                		}
                    }
                    //no match: show a hint instead of the list
					filterDropDownActive = filterList.size() > 0;
					if (!filterDropDownActive) {
						// The typed text is the format argument of the local_unknown hint.
						filterList.add(resources.getString(R.string.local_unknown, constraint.toString()));
					}
                }
                filterResults.values = filterList;
                filterResults.count = filterList.size();
            } else {
                // Empty or null input restores the full list.
                filterResults.values = allStrings;
                filterResults.count = allStrings.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            dropDownActive = filterDropDownActive;
            // Non-empty input always yields at least one entry, a match or a hint, so a count of 0
            // occurs only for empty input with an empty places array.
            if (results != null && results.count != 0){
                //set new data set and refresh this adapter
                filterdStrings = (List<String>) results.values;
                notifyDataSetChanged();
            } else {
                //filter returned no results
                notifyDataSetInvalidated();
            }
        }
    };

    public PlacesAutoCompleteAdapter(Context context, int resId, int textViewResourceId, String[] places) {
        // The superclass gets an empty list; the resource ids are used only when super.getView
        // inflates rows.
        super(context, resId, textViewResourceId, new ArrayList<String>());
		inflater = LayoutInflater.from(context);
        // Arrays.asList wraps the caller's array, so both lists are fixed-size views backed by it.
        allStrings = Arrays.asList(places);
        filterdStrings = Arrays.asList(places);
        dropDownActive = true;
        resources = context.getResources();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		View textView = view.findViewById(R.id.item);
		// Real matches stay on one line; a hint may wrap.
		if (textView instanceof TextView) {
			((TextView) textView).setSingleLine(dropDownActive);
		}
		return view;
	}

	@Override
    public int getCount() {
        return filterdStrings.size();
    }

    @Override
    public String getItem(int position) {
        return filterdStrings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the string's hash, so equal strings share an id.
        return filterdStrings.get(position).hashCode();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
    
    public boolean isDropDownActive() {
		return dropDownActive;
	}
}
