/*
 * Supplies one TutorialFragment for each layout in TUTORIALS, in array order, to a fragment state
 * pager.
 */
package com.weltadex.news.view.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.weltadex.news.R;
import com.weltadex.news.view.fragment.TutorialFragment;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Page count and order come only from this array, so adding a layout here adds a page.
	 */
	private static final int[] TUTORIALS = new int[] {
			R.layout.tutorial_swipe,
	    	R.layout.tutorial_categories,
	    	R.layout.tutorial_icon};

	public TutorialPagerAdapter(FragmentManager fm) {
	    super(fm);
	}

	@Override
	public TutorialFragment getItem(int position) {
		return TutorialFragment.instantiate(TUTORIALS[position]);
	}

	@Override
	public int getCount() {
		return TUTORIALS.length;
	}
}
