/*
 * Loads the info_url extra into a full-screen WebView with JavaScript on and shows the title extra
 * in the toolbar.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralevo.squaredance.paiwu.ToolbarActivity;

/**
 * 资讯网页：extras title、info_url
 */
public class WebNewsActivity extends ToolbarActivity {

    WebView webView;

    @Override
    protected void initView() {
        webView = new WebView(this);
        setContentView(webView);
        mToolBar.setDefaultToolbar(null, getIntent().getStringExtra("title"), null);
        setFinishLeftClick();
    }

    @Override
    protected void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("info_url");
        // Only null is skipped here; an empty string is still passed to loadUrl.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void bindEvent() {
    }
}
