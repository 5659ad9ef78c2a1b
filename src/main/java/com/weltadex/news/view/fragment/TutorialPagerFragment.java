/*
 * Hosts the tutorial pages in a ViewPager whose pages come from TutorialPagerAdapter, with a line
 * indicator that tracks the current page.
 */
package com.weltadex.news.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltadex.news.R;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.view.adapter.TutorialPagerAdapter;
import com.viewpagerindicator.LinePageIndicator;

public class TutorialPagerFragment extends Fragment {

    private TutorialPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created once, using the child fragment manager, so the pages are nested
        // fragments of this one and the same adapter is reused when the view is recreated.
        pagerAdapter = new TutorialPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tutorial_pager, container, false);

        rootView.setBackgroundColor(AppSettings.backgroundColor);

        ViewPager pager = (ViewPager) rootView.findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);

        LinePageIndicator lpi = (LinePageIndicator) rootView.findViewById(R.id.titles);
        // The indicator is bound only after the pager has its adapter, because LinePageIndicator
        // rejects a pager that has none.
        lpi.setViewPager(pager);

        return rootView;
    }
}
