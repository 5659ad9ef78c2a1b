package com.weltadex.news.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.weltadex.news.R;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.AutoCompleteController;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.adapter.PlacesAutoCompleteAdapter;

/**
 * Eingabe eines Suchbegriffs oder eines Orts über der Liste der Startseite.
 */
public class HomeInput implements View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener,
        AdapterView.OnItemClickListener {

    public interface OnSearchListener {
        void onSearchChanged(String search, String local);
    }

    private final Context context;
    private final OnSearchListener listener;
    private final View inputView;
    private final View bar;
    private final AutoCompleteTextView textView;
    private final InputMethodManager inputMethodManager;
    private AutoCompleteController controller;
    private PlacesAutoCompleteAdapter placesAdapter;
    private boolean local;
    private String typed = "";

    public HomeInput(Context context, View rootView, OnSearchListener listener) {
        this.context = context;
        this.listener = listener;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputView = rootView.findViewById(R.id.home_input);
        inputView.setOnClickListener(this);
        rootView.findViewById(R.id.home_input_cancel).setOnClickListener(this);
        bar = rootView.findViewById(R.id.home_input_bar);
        textView = (AutoCompleteTextView) rootView.findViewById(R.id.home_input_text);
        textView.setOnEditorActionListener(this);
        textView.setOnItemClickListener(this);
        textView.setOnKeyListener(this);
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Eingabe merken, nicht die gewählte Zeile
                if (!textView.isPerformingCompletion()) {
                    typed = s.toString();
                }
            }
        });
    }

    /**
     * Zeigt die Eingabe für einen Suchbegriff oder (local) einen Ort, ausgehend von der Zeile row.
     */
    public void forward(View row, boolean local) {
        this.local = local;
        textView.setText("");
        if (local) {
            String places = AppSettings.getIntance(context).getLocalCategories();
            placesAdapter = new PlacesAutoCompleteAdapter(context, R.layout.places_row, R.id.item,
                    TextUtils.isEmpty(places) ? new String[0] : places.split("\\|"));
            textView.setAdapter(placesAdapter);
            textView.setHint(R.string.home_input_local);
        } else {
            textView.setAdapter(null);
            controller = new AutoCompleteController(context);
            controller.setAutoCompleteTextView(textView);
            textView.addTextChangedListener(controller);
            textView.setHint(R.string.home_input_search);
        }
        if (row.getBackground() instanceof ColorDrawable) {
            bar.setBackgroundColor(((ColorDrawable) row.getBackground()).getColor());
        }

        int[] rowLocation = new int[2];
        int[] location = new int[2];
        row.getLocationOnScreen(rowLocation);
        inputView.getLocationOnScreen(location);
        inputView.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(bar, "translationY", rowLocation[1] - location[1], 0)
                .setDuration(UiUtils.HOME_ANIMATOR_DURATION).start();

        textView.requestFocus();
        textView.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void close() {
        if (controller != null) {
            textView.removeTextChangedListener(controller);
            controller.setAutoCompleteTextView(null);
            controller = null;
        }
        textView.dismissDropDown();
        inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        inputView.setVisibility(View.GONE);
    }

    private void done() {
        String text = textView.getText().toString().trim();
        close();
        // wie bei den Vorschlägen (AutoCompleteController) erst ab zwei Zeichen
        if (text.length() >= 2) {
            listener.onSearchChanged(local ? null : text, local ? text : null);
        }
    }

    @Override
    public void onClick(View v) {
        close();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            close();
        }
        return true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // die Eingabetaste meldet sich beim Drücken und beim Loslassen
        if (inputView.getVisibility() == View.VISIBLE) {
            done();
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (local && !placesAdapter.isDropDownActive()) {
            // ein Hinweis ist kein Ort: Eingabe wiederherstellen
            textView.setText(typed);
            textView.setSelection(typed.length());
        } else {
            done();
        }
    }
}
