/*
 * Shows one gallery image with its caption, author and page label. Taps and swipes shrink or grow
 * the caption, switch the image scaling, or leave the gallery. The arguments built by instantiate
 * carry all display data. A tap on the page flips the small-gallery setting in AppSettings. With
 * an adapter attached it asks the adapter to refresh; otherwise this page animates itself through
 * update. onResume and onPause pass the lifecycle on to the SensorImageView and apply the stored
 * scaling.
 */
package com.weltadex.news.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltadex.news.R;
import com.weltadex.news.model.Image;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.BitmapLru;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.SwipeDetector;
import com.weltadex.news.view.SwipeGestureListener;
import com.weltadex.news.view.ui.SensorImageView;

public class GalleryPageFragment extends Fragment implements View.OnClickListener, SwipeGestureListener {
	protected static String ARG_IMAGE = "image";
	protected static String ARG_TEXT = "text";
	protected static String ARG_IMGAUTOR = "imgauthor";
	protected static String ARG_PAGENUM = "pagenum";
	protected static String ARG_POSITION = "position";
	
	private SensorImageView imageView;
	private TextView textView;
	private View view;
	private FragmentStatePagerAdapter adapter;
	private AppSettings appSettings;
	/**
	 * Caption line limit that a tap on the caption switches between 2 and 20.
	 */
	private int maxLines = 2;
	
	/**
	 * A null or empty author is stored as an empty string and any other author is trimmed, so the
	 * author label is never given null.
	 */
	public static GalleryPageFragment instantiate(Image image, String page, int position) {
		Bundle bundle = new Bundle();
		bundle.putString(ARG_IMAGE, image.getImage());
		bundle.putString(ARG_TEXT, image.getText());
		
		if (TextUtils.isEmpty(image.getImgauthor())) {
			bundle.putString(ARG_IMGAUTOR, "");
		} else {
			bundle.putString(ARG_IMGAUTOR, image.getImgauthor().trim());
		}
		
		bundle.putString(ARG_PAGENUM, page);
		bundle.putInt(ARG_POSITION, position);

		GalleryPageFragment instance = new GalleryPageFragment();
		instance.setArguments(bundle);
		
		return instance;
	}

	@Override
    public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) {
		
		appSettings = AppSettings.getIntance(getActivity());
		
		view = inflater.inflate(R.layout.gallery_page, container, false);
		
		imageView = (SensorImageView) view.findViewById(R.id.image);
		imageView.setImageUrl(getArguments().getString(ARG_IMAGE), BitmapLru.getImageLoader(getActivity()), (ProgressBar) view.findViewById(R.id.progressBar));
	
		TextView imgauthor = FontUtils.findNormalTextView(view, R.id.imgauthor);
		imgauthor.setText(getArguments().getString(ARG_IMGAUTOR));
		
		TextView page = FontUtils.findNormalTextView(view, R.id.page);
		page.setText(getArguments().getString(ARG_PAGENUM));
		
		textView = FontUtils.findNormalTextView(view, R.id.text);
		textView.setText(UiUtils.fromHtml(getArguments().getString(ARG_TEXT)));
		textView.setOnClickListener(this);
		
		View close = view.findViewById(R.id.close);
		
		imageView.inheritPadding(imgauthor, page, textView, close);
		
		close.setOnClickListener(this);
		
		// On the root view, a swipe up closes the gallery and a swipe down does nothing.
		view.setOnTouchListener(new SwipeDetector(getActivity(), this));
		
		view.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		imageView.setScalingSmall(appSettings.isGallerySmall());
		imageView.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		imageView.onPause();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.close) {
			getActivity().onBackPressed();
		}
		else if (v.getId() == R.id.text) {
			// The toggle reads the field, not the view. Any value other than 20 becomes 20, so
			// after updateTextView shows 10 lines with the field at 20, the next tap drops the
			// caption to 2.
			if (maxLines == 20) {
				maxLines = 2;
			} else {
				maxLines = 20;
			}
			
			textView.setMaxLines(maxLines);
		}
		else {
			// Any other click, including one on the root view, flips the shared small-gallery
			// setting.
			boolean small = !appSettings.isGallerySmall();
			appSettings.setGallerySmall(small);
			
			// Without an adapter only this page animates; with one, the refresh is left to
			// notifyDataSetChanged.
			if (adapter == null) {
				update(small);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch event unconsumed.
		return false;
	}

	@Override
	public void onSwipeUp() {
		getActivity().onBackPressed();
	}

	@Override
	public void onSwipeDown() {
	}
	
	/**
	 * Reapplies the stored small-gallery setting to this page.
	 */
	public void update() {
		update(appSettings.isGallerySmall());
	}
	
	private void update(boolean small) {
		imageView.startScalingAnimation(small);
		
		updateTextView(small);
	}
	
	private void updateTextView(boolean small) {
		// Small mode allows 10 caption lines and normal mode 2. This sets the view only; the
		// maxLines field keeps the tap toggle's last value.
		int max = 2;
		if (small) {
			max = 10;
		}
		
		textView.setMaxLines(max);
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(FragmentStatePagerAdapter adapter) {
		this.adapter = adapter;
	}
}
