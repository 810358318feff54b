/*
 * Frame layout base for ad web pages. The constructor inflates a shared root, swaps a view stub
 * for the subclass layout from getWebRootLayout, and hands the result to onContentInflated. It
 * also shows a delayed spinner through a handler, where message 1 starts the rotating image and
 * message 2 hides it. It offers back navigation and page info over the webView that subclasses
 * assign.
 */
package com.bilibili.ad.adview.web.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import app.player.AdSwitches;
import app.player.ResourceIds13;

import com.bilibili.app.comm.hybrid.BiliWebView;

@SuppressWarnings("all")
public abstract class BaseWebLayout extends FrameLayout {

    /**
     * Delay before the spinner appears, read once per process from the switches; a negative value
     * is replaced by 1000 ms in the static block.
     */
    private static int loadingDelayMs = AdSwitches.getWebLoadingOffset();

    private boolean showLoading;
    private View loadingView;
    protected BiliWebView webView;
    protected CanGoBackListener canGoBackListener;

    /**
     * Bound to the looper of the thread that builds the view, so spinner changes run there in the
     * order they were posted.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startLoadingAnimation();
                    break;
                case 2:
                    hideLoading();
                    break;
            }
        }
    };

    static {
        if (loadingDelayMs < 0) {
            loadingDelayMs = 1000;
        }
    }

    public BaseWebLayout(@NonNull Context context) {
        this(context, null);
    }

    public BaseWebLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseWebLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public BaseWebLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        View root = View.inflate(context, ResourceIds13.Layout2.ad_layout_web_root, this);
        ViewStub viewStub = root.findViewById(ResourceIds13.Id.stub_web);
        viewStub.setLayoutResource(getWebRootLayout());
        View inflated = viewStub.inflate();
        onContentInflated(inflated);
        // loadingView starts as an uninflated stub; startLoadingAnimation replaces it with the
        // inflated view the first time the spinner shows.
        loadingView = root.findViewById(ResourceIds13.Id.stub_loading);
    }

    @LayoutRes
    protected abstract int getWebRootLayout();

    protected void onContentInflated(@NonNull View inflated) {
    }

    /**
     * Queues the spinner after loadingDelayMs, and finishLoading removes it if it is still queued.
     * With a 1000 ms delay, a page finishing at 400 ms shows no spinner at all.
     */
    public void setShowLoading(boolean flag) {
        this.showLoading = flag;
        if (showLoading) {
            handler.sendEmptyMessageDelayed(1, loadingDelayMs);
        }
    }

    /**
     * Does nothing unless setShowLoading(true) was called; the hide is posted rather than run at
     * once, so it follows any show already being handled.
     */
    public void finishLoading() {
        if (showLoading) {
            handler.removeMessages(1);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Restarts the rotation from scratch by clearing any earlier animation on the image; the image
     * makes one full turn per second, repeated without end.
     */
    private void startLoadingAnimation() {
        if (loadingView instanceof ViewStub) {
            View inflated = ((ViewStub) loadingView).inflate();
            loadingView = inflated;
        }
        loadingView.setVisibility(View.VISIBLE);
        View imageView = loadingView.findViewById(ResourceIds13.Id.imageview);
        imageView.clearAnimation();
        //将加载图转动起来
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatMode(-1);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);
        imageView.setAnimation(animation);
    }

    public void hideLoading() {
        // If the spinner was never shown, the stub is still in place and there is nothing to hide.
        if (loadingView instanceof ViewStub) {
            return;
        }
        View imageView = loadingView.findViewById(ResourceIds13.Id.imageview);
        imageView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    @Nullable
    public BiliWebView getWebView() {
        return webView;
    }

    public void goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * Both navigation helpers treat a missing web view as having no history.
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    @Nullable
    public String getTitle() {
        if (webView != null) {
            return webView.getTitle();
        }
        return null;
    }

    @Nullable
    public String getCurrentUrl() {
        if (webView != null) {
            return webView.getUrl();
        }
        return null;
    }

    public void setCanGoBackListener(CanGoBackListener listener) {
        this.canGoBackListener = listener;
    }

    public interface CanGoBackListener{
        void onBackStateChanged();
    }
}
