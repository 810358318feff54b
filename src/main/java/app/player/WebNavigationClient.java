package app.player;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.ad.adview.web.AdWebViewConfig;
import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.lib.biliweb.WebContainer;
import com.bilibili.lib.biliweb.WebContainerHelper;
import com.bilibili.lib.biliweb.WebHost;
import com.bilibili.lib.router.Router;

/**
 * Web client that intercepts navigation to app and payment schemes, sets up the
 * JS bridges with the complaint handler and routes remaining URLs.
 */
public final class WebNavigationClient extends BaseWebClient {
    @Nullable
    private JsBridge2 bridge;
    @Nullable
    private LegacyJsBridge handler;


    public WebNavigationClient(@NonNull BiliWebView view, @Nullable ProgressBar progressBar) {
        super(view, progressBar);
    }

    /**
     * Does nothing until both an activity and this.uri are available, so it must run after the
     * page URI is set. Otherwise both bridges stay null.
     */
    public void setupBridges() {
        AppCompatActivity activity = this.getActivity();
        if (activity != null && this.uri != null) {
            this.bridge = this.buildBridge(activity, this.webView, this.uri);
            this.handler = this.createHandler(activity, this.webView);
            if (this.handler != null) {
                // The holder is an ActivityContextHolder, so ComplaintBridgeHandler's cast
                // succeeds and the broadcast can use this activity as its context.
                this.handler.registerHandler("cm", new ComplaintBridgeHandler.ComplaintHandlerProvider(new ActivityContextHolder(activity) {
                }));
            }

        }
    }

    @Nullable
    public JsBridge2 getBridge() {
        return this.bridge;
    }

    @Nullable
    public LegacyJsBridge getHandler() {
        return this.handler;
    }

    @Nullable
    private JsBridge2 buildBridge(@NonNull AppCompatActivity activity, @NonNull final BiliWebView webView, @NonNull Uri uri) {
        // The share resolver's openUri ignores its flag and loads the target in the current view.
        return (new JsBridge2.Builder(activity, webView)).setBridge(new JavaScriptBridge2()).setUri(uri).setResolver(new ShareController(activity) {
            @Override
            public void openUri(Uri target, boolean flag) {
                webView.loadUrl(target.toString());
            }
        }).build();
    }

    @Nullable
    private LegacyJsBridge createHandler(@NonNull AppCompatActivity activity, @NonNull final BiliWebView webView) {
        // This container supplies no extra info and ignores callbacks and dismiss; only
        // handleMessage does work, passing page info to WebContainerHelper.
        WebContainer container = new WebContainer() {
            @Override
            public JSONObject getExtraInfoContainerInfo() {
                return null;
            }

            @Override
            public void openUri(Uri target, boolean flag) {
                webView.loadUrl(target.toString());
            }

            @Override
            public void invokeCallback(Object... args) {

            }

            @Override
            public void dismiss() {
            }

            @Override
            public void handleMessage(PvInfo info) {
                WebContainerHelper.dispatchEvent(this, info);
            }
        };
        // The host builds the legacy bridge, and the result may be null; setupBridges then skips
        // registering the "cm" handler.
        return this.host.createLegacyBridge(activity, container);
    }


    /**
     * Registers a URL client and an activity client; this client installs no download callback.
     */
    public void initClients(@Nullable AdWebViewConfig config) {
        this.addUrlClient(new NavigationUrlClient(this.host));
        this.addActivityClient(new NavigationActivityClient(this.host));
    }

    private boolean tryOpenAppUrl(Activity activity, BiliWebView view, Uri uri) {
        Uri markedUri = uri.buildUpon().appendQueryParameter("url_from_h5", "1").build();
        Intent intent = AdUriHelper.resolveIntent(activity.getApplicationContext(), markedUri.toString());
        if (intent != null) {
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                ErrorReporter2.report(e);
            }
        }

        return false;
    }

    /**
     * Opens the router's web-navigation action with the URL as the requestUrl extra. Only a
     * Boolean result counts; it is returned as is, and a non-Boolean result or any exception gives
     * false.
     */
    private boolean routeWebNavigation(Activity activity, String url) {
        try {
            Object result = Router.getGlobal().withContext(activity).withExtra("requestUrl", url).open("action://bplus/web-navigation");
            if (result instanceof Boolean) {
                return (Boolean) result;
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    private boolean shouldHandleUrl(BiliWebView view, Uri uri) {
        return false;
    }

    private class NavigationActivityClient extends BaseActivityClient {
        private NavigationActivityClient(@NonNull WebHost host) {
            super(host);
        }

        /**
         * Uses request code 255 from the host activity; with no activity or a failed launch, the
         * intent is dropped silently.
         */
        @Override
        protected void launchIntent(Intent intent) {
            try {
                Activity activity = WebNavigationClient.this.getActivity();
                if (activity != null) {
                    activity.startActivityForResult(intent, 255);
                }
            } catch (Exception ignored) {
            }

        }

        @Override
        protected void onUri(Uri uri) {
        }
    }

    private class NavigationUrlClient extends BaseUrlClient {

        private NavigationUrlClient(@NonNull WebHost host) {
            super(host);
        }

        @Override
        protected void onUri(@Nullable Uri uri) {

        }

        @Override
        protected boolean shouldOverrideUrl(@Nullable BiliWebView view, @Nullable String url) {
            // Without an activity, nothing can be launched, so the URL is left for the web view.
            Activity activity = WebNavigationClient.this.getActivity();
            if (activity == null) {
                return false;
            }
            Uri uri = Uri.parse(url);
            boolean handled = false;
            Intent intent;
            if (url != null && url.startsWith("bilibili://")) {
                try {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setPackage(activity.getApplicationContext().getPackageName());
                    activity.startActivity(intent);
                    handled = true;
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                }
            } else if (url != null && url.startsWith("weixin:")) {
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // weixin: URLs are consumed whether or not the app exists; when it is missing,
                    // the user sees a toast instead of a page load.
                    ToastHelper.showShort(activity, R.string.ad_weixin_app_not_install);
                }

                handled = true;
            } else {
                // Any URL starting with "alipay", alipays: included, is consumed; a failed launch
                // shows a toast.
                if (url != null && url.startsWith("alipay") || url.startsWith("alipays:")) {
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        ToastHelper.showShort(activity, R.string.ad_alipay_app_not_install);
                    }

                    handled = true;
                } else if (WebNavigationClient.this.tryOpenAppUrl(activity, view, uri)
                        || WebNavigationClient.this.shouldHandleUrl(view, uri)
                        || WebNavigationClient.this.routeWebNavigation(activity, url)) {
                    // Reached when one of the checks accepts the URL; they run left to right and
                    // stop at the first true.
                    handled = true;
                }
            }

            // Returning false lets the web view load the URL itself.
            return handled;
        }
    }
}
