/*
 * Pages through a list of images, creating one GalleryPageFragment per position with a "current of
 * total" caption and a back-reference to this adapter. FragmentStatePagerAdapter calls getItem
 * when a page is needed and getItemPosition when the data set is reported as changed.
 */
package com.weltadex.news.view.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.weltadex.news.R;
import com.weltadex.news.model.Image;
import com.weltadex.news.view.fragment.GalleryPageFragment;

import java.util.List;

public class GalleryPageAdapter extends FragmentStatePagerAdapter {

	private List<Image> images;
	private Context context;

	public GalleryPageAdapter(Context context, FragmentManager fm, List<Image> images) {
	    super(fm);
	    this.context = context;
	    this.images = images;
	}

	@Override
	public GalleryPageFragment getItem(int position) {
		// Positions are 0-based, so the caption adds 1; for example, position 0 of 5 images passes
		// 1 and 5 to summary_num.
		String pageText = String.format(context.getResources().getString(R.string.summary_num), position + 1, getCount());
		final GalleryPageFragment gpfrag = GalleryPageFragment.instantiate(images.get(position), pageText, position);
		gpfrag.setAdapter(this);
		return gpfrag;
	}

	@Override
	public int getItemPosition(Object object) {
		// Existing page fragments are told to refresh in place. The default result, which keeps
		// the page at its position, is then returned, so pages are not recreated.
		if (object instanceof GalleryPageFragment){
			((GalleryPageFragment) object).update();
		}
		return super.getItemPosition(object);
	}

	@Override
	public int getCount() {
		return images.size();
	}
}
