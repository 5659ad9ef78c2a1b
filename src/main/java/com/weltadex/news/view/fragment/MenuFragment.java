/*
 * Shows a full-screen, transparent dialog with up to four menu buttons. The buttons fly out from a
 * touch point and fly back when the menu closes. show() turns the url and zoom flag into arguments
 * and makes the calling fragment the target. onCreateView reads those arguments, sets which
 * buttons are visible and starts the opening animation once layout is done. A button click, a
 * touch on the container, dismiss() and cancel() each disable input first and then run a closing
 * animation. Only when that animation ends is the dialog dismissed and the target's onMenuClick or
 * onMenuCancel called.
 */
package com.weltadex.news.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.weltadex.news.R;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.view.ui.ContextMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends DialogFragment implements DialogInterface, View.OnClickListener,
        View.OnTouchListener {
    public static final String TAG = "menu_dialog";

    public static final String LOG_TAG = MenuFragment.class.getSimpleName();

    /**
     * Duration in milliseconds of every animator in both sets, because AnimatorSet.setDuration
     * overrides the duration of each child.
     */
    private static final long ANIMATION_TIME = 400;

    /**
     * Extra start delay added for each button in BUTTON_IDS order, so the buttons start at 0, 40,
     * 80 and 120 ms.
     */
    private static final long ANIMATION_DELAY_INCREMENT = 40;

    /**
     * This order sets the stagger order in setupAnimation. Every id must exist in the layout,
     * since each loop uses the result of findViewById without a null check.
     */
    private static final int[] BUTTON_IDS = {
            R.id.menu_zoom,
            R.id.menu_news,
            R.id.menu_home,
            R.id.menu_share
    };

    protected static String ARG_X = "x";

    protected static String ARG_Y = "y";

    protected static String ARG_NEWS = "news";

    protected static String ARG_ZOOM = "zoom";

    /**
     * Codes stored under ARG_NEWS. show() chooses one from the url, and onCreateView uses it to
     * hide the news button or pick its icon.
     */
    protected static int VALUE_NEWS_NONE = 0;

    protected static int VALUE_NEWS_LINK = 1;

    protected static int VALUE_NEWS_TEL = 2;

    /**
     * Implemented by the target fragment given to show(). Both callbacks fire only after the
     * closing animation has ended.
     */
    public interface MenuFragmentListener {
        void onMenuClick(int buttonId);

        void onMenuCancel();
    }

    private ContextMenuLayout menuContainer;

    public MenuFragment() {
        setStyle(STYLE_NO_FRAME, R.style.Theme_FullScreen_Transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);

        View rootView = inflater.inflate(R.layout.menu, container, false);
        menuContainer = (ContextMenuLayout) rootView.findViewById(R.id.menu_container);

        // show() sets these arguments. A missing key reads as 0 or false, which hides both the
        // news and zoom buttons.
        final Bundle fragmentArgs = getArguments();
        final float targetX = fragmentArgs.getFloat(ARG_X);
        final float targetY = fragmentArgs.getFloat(ARG_Y);
        final int news = fragmentArgs.getInt(ARG_NEWS);
        final boolean isZoom = fragmentArgs.getBoolean(ARG_ZOOM);

        menuContainer.setTargetPosition(targetX, targetY);
        menuContainer.setOnTouchListener(this);

        for (int id : BUTTON_IDS) {
            ImageView imageView = (ImageView) rootView.findViewById(id);
            imageView.setOnClickListener(this);

            // A news value of 0 hides the button, 2 shows the phone icon, and any other value
            // shows the news icon.
            if (id == R.id.menu_news) {
                if (news == VALUE_NEWS_NONE) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);

                    if (news == VALUE_NEWS_TEL) {
                        imageView.setImageResource(R.drawable.ic_menu_phone);
                    } else {
                        imageView.setImageResource(R.drawable.ic_menu_news);
                    }
                }
            } else if (id == R.id.menu_zoom) {
                if (isZoom) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }

        ViewTreeObserver treeObserver = menuContainer.getViewTreeObserver();
        // The listener removes itself, so it runs once. It runs after layout, so the screen
        // locations and sizes that setupAnimation reads are real.
        treeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                menuContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                setupAnimation(menuContainer, false, targetX, targetY);
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void dismiss() {
        // Disabling the buttons first stops later taps from starting a second closing animation.
        // Passing 0,0 sends the buttons toward the screen origin, and the real dismissal waits for
        // the end of the animation.
        setEnabled(false);
        setupAnimation(menuContainer, true, 0, 0);
    }

    @Override
    public void cancel() {
        // Routing cancel through dismiss gives a back press the same closing animation and the
        // same onMenuCancel callback.
        dismiss();
    }

    @Override
    public void onClick(View view) {
        // Touches on the container arrive through onTouch instead. Here only views whose id is in
        // BUTTON_IDS start the click animation.
        if (isMenuButton(view)) {
            setEnabled(false);
            setupClickedAnimation(view.getId());
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean retVal = true;

        // Only an ACTION_DOWN on the container closes the menu, animating the buttons toward that
        // point. Returning true consumes the event, and every other event returns false.
        if (view.getId() == R.id.menu_container && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setEnabled(false);
            setupAnimation(menuContainer, true, event.getX(), event.getY());
        } else {
            retVal = false;
        }

        return retVal;
    }

    private void setEnabled(boolean isEnabled) {
        menuContainer.setEnabled(isEnabled);

        for (int id : BUTTON_IDS) {
            menuContainer.findViewById(id).setEnabled(isEnabled);
        }
    }

    private boolean isMenuButton(View view) {
        boolean isMenuButton = false;

        for (int id : BUTTON_IDS) {
            if (view.getId() == id) {
                isMenuButton = true;
                break;
            }
        }

        return isMenuButton;
    }

    /**
     * Does nothing when no target fragment was set or when it does not implement
     * MenuFragmentListener.
     */
    private void fireMenuClickListener(int menuId) {
        Fragment fragment = getTargetFragment();

        if (fragment != null && fragment instanceof MenuFragmentListener) {
            ((MenuFragmentListener) fragment).onMenuClick(menuId);
        }
    }

    private void fireMenuCancelListener() {
        Fragment fragment = getTargetFragment();

        if (fragment != null && fragment instanceof MenuFragmentListener) {
            ((MenuFragmentListener) fragment).onMenuCancel();
        }
    }

    /**
     * Builds one AnimatorSet for all buttons. When opening, each button moves from the point (x,
     * y) to its laid-out place. When isReverse is set, it moves from its place back to the point.
     */
    private void setupAnimation(final View menuContainer, final boolean isReverse, float x, float y) {
        final int[] viewLocation = new int[2];
        final List<Animator> animatorList = new ArrayList<Animator>();
        int animationDelay = 0;

        for (int id : BUTTON_IDS) {
            View view = menuContainer.findViewById(id);
            view.getLocationOnScreen(viewLocation);

            // This offset centres the button on the point. Example: x = 500, button left = 400,
            // width = 100 gives 500 - 400 - 50 = 50. The width is halved with integer division, so
            // a width of 101 also gives 50.
            float translateX = x - viewLocation[0] - view.getWidth() / 2;
            float translateY = y - viewLocation[1] - view.getHeight() / 2;
            Interpolator horizontalInterpolator;
            Interpolator verticalInterpolator;

            if (isReverse) {
                horizontalInterpolator = new AccelerateInterpolator();
                verticalInterpolator = new AnticipateInterpolator();
            } else {
                horizontalInterpolator = new DecelerateInterpolator();
                verticalInterpolator = new OvershootInterpolator();
            }

            // For each delayed button while opening, an alpha animator held at 0 starts at once
            // and one held at 1 starts after the button's delay, both in the same set.
            if (isReverse == false && animationDelay > 0) {
                animatorList.add(ObjectAnimator.ofFloat(view, "alpha", 0, 0));

                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 1);
                alphaAnimator.setStartDelay(animationDelay);
                animatorList.add(alphaAnimator);
            }

            // Opening runs translation from the offset to 0, scale from 0 to 1 and rotation from
            // 360 to 0. Reversing runs the same animators backwards, as floatAnimator swaps the
            // ends.
            animatorList.add(floatAnimator(view, "translationX", translateX, 0,
                    horizontalInterpolator, isReverse, animationDelay));
            animatorList.add(floatAnimator(view, "translationY", translateY, 0,
                    verticalInterpolator, isReverse, animationDelay));
            animatorList.add(floatAnimator(view, "scaleX", 0f, 1f,
                    horizontalInterpolator, isReverse, animationDelay));
            animatorList.add(floatAnimator(view, "scaleY", 0f, 1f,
                    horizontalInterpolator, isReverse, animationDelay));
            animatorList.add(floatAnimator(view, "rotation", 360f, 0f,
                    horizontalInterpolator, isReverse, animationDelay));

            animationDelay += ANIMATION_DELAY_INCREMENT;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.setDuration(ANIMATION_TIME);

        // Only the closing animation dismisses the dialog. Opening has no end listener.
        if (isReverse) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    try {
                        // super.dismiss is called because this class's own dismiss would start
                        // another reverse animation. Any exception is dropped, and onMenuCancel
                        // still fires afterwards.
                        MenuFragment.super.dismiss();
                    } catch (Exception e) {
                        //NOP
                    }
                    fireMenuCancelListener();
                }
            });
        }

        animatorSet.start();
    }

    /**
     * All buttons fade from 1 to 0 together with no stagger. The clicked button grows to 3x while
     * the others shrink to 0.1x, and then the dialog closes and the click is reported.
     */
    private void setupClickedAnimation(final int clickedMenuId) {
        final List<Animator> animatorList = new ArrayList<Animator>();

        for (int id : BUTTON_IDS) {
            View view = menuContainer.findViewById(id);
            animatorList.add(ObjectAnimator.ofFloat(view, "alpha", 1, 0));

            float newScale = (id == clickedMenuId) ? 3f : 0.1f;
            animatorList.add(ObjectAnimator.ofFloat(view, "scaleX", 1, newScale));
            animatorList.add(ObjectAnimator.ofFloat(view, "scaleY", 1, newScale));
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.setDuration(ANIMATION_TIME);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // dismissAllowingStateLoss does not throw if the activity state has already been
                // saved when the animation ends.
                dismissAllowingStateLoss();
                fireMenuClickListener(clickedMenuId);
            }
        });

        animatorSet.start();
    }

    /**
     * Gives an animator from min to max, or from max to min when isReverse is set. Example: min 0
     * and max 1 run 1 to 0 in reverse.
     */
    private static ObjectAnimator floatAnimator(Object target, String propertyName, float min, float max,
                                                Interpolator interpolator, boolean isReverse, long startDelay) {
        ObjectAnimator ret = ObjectAnimator.ofFloat(target, propertyName,
                isReverse ? max : min, isReverse ? min : max);
        ret.setInterpolator(interpolator);
        ret.setStartDelay(startDelay);

        return ret;
    }

    /**
     * The bounded type parameter makes the listener both a Fragment and a MenuFragmentListener, so
     * it can be the target fragment that receives the callbacks.
     */
    public static <T extends Fragment & MenuFragmentListener> void show(FragmentActivity activity,
                                                                        float x, float y,
                                                                        String url, boolean isZoom, T listener) {
        Analytics.getInstance().showMenu();

        int news = VALUE_NEWS_NONE;

        if (url != null) {
            if (url.startsWith("tel:")) {
                news = VALUE_NEWS_TEL;
            } else if (url.contains(":")) {
                news = VALUE_NEWS_LINK;
            }
        }

        try {
            MenuFragment f = new MenuFragment();
            Bundle args = new Bundle();
            args.putFloat(ARG_X, x);
            args.putFloat(ARG_Y, y);
            args.putInt(ARG_NEWS, news);
            args.putBoolean(ARG_ZOOM, isZoom);
            f.setArguments(args);
            f.setCancelable(true);
            f.setTargetFragment(listener, 0);
            // An IllegalStateException from show is ignored, so the menu just does not appear. The
            // analytics call above has already run by then.
            f.show(activity.getSupportFragmentManager(), MenuFragment.TAG);
        } catch (IllegalStateException e) {
            //NOP
        }
    }
}
