/*
 * Defines the localcategories table, whose SCHEMA has only _id and c_name, so REMOTE_ID names no
 * column here.
 */
package com.weltadex.news.data;

/**
 * Local categories table.
 * 
 */
public class LocalCategoriesTable implements SimplyTable {
	public static final String TABLE = "localcategories";
	public static final String TYPE_LIST = "vnd.android.cursor.dir/com.weltadex.simplyandroid.localcategory";
	public static final String TYPE_ITEM = "vnd.android.cursor.item/com.weltadex.simplyandroid.localcategory";
	public static final String REMOTE_ID = "c_id";
	public static final String NAME = "c_name";
	/**
	 * SQLite's default BINARY collation compares bytes, so "Zurich" sorts before "berlin".
	 */
	public static final String DEFAULT_SORT_ORDER = "c_name ASC";

	public static final String[] DEFAULT_PROJECTION = new String[] { "_id", NAME };

	public static final String SCHEMA = "CREATE TABLE localcategories (_id INTEGER PRIMARY KEY, c_name TEXT )";

}
