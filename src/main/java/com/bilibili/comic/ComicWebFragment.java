/*
 * Hosts a web page from a URL the subclass supplies, and sends its navigations to native screens.
 * onViewCreated adds the Integer and String fragment arguments to the base URL as query
 * parameters, parses the result into uri, and calls setupWebView. setupWebView wires the
 * WebViewHelper, ComicWebViewClient, both JavaScript bridges and the user agent before the first
 * load. ComicWebViewClient passes each intercepted URL to handleUrl, which either starts an
 * activity and returns true, or returns false so the WebView loads the URL. The bridges and helper
 * built in setupWebView are null-checked where they are used and released in onDestroy.
 */
package com.bilibili.comic;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.player.ComicUriRouteHandler;
import app.player.ErrorLogger2;
import app.player.JavaScriptBridge2;
import app.player.JsBridge2;
import app.player.LegacyJsBridge;
import app.player.PvInfo;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.lib.biliweb.WebContainer;
import com.bilibili.lib.biliweb.WebContainerHelper;
import com.bilibili.lib.biliweb.WebViewHelper;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.lib.ui.BaseFragment;

public abstract class ComicWebFragment extends BaseFragment implements WebContainer {

    protected BiliWebView webView;
    protected WebViewHelper webHelper;
    /**
     * Built in setupWebView around loadTracker and destroyed in onDestroy.
     */
    protected JsBridge2 pageLoader;


    private String url;
    private Uri uri;
    private LegacyJsBridge jsBridge;
    /**
     * Set inline while pageLoader is built. It stays null when createLoadTracker returns null, a
     * case openUri checks for.
     */
    private JavaScriptBridge2 loadTracker;
    private final String tag = "ComicWebFragment";
    private final String downloadPath = "://manga.bilibili.com/eden/app-download.html";
    ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comic_fragment_web, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_horizontal);
        webView = (BiliWebView) view.findViewById(R.id.webview);
        // Starts from the subclass URL; the arguments below are added to it as query parameters.
        url = getBaseUrl();
        Bundle args = getArguments();
        if (args != null) {
            for (String key : args.keySet()) {
                Object val = args.get(key);
                if (!TextUtils.isEmpty(key) && (val instanceof Integer || val instanceof String)) {
                    url = url.contains("?") ? (url + "&") : (url + "?");
                    url += key + "=" + val;
                }
            }
        }
        // uri must be set before setupWebView, which passes it to webHelper.init and to the
        // JsBridge2 builder.
        uri = Uri.parse(url);
        setupWebView();
        webView.loadUrl(uri.toString());
    }

    /**
     * Converts dp to pixels using the display density, rounding to the nearest pixel: 162 dp at
     * density 2.75 is 445.5, and adding 0.5 gives 446.
     */
    private int dpToPx(int dp) {
        float v = getResources().getDisplayMetrics().density;
        return (int) ((dp * v) + 0.5f);
    }

    protected void setupWebView() {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The visible rect has top 0 only while the view's top edge is on screen.
                Rect rect = new Rect();
                v.getLocalVisibleRect(rect);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press inside the top 162 dp, while the view's top is visible, tells
                        // ancestors not to intercept the gesture. Any other press lets them
                        // intercept again, so the flag never carries over from an earlier touch.
                        if (rect.top == 0 && event.getY() >= 0 && event.getY() < dpToPx(162)) {
                            ComicWebFragment.this.webView.requestDisallowInterceptTouchEvent(true);
                        } else {
                            ComicWebFragment.this.webView.requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                }
                // Returning false lets the WebView handle the touch as usual.
                return false;
            }
        });
        // Download requests are passed with their URL to ComicUriRouteHandler.openBrowser.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            ComicUriRouteHandler.openBrowser(getActivity(), url);
        });
        // The helper drives progressBar, so both views must be found first; init takes the uri
        // parsed in onViewCreated.
        webHelper = new WebViewHelper(webView, progressBar);
        webHelper.init(uri, 1, false);
        webHelper.setupWebSettings();
        ComicWebViewClient client = new ComicWebViewClient(webHelper, this);

        webView.setWebViewClient(client);
        // Both bridges cast the host activity to BaseAppCompatActivity, so any other host throws
        // ClassCastException here.
        jsBridge = webHelper.createJsBridge((BaseAppCompatActivity) getActivity(), this);
        pageLoader = new JsBridge2.Builder((BaseAppCompatActivity) getActivity(), webView)
                .setBridge(loadTracker = createLoadTracker())
                .setUri(uri)
                .build();
        webView.setBackgroundColor(Color.parseColor("#f2f7fa"));
        // Removes JavaScript interfaces that some system WebViews inject, so page scripts cannot
        // call them. removeJavascriptInterface exists only from this API level on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        // Adds a marker to the end of the existing user agent rather than replacing it.
        String userAgent = webView.getBiliWebSettings().getUserAgentString() + " ComicWebView";
        webView.getBiliWebSettings().setUserAgentString(userAgent);
    }

    @Nullable
    protected JavaScriptBridge2 createLoadTracker() {
        return new JavaScriptBridge2();
    }

    @Override
    public JSONObject getExtraInfoContainerInfo() {
        JSONObject result = new JSONObject();
        result.put("build", 1);
        return result;
    }

    @Override
    public void invokeCallback(Object... objects) {
        if (jsBridge != null) {
            jsBridge.notifyEvent(objects);
        }
    }

    @Override
    public void openUri(Uri uri, boolean replace) {
        if (loadTracker != null) {
            loadTracker.reset();
        }
        webView.loadUrl(uri.toString());
    }

    @Override
    public void dismiss() {
    }


    public boolean handleUrl(String url) {
        if (url == null) {
            return true;
        }
        if (getActivity() == null) {
            return true;
        }
        PackageManager packageManager = getActivity().getPackageManager();

        // Only an exact match of the base URL loads in place, and it is tested before the scheme
        // branches.
        if (url.equals(getBaseUrl())) {
            return false;
        }

        if (url.startsWith("bilibili://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setPackage(getApplicationContext().getPackageName());
            try {
                startActivity(intent);
            } catch (Exception e) {
                ErrorLogger2.logException(e);
            }
            return true;
        } else if (url.startsWith("bilicomic://")) {
            Intent bilicomic = packageManager.getLaunchIntentForPackage("com.bilibili.comic");
            if (bilicomic == null) {
                return true;
            }
            if (url.equals("bilicomic://home")) {
                startActivity(bilicomic);
                return true;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.bilibili.comic");
            try {
                startActivity(intent);
            } catch (Exception e) {
                ErrorLogger2.logException(e);
            }
            return true;
        } else if (url.contains(".apk")) {
            return false;
        } else if ((url.startsWith("http://manga.bilibili.com/m/mc") ||
                url.startsWith("https://manga.bilibili.com/m/mc"))) {
            Intent intent = new Intent(getContext(), BiliComicReaderActivity.class);
            intent.putExtra("uri", url);
            getActivity().startActivity(intent);
            return true;
        } else if ((url.startsWith("http://manga.bilibili.com/eden/app-download.html") ||
                (url.startsWith("https://manga.bilibili.com/eden/app-download.html")))) {
            // When the comic app is installed, the download page is simply blocked; otherwise it
            // opens in BiliComicDetailsActivity.
            Intent bilicomic = packageManager.getLaunchIntentForPackage("com.bilibili.comic");
            if (bilicomic == null) {
                Intent intent = new Intent(getActivity(), BiliComicDetailsActivity.class);
                intent.putExtra("uri", url);
                startActivity(intent);
            }
            return true;
        } else if ((url.startsWith("http://manga.bilibili.com") ||
                (url.startsWith("https://manga.bilibili.com")))) {
            // A null route falls back to BiliComicDetailsActivity, with the URL as an extra.
            Intent intent = ComicUriRouteHandler.buildIntentForUri(getActivity(), Uri.parse(url));
            if (intent == null) {
                intent = new Intent(getActivity(), BiliComicDetailsActivity.class);
                intent.putExtra("uri", url);
            } else {
                intent = ComicUriRouteHandler.buildIntentForUri(getActivity(), Uri.parse(url));
            }
            getActivity().startActivity(intent);
            return true;
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            Uri uri = Uri.parse(url);
            Router.getGlobal()
                    .withContext(getActivity())
                    .withUri(uri)
                    .open("activity://main/web");
            return true;
        }

        // Other schemes are left for the WebView to load.
        return false;
    }

    @Override
    public void onDestroy() {
        // Each member is null-checked because onDestroy can run when onViewCreated never did. The
        // bridge, loader and helper are all closed before super.onDestroy.
        if (jsBridge != null) {
            jsBridge.start();
        }

        if (pageLoader != null) {
            pageLoader.onDestroy();
        }

        if (webHelper != null) {
            webHelper.release();
        }
        super.onDestroy();
    }

    /**
     * Serves as the first URL loaded, and as the one URL that handleUrl always loads in place.
     */
    protected abstract String getBaseUrl();

    @Override
    public void handleMessage(PvInfo pvInfo) {
        // Hands page-view info to WebContainerHelper together with this container.
        WebContainerHelper.dispatchEvent(this, pvInfo);
    }

    /**
     * Shows progress from page start until page finish, and leaves URL interception to the
     * fragment.
     */
    static class ComicWebViewClient extends WebViewHelper.BaseWebViewClient {
        @NonNull
        protected final WebViewHelper helper;
        @NonNull
        private ComicWebFragment webFragment;

        public ComicWebViewClient(@NonNull WebViewHelper helper, @NonNull ComicWebFragment webFragment) {
            super(helper);
            this.helper = helper;
            this.webFragment = webFragment;
        }

        @Override
        public void onPageStartedWithFavicon(BiliWebView biliWebView, String s, Bitmap bitmap) {
            super.onPageStartedWithFavicon(biliWebView, s, bitmap);
            helper.showProgress(true);
        }

        @Override
        public void onPageFinished(BiliWebView biliWebView, String s) {
            super.onPageFinished(biliWebView, s);
            helper.showProgress(false);
        }

        @Override
        protected boolean interceptUrl(BiliWebView biliWebView, String url) {
            return webFragment.handleUrl(url);

        }

        @Override
        protected void onLoadUri(Uri uri) {

        }

        @Override
        public void onReceivedError(@Nullable BiliWebView view, int errorCode, @Nullable String description, @Nullable String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only error code -5 is special-cased: after the base handling, a non-null view is
            // sent to about:blank. Other codes get the base handling alone.
            if (errorCode == -5) {
                if (view != null) {
                    view.loadUrl("about:blank");
                }
            }
        }
    }

}
