package com.weltadex.news.view;

import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gibt Wischgesten aus einem Dialog weiter und schließt dabei den Dialog.
 */
public class DialogSwipeGestureListener implements SwipeGestureListener {

    private final SwipeGestureListener listener;
    private DialogFragment dialogFragment;

    public DialogSwipeGestureListener(SwipeGestureListener listener) {
        this.listener = listener;
    }

    public void setDialogFragment(DialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onSwipeUp() {
        dismiss();
        listener.onSwipeUp();
    }

    @Override
    public void onSwipeDown() {
        dismiss();
        listener.onSwipeDown();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ein Tippen bleibt im Dialog
        return false;
    }

    private void dismiss() {
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
    }
}
