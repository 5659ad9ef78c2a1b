/*
 * Shows a tutorial layout as a full-screen dialog without a title, with the layout resource id
 * passed in its arguments. The static show methods build the dialog, attach an optional swipe
 * listener and display it under a fixed tag. When the view is created, the layout is given the
 * tenant's transparent background, its close view dismisses the dialog, and its label paddings are
 * scaled by TutorialFragment.updateLabelPadding. The close listener is notified either from the
 * close click or from onDestroyView, but not from both.
 */
package com.weltadex.news.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.weltadex.news.R;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.view.SwipeDetector;
import com.weltadex.news.view.SwipeGestureListener;

public class TutorialDialogFragment extends DialogFragment implements DialogInterface {

	public static String LOG_TAG = TutorialDialogFragment.class.getSimpleName();

	public static String TAG = "tutorial_dialog";
	
	protected static String ARG_LAYOUTID = "layoutId";
	
	private OnClickListener onCloseListener;
	
	private SwipeGestureListener swipeGestureListener; 

	private SwipeDetector swipeDetector;
	
	public static DialogFragment show(FragmentActivity activity, int layoutId){
		return show(activity, layoutId, null);
	}
	
	public static DialogFragment show(FragmentActivity activity, int layoutId, SwipeGestureListener swipeGestureListener) {
		Bundle arguments = new Bundle();
		arguments.putInt(ARG_LAYOUTID, layoutId);
		
		TutorialDialogFragment fragment = new TutorialDialogFragment();
		fragment.setArguments(arguments);
		fragment.setCancelable(true);
		// The listener is kept only in this field and not in the arguments bundle, so a fragment
		// recreated from saved state has none and skips swipe handling.
		fragment.swipeGestureListener = swipeGestureListener;
		fragment.show(activity.getSupportFragmentManager(), TAG);
		
		return fragment;
	}
	
	public TutorialDialogFragment() {	  
		// The style is set in the constructor so that it is in place before the dialog is created.
		setStyle(STYLE_NO_TITLE, R.style.DialogFullscreen);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutId = getArguments().getInt(ARG_LAYOUTID);
		Tenant tenant = AppSettings.getIntance(getActivity()).getTenant();
		
		View view = inflater.inflate(layoutId, container);
		view.setBackgroundColor(tenant.getTransparentBackgroundColor());
		
		// The inflated layout must contain a view with the id close, or this call fails with a
		// null pointer.
		View close = view.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onCloseListener != null){
					onCloseListener.onClick(TutorialDialogFragment.this, v.getId());
					// The listener is cleared before dismissing, so onDestroyView, which runs
					// during dismissal, does not report the close a second time with id 0.
					onCloseListener = null;
				}
				
				dismiss();
			}
		});
		
		if(swipeGestureListener != null){
			swipeDetector = new SwipeDetector(getActivity(), swipeGestureListener);
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					swipeDetector.onTouch(view, event);
					// Touches are consumed from ACTION_DOWN onwards so the view keeps receiving
					// the rest of the gesture, which the detector needs to recognise a swipe.
					return true; // indicate event was handled
				}
			});
		}
		
		TutorialFragment.updateLabelPadding(getActivity(), view);
		
		return view;
	}
	
	public OnClickListener getOnCloseListener() {
		return onCloseListener;
	}

	public void setOnCloseListener(OnClickListener onCloseListener) {
		this.onCloseListener = onCloseListener;
	}
	
	@Override
	public void onDestroyView() {
	  // For a retained instance, the dismiss message is cleared so that tearing down the dialog
	  // along with the view does not dismiss the fragment itself.
	  if (getDialog() != null && getRetainInstance())
	    getDialog().setDismissMessage(null);
	  super.onDestroyView();
	  // The dialog was closed another way, for example by cancelling, so the listener is told with
	  // id 0. This is skipped during a configuration change, when the view is only being rebuilt.
	  if(onCloseListener != null && !getActivity().isChangingConfigurations()){
		  onCloseListener.onClick(this, 0);
	  }
	}

	@Override
	public void cancel() {
		this.dismiss();
	}
}
