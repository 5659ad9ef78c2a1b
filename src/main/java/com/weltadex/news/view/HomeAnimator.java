package com.weltadex.news.view;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.weltadex.news.tools.UiUtils;

/**
 * Umblättern zwischen einer Zeile der Startseite (Knopf) und dem Inhalt.
 */
public class HomeAnimator {

    private final View button;
    private final View content;

    public HomeAnimator(View button, View content) {
        this.button = button;
        this.content = content;
    }

    public void goForward(int buttonTop, Animator.AnimatorListener listener) {
        placeButton(buttonTop);
        ViewHelper.setRotationY(content, -90);
        content.setVisibility(View.VISIBLE);

        AnimatorSet animator = new AnimatorSet();
        animator.playSequentially(ObjectAnimator.ofFloat(button, "rotationY", 0, 90),
                ObjectAnimator.ofFloat(content, "rotationY", -90, 0));
        animator.setDuration(UiUtils.HOME_ANIMATOR_DURATION);
        animator.addListener(listener);
        animator.start();
    }

    public void goBack(int buttonTop, final Runnable runnable) {
        placeButton(buttonTop);
        ViewHelper.setRotationY(button, -90);
        button.setVisibility(View.VISIBLE);

        AnimatorSet animator = new AnimatorSet();
        animator.playSequentially(ObjectAnimator.ofFloat(content, "rotationY", 0, 90),
                ObjectAnimator.ofFloat(button, "rotationY", -90, 0));
        animator.setDuration(UiUtils.HOME_ANIMATOR_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                runnable.run();
            }
        });
        animator.start();
    }

    // Knopf an die Bildschirmposition der Zeile auf der Startseite schieben
    private void placeButton(int buttonTop) {
        int[] location = new int[2];
        ((View) button.getParent()).getLocationOnScreen(location);
        ViewHelper.setTranslationY(button, buttonTop - location[1] - button.getTop());
    }
}
