/*
 * Frameless modal dialog that shows a progress layout with an optional message. Back dismisses it,
 * but a touch outside does not.
 */
package com.weltadex.news.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.weltadex.news.R;

public class ProgressText extends Dialog {

  public ProgressText(Context context) {
    super(context, R.style.DialogWithoutFrame);
  }

  public static ProgressText show(Context context) {
    ProgressText dialog = create(context);
    TextView message = (TextView) dialog.findViewById(R.id.message);
    // Clears the layout's message so the dialog shows no text.
    message.setText("");
    dialog.show();
    return dialog;
  }

  public static ProgressText show(Context context, int resid) {
    ProgressText dialog = create(context);
    TextView message = (TextView) dialog.findViewById(R.id.message);
    message.setText(resid);
    dialog.show();
    return dialog;
  }

  private static ProgressText create(Context context) {
    ProgressText dialog = new ProgressText(context);
    dialog.setCancelable(true);
    // Android requires window features to be requested before setContentView(), otherwise it
    // throws.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.progress_text);
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

}
