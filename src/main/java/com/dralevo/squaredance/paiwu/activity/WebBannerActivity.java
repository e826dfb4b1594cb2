/*
 * Loads the info_url extra into a full-screen WebView with JavaScript on; unlike the other web
 * screens, it sets no toolbar title.
 */
package com.dralevo.squaredance.paiwu.activity;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralevo.squaredance.paiwu.ToolbarActivity;

/**
 * 网页：网址取 info_url
 */
public class WebBannerActivity extends ToolbarActivity {

    WebView webView;

    @Override
    protected void initView() {
        webView = new WebView(this);
        setContentView(webView);
        setFinishLeftClick();
    }

    @Override
    protected void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("info_url");
        // A null or empty URL is skipped, leaving a blank page.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void bindEvent() {
    }
}
