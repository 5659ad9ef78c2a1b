/*
 * Flips a small front view into a larger back view at the centre of the screen and later flips it
 * back. goForward() measures the front, then turns it edge-on while moving and enlarging it
 * towards a midpoint. The back then appears from that midpoint at reduced scale, turning and
 * growing into the screen centre. When the first half ends, goBack() is scheduled with a delay, so
 * it starts about 1.1 s after the back settles. goBack() runs the same steps in reverse, then
 * fades the front out, and that fade is the only animation that receives the caller's listener.
 */
package com.weltadex.news.view;

import android.util.DisplayMetrics;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.weltadex.news.tools.UiUtils;

public class LoyaltyPointAnimator {

  /**
   * AnimatorSet.setDuration passes this to each child. Each half therefore lasts 300 ms.
   */
  private static final int DURATION = 300;
  private final View front;
  private final View back;
  private final DisplayMetrics metrics;
  private final float xBack;
  private final float yBack;
  private float xFront;
  private float yFront;
  private float scale;
  private float xCenter;
  private float dxFront;
  private float dyFront;
  private float dxBack;
  private float dyBack;
  private Animator.AnimatorListener animatorListener;

  public LoyaltyPointAnimator(View front, View back) {
    this.front = front;
    this.back = back;
    metrics = UiUtils.getDisplayMetrics(this.front.getContext());
    // Position that centres the back on the screen. It is measured at construction, so the back
    // must already be laid out with its final size.
    xBack = (metrics.widthPixels - back.getWidth()) / 2f;
    yBack = (metrics.heightPixels - back.getHeight()) / 2f;
  }

  private void init() {
    int[] location = new int[2];
    front.getLocationOnScreen(location);
    // The front's translation starts from its screen location. The motion matches what is on
    // screen only when the view is laid out at the screen origin.
    xFront = location[0];
    yFront = location[1];

    // With a front 100 px high and a back 400 px high, scale is 400 / 100 * 0.75 = 3.
    scale = back.getHeight() / (float) front.getHeight() * 0.75f;
    // Halfway between the front's current x and the x that would centre it. For a 1080 px screen,
    // a 100 px wide front and xFront 40, this is (40 + 490) / 2 = 265.
    xCenter = (xFront + (metrics.widthPixels - front.getWidth()) / 2) / 2f;

    // Scaling happens about the view's centre, which shifts the left edge by width * (scale - 1) /
    // 2. Adding this puts the left edge of the enlarged front at xCenter, so a 100 px wide front
    // at scale 3 is shifted by 100.
    dxFront = front.getWidth() * ((scale - 1) / 2f);
    dyFront = front.getHeight() * ((scale - 1) / 2f);
    dxBack = back.getWidth() * ((1f / scale - 1) / 2f);
    dyBack = back.getHeight() * ((1f / scale - 1) / 2f);

    float halfFrontWidth = front.getWidth() / 2f * scale;
    float halfBackWidth = back.getWidth() / 2f / scale;
    // Aligns the horizontal centres at the handoff. A 100 px front at scale 3 (dxFront 100) and a
    // 300 px back at 1/3 (dxBack -100 + 150 - 50 = 0) are both centred at xCenter + 150.
    dxBack += halfFrontWidth - halfBackWidth;
  }

  public Animator.AnimatorListener getAnimatorListener() {
    return animatorListener;
  }

  public void setAnimatorListener(Animator.AnimatorListener animatorListener) {
    this.animatorListener = animatorListener;
  }

  public void goForward() {
    init();
    back.setVisibility(View.VISIBLE);

    AnimatorSet animator1 = new AnimatorSet();
    // The back is held at -270 degrees, edge-on, for the whole first half so it stays unseen while
    // the front turns.
    animator1.playTogether(ObjectAnimator.ofFloat(back, "rotationY", -270, -270),
        ObjectAnimator.ofFloat(front, "translationX", xFront, xCenter + dxFront),
        ObjectAnimator.ofFloat(front, "translationY", yFront, (yFront + yBack) / 2f + dyFront),
        ObjectAnimator.ofFloat(front, "scaleX", 1f, scale),
        ObjectAnimator.ofFloat(front, "scaleY", 1f, scale),
        ObjectAnimator.ofFloat(front, "rotationY", 0, -90));

    AnimatorSet animator2 = new AnimatorSet();
    animator2.playTogether(
        ObjectAnimator.ofFloat(back, "translationX", xCenter + dxBack, xBack),
        ObjectAnimator.ofFloat(back, "translationY", (yFront + yBack) / 2f + dyBack, yBack),
        ObjectAnimator.ofFloat(back, "scaleX", 1f / scale, 1f),
        ObjectAnimator.ofFloat(back, "scaleY", 1f / scale, 1f),
        ObjectAnimator.ofFloat(back, "rotationY", -270, -360));

    AnimatorSet animator = new AnimatorSet();
    animator.playSequentially(animator1, animator2);
    animator.setDuration(DURATION);

    // The listener sits on the first half, so goBack() is scheduled while the second half is still
    // running.
    animator1.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        goBack();
      }
    });

    animator.start();
  }

  private void goBack() {
    AnimatorSet animator1 = new AnimatorSet();
    animator1.playTogether(
        ObjectAnimator.ofFloat(back, "translationX", xBack, xCenter + dxBack),
        ObjectAnimator.ofFloat(back, "translationY", yBack, (yFront + yBack) / 2f + dyBack),
        ObjectAnimator.ofFloat(back, "scaleX", 1f, 1f / scale),
        ObjectAnimator.ofFloat(back, "scaleY", 1f, 1f / scale),
        ObjectAnimator.ofFloat(back, "rotationY", -360, -270));

    AnimatorSet animator2 = new AnimatorSet();
    animator2.playTogether(
        ObjectAnimator.ofFloat(front, "translationX", xCenter + dxFront, xFront),
        ObjectAnimator.ofFloat(front, "translationY", (yFront + yBack) / 2f + dyFront, yFront),
        ObjectAnimator.ofFloat(front, "scaleX", scale, 1f),
        ObjectAnimator.ofFloat(front, "scaleY", scale, 1f),
        ObjectAnimator.ofFloat(front, "rotationY", -90, 0));

    AnimatorSet animator = new AnimatorSet();
    animator.playSequentially(animator1, animator2);
    animator.setDuration(DURATION);
    // Counted from goBack() being called, which is when the first half of goForward() ends.
    animator.setStartDelay(1400);

    animator2.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // The caller's listener sees only this fade. A listener set after goForward() has started
        // is still used, because the field is read here.
        ObjectAnimator animator = ObjectAnimator.ofFloat(front, "alpha", 1f, 0f);
        animator.setDuration(DURATION);
        if (animatorListener != null) {
          animator.addListener(animatorListener);
        }
        animator.start();
      }
    });

    animator.start();
  }

}
