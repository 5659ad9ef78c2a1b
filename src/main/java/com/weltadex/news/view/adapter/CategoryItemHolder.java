/*
 * Holds public references to one row's image, name and description texts, delete and content-type
 * icons, and container view.
 */
package com.weltadex.news.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CategoryItemHolder {
	public ImageView image;
	public TextView name;
	public TextView description;
	public ImageView delete;
	public ImageView contentType;
	public View container;
}
