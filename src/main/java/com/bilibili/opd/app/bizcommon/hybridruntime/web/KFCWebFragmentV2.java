package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * KFCWebFragment on the X5 web view (the mall's web links open it when the mall's X5 switch is
 * on): a toolbar page that loads the page its "url" argument names, with a progress bar while the
 * page loads and the page's title in the toolbar.
 */
public class KFCWebFragmentV2 extends KFCToolbarFragment {

    private String url;
    @Nullable
    private WebView webView;
    @Nullable
    private ProgressBar progressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read as the page joins its activity, so that a subclass may first point the activity's
        // link at another page.
        url = getArgumentValue("url");
    }

    /**
     * A page argument: the page's own arguments first, then the query of the link that opened its
     * activity; "" when neither has it.
     */
    public String getArgumentValue(String key) {
        Bundle arguments = getArguments();
        String value = arguments == null ? null : arguments.getString(key);
        if (TextUtils.isEmpty(value) && getActivity() != null && getActivity().getIntent() != null) {
            value = UriUtils.getQueryParameter(getActivity().getIntent().getData(), key, null);
        }
        return value == null ? "" : value;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout content = new FrameLayout(context);
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setProgressVisible(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setProgressVisible(false);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        content.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            setProgressVisible(false);
        }
        return content;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        progressBar = null;
        super.onDestroyView();
    }

    private void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
