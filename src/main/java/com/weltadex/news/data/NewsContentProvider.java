/*
 * Exposes the app's SQLite news store through a content provider whose authority is built from the
 * package name at runtime. init derives that authority, the base URIs and the UriMatcher patterns;
 * it runs from onCreate, or lazily from the static URI helpers so they work before the provider
 * starts. query, getType, insert, delete and update each switch on the matched code to pick a
 * table, join, default projection and sort. Writes notify the resolver, and cursors returned by
 * query are registered for those notifications. applyBatch runs a list of operations inside one
 * database transaction.
 */
package com.weltadex.news.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsContentProvider extends ContentProvider {
	
	/**
	 * Default columns for the category list: category fields followed by the fields of each
	 * category's joined lead article, resolved through CATEGORY_PROJECTION_MAP to their c. or a.
	 * qualified names.
	 */
	public static final String[] CATEGORY_LIST_PROJECTION = {
		BaseColumns._ID,
		"c_id",
		"c_name",
		"c_image",
		"c_color",
		"c_language",
		"c_is_local",
		"c_is_input",
		"c_is_search",
		"c_is_top",
		"c_last_position",
		"c_premium",
		"c_link",
		"c_text",
		"c_categories",
		"c_more_articles",
		"c_loyalty_start",
		"c_fixed",
		"c_ivw_code",
		"c_ad_zone",
		"a_id",
		"a_title",
		"a_link",
		"a_summary",
		"a_image",
		"a_feed_title",
		"a_feed_image",
		"a_publication_date",
		"a_pages",
		"a_cluster_size",
		"a_vote",
		"a_content"
	};
	
	/**
	 * Public so callers can build summary, similar and settings URIs with getUri; init registers
	 * the same strings as patterns.
	 */
	public static final String PATH_SEGMENT_SUMMARY = "summary";
	public static final String PATH_SEGMENT_SIMILAR = "similar";
	public static final String PATH_SEGMENT_CATEGORY_SETTINGS = "settings";

	/**
	 * Codes returned by URI_MATCHER; an unmatched URI yields NO_MATCH, which reaches each switch's
	 * default branch and throws.
	 */
	private static final int MATCH_CATEGORY_LIST = 0;
	private static final int MATCH_CATEGORY_ITEM = 1;
	private static final int MATCH_ARTICLE_LIST = 2;
	private static final int MATCH_ARTICLE_ITEM = 3;
	private static final int MATCH_PAGE_LIST = 4;
	private static final int MATCH_PAGE_ITEM = 5;
	private static final int MATCH_SUMMARY_ITEM = 6;
	private static final int MATCH_SIMILAR_LIST = 7;
	private static final int MATCH_CATEGORY_SETTINGS_LIST = 8;
	private static final int MATCH_COUNTRY_LIST = 9;
	private static final int MATCH_LOCAL_CATEGORY_LIST = 10;
	
	/**
	 * Set by init because the authority depends on the package name; null until then, which the
	 * static helpers test before use.
	 */
	private static String AUTHORITY;
	private static Uri CONTENT_URI;
	private static Uri CATEGORY_URI;
	private static Uri ARTICLE_URI;
	private static Uri PAGE_URI;
	private static Uri COUNTRY_URI;
	private static Uri LOCAL_CATEGORY_URI;
	
	private NewsDbHelper dbHelper;
	private static final UriMatcher URI_MATCHER;
	/**
	 * Requested columns are looked up in these maps, so a caller's plain name such as a_title
	 * becomes a.a_title and stays unambiguous in the joined query.
	 */
	private static final Map<String, String> CATEGORY_PROJECTION_MAP;
	private static final Map<String, String> SUMMARY_PROJECTION_MAP;
	
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		CATEGORY_PROJECTION_MAP = new HashMap<String, String>();
		SUMMARY_PROJECTION_MAP = new HashMap<String, String>();
		
		// columns are qualified with the table aliases used in the queries
		for (String f : CategoriesTable.DEFAULT_PROJECTION) {
			CATEGORY_PROJECTION_MAP.put(f, "c." + f);
		}
		
		// Runs after the category loop, so any name that appears in both default projections ends
		// up mapped to its a. form.
		for (String f : ArticlesTable.DEFAULT_PROJECTION) {
			CATEGORY_PROJECTION_MAP.put(f, "a." + f);
		}
		
		for (String f : ArticlesTable.DEFAULT_PROJECTION) {
			SUMMARY_PROJECTION_MAP.put(f, "a." + f);
		}
	}
	
	private static synchronized void init(Context context) {
		AUTHORITY = context.getPackageName() + ".content.news";
		CONTENT_URI = Uri.parse("content://" + AUTHORITY);
		
		CATEGORY_URI = Uri.withAppendedPath(CONTENT_URI, "categories");
		ARTICLE_URI  = Uri.withAppendedPath(CONTENT_URI, "articles");
		PAGE_URI     = Uri.withAppendedPath(CONTENT_URI, "pages");
		COUNTRY_URI  = Uri.withAppendedPath(CONTENT_URI, "country");
		LOCAL_CATEGORY_URI = Uri.withAppendedPath(CONTENT_URI, "localcategories");
		
		URI_MATCHER.addURI(AUTHORITY, "categories/#", MATCH_CATEGORY_ITEM);
		URI_MATCHER.addURI(AUTHORITY, "categories",   MATCH_CATEGORY_LIST);
		
		URI_MATCHER.addURI(AUTHORITY, "articles/#", MATCH_ARTICLE_ITEM);
		URI_MATCHER.addURI(AUTHORITY, "articles",   MATCH_ARTICLE_LIST);
		
		URI_MATCHER.addURI(AUTHORITY, "pages/#", MATCH_PAGE_ITEM);
		URI_MATCHER.addURI(AUTHORITY, "pages",   MATCH_PAGE_LIST);
		
		URI_MATCHER.addURI(AUTHORITY, PATH_SEGMENT_SUMMARY + "/*", MATCH_SUMMARY_ITEM);
		URI_MATCHER.addURI(AUTHORITY, PATH_SEGMENT_SIMILAR + "/*", MATCH_SIMILAR_LIST);
		URI_MATCHER.addURI(AUTHORITY, PATH_SEGMENT_CATEGORY_SETTINGS, MATCH_CATEGORY_SETTINGS_LIST);
		
		URI_MATCHER.addURI(AUTHORITY, "country", MATCH_COUNTRY_LIST);
		URI_MATCHER.addURI(AUTHORITY, "localcategories", MATCH_LOCAL_CATEGORY_LIST);
	}
	
	public NewsContentProvider() {
		
	}
	
	/**
	 * Initialises on first use so code outside the provider can build URIs before onCreate has
	 * run.
	 */
	public static String getAuthority(Context context) {
		if (AUTHORITY == null) {
			init(context);
		}
		
		return AUTHORITY;
	}
	
	public static Uri getUri(Context context, String uri) {
		if (CONTENT_URI == null) {
			init(context);
		}
		
		return Uri.withAppendedPath(CONTENT_URI, uri);
	}
	
	/**
	 * Encodes id so a value with slashes or spaces stays one path segment, which the summary and
	 * similar patterns need to match with *.
	 */
	public static Uri getUri(Context context, String uri, String id) {
		if (CONTENT_URI == null) {
			init(context);
		}
		
		return Uri.withAppendedPath(Uri.withAppendedPath(CONTENT_URI, uri), Uri.encode(id));
	}
	
	/**
	 * Reports whether at least one category has a positive c_premium.
	 */
	public static boolean isAnyCategoryPremium(Context context) {
		// The appended 0 only routes the URI to MATCH_CATEGORY_ITEM, whose query sets no
		// projection map and ignores the id, so the raw count(*) column and the selection run over
		// the whole categories table.
		Uri uri = ContentUris.withAppendedId(getUri(context, "categories"), 0L);
		Cursor c = context.getContentResolver().query(uri, new String[] {"count(*)"}, "c_premium > 0", null, null);
		
		boolean ret = false;
		// A count query yields one row; moveToFirst guards an empty cursor, leaving the result
		// false.
		if (c.moveToFirst()) {
			ret = c.getInt(0) > 0;
		}
		c.close();
		
		return ret;
	}
	
	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper defers opening the file until the first getReadableDatabase or
		// getWritableDatabase call, so this stays cheap.
		dbHelper = new NewsDbHelper(getContext());
		
		init(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		String groupBy = null;
		
		switch (URI_MATCHER.match(uri)) {
		case MATCH_CATEGORY_LIST:
			// The join keeps every category, even one with no match, and attaches the article at
			// the category's c_last_position that leads its cluster; with c_last_position 3 it
			// joins the row with a_pos_in_category 3 and a_pos_in_cluster 1, or leaves the article
			// columns null if none exists.
			qb.setTables("categories c LEFT OUTER JOIN articles a ON (c.c_id = a.a_category_id AND a_pos_in_category = c.c_last_position AND a.a_pos_in_cluster = 1)");
			qb.setProjectionMap(CATEGORY_PROJECTION_MAP);
			// The caller's selection is replaced so only active categories are listed; grouping by
			// c_id collapses duplicate joined rows to one per category.
			selection = "c.c_is_active = 1";
			groupBy = "c.c_id";
			
			if (projection == null) {
				projection = CATEGORY_LIST_PROJECTION;
			}
			
			if (sortOrder == null) {
				sortOrder = "c.c_position ASC";
			}
			
			break;
		case MATCH_CATEGORY_ITEM:
			// the id is not applied; callers filter through the selection
			qb.setTables("categories");
			break;
		// Falls through into the list case after restricting to the numeric id, so item and list
		// share table and defaults; articles/42 adds _id = 42.
		case MATCH_ARTICLE_ITEM:
			qb.appendWhere(BaseColumns._ID + " = " + uri.getLastPathSegment());
		case MATCH_ARTICLE_LIST:
			qb.setTables("articles");
			
			if (projection == null) {
				projection = ArticlesTable.DEFAULT_PROJECTION;
			}
			
			if (sortOrder == null) {
				sortOrder = "_id ASC";
			}
			
			break;
		// Same fall-through as for articles, applied to the pages table.
		case MATCH_PAGE_ITEM:
			qb.appendWhere(BaseColumns._ID + " = " + uri.getLastPathSegment());
		case MATCH_PAGE_LIST:
			qb.setTables(PagesTable.TABLE);
			
			if (projection == null) {
				projection = PagesTable.DEFAULT_PROJECTION;
			}
			
			if (sortOrder == null) {
				sortOrder = PagesTable.DEFAULT_SORT_ORDER;
			}
			
			break;
		// Lead articles of one category: the last segment is the category id, bound as an
		// argument, and rows first in their cluster come back in category order.
		case MATCH_SUMMARY_ITEM:
			qb.setTables("articles a");
			qb.setProjectionMap(SUMMARY_PROJECTION_MAP);
			
			selection = "a_pos_in_cluster = 1 AND a_category_id = ?";
			selectionArgs = new String[] {uri.getLastPathSegment()};
			
			if (sortOrder == null) {
				sortOrder = "a.a_pos_in_category ASC";
			}
			
			break;
		// The other articles of a cluster: the segment is the cluster id, and position 1, the row
		// the summary query returns, is excluded.
		case MATCH_SIMILAR_LIST:
			qb.setTables("articles a");
			qb.setProjectionMap(SUMMARY_PROJECTION_MAP);
			
			selection = "a_cluster_id = ? AND a_pos_in_cluster > 1";
			selectionArgs = new String[] {uri.getLastPathSegment()};
			
			if (sortOrder == null) {
				sortOrder = "a.a_pos_in_cluster ASC";
			}

			break;
		case MATCH_CATEGORY_SETTINGS_LIST:
			qb.setTables("categories");
			
			if (projection == null) {
				projection = CategoriesTable.DEFAULT_PROJECTION;
			}
			
			if (sortOrder == null) {
				sortOrder = "c_position ASC";
			}
			
			break;
		case MATCH_COUNTRY_LIST:
			qb.setTables("country");
			
			if (projection == null) {
				projection = CountriesTable.DEFAULT_PROJECTION;
			}
			
			if (sortOrder == null) {
				sortOrder = "_id ASC";
			}
			
			break;
		case MATCH_LOCAL_CATEGORY_LIST:
			qb.setTables("localcategories");
			
			if (projection == null) {
				projection = LocalCategoriesTable.DEFAULT_PROJECTION;
			}
			
			if (sortOrder == null) {
				sortOrder = "c_name ASC";
			}
			
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		// groupBy stays null except for the category list.
		Cursor c = qb.query(db,  projection,  selection,  selectionArgs, groupBy, null, sortOrder);
		// The observer is registered for this URI and its descendants, so a notification for
		// categories/12 reaches a cursor on categories.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Summary and similar URIs have no type here and fall to the exception.
		switch (URI_MATCHER.match(uri)) {
		case MATCH_CATEGORY_SETTINGS_LIST:
		case MATCH_CATEGORY_LIST:
			return "vnd.android.cursor.dir/com.weltadex.simplyandroid.category";
		case MATCH_CATEGORY_ITEM:
			return "vnd.android.cursor.item/com.weltadex.simplyandroid.category";
		case MATCH_ARTICLE_LIST:
			return "vnd.android.cursor.dir/com.weltadex.simplyandroid.article";
		case MATCH_ARTICLE_ITEM:
			return "vnd.android.cursor.item/com.weltadex.simplyandroid.article";
		case MATCH_PAGE_LIST:
			return PagesTable.TYPE_LIST;
		case MATCH_PAGE_ITEM:
			return PagesTable.TYPE_ITEM;
		case MATCH_COUNTRY_LIST:
			return "vnd.android.cursor.dir/com.weltadex.simplyandroid.country";
		case MATCH_LOCAL_CATEGORY_LIST:
			return "vnd.android.cursor.dir/com.weltadex.simplyandroid.localcategory";
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = null;
		Uri itemUri = null;
		String field = null;
		
		// Insertion is handled for list URIs; field is the nullColumnHack naming the column SQLite
		// fills with NULL when values is empty, and cases leaving it null cannot insert an empty
		// row.
		switch (URI_MATCHER.match(uri)) {
		case MATCH_CATEGORY_LIST:
			table = "categories";
			itemUri = CATEGORY_URI;
			field = "c_id";
			break;
		case MATCH_ARTICLE_LIST:
			table = "articles";
			itemUri = ARTICLE_URI;
			field = "a_id";
			break;
		case MATCH_PAGE_LIST:
			table = PagesTable.TABLE;
			itemUri = PAGE_URI;
			field = PagesTable.ARTICLE_ID;
			break;
		case MATCH_CATEGORY_SETTINGS_LIST:
			table = "categories";
			itemUri = CATEGORY_URI;
			break;
		case MATCH_COUNTRY_LIST:
			table = "country";
			itemUri = COUNTRY_URI;
			break;
		case MATCH_LOCAL_CATEGORY_LIST:
			table = "localcategories";
			itemUri = LOCAL_CATEGORY_URI;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// SQLiteDatabase.insert returns -1 when the row is not written, and that value is appended
		// to the returned URI as is.
		long id = db.insert(table, field, values);
		Uri insertUri = ContentUris.withAppendedId(itemUri, id);
		
		// Notifies the new row's URI, which cursors on the parent list URI also receive.
		getContext().getContentResolver().notifyChange(insertUri, null);
		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int rowsAffected;
		
		switch (URI_MATCHER.match(uri)) {
		case MATCH_CATEGORY_SETTINGS_LIST:
		case MATCH_CATEGORY_LIST:
			rowsAffected = db.delete("categories", selection, selectionArgs);
			break;
		// Deletes by the caller's selection, not by the id in the URI, matching how the item query
		// behaves.
		case MATCH_CATEGORY_ITEM:
			rowsAffected = db.delete("categories", selection, selectionArgs);
			break;
		case MATCH_ARTICLE_LIST:
			rowsAffected = db.delete("articles", selection, selectionArgs);
			break;
		case MATCH_ARTICLE_ITEM:
			// The id from the URI is bound as the argument and the caller's selection is not used.
			rowsAffected = db.delete("articles", BaseColumns._ID + " = ?", new String[] {uri.getLastPathSegment()});
			break;
		case MATCH_PAGE_LIST:
			rowsAffected = db.delete(PagesTable.TABLE, selection, selectionArgs);
			break;
		case MATCH_PAGE_ITEM:
			rowsAffected = db.delete(PagesTable.TABLE, BaseColumns._ID + " = ?", new String[] {uri.getLastPathSegment()});
			break;
		case MATCH_COUNTRY_LIST:
			rowsAffected = db.delete("country", selection, selectionArgs);
			break;
		case MATCH_LOCAL_CATEGORY_LIST:
			rowsAffected = db.delete("localcategories", selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		// Observers are notified only when at least one row changed.
		if (rowsAffected > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return rowsAffected;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int rowsAffected;
		
		// Category and page item URIs, summary and similar are not handled here and throw.
		switch (URI_MATCHER.match(uri)) {
		case MATCH_CATEGORY_SETTINGS_LIST:
		case MATCH_CATEGORY_LIST:
			rowsAffected = db.update("categories", values, selection, selectionArgs);
			break;
		case MATCH_ARTICLE_LIST:
			rowsAffected = db.update("articles", values, selection, selectionArgs);
			break;
		case MATCH_ARTICLE_ITEM:
			rowsAffected = db.update("articles", values, BaseColumns._ID + " = ?", new String[] {uri.getLastPathSegment()});
			break;
		case MATCH_PAGE_LIST:
			rowsAffected = db.update(PagesTable.TABLE, values, selection, selectionArgs);
			break;
		case MATCH_COUNTRY_LIST:
			rowsAffected = db.update("country", values, selection, selectionArgs);
			break;
		case MATCH_LOCAL_CATEGORY_LIST:
			rowsAffected = db.update("localcategories", values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		if (rowsAffected > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return rowsAffected;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
		throws OperationApplicationException {
		
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// All operations share one transaction; if any throws, setTransactionSuccessful is skipped
		// and endTransaction in finally rolls back every earlier operation.
		db.beginTransaction();
		
		try {
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			
			for (int i = 0; i < numOperations; i++) {
				// Each operation receives the results so far, so it can back-reference ids
				// inserted earlier in the same batch.
				results[i] = operations.get(i).apply(this, results, i);
			}
			
			db.setTransactionSuccessful();
			
			return results;
		}
		finally {
			db.endTransaction();
		}
	}

}
