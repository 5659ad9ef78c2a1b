/*
 * Binds category rows (home_row) from a cursor that combines category columns (c_*) with article
 * columns (a_*). For each row it picks an image and a description, hides at most one row by id,
 * shows a delete icon in edit mode, and shows the tenant's premium icon on paid rows. The delete
 * and hidden-id setters call notifyDataSetChanged so visible rows rebind at once, and the delete
 * button's tag carries a CategoryTag for the shared click listener. The static helpers choose
 * image and text from any such cursor. The scroll-listener callbacks do nothing.
 */
package com.weltadex.news.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.weltadex.news.R;
import com.weltadex.news.model.APIConstants;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.tools.CategoryTag;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.UiUtils;

public class CategoryCursorAdapter extends ImageLoaderCursorAdapter implements AbsListView.OnScrollListener {
	
	private View.OnClickListener deleteClickListener;
	private boolean deleteIconVisible;
	private Tenant tenant;
	
	/**
	 * The row whose c_id equals this id is made INVISIBLE, so it still takes up its space in the
	 * list; with null every row is shown.
	 */
	private String hiddenCategoryId;
	
	public CategoryCursorAdapter(Context context, Tenant tenant, View.OnClickListener deleteClickListener) {
	    super(context);
	    
	    this.tenant = tenant;
	    this.deleteClickListener = deleteClickListener;
	}
	
	public boolean isDeleteIconVisible() {
		return deleteIconVisible;
	}
	
	public void setDeleteIconVisible(boolean deleteIconVisible) {
		this.deleteIconVisible = deleteIconVisible;
		notifyDataSetChanged();
	}
	
	public String getHiddenCategoryId() {
		return hiddenCategoryId;
	}

	public void setHiddenCategoryId(String hiddenCategoryId) {
		this.hiddenCategoryId = hiddenCategoryId;
		notifyDataSetChanged();
	}

	public Tenant getTenant() {
		return tenant;
	}

	public void setTenant(Tenant tenant) {
		// Unlike the other setters this does not rebind, so the new tenant only appears as rows
		// are bound again.
		this.tenant = tenant;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// views without a holder tag are not reused
		if (convertView != null && convertView.getTag() == null) {
			// Passing null makes the cursor adapter create a fresh view through newView, which
			// sets the holder tag.
			return super.getView(position, null, parent);
		}
		return super.getView(position, convertView, parent);
	}
	
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_row, parent, false);
        
        CategoryItemHolder holder = new CategoryItemHolder();
        holder.container = view;
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.delete = (ImageView) view.findViewById(R.id.delete);
        // One listener serves every row; bindView puts a CategoryTag on the delete view to tell
        // rows apart.
        holder.delete.setOnClickListener(deleteClickListener);
        holder.contentType = (ImageView) view.findViewById(R.id.contentType);
        holder.name = FontUtils.findNormalTextView(view, R.id.name);
        holder.description = FontUtils.findNormalTextView(view, R.id.description);	        
        
        UiUtils.updateCategoryRowLayout(context, holder.container, holder.image, holder.name);
        view.setTag(holder);
        
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CategoryItemHolder holder = (CategoryItemHolder) view.getTag();
        
        String categoryId = cursor.getString(cursor.getColumnIndex("c_id"));
        
        if (categoryId.equals(hiddenCategoryId)) {
        	view.setVisibility(View.INVISIBLE);
        }
        else {
        	view.setVisibility(View.VISIBLE);
        }
        
        String remoteid = cursor.getString(cursor.getColumnIndex("c_id"));
        String title = cursor.getString(cursor.getColumnIndex("c_name"));
		boolean isLocal = cursor.getInt(cursor.getColumnIndex("c_is_local")) > 0;
		// A row counts as local input only if it is local and c_is_input is set.
		boolean isLocalInput = isLocal && cursor.getInt(cursor.getColumnIndex("c_is_input")) > 0;
        boolean isVote = APIConstants.isVoteCategory(remoteid);
		
		holder.name.setText(title);
		setCategoryColor(holder, cursor.getInt(cursor.getColumnIndex("c_color")));

		String image = getImage(cursor, isVote);
		String text = getText(cursor, isVote);
		
		if (isLocalInput) {
			// Local input rows use the fixed "local_eingabe" image with no description and never
			// show the delete icon.
			image = "local_eingabe";
			text = "";
		}
		
		setCategoryImage(context, getImageLoader(), holder.image, image, false, true);
		
		holder.description.setText(UiUtils.fromHtml(text));
		if (TextUtils.isEmpty(text)) {
			holder.description.setVisibility(View.GONE);
		}
		else {
			holder.description.setVisibility(View.VISIBLE);
		}
		
		boolean isFixed = cursor.getInt(cursor.getColumnIndex("c_fixed")) > 0;
		
		// The delete icon shows only in edit mode, and only for rows that are neither fixed nor
		// local input.
		if (!deleteIconVisible || isFixed || isLocalInput) {
			holder.delete.setVisibility(View.GONE);
		}
		else {
			holder.delete.setVisibility(View.VISIBLE);
		}

		boolean isPaid = cursor.getInt(cursor.getColumnIndex("c_premium")) > 0;
		if (isPaid) {
			holder.contentType.setVisibility(View.VISIBLE);

			int iconSize = context.getResources().getDimensionPixelSize(R.dimen.iconSize);
			// The premium icon comes from the tenant, so a tenant must be set before paid rows are
			// bound.
			UiUtils.loadImage(context, holder.contentType, iconSize, iconSize, tenant.getPremiumImage());
		}
		else {
			holder.contentType.setVisibility(View.GONE);
		}
		
		boolean isSearch = cursor.getInt(cursor.getColumnIndex("c_is_search")) > 0;
		// The tag carries c_id, name, and the local and search flags for deleteClickListener to
		// read.
		holder.delete.setTag(new CategoryTag(remoteid, title, isLocal, isSearch));
    }
	
	/**
	 * Returns the cached image view of a row, or null for a null view or one without a
	 * CategoryItemHolder tag.
	 */
	public ImageView getImage(View v) {
		if (v != null) {
			Object tag = v.getTag();
			
			if (tag instanceof CategoryItemHolder) {
				return ((CategoryItemHolder)tag).image;
			}
		}
		
		return null;
	}

	/**
	 * Vote categories always use "vote_cell". Other rows use a_image, then c_image, then
	 * "default_image".
	 */
	public static String getImage(Cursor cursor, boolean isVote) {
		String image = cursor.getString(cursor.getColumnIndex("a_image"));
		if (isVote) {
			image = "vote_cell";
		}

		if (image == null) {
			image = cursor.getString(cursor.getColumnIndex("c_image"));
			if (image == null) {
				image = "default_image";
			}
		}
		
		return image;
	}
	
	/**
	 * Vote categories read a_vote and others read a_title. A null or empty value falls back to
	 * c_text, and a null c_text gives "".
	 */
	public static String getText(Cursor cursor, boolean isVote) {
		String text = cursor.getString(cursor.getColumnIndex("a_title"));
		
		if (isVote) {
			text = cursor.getString(cursor.getColumnIndex("a_vote"));
		}
		
		if (text == null || text.length() == 0) {
			text = cursor.getString(cursor.getColumnIndex("c_text"));
			if (text == null) {
				text = "";
			}
		}
		
		return text;
	}

	public static void setCategoryColor(CategoryItemHolder holder, int color) {
		holder.container.setBackgroundColor(color);
	}
	
	/**
	 * The image target is the screen width minus categoryNameHeight wide, with a height from
	 * UiUtils.getCategoryRowHeight, and R.drawable.default_image is passed to the loader as well.
	 */
	public static void setCategoryImage(Context context, ImageLoader imageLoader, ImageView imageView, String image, boolean crop, boolean fade) {
		DisplayMetrics dm = UiUtils.getDisplayMetrics(context);
		int marginLeft = context.getResources().getDimensionPixelSize(R.dimen.categoryNameHeight);
		int width = dm.widthPixels - marginLeft;
		int height = UiUtils.getCategoryRowHeight(context, dm, marginLeft);
		UiUtils.loadImage(imageLoader, imageView, width, height, image, null, crop, fade, R.drawable.default_image);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
