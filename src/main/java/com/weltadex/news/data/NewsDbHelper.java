/*
 * Creates and versions the SQLite file behind the news provider. When the stored version differs
 * from DB_VERSION upward, SQLiteOpenHelper calls onUpgrade, which drops all five tables and
 * rebuilds them through onCreate, so stored articles, categories, pages, countries and local
 * categories are discarded rather than migrated.
 */
package com.weltadex.news.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.weltadex.news.tools.AppSettings;

public class NewsDbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number is how schema changes reach installed databases, at the cost of all
	 * stored rows.
	 */
	public static final int DB_VERSION = 57;
	private static final String DB_NAME = "news.db";
	
	/**
	 * Kept for onUpgrade, which needs it to reach AppSettings.
	 */
	private final Context context;
	
	public NewsDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(NewsDbHelper.class.getSimpleName(), "onCreate()");
		
		// a_category_id holds a categories.c_id value, the key the provider joins on;
		// a_pos_in_category and a_pos_in_cluster drive its lead-article filters and ordering.
		db.execSQL("CREATE TABLE articles (_id INTEGER PRIMARY KEY, a_id TEXT, a_category_id TEXT, a_title TEXT, a_topic TEXT, a_author TEXT, a_summary TEXT, a_summary_lines INTEGER, a_summary_original TEXT, a_publication_date INTEGER, a_cluster_id TEXT, a_link TEXT, a_image TEXT, a_image_author TEXT, a_words INTEGER, a_pages INTEGER, a_pos_in_category INTEGER, a_pos_in_cluster INTEGER, a_cluster_size INTEGER, a_feed_id TEXT, a_feed_image TEXT, a_feed_title TEXT, a_feed_language TEXT, a_feed_show_link INTEGER, a_feed_content TEXT, a_feed_track TEXT, a_vote TEXT, a_voteend INTEGER, a_answer1 TEXT, a_answer2 TEXT, a_voteresult1 INTEGER, a_voteresult2 INTEGER, a_voteart INTEGER, a_myvote INTEGER, a_votetotal INTEGER, a_brand_image1 TEXT, a_brand_image2 TEXT, a_brand_image3 TEXT, a_summary_image TEXT, a_gallery TEXT, a_gallery_size INTEGER, a_vast TEXT, a_video TEXT, a_content TEXT, a_loyalty_point TEXT, a_price INTEGER, a_premium INTEGER, a_comment_link TEXT, a_comment_count INTEGER )");
		// c_is_active, c_position and c_last_position feed the provider's category list: the
		// active filter, the sort order and which article is joined as the lead.
		db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY, c_id TEXT, c_name TEXT, c_image TEXT, c_color INTEGER, c_language TEXT, c_is_local INTEGER, c_is_input INTEGER, c_is_search INTEGER, c_is_top INTEGER, c_is_active INTEGER, c_position INTEGER, c_last_position INTEGER, c_premium INTEGER, c_link TEXT, c_text TEXT, c_categories TEXT, c_more_articles INTEGER, c_loyalty_start INTEGER, c_fixed INTEGER, c_ivw_code TEXT, c_ad_zone TEXT )");
		db.execSQL(PagesTable.SCHEMA);
		db.execSQL("CREATE TABLE country (_id INTEGER PRIMARY KEY, c_code TEXT, c_name TEXT)");
		db.execSQL("CREATE TABLE localcategories (_id INTEGER PRIMARY KEY, c_name TEXT )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(NewsDbHelper.class.getSimpleName(), "onUpgrade()");
		
		db.execSQL("DROP TABLE IF EXISTS articles");
		db.execSQL("DROP TABLE IF EXISTS categories");
		db.execSQL("DROP TABLE IF EXISTS " + PagesTable.TABLE);
		db.execSQL("DROP TABLE IF EXISTS country");
		db.execSQL("DROP TABLE IF EXISTS localcategories");
		
		// Tables are dropped first because the CREATE TABLE statements in onCreate fail if a table
		// already exists.
		onCreate(db);
		
		// Resets the last-article-access record in the app settings once the article data has been
		// dropped.
		AppSettings prefs = AppSettings.getIntance(context);
		prefs.clearLastArticleAccess();
	}

}
