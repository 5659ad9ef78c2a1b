package com.weltadex.news.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltadex.news.R;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.FontUtils;

/**
 * Webseite (oder HTML) in einer WebView, wahlweise mit Kopfzeile.
 */
public class BrowserFragment extends Fragment implements View.OnClickListener {

    private static final String STATE_HEADER_VISIBLE = "headerVisible";
    private static final String STATE_LINK = "link";
    private static final String STATE_TITLE = "title";
    private static final String STATE_DATA = "data";

    private boolean headerVisible;
    private String link;
    private String title;
    private String data;

    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            headerVisible = savedInstanceState.getBoolean(STATE_HEADER_VISIBLE);
            link = savedInstanceState.getString(STATE_LINK);
            title = savedInstanceState.getString(STATE_TITLE);
            data = savedInstanceState.getString(STATE_DATA);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.browser, container, false);
        View header = rootView.findViewById(R.id.browserHeader);
        header.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        header.setBackgroundColor(AppSettings.backgroundColor);
        FontUtils.findBoldTextView(rootView, R.id.title).setText(title);
        rootView.findViewById(R.id.close).setOnClickListener(this);

        final View progressBar = rootView.findViewById(R.id.progressBar);
        WebView webView = (WebView) rootView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        if (data != null) {
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        } else if (link != null) {
            webView.loadUrl(link);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_HEADER_VISIBLE, headerVisible);
        outState.putString(STATE_LINK, link);
        outState.putString(STATE_TITLE, title);
        outState.putString(STATE_DATA, data);
    }

    @Override
    public void onClick(View v) {
        getActivity().onBackPressed();
    }
}
