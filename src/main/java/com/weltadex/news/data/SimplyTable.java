/*
 * Gives tables _ID from BaseColumns and a shared MIME subtype prefix.
 */
package com.weltadex.news.data;

import android.provider.BaseColumns;

public interface SimplyTable extends BaseColumns {

	public static final String SIMPLY_BASE = "/com.weltadex.simplyandroid";
	
}
