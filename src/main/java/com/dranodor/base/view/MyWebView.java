/*
 * Wraps the platform WebView so that pages run with JavaScript and DOM storage, web links load in
 * place, and any other URL a page navigates to goes to the registered MessageListener instead of
 * loading. The WebViewClient installed in the constructor reads both listener fields only when a
 * callback fires, so listeners set after construction still take effect.
 */
package com.dranodor.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * 应用内网页：开启 JS，http(s) 链接在本控件内打开；其它协议的链接（页面发给 App 的消息，
 * 如 "app://{id}?type=3"）交给 MessageListener。
 */
public class MyWebView extends WebView {

    public interface PageFinishedListener {
        void onPageFinished(WebView view, String url);
    }

    public interface MessageListener {
        void onMessage(String url);
    }

    private PageFinishedListener pageFinishedListener;
    private MessageListener messageListener;

    @SuppressLint("SetJavaScriptEnabled")
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the http or https link itself.
                if (url.startsWith("http://") || url.startsWith("https://")) return false;
                if (messageListener != null) messageListener.onMessage(url);
                // True consumes the URL even when no MessageListener is set, so the page stays
                // where it is and the URL is dropped.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after the client's own handling; with no listener set, nothing else
                // happens.
                if (pageFinishedListener != null) pageFinishedListener.onPageFinished(view, url);
            }
        });
    }

    public void load(String url) {
        loadUrl(url);
    }

    /**
     * 带请求头加载（如 Authorization）
     */
    public void load(String url, Map<String, String> headers) {
        loadUrl(url, headers);
    }

    public void setPageFinishedListener(PageFinishedListener listener) {
        pageFinishedListener = listener;
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    /**
     * 能后退时后退一页并返回 true；没有上一页时返回 false（由调用方关闭页面）
     */
    public boolean goFinish() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
