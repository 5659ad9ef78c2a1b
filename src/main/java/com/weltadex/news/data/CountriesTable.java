/*
 * Names the columns of the country table, which holds one code and one name per row, along with
 * its content MIME types and CREATE TABLE statement; DEFAULT_PROJECTION returns _id, c_code and
 * c_name in that order.
 */
package com.weltadex.news.data;

/**
 * Country table with country codes and names.
 * 
 */
public class CountriesTable implements SimplyTable {
	public static final String TABLE = "country";
	public static final String TYPE_LIST = "vnd.android.cursor.dir/com.weltadex.simplyandroid.country";
	public static final String TYPE_ITEM = "vnd.android.cursor.item/com.weltadex.simplyandroid.country";
	public static final String CODE = "c_code";
	public static final String NAME = "c_name";
	public static final String DEFAULT_SORT_ORDER = "_id ASC";

	public static final String[] DEFAULT_PROJECTION = new String[] { "_id", CODE, NAME };

	public static final String SCHEMA = "CREATE TABLE country (_id INTEGER PRIMARY KEY, c_code TEXT, c_name TEXT)";

}
