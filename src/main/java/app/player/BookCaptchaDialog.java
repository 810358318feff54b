/*
 * Runs a captcha inside a full-screen WebView dialog and then books a game, switching between the
 * captcha page and a result panel. Once attached, the dialog fetches captcha info and builds the
 * captcha page URL from it. The page's script reports the solved captcha through CaptchaBridge and
 * CaptchaDispatcher into onCaptcha or onImageCaptcha, which send the booking request. Responses
 * and errors end in showSuccess or showFailure, which notify the caller through finishCallback.
 * The dialog registers as the dispatcher's delegate when constructed and clears it on dismiss, and
 * pending requests reach it only through weak references.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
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

import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameCaptcha;
import com.bilibili.biligame.api.call.ResultCallback;
import com.bilibili.biligame.helper.ErrorMessages;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ImageOptions;
import com.bilibili.lib.ui.webview2.WebProxy;
import com.bilibili.lib.ui.webview2.WebViewContainerJsApi;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.BaseDialog;

/**
 * succeeded decides whether the result buttons run the captcha again or move on. needsCallback
 * limits finishCallback to one caller notification per attempt, until a retry sets it again.
 */
public class BookCaptchaDialog extends BaseDialog<BookCaptchaDialog> implements CaptchaBridge.CaptchaCallback {

    private static final String TAG = "BookCaptchaDialog";

    /**
     * Game id sent with every booking, follow and notification request made here.
     */
    private int bookId;

    private SimpleDraweeView loadImage;
    private WebView webView;
    private ConstraintLayout contentLayout;
    private TextView shareButton;

    private TextView retryButton;
    private Callback callback;
    private BiligameApiService apiService;
    /**
     * Last enqueued captcha-info and booking calls, kept so that a newer request can cancel the
     * older one. Each cancel method resets its field to null.
     */
    private ApiCall<?> captchaRequest;
    private ApiCall<?> bookRequest;
    /**
     * Set only by setupWebView. onDetachedFromWindow tears down the web objects only when this is
     * non-null.
     */
    private WebProxy webViewHost;

    /**
     * Holds the callbackId of the last image-captcha submission and is reset to 0 on detach.
     */
    private int statusCode;
    private boolean succeeded = false;
    private boolean needsCallback = true;
    private boolean alreadyBooked = false;
    /**
     * Sent unchanged with both kinds of booking request. setCaptchaSession turns null into an
     * empty string, so the field is never null.
     */
    private String captchaSession = "";

    public BookCaptchaDialog(Context context, Callback callback, int gameId, boolean already) {
        super(context, true);
        this.callback = callback;
        this.bookId = gameId;
        setCanceledOnTouchOutside(false);
        // Registering here routes the bridge's callbacks to this dialog. A dialog constructed
        // later replaces this one as delegate, and dismiss clears it.
        CaptchaDispatcher.instance.setDelegate(this);
        alreadyBooked = already;
    }

    private void initViews(@NonNull View container) {
        // succeeded starts equal to alreadyBooked, so for a game that is already booked both the
        // retry and share buttons lead to fallbackToBook.
        succeeded = alreadyBooked;
        webView = container.findViewById(R.id.webview);
        contentLayout = container.findViewById(R.id.book_result_content);
        webView.setBackgroundColor(Color.TRANSPARENT);
        loadImage = container.findViewById(R.id.load_image);
        ImageView closeButton = container.findViewById(R.id.book_button_close);
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                dismiss();
            }
        });
        retryButton = container.findViewById(R.id.book_button_retry);
        retryButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // After a success, retry behaves like share. Otherwise needsCallback is set again
                // so that the next outcome notifies the caller, and the captcha is reloaded.
                if (succeeded) {
                    fallbackToBook();
                } else {
                    needsCallback = true;
                    showCaptchaPage();
                }
            }
        });
        shareButton = container.findViewById(R.id.book_button_share);
        shareButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                fallbackToBook();
            }
        });
        // The web view and the dialog root both take the full width and height in metrics, so the
        // captcha page covers the screen.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        webView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        dialogView.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        // An already-booked game skips WebView setup and opens on the result panel. Because
        // succeeded is true, onAttachedToWindow then loads no captcha.
        if (alreadyBooked) {
            showAlreadyBooked(context.getString(R.string.biligame_book_again));
        } else {
            setupWebView();
        }
    }

    @Override
    public View createView() {
        View container = LayoutInflater.from(context).inflate(R.layout.biligame_dialog_book_captcha, null);
        initViews(container);
        return container;
    }

    /**
     * Notifies the caller once, then disarms. On success it posts the booking notification and
     * calls onSelect. In every other case, including the -905 success panel, it calls refresh.
     */
    private void finishCallback() {
        if (needsCallback) {
            if (succeeded) {
                sendNotify(bookId);
                callback.onSelect(bookId);
            } else {
                callback.refresh();
            }
            needsCallback = false;
        }
    }

    /**
     * Posts a single NotifyInfo built from the book id on the global event bus. Any throwable
     * raised while doing so is swallowed.
     */
    private static void sendNotify(int bookId) {
        try {
            List<JavaScriptParams.NotifyInfo> infoList = new ArrayList<>();
            JavaScriptParams.NotifyInfo info = new JavaScriptParams.NotifyInfo(1, true, String.valueOf(bookId));
            infoList.add(info);
            GlobalEventBus.getInstance().post(infoList);
        } catch (Throwable ignored) {

        }
    }

    @Override
    public void dismiss() {
        // Clearing the delegate after dismiss means that bridge calls still arriving from the page
        // are dropped by the dispatcher.
        super.dismiss();
        CaptchaDispatcher.instance.setDelegate(null);
    }

    private void showCaptchaPage() {
        // webView is null after detach, and in that case a retry does nothing.
        if (webView != null) {
            contentLayout.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            loadCaptcha(true);
        }
    }

    /**
     * Closes the dialog first. The game detail page with auto-share opens only when there is no
     * callback or the callback declines the id.
     */
    private void fallbackToBook() {
        dismiss();
        if (callback == null || !callback.canHandle(bookId)) {
            GameNavigator.openGameDetailAutoShare(context, bookId);
        }
    }

    public void setCaptchaSession(String captchaSession) {
        if (captchaSession == null) {
            this.captchaSession = "";
        } else {
            this.captchaSession = captchaSession;
        }
    }

    /**
     * Configures the WebView and attaches WebProxy and a WebViewClient. It must run before
     * loadCaptcha, because it creates webViewHost, which detach relies on.
     */
    protected void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The captcha page needs JavaScript to run and to call the "gamesecure" bridge handler.
        // File access is turned off, and DOM storage is enabled for the page.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setDomStorageEnabled(true);
        String defaultUserAgent = settings.getUserAgentString();
        // Falls back to DefaultUserAgent.VALUE when the WebView reports an empty user agent
        // string.
        if (TextUtils.isEmpty(defaultUserAgent)) {
            defaultUserAgent = DefaultUserAgent.VALUE;
        }
        settings.setUserAgentString(defaultUserAgent);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Remote debugging is enabled only in debug builds, and only on API 19 and above, where
        // this static call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(AppDebug.isDebug());
        }
        // WebProxy needs an AppCompatActivity, so the dialog's context must be one. Page script
        // reaches CaptchaBridge under the handler name "gamesecure".
        webViewHost = new WebProxy.WebProxyBuilder((AppCompatActivity) context, webView)
                .setUri(Uri.parse("https://games.example/page/captcha.html"))
                .addHandler("global", WebViewContainerJsApi.class)
                .addHandler("gamesecure", CaptchaBridge.class)
                .build();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default WebViewClient handling cancels the load. The failure panel is then
                // shown under the "web_ssl" key.
                super.onReceivedSslError(view, handler, error);
                showErrorKey("web_ssl");
                BLog.e(TAG, "onReceivedSslError  " + SystemClock.elapsedRealtime());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading animation is hidden once the page finishes loading.
                loadImage.setVisibility(View.GONE);
                BLog.e(TAG, "onPageFinished  " + SystemClock.elapsedRealtime());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame load failures show the failure panel. Errors on subresources
                // such as images or scripts are ignored.
                if (!request.isForMainFrame()) {
                    return;
                }
                showErrorKey("web");
                BLog.e(TAG, "onReceivedError  " + SystemClock.elapsedRealtime());
            }
        });
        // Removes these three names from the page's JavaScript interfaces, so that page script
        // cannot reach them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Called from onAttachedToWindow. It skips loading once the booking has succeeded or the
     * WebView has been released.
     */
    public void loadCaptchaIfNeeded() {
        if (!succeeded && webView != null) {
            loadCaptcha(false);
        }
    }

    /**
     * Shows the loading animation and requests captcha info. The result reaches handleCaptchaInfo
     * or handleCaptchaError. When offline it shows the "no_net" failure instead. Any throwable is
     * logged rather than thrown.
     */
    private void loadCaptcha(boolean force) {
        try {
            // The page stays hidden until handleCaptchaInfo loads the new URL.
            webView.setVisibility(View.INVISIBLE);
            if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                loadImage.setVisibility(View.GONE);
                showErrorKey("no_net");
            } else {
                ViewGroup.LayoutParams layoutParams = loadImage.getLayoutParams();
                // The animation is a quarter of the screen width at a 0.6 aspect ratio. For
                // example, a 1080 px wide screen gives 270 by 162 px.
                layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels / 4;
                layoutParams.height = (int) (layoutParams.width * 0.6f);
                loadImage.setLayoutParams(layoutParams);
                loadImage.setVisibility(View.VISIBLE);
                ImageOptions options = new ImageOptions();
                options.setAutoPlay(true);
                String url = ImageLoader.getInstance().resolveUrl("biligame_img_load.gif");
                ImageLoader.getInstance().loadImageWithOptions(url, loadImage, options);
                BLog.e(TAG, "startCaptcha start  " + SystemClock.elapsedRealtime());
                // Cancels any request still in flight, so that only the newest captcha-info
                // response is tracked.
                cancelCaptchaRequest();
                ApiCall<BiligameApiResponse<BiligameCaptcha>> call =
                        ApiServiceFactory.createService(CaptchaApi.class).getCaptchaInfo();
                call.enqueue(new CaptchaInfoCallback(this));
                captchaRequest = call;
            }
        } catch (Throwable ex) {
            ExceptionLogger.logError("startCaptcha", ex);
        }
    }

    /**
     * Cancels only calls that are not already cancelled, then forgets the call. cancelBookRequest
     * does the same for the booking call.
     */
    private void cancelCaptchaRequest() {
        try {
            if (captchaRequest != null && !captchaRequest.isCanceled()) {
                captchaRequest.cancel();
            }
            captchaRequest = null;
        } catch (Throwable ignored) {

        }
    }

    private void cancelBookRequest() {
        try {
            if (bookRequest != null && !bookRequest.isCanceled()) {
                bookRequest.cancel();
            }
            bookRequest = null;
        } catch (Throwable ignored) {

        }
    }

    @Override
    public void onAttachedToWindow() {
        // Loading starts on attach rather than in createView, so the captcha request begins once
        // the dialog is on screen.
        loadCaptchaIfNeeded();
    }

    @Override
    public void onDetachedFromWindow() {
        // Only dialogs whose WebView was set up reach this block. Nulling webView makes later
        // success or failure callbacks skip the UI and only run finishCallback. The booking
        // request is not cancelled here, so its result can still notify the caller.
        if (webViewHost != null) try {
            cancelCaptchaRequest();
            webViewHost.onDestroy();
            webViewHost = null;
            webView = null;
            statusCode = 0;
        } catch (Throwable ignored) {
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected int resolveHeight(Context context) {
        return 0;
    }

    /**
     * Shows the success panel with the given message, hides retry and shows share. If the WebView
     * is already released, it only notifies the caller.
     */
    public void showSuccess(String text) {
        try {
            if (webView == null) {
                finishCallback();
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
                loadImage.setVisibility(View.GONE);
                retryButton.setVisibility(View.INVISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                TextView infoTitle = contentLayout.findViewById(R.id.info_title);
                TextView infoMsg = contentLayout.findViewById(R.id.info_message);
                TextView shareMsg = contentLayout.findViewById(R.id.share_message);
                ImageView tvImage = contentLayout.findViewById(R.id.book_image_tv);
                ImageView bookImage = contentLayout.findViewById(R.id.book_image_book);
                View contentView = contentLayout.findViewById(R.id.captcha_main);
                // The panel height is 170 dp converted to pixels. At a density of 3.0 this gives
                // 510 px. The failure panel uses 150 dp and the already-booked panel uses 110 dp.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, infoTitle.getResources().getDisplayMetrics());
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
                params.height = height;
                contentView.setLayoutParams(params);
                infoTitle.setText(R.string.biligame_book_congratulation);
                infoMsg.setText(text);
                infoMsg.getPaint().setFakeBoldText(true);
                tvImage.setImageResource(R.drawable.biligame_tv_success);
                bookImage.setImageResource(R.drawable.biligame_book_success);
                shareMsg.setVisibility(View.VISIBLE);
                finishCallback();
            }
        } catch (Throwable e) {
            ExceptionLogger.logError("showSuccess", e);
        }
    }

    /**
     * Has no null check on webView. It is reached from initViews, right after webView is looked
     * up. The share button keeps whatever visibility it already has.
     */
    public void showAlreadyBooked(String text) {
        try {
            contentLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            loadImage.setVisibility(View.GONE);
            retryButton.setVisibility(View.INVISIBLE);
            TextView infoTitle = contentLayout.findViewById(R.id.info_title);
            TextView infoMsg = contentLayout.findViewById(R.id.info_message);
            ImageView tvImage = contentLayout.findViewById(R.id.book_image_tv);
            ImageView bookImage = contentLayout.findViewById(R.id.book_image_book);
            View contentView = contentLayout.findViewById(R.id.captcha_main);
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, infoTitle.getResources().getDisplayMetrics());
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
            params.height = height;
            contentView.setLayoutParams(params);
            infoTitle.setText(R.string.biligame_book_congratulation);
            infoMsg.getPaint().setFakeBoldText(true);
            infoMsg.setText(text);
            tvImage.setImageResource(R.drawable.biligame_tv_success);
            bookImage.setImageResource(R.drawable.biligame_book_success);
            finishCallback();
        } catch (Throwable e) {
            ExceptionLogger.logError("showAlreadyBook", e);
        }
    }

    /**
     * Looks up the title and message under the "book_captcha_title" and "book_captcha" groups. The
     * identify key is either a web or network key or a server code turned into a string.
     */
    private void showErrorKey(String identify) {
        String title = ErrorMessages.getInstance(context).getMessage("book_captcha_title", identify);
        String msg = ErrorMessages.getInstance(context).getMessage("book_captcha", identify);
        showFailure(title, msg);
    }

    /**
     * Same as showErrorKey, except that the texts are chosen from the throwable.
     */
    public void showError(Throwable ex) {
        String title = ErrorMessages.getInstance(context).getErrorMessage("book_captcha_title", ex);
        String message = ErrorMessages.getInstance(context).getErrorMessage("book_captcha", ex);
        showFailure(title, message);
    }

    /**
     * Shows the failure panel with retry visible, so the user can reload the captcha. If the
     * WebView is already released, it only notifies the caller.
     */
    private void showFailure(String title, String message) {
        try {
            if (webView == null) {
                finishCallback();
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
                loadImage.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                TextView infoTitle = contentLayout.findViewById(R.id.info_title);
                TextView infoMsg = contentLayout.findViewById(R.id.info_message);
                ImageView tvImage = contentLayout.findViewById(R.id.book_image_tv);
                ImageView bookImage = contentLayout.findViewById(R.id.book_image_book);
                View contentView = contentLayout.findViewById(R.id.captcha_main);
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, infoTitle.getResources().getDisplayMetrics());
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
                params.height = height;
                contentView.setLayoutParams(params);
                infoTitle.setText(title);
                infoMsg.setText(message);
                infoMsg.getPaint().setFakeBoldText(true);
                tvImage.setImageResource(R.drawable.biligame_tv_failed);
                bookImage.setImageResource(R.drawable.biligame_book_failure);
                finishCallback();
            }
        } catch (Throwable e) {
            ExceptionLogger.logError("showFailure", e);
        }
    }

    private void handleBookResponse(BiligameApiResponse<JSONObject> result) {
        // Only code 0 sets succeeded, which makes finishCallback call onSelect and makes retry
        // lead to fallbackToBook.
        if (result.code == 0) {
            succeeded = true;
            showSuccess(context.getString(R.string.biligame_book_success));
        } else if (result.code == -905) {
            // Shows the success panel with a message keyed by the code. succeeded stays false, so
            // the caller gets refresh.
            showSuccess(ErrorMessages.getInstance(context).getMessage("book_captcha", String.valueOf(result.code)));
        } else if (result.code == -101) {
            // Opens login with request code 1000. No panel is shown and the caller is not notified
            // in this branch.
            GameNavigator.openLogin(getContext(), 1000);
        } else if (result.code == -105) {
            showErrorKey(String.valueOf(result.code));
        } else {
            showErrorKey(String.valueOf(result.code));
        }
    }

    @Override
    public void onCaptcha(@NonNull Map<String, String> params) {
        cancelBookRequest();
        String buvid = BuvidProvider.getInstance().resolveBuvid();
        String accessKey = BiliAccount.get(getContext()).getAccessKey();
        ApiCall<BiligameApiResponse<JSONObject>> call = getApiService().bookWithGeeCaptcha(bookId, params.get("challenge"),
                params.get("validate"), params.get("seccode"), params.get("userid"), 1, captchaSession, buvid, accessKey);
        call.enqueue(new BookResultCallback(this, bookId));
        bookRequest = call;
    }

    @Override
    public void onImageCaptcha(int callbackId, @NonNull Map<String, String> params) {
        // Records the page's callbackId, then books using the "captcha" code and the "token" field
        // from the page.
        setStatusCode(callbackId);
        cancelBookRequest();
        String buvid = BuvidProvider.getInstance().resolveBuvid();
        String accessKey = BiliAccount.get(getContext()).getAccessKey();
        String checkCode = params.get("captcha");
        String checkToken = params.get("token");
        ApiCall<BiligameApiResponse<JSONObject>> call = getApiService().bookWithImageCaptcha(bookId, checkToken, checkCode, captchaSession, buvid, accessKey);
        call.enqueue(new BookResultCallback(this, bookId));
        bookRequest = call;
    }

    @Override
    public void onCaptchaClose() {
        // Closing the captcha on the page dismisses the whole dialog.
        dismiss();
    }

    /**
     * Created lazily and reused for both kinds of booking call.
     */
    protected BiligameApiService getApiService() {
        if (apiService == null) {
            apiService = ApiServiceFactory.createService(BiligameApiService.class);
        }
        return apiService;
    }

    public void setStatusCode(int code) {
        this.statusCode = code;
    }

    /**
     * Holds the dialog weakly, so a pending captcha-info request does not keep a closed dialog
     * alive. A response that arrives after the dialog is collected is dropped.
     */
    private static class CaptchaInfoCallback extends OkRetroGeneralCallback<BiligameApiResponse<BiligameCaptcha>> {

        private WeakReference<BookCaptchaDialog> owner;

        private CaptchaInfoCallback(BookCaptchaDialog dialog) {
            owner = new WeakReference<>(dialog);
        }

        @Override
        public void onSuccess(BiligameApiResponse<BiligameCaptcha> response) {
            if (owner != null) {
                BookCaptchaDialog dialog = owner.get();
                if (dialog != null) {
                    dialog.handleCaptchaInfo(response);
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            if (owner != null) {
                BookCaptchaDialog dialog = owner.get();
                if (dialog != null) {
                    dialog.handleCaptchaError(t);
                }
            }
        }
    }

    /**
     * Holds the dialog weakly but keeps its own copy of the book id. This lets it notify and
     * follow the game even after the dialog is gone.
     */
    private static class BookResultCallback extends OkRetroGeneralCallback<BiligameApiResponse<JSONObject>> {

        private int bookId;
        private WeakReference<BookCaptchaDialog> owner;

        private BookResultCallback(BookCaptchaDialog dialog, int bookId) {
            owner = new WeakReference<>(dialog);
            this.bookId = bookId;
        }

        @Override
        public void onSuccess(BiligameApiResponse<JSONObject> result) {
            if (owner != null) {
                BookCaptchaDialog dialog = owner.get();
                if (dialog != null) {
                    dialog.handleBookResponse(result);
                } else {
                    // With no dialog left to update, a successful booking still posts the booking
                    // notification.
                    if (result != null && result.isSuccess()) {
                        notifyBookChanged(bookId);
                    }
                }
                try {
                    // After any successful booking, the game's follow status is set with
                    // modifyFollowGameStatus(bookId, 1). A successful reply posts a NotifyInfo
                    // with state 1. A failed reply is ignored.
                    if (result != null && result.isSuccess()) {
                        ApiCall<BiligameApiResponse<JSONObject>> call = ApiServiceFactory.createService(BiligameApiService.class)
                                .modifyFollowGameStatus(bookId, 1);
                        call.enqueue(new ResultCallback<BiligameApiResponse<JSONObject>>() {
                            @Override
                            public void onSuccess(BiligameApiResponse<JSONObject> result) {
                                if (result.isSuccess()) {
                                    List<JavaScriptParams.NotifyInfo> infoList = new ArrayList<>();
                                    JavaScriptParams.NotifyInfo info = new JavaScriptParams.NotifyInfo(8, true, String.valueOf(bookId));
                                    info.state = 1;
                                    infoList.add(info);
                                    GlobalEventBus.getInstance().post(infoList);
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {

                            }
                        });
                    }
                } catch (Throwable ignored) {

                }
            }
        }

        @Override
        public void onError(Throwable t) {
            if (owner != null) {
                BookCaptchaDialog dialog = owner.get();
                if (dialog != null) {
                    dialog.showError(t);
                }
            }
        }
    }

    static void notifyBookChanged(int bookId) {
        sendNotify(bookId);
    }

    /**
     * A successful response with data becomes the captcha page URL, carrying the response code and
     * captcha_type. The page is loaded and shown. Any other response shows the failure panel keyed
     * by its code.
     */
    private void handleCaptchaInfo(BiligameApiResponse<BiligameCaptcha> response) {
        try {
            if (response.isSuccess() && response.data != null) {
                BLog.e(TAG, "startCaptcha onSuccess  " + SystemClock.elapsedRealtime());
                BiligameCaptcha captcha = response.data;
                Uri.Builder builder = Uri.parse("https://games.example/page/captcha.html").buildUpon();
                builder.appendQueryParameter("code", String.valueOf(response.code));
                builder.appendQueryParameter("captcha_type", String.valueOf(response.data.captchaType));
                // Type 1 adds the gt, challenge, userid and gs fields. Type 2 adds url and token.
                // Any other type sends only code and captcha_type.
                if (response.data.captchaType == 1) {
                    builder.appendQueryParameter("gt", captcha.gt);
                    builder.appendQueryParameter("challenge", captcha.challenge);
                    builder.appendQueryParameter("userid", captcha.userid);
                    builder.appendQueryParameter("gs", captcha.gs);
                } else if (response.data.captchaType == 2) {
                    builder.appendQueryParameter("url", captcha.url);
                    builder.appendQueryParameter("token", captcha.token);
                }
                webView.loadUrl(builder.build().toString());
                BLog.e(TAG, "loadUrl  " + SystemClock.elapsedRealtime() + " url = " + webView.getUrl());
                webView.setVisibility(View.VISIBLE);
            } else {
                BLog.e(TAG, "startCaptcha onFail   " + SystemClock.elapsedRealtime());
                showErrorKey(String.valueOf(response.code));
            }
        } catch (Throwable e) {
            ExceptionLogger.logErrorWithMessage(TAG, "", e);
        }
    }

    /**
     * Shows the failure panel chosen from the throwable, then hides the loading animation.
     */
    private void handleCaptchaError(Throwable t) {
        try {
            BLog.e(TAG, "startCaptcha onError  " + SystemClock.elapsedRealtime());
            showError(t);
            loadImage.setVisibility(View.GONE);
        } catch (Throwable e) {
            ExceptionLogger.logErrorWithMessage(TAG, "", e);
        }
    }
}
