/*
 * Column names, MIME types, default projection and sort, and the CREATE statement for the pages
 * table, shared by the provider and the database helper.
 */
package com.weltadex.news.data;

public class PagesTable implements SimplyTable {

	public static final String TABLE = "pages";
	
	public static final String ARTICLE_ID = "p_article_id";
	public static final String PAGE_NUMBER = "p_number";
	public static final String CONTENT = "p_content";
	
	/**
	 * SIMPLY_BASE begins with a slash, giving
	 * vnd.android.cursor.dir/com.weltadex.simplyandroid.page.
	 */
	public static final String TYPE_LIST = "vnd.android.cursor.dir" + SIMPLY_BASE + ".page";
	public static final String TYPE_ITEM = "vnd.android.cursor.item" + SIMPLY_BASE + ".page";
	
	public static final String[] DEFAULT_PROJECTION = {
	    _ID,
	    ARTICLE_ID,
	    PAGE_NUMBER,
	    CONTENT
	};
	
	/**
	 * Orders pages by article, then page number, with _id breaking ties.
	 */
	public static final String DEFAULT_SORT_ORDER = 
			ARTICLE_ID + " ASC, " + 
			PAGE_NUMBER + " ASC, " + 
			_ID + " ASC";
	
	public static final String SCHEMA = "CREATE TABLE " + TABLE + " (" +
			_ID + " INTEGER PRIMARY KEY, " +
			ARTICLE_ID + " TEXT, " +
			PAGE_NUMBER + " INTEGER, " +
			CONTENT + " TEXT)";
	
}
