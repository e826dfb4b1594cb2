/*
 * Displays a web page in a full-screen WebView, with the toolbar title from EXTRA_TITLE and the
 * address from the Intent's data Uri.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralevo.squaredance.paiwu.ToolbarActivity;

/**
 * 网页：标题取 EXTRA_TITLE，网址取 Intent 的 data
 */
public class WebActivity extends ToolbarActivity {

    public static final String EXTRA_TITLE = "extra_title";

    WebView webView;

    @Override
    protected void initView() {
        webView = new WebView(this);
        setContentView(webView);
        mToolBar.setDefaultToolbar(null, getIntent().getStringExtra(EXTRA_TITLE), null);
        setFinishLeftClick();
    }

    @Override
    protected void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        Uri uri = getIntent().getData();
        // Without a data Uri nothing is loaded and the page stays blank.
        if (uri != null) {
            webView.loadUrl(uri.toString());
        }
    }

    @Override
    protected void bindEvent() {
    }
}
