/*
 * Shows a gallery in a ViewPager, reading the images from a JSON string in the ARG_GALLERY
 * argument, and reports page views to the analytics helpers. onCreateView parses the string with
 * Gson into a list of Image and wraps it in a GalleryPageAdapter. Page 0 is reported only when
 * there is no saved state. Each later page selection reports its own index.
 */
package com.weltadex.news.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.weltadex.news.R;
import com.weltadex.news.model.APIConstants;
import com.weltadex.news.model.Image;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.GAFacade;
import com.weltadex.news.tools.IOLFacade;
import com.weltadex.news.view.adapter.GalleryPageAdapter;

import java.lang.reflect.Type;
import java.util.List;

public class GalleryFragment extends Fragment {
	public static String ARG_GALLERY = "gallery";
	
	private GalleryPageAdapter pagerAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Analytics.getInstance().trackView(Analytics.VIEWTYPE.GALLERY, getActivity());
	}
	
	@Override
    public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) {	
		
		Gson gson = new GsonBuilder()
			.create();
		
		// The TypeToken keeps the generic list type, so Gson builds Image objects rather than
		// generic maps.
		Type type = new TypeToken<List<Image>>(){}.getType();
		
		List<Image> gallery = gson.fromJson(getArguments().getString(GalleryFragment.ARG_GALLERY), type);
		
		pagerAdapter = new GalleryPageAdapter(getActivity(), getFragmentManager(), gallery);
		
		// A restored fragment skips this, so recreating the view does not start the reader again
		// or count page 0 twice.
		if (savedInstanceState == null) {
			Analytics.getInstance().initReader("Swipe", gallery.size());
			Analytics.getInstance().readPage(0);
			
			IOLFacade.logIOLEvent(getActivity(), APIConstants.IOLViewType.Gallery);
			GAFacade.trackScreenForCurrentArticle(getActivity(), GAFacade.Screen.Gallery);
		}
		
		View rootView = inflater.inflate(R.layout.gallery, container, false);
		
		ViewPager pager = (ViewPager) rootView.findViewById(R.id.viewpager);
		pager.setAdapter(pagerAdapter);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Reports the index of the newly selected page to the analytics helpers.
				Analytics.getInstance().readPage(position);
				
				IOLFacade.logIOLEvent(getActivity(), APIConstants.IOLViewType.Gallery);
				GAFacade.trackScreenForCurrentArticle(getActivity(), GAFacade.Screen.Gallery);
			}
		});
		
		return rootView;
    }
}
