/*
 * Runs a modal flow that fetches captcha parameters from the server, shows the captcha page in a
 * WebView, and after a solved captcha requests the gift code and shows it with a button that
 * copies it. On attach, reloadCaptcha starts the chain: CaptchaInfoCallback passes the parameters
 * to handleCaptchaResponse, which loads the page. While shown, the dialog is the delegate of
 * CaptchaDispatcher and receives captcha results through onCaptcha, onImageCaptcha and
 * onCaptchaClose. The gift request sent from onCaptcha ends in handleGiftResponse. Network
 * callbacks hold the dialog only weakly, and failures toast a message and dismiss. The outcome
 * goes to the CaptchaResultListener once, guarded by callbackPending.
 */
package app.player;

import android.graphics.Color;
import tv.danmaku.android.util.StringParseUtils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameCaptcha;
import com.bilibili.biligame.api.BiligameGiftCode;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ImageOptions;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.Map;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.BaseDialog;

public class GiftCaptchaDialog extends BaseDialog<GiftCaptchaDialog> implements CaptchaBridge.CaptchaCallback {
    private static final String TAG = "GiftCaptchaDialog";
    private static final String CAPTCHA_URL = "https://app.captcha.example/page/captcha.html";
    /**
     * Created only by setupWebView; onDetachedFromWindow checks it before cancelling requests and
     * destroying the page.
     */
    private com.bilibili.lib.ui.webview2.WebProxy webViewHelper;
    private ConstraintLayout contentLayout;
    private TextView goButton;
    private String giftId;
    private String giftCode;
    private String giftSource;
    private SimpleDraweeView loadingImage;
    private String gameId;
    private CaptchaResultListener captchaCallback;
    /**
     * True until dispatchCaptchaResult has reported the outcome once; setting it false beforehand
     * through setCallbackPending suppresses the report.
     */
    private boolean callbackPending = true;
    /**
     * In-flight gift-code request, cancelled before a new one starts and on detach.
     */
    private ApiCall<?> giftCall;
    /**
     * In-flight captcha-parameter request; startCaptcha cancels the old one before enqueuing, so
     * only the newest is tracked.
     */
    private ApiCall<?> captchaCall;
    private WebView webView;
    private int state;
    /**
     * When true the dialog runs the captcha and the go button copies a code; when false it shows a
     * download prompt and the go button opens the game page.
     */
    private boolean giftReady = false;
    /**
     * Set only after the gift request succeeds; decides whether dispatchCaptchaResult calls
     * updateText or onRetry.
     */
    private boolean captchaPassed = false;
    private GiftActionListener listener;

    public GiftCaptchaDialog(Context context, CaptchaResultListener listener, String giftId, String giftCode, String giftSource, String gameId, boolean giftReady) {
        super(context, true);
        captchaCallback = listener;
        this.giftId = giftId;
        this.giftCode = giftCode;
        this.giftSource = giftSource;
        this.gameId = gameId;
        setCanceledOnTouchOutside(false);
        // Registers this dialog as the receiver of captcha results; dismiss clears the
        // registration again.
        CaptchaDispatcher.instance.setDelegate(this);
        this.giftReady = giftReady;
    }

    /**
     * Consulted only when giftReady is false: true shows the download prompt with a visible go
     * button, false shows the variant with the button hidden.
     */
    private boolean downloadRequired = true;

    private void bindViews(View view) {
        webView = view.findViewById(R.id.webview);
        contentLayout = view.findViewById(R.id.gift_result_content);
        webView.setBackgroundColor(Color.TRANSPARENT);
        loadingImage = view.findViewById(R.id.load_image);
        ImageView closed = view.findViewById(R.id.gift_button_close);
        closed.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                dismiss();
            }
        });
        goButton = view.findViewById(R.id.gift_button_go);
        goButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The code is read back from info_message, so the copied text is whatever
                // showSuccess last wrote there; launchApp gets the giftCode passed to the
                // constructor, not the fetched one.
                if (giftReady) {
                    try {
                        TextView infoMessage = contentLayout.findViewById(R.id.info_message);
                        String giftCodeStr = infoMessage.getText().toString();
                        ClipData clipData = ClipData.newPlainText("gift code", giftCodeStr);
                        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(clipData);
                        DownloadUtils.launchApp(getContext(), giftSource, giftCode);
                        if (listener != null) {
                            listener.onGiftCodeCopied(giftId);
                        }
                    } catch (Exception e) {
                        BLog.e(TAG, e);
                    }
                } else {
                    // Without a ready gift the button opens the game detail page using giftId
                    // parsed as an integer, then closes the dialog.
                    if (listener != null) {
                        listener.onGiftDownloadRequested(giftId);
                    }
                    GameNavigator.openGameDetail(getContext(), StringParseUtils.parseInt(giftId));
                    dismiss();
                }
            }
        });
        // The WebView and the dialog root are both sized to the full metrics width and height,
        // e.g. 1080 by 2340 pixels on such a screen.
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        webView.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width, height);
        dialogView.setLayoutParams(layoutParams1);
        // Picks the initial content: the download prompt, the not-downloaded prompt, or, for a
        // ready gift, the configured WebView; only the last path creates webViewHelper.
        if (!giftReady && downloadRequired) {
            showDownload();
        } else if (!giftReady) {
            showNotDownloaded();
        } else {
            setupWebView();
        }
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.biligame_dialog_gift_captcha, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onBackPressed() {
        // Reports the outcome after the base back handling; if that already dismissed the dialog,
        // callbackPending stops a second report.
        super.onBackPressed();
        dispatchCaptchaResult();
    }

    @Override
    public void dismiss() {
        // The isShowing guard turns repeated calls, such as several error paths firing, into
        // no-ops, so the outcome is reported and the delegate is cleared only once per showing.
        if (isShowing()) {
            super.dismiss();
            dispatchCaptchaResult();
            CaptchaDispatcher.instance.setDelegate(null);
        }
    }

    /**
     * Sends the outcome to the result listener at most once: updateText with the gift and game ids
     * after a successful gift request, otherwise onRetry, then clears callbackPending. It is
     * called from back, dismiss and showSuccess, so on success the listener hears updateText
     * before the dialog closes.
     */
    private void dispatchCaptchaResult() {
        if (callbackPending && captchaCallback != null) {
            if (captchaPassed) {
                captchaCallback.updateText(giftId, gameId);
            } else {
                captchaCallback.onRetry();
            }
            callbackPending = false;
        }
    }

    protected void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置此属性，可任意比例缩放。大视图模式
        //不允许javascript访问Android存储文件。设置false后，file:// URL方式的文件访问将被禁止
        webSettings.setAllowFileAccess(false);
        //webView启用js & dom storage
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        String s = webSettings.getUserAgentString();
        // Keeps the WebView's own user agent and falls back to DefaultUserAgent.USER_AGENT only
        // when the platform returns an empty one.
        webSettings.setUserAgentString(TextUtils.isEmpty(s) ? DefaultUserAgent.USER_AGENT : s);
        CookieManager.getInstance().setAcceptCookie(true);
        // setWebContentsDebuggingEnabled exists from API 19; remote debugging follows
        // AppDebug.isDebug().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(AppDebug.isDebug());
        }
        // Requires mContext to be an AppCompatActivity, else the cast throws. Registers the global
        // container handler and the gamesecure CaptchaBridge handler for the page at CAPTCHA_URL.
        com.bilibili.lib.ui.webview2.WebProxy webProxy = new com.bilibili.lib.ui.webview2.WebProxy.WebProxyBuilder((android.support.v7.app.AppCompatActivity) mContext, webView)
                .setUri(Uri.parse(CAPTCHA_URL))
                .addHandler("global", com.bilibili.lib.ui.webview2.WebViewContainerJsApi.class)
                .addHandler("gamesecure", CaptchaBridge.class)
                .build();
        webViewHelper = webProxy;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base handler cancels the load on a certificate error; the dialog then toasts
                // a network error and dismisses.
                super.onReceivedSslError(view, handler, error);
                showError(getContext().getString(R.string.biligame_network_exception));
                BLog.e(TAG, "onReceivedSslError " + " " + SystemClock.elapsedRealtime());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the loading animation started in startCaptcha once the page has loaded.
                loadingImage.setVisibility(View.GONE);
                BLog.e(TAG, "onPageFinished " + " " + SystemClock.elapsedRealtime());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                showError(getContext().getString(R.string.biligame_network_exception));
                BLog.e(TAG, "onReceivedError " + " " + SystemClock.elapsedRealtime());
            }
        });
        // Removes interfaces that some older WebView builds add on their own, so page script
        // cannot reach them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    public void reloadCaptcha() {
        // Captcha fetching runs only for a ready gift; the download prompts never load a page.
        if (giftReady) {
            startCaptcha(false);
        }
    }

    private void startCaptcha(boolean clearCache) {
        try {
            // Kept hidden until handleCaptchaResponse makes it visible again.
            webView.setVisibility(View.INVISIBLE);
            // Offline: no request is sent, and the error path toasts and dismisses.
            if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                loadingImage.setVisibility(View.GONE);
                showError(getContext().getString(R.string.biligame_network_exception));
                return;
            }

            ViewGroup.LayoutParams layoutParams = loadingImage.getLayoutParams();
            // The loading image takes a quarter of the screen width at a 0.6 height ratio, e.g.
            // 1080 px wide gives 270 by 162.
            layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels / 4;
            layoutParams.height = (int) (layoutParams.width * 0.6f);
            loadingImage.setLayoutParams(layoutParams);

            loadingImage.setVisibility(View.VISIBLE);
            ImageOptions options = new ImageOptions();
            options.setAutoPlay(true);

            String url = ImageLoader.getInstance().resolveUrl("biligame_img_load.gif");
            ImageLoader.getInstance().loadImageWithOptions(url, loadingImage, options);

            BLog.e(TAG, "startCaptcha start " + " " + SystemClock.elapsedRealtime());
            // Any earlier captcha request is cancelled and replaced, so captchaCall tracks only
            // the newest one.
            cancelCaptchaCall();
            ApiCall<BiligameApiResponse<BiligameCaptcha>> call = ApiServiceFactory.createService(CaptchaApi.class).getCaptchaInfo();
            call.enqueue(new CaptchaInfoCallback(this));
            captchaCall = call;
        } catch (Throwable e) {
            ExceptionLogger.logError("startCaptcha", e);
        }
    }

    /**
     * Holds the dialog through a WeakReference so a pending request does not keep a closed dialog
     * in memory; if the dialog has been collected, the result is dropped.
     */
    private static class CaptchaInfoCallback extends OkRetroGeneralCallback {
        private WeakReference<GiftCaptchaDialog> dialogRef;

        @Override
        public void onSuccess(Object result) {
            // The raw cast assumes the service delivered a BiligameApiResponse carrying
            // BiligameCaptcha data.
            onCaptchaResponse((BiligameApiResponse) result);
        }

        private CaptchaInfoCallback(GiftCaptchaDialog dialog) {
            super();
            dialogRef = new WeakReference<>(dialog);
        }

        public void onCaptchaResponse(BiligameApiResponse<BiligameCaptcha> captchaResponse) {
            if (dialogRef != null) {
                GiftCaptchaDialog dialog = dialogRef.get();
                if (dialog != null) {
                    dialog.handleCaptchaResponse(captchaResponse);
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            if (dialogRef != null) {
                GiftCaptchaDialog dialog = dialogRef.get();
                if (dialog != null) {
                    dialog.handleCaptchaFailure();
                }
            }
        }
    }

    private void handleCaptchaResponse(BiligameApiResponse<BiligameCaptcha> captchaResponse) {
        try {
            // A page is loaded only for a successful response with data; otherwise a network error
            // is shown and the dialog dismisses.
            if (captchaResponse.isSuccess() && captchaResponse.data != null) {
                BLog.e(TAG, "startCaptcha onSuccess " + " " + SystemClock.elapsedRealtime());
                BiligameCaptcha captcha = captchaResponse.data;
                // Builds the page URL from CAPTCHA_URL plus the response code and captcha type.
                // Type 1 adds gt, challenge, userid and gs, type 2 adds url and token, and other
                // types add nothing more. For example, code 0 with type 2 yields
                // ?code=0&captcha_type=2&url=<url>&token=<token>, each value percent-encoded by
                // appendQueryParameter.
                Uri.Builder builder = Uri.parse(CAPTCHA_URL).buildUpon();
                builder.appendQueryParameter("code", String.valueOf(captchaResponse.code));
                builder.appendQueryParameter("captcha_type", String.valueOf(captchaResponse.data.captchaType));
                if (captchaResponse.data.captchaType == 1) {
                    builder.appendQueryParameter("gt", captcha.gt);
                    builder.appendQueryParameter("challenge", captcha.challenge);
                    builder.appendQueryParameter("userid", captcha.userid);
                    builder.appendQueryParameter("gs", captcha.gs);
                } else if (captchaResponse.data.captchaType == 2) {
                    builder.appendQueryParameter("url", captcha.url);
                    builder.appendQueryParameter("token", captcha.token);
                }
                webView.loadUrl(builder.build().toString());
                BLog.e(TAG, "loadUrl " + " " + SystemClock.elapsedRealtime() + " url = " + webView.getUrl());
            } else {
                BLog.e(TAG, "startCaptcha onFail  " + " " + SystemClock.elapsedRealtime());
                showError(getContext().getString(R.string.biligame_network_exception));
            }
            // The WebView is made visible again on both branches; after showError the dialog has
            // already been dismissed.
            webView.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            ExceptionLogger.logError(TAG, "", e);
        }
    }

    /**
     * Failure of the captcha-parameter request: toast, dismiss, and hide the loading animation,
     * since no page will load to hide it.
     */
    private void handleCaptchaFailure() {
        try {
            BLog.e(TAG, "startCaptcha onError " + " " + SystemClock.elapsedRealtime());
            showError(getContext().getString(R.string.biligame_network_exception));
            loadingImage.setVisibility(View.GONE);
        } catch (Throwable e) {
            ExceptionLogger.logError(TAG, "", e);
        }
    }

    /**
     * Cancels the tracked request if it is still live and forgets it; exceptions from cancel are
     * swallowed, so cleanup never throws.
     */
    private void cancelCaptchaCall() {
        try {
            if (captchaCall != null && !captchaCall.isCanceled()) {
                captchaCall.cancel();
            }
            captchaCall = null;
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * Same cancel-and-forget step for the gift-code request.
     */
    private void cancelGiftCall() {
        try {
            if (giftCall != null && !giftCall.isCanceled()) {
                giftCall.cancel();
            }
            giftCall = null;
        } catch (Throwable e) {
            //ignore
        }

    }

    @Override
    public void onAttachedToWindow() {
        // Each attach restarts the captcha fetch for a ready gift.
        reloadCaptcha();
    }

    @Override
    public void onDetachedFromWindow() {
        // Cleanup runs only if setupWebView created the proxy. It cancels both requests, destroys
        // the proxy, drops the WebView and resets state, and ignores errors so the base detach
        // still runs.
        if (webViewHelper != null) {
            try {
                cancelCaptchaCall();
                cancelGiftCall();
                webViewHelper.onDestroy();
                webViewHelper = null;
                webView = null;
                state = 0;
            } catch (Throwable e) {
                //ignore
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected int getThemeResId(Context context) {
        return 0;
    }

    /**
     * Switches from the captcha page to the result panel and writes the code into info_message,
     * where the go button later reads it. It grows captcha_main to 180 dp (540 px at density 3)
     * and reports to the result listener. The layout cast requires captcha_main to sit in a
     * ConstraintLayout.
     */
    public void showSuccess(String message) {
        try {
            contentLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            loadingImage.setVisibility(View.GONE);
            goButton.setVisibility(View.VISIBLE);
            goButton.setText(R.string.biligame_gift_go);
            TextView infoTitle = contentLayout.findViewById(R.id.info_title);
            TextView infoMessage = contentLayout.findViewById(R.id.info_message);
            ImageView giftImageTv = contentLayout.findViewById(R.id.gift_image_tv);
            ImageView giftImageGift = contentLayout.findViewById(R.id.gift_image_gift);
            infoTitle.setText(R.string.biligame_gift_success);
            infoMessage.setVisibility(View.VISIBLE);
            infoMessage.setText(message);

            giftImageTv.setImageResource(R.drawable.biligame_tv_success);
            giftImageGift.setImageResource(R.drawable.biligame_gift_success);
            View captchaLayout = contentLayout.findViewById(R.id.captcha_main);
            int captchaLayoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180f, infoTitle.getResources().getDisplayMetrics());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) captchaLayout.getLayoutParams();
            layoutParams.height = captchaLayoutHeight;
            captchaLayout.setLayoutParams(layoutParams);
            // captchaPassed is already true on this path, so the listener gets updateText.
            dispatchCaptchaResult();
        } catch (Throwable e) {
            ExceptionLogger.logError("showSuccess", e);
        }
    }

    /**
     * Not-downloaded panel: go button and message hidden, failure images, and a 120 dp
     * captcha_main.
     */
    public void showNotDownloaded() {
        try {
            contentLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            loadingImage.setVisibility(View.GONE);
            goButton.setVisibility(View.INVISIBLE);
            goButton.setText(R.string.biligame_gift_download);
            TextView infoTitle = contentLayout.findViewById(R.id.info_title);
            TextView infoMessage = contentLayout.findViewById(R.id.info_message);
            infoMessage.setVisibility(View.GONE);
            ImageView giftImageTv = contentLayout.findViewById(R.id.gift_image_tv);
            ImageView giftImageGift = contentLayout.findViewById(R.id.gift_image_gift);
            infoTitle.setText(R.string.biligame_gift_undownload);
            giftImageTv.setImageResource(R.drawable.biligame_tv_failed);
            giftImageGift.setImageResource(R.drawable.biligame_gift_failure);
            View captchaLayout = contentLayout.findViewById(R.id.captcha_main);
            int captchaLayoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, infoTitle.getResources().getDisplayMetrics());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) captchaLayout.getLayoutParams();
            layoutParams.height = captchaLayoutHeight;
            captchaLayout.setLayoutParams(layoutParams);
        } catch (Throwable e) {
            ExceptionLogger.logError("showUnDownload", e);
        }
    }

    /**
     * Download panel: like the not-downloaded view, but the go button is visible with the download
     * label and captcha_main is 150 dp.
     */
    public void showDownload() {
        try {
            contentLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            loadingImage.setVisibility(View.GONE);
            goButton.setVisibility(View.VISIBLE);
            goButton.setText(R.string.biligame_gift_download);
            TextView infoTitle = contentLayout.findViewById(R.id.info_title);
            TextView infoMessage = contentLayout.findViewById(R.id.info_message);
            infoMessage.setVisibility(View.GONE);
            ImageView giftImageTv = contentLayout.findViewById(R.id.gift_image_tv);
            ImageView giftImageGift = contentLayout.findViewById(R.id.gift_image_gift);
            infoTitle.setText(R.string.biligame_gift_undownload);
            giftImageTv.setImageResource(R.drawable.biligame_tv_failed);
            giftImageGift.setImageResource(R.drawable.biligame_gift_failure);
            View captchaLayout = contentLayout.findViewById(R.id.captcha_main);
            int captchaLayoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, infoTitle.getResources().getDisplayMetrics());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) captchaLayout.getLayoutParams();
            layoutParams.height = captchaLayoutHeight;
            captchaLayout.setLayoutParams(layoutParams);
        } catch (Throwable e) {
            ExceptionLogger.logError("showDownload", e);
        }
    }

    /**
     * Failure paths end here: a short toast, then dismiss, which reports onRetry unless a result
     * was already sent.
     */
    public void showError(String message) {
        try {
            ToastHelper.showShort(getContext(), message);
            dismiss();
        } catch (Throwable e) {
            ExceptionLogger.logError("showFailure", e);
        }
    }

    /**
     * Optional; each use checks for null, so without a listener the go button still acts but
     * reports nothing.
     */
    public void setListener(GiftActionListener listener) {
        this.listener = listener;
    }


    /**
     * Same weak-reference pattern as CaptchaInfoCallback, used for the gift-code request.
     */
    private static class GiftResponseCallback extends OkRetroGeneralCallback {
        private WeakReference<GiftCaptchaDialog> dialogRef;

        @Override
        public void onSuccess(Object result) {
            onGiftResponse((BiligameApiResponse) result);
        }

        private GiftResponseCallback(GiftCaptchaDialog dialog) {
            super();
            dialogRef = new WeakReference<>(dialog);
        }

        public void onGiftResponse(BiligameApiResponse<BiligameGiftCode> response) {
            if (dialogRef != null) {
                GiftCaptchaDialog dialog = dialogRef.get();
                if (dialog != null) {
                    dialog.handleGiftResponse(response);
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            if (dialogRef != null) {
                GiftCaptchaDialog dialog = dialogRef.get();
                if (dialog != null) {
                    Context context = dialog.getContext();
                    if (context != null) {
                        dialog.showError(context.getString(R.string.biligame_network_exception));
                    }
                }
            }
        }
    }

    /**
     * Success marks the captcha as passed before showSuccess, so the report it triggers is
     * updateText. Failures show the server message, or a generic error string when that message is
     * empty.
     */
    private void handleGiftResponse(BiligameApiResponse<BiligameGiftCode> response) {
        if (response.isSuccess()) {
            captchaPassed = true;
            showSuccess(response.data.giftCode);
        } else if (TextUtils.isEmpty(response.message)) {
            showError(getContext().getString(R.string.biligame_network_error));
        } else {
            showError(response.message);
        }
    }

    @Override
    public void onCaptcha(@NonNull Map<String, String> captcha) {
        // Drops any earlier gift request so giftCall tracks only this one. Keys missing from the
        // page's result map are passed as null, since Map.get returns null for them.
        cancelGiftCall();
        ApiCall<BiligameApiResponse<BiligameGiftCode>> call = getApiService().
                giftWithGeeCaptcha(gameId, captcha.get("challenge"),
                        captcha.get("validate"), captcha.get("seccode"),
                        captcha.get("userid"), 1);
        call.enqueue(new GiftResponseCallback(this));
        giftCall = call;
    }

    @Override
    public void onImageCaptcha(int code, @NonNull Map<String, String> captcha) {
        // Image-captcha results are not handled here: the code and map are ignored, and the dialog
        // closes with an error toast.
        showError(getContext().getString(R.string.biligame_gift_image_captcha_error));
    }

    @Override
    public void onCaptchaClose() {
        // Closing from the page goes through dismiss, so the result listener hears onRetry unless
        // success was already reported.
        dismiss();
    }

    /**
     * Creates the gift API service on first use and reuses it afterwards.
     */
    protected BiligameApiService getApiService() {
        if (apiService == null) {
            apiService = ApiServiceFactory.createService(BiligameApiService.class);
        }
        return apiService;
    }

    private BiligameApiService apiService;

    /**
     * Lets the caller set whether the next close reports to the result listener: false suppresses
     * the report, and true re-arms it after a report.
     */
    public void setCallbackPending(boolean callbackPending) {
        this.callbackPending = callbackPending;
    }
}
