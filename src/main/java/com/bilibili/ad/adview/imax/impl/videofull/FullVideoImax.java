/*
 * Full-screen video ad page driven by the ad's first config. The player fills playerContainer, a
 * title and action button sit at the bottom, and a bouncing web bar can slide up an embedded web
 * page. initViews binds the title and button and preloads the web page. On the first playback
 * only, trackStartPlay shows either the web bar or the description block, depending on whether the
 * config's web URL is valid. Tapping the bar shows the web layout, pauses the player and switches
 * the toolbar to web mode. The toolbar's back and close events step back through web history or
 * slide the layout away and resume the video.
 */
package com.bilibili.ad.adview.imax.impl.videofull;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.AdFragmentFactory;
import app.player.FeedItemValidator;
import app.player.AdVideoFocusManager;
import app.player.FeedPlayerProvider;
import app.player.InfoListener;
import app.player.R;

import com.bilibili.ad.adview.imax.AdIMaxActivity;
import com.bilibili.ad.adview.imax.BaseVideoIMaxPager;
import com.bilibili.ad.adview.imax.ImaxWebReportDelegate;
import com.bilibili.ad.adview.imax.model.ConfigBean;
import com.bilibili.ad.adview.imax.widget.ImaxToolBar;
import com.bilibili.ad.adview.web.layout.AdWebLayout;
import com.bilibili.ad.adview.widget.AdHollowDownloadButton;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.event.UiEvents;

import tv.danmaku.videoplayer.core.videoview.AspectRatio;

public class FullVideoImax extends BaseVideoIMaxPager implements View.OnClickListener, InfoListener, ImaxToolBar.OnEventListener {

    private ConfigBean config;
    /**
     * Makes trackStartPlay choose between the web bar and the description only on the first
     * playback.
     */
    private boolean firstShow = true;

    private FrameLayout playerContainer;
    private RelativeLayout descContent;
    private TextView title;
    private AdHollowDownloadButton downloadButton;
    private FrameLayout webBar;
    private AdWebLayout webLayout;
    private ImaxToolBar toolBar;
    private String buttonText;
    private String jumpUrl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bili_app_fragment_full_video_imax, container, false);
        playerContainer = (FrameLayout) view.findViewById(R.id.player_content);
        descContent = (RelativeLayout) view.findViewById(R.id.desc_content);
        title = (TextView) view.findViewById(R.id.title);
        downloadButton = (AdHollowDownloadButton) view.findViewById(R.id.download_tag_text);
        webBar = (FrameLayout) view.findViewById(R.id.web_bar);
        webLayout = (AdWebLayout) view.findViewById(R.id.web_content);
        webLayout.setWebLayoutReportDelegate(new ImaxWebReportDelegate());
        toolBar = (ImaxToolBar) view.findViewById(R.id.imax_toolbar);
        toolBar.setOnEventListener(this);
        webBar.setOnClickListener(this);
        return view;
    }


    @NonNull
    @Override
    public ViewGroup initHelpers() {
        return playerContainer;
    }

    @NonNull
    @Override
    public AdFragmentFactory createPresenter() {
        // The presenter receives this page as its listener, along with the video bean held by the
        // base class.
        return new FeedPlayerProvider(getActivity(), mVideoBean, this);
    }

    @Override
    protected void initViews() {
        bindFirstConfig();
        loadWebPage();
    }

    private void loadWebPage() {
        final FragmentActivity activity = getActivity();
        ConfigBean configBean = adBean.getFirstConfigBean();
        // The page loads only when the first config has a web URL and the host is AdIMaxActivity,
        // which loadAd takes; otherwise the web layout stays empty.
        if (configBean != null && !TextUtils.isEmpty(configBean.weburl) && activity instanceof AdIMaxActivity) {
            AdIMaxActivity adIMaxActivity = (AdIMaxActivity) activity;
            // Download and open whitelists and report info are all set before loadAd starts
            // loading.
            webLayout.setWhiteApkList(adBean.getDownladWhiteList());
            webLayout.setWhiteOpenList(adBean.getOpenWhiteList());
            webLayout.setAdReportInfo(adBean);
            webLayout.loadAd(adIMaxActivity, configBean.weburl);
        }
    }

    private void bindFirstConfig() {
        if (adBean != null) {
            config = adBean.getFirstConfigBean();
        }
        // With no config, every view keeps its layout default and the button-shown flag is never
        // written.
        if (config != null) {

            //desc
            if (!TextUtils.isEmpty(config.title)) {
                descContent.setVisibility(View.VISIBLE);
                title.setText(config.title);
            } else {
                descContent.setVisibility(View.GONE);
            }

            boolean buttonShow = true;
            //button
            if (TextUtils.isEmpty(config.title) || !hasButtonText(config.button)) {
                downloadButton.setVisibility(View.GONE);
                buttonShow = false;
            } else {
                final ButtonBean button = config.button;
                buttonText = button.text;
                jumpUrl = button.jumpUrl;
                downloadButton.setButtonText(buttonText);
                downloadButton.setVisibility(View.VISIBLE);
                // The click listener is attached only in this branch, so a hidden button has none.
                downloadButton.setOnClickListener(this);
                downloadButton.setButtonText(config.button.text);
                // 3: apk download button
                if (button.type == 3) {
                    downloadApkFile(jumpUrl);
                }
            }
            adBean.setButonShow(buttonShow);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the web bar is handled here; every other click, including the download button, goes
        // to the base class.
        if (id == R.id.web_bar) {
            showWebLayout(v.getContext());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onClose() {
        closeActivity();
    }

    @Override
    public void onWebBack(Context context) {
        // Back steps through the web page's history first and hides the layout only when there is
        // nothing left to go back to.
        if (webLayout.canGoBack()) {
            webLayout.handleBackPressed();
        } else {
            hideWebLayout(context);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webLayout != null) {
            webLayout.hideLoading();
        }
    }

    @Override
    public void onWebClose(Context context) {
        hideWebLayout(context);
    }

    private void showWebLayout(Context context) {
        // Reports the slide-up event with the first config's web URL before the layout animates
        // in.
        UiEvents.reportEventWithUrl("imax_fullscreen_slide", getAdCallback(), adBean.getFirstConfigBean().weburl);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.imax_fade_from_bottom_in);
        animation.setInterpolator(new DecelerateInterpolator());
        webLayout.startAnimation(animation);
        webLayout.setVisibility(View.VISIBLE);
        // While the page covers the video, the player is paused, the toolbar switches to web mode
        // and the bar stops bouncing.
        setBarVisible(false);
        // The layout's enabled flag turns on 200 ms after the slide-in starts, and hideWebLayout
        // clears it with the same delay.
        webLayout.postDelayed(() -> webLayout.enabled = true, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The web layout gets the first chance at the result; super runs only when the layout does
        // not handle it or was never created.
        if (webLayout == null || !webLayout.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    private void hideWebLayout(Context context) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.imax_fade_to_bottom_out);
        animation.setInterpolator(new AccelerateInterpolator());
        webLayout.startAnimation(animation);
        webLayout.setVisibility(View.GONE);
        // Resumes the video, restores the close toolbar and restarts the bar bounce.
        setBarVisible(true);
        webLayout.postDelayed(() -> webLayout.enabled = false, 200);
    }

    ObjectAnimator barAnimator;

    /**
     * Last value passed to setBarVisible.
     */
    boolean barVisible = true;

    private void setBarVisible(boolean visible) {
        barVisible = visible;
        if (visible) {
            AdVideoFocusManager.getInstance().resumePlayer();
            toolBar.showCloseMode();
            startBarAnimation();
        } else {
            AdVideoFocusManager.getInstance().pausePlayer();
            toolBar.showWebMode();
            stopBarAnimation();
        }
    }

    private void stopBarAnimation() {
        // Cancels only an animator that is running; translationY stays wherever the cancel stopped
        // it.
        if (barAnimator != null && barAnimator.isRunning()) {
            barAnimator.cancel();
        }
    }

    private void startBarAnimation() {
        // Bounce path in pixels: down 20, up to -20, then back to 0, over one second and repeated
        // until cancelled.
        barAnimator = ObjectAnimator.ofFloat(webBar, "translationY", 0, 20, -20, 0);
        barAnimator.setDuration(1000);
        barAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        barAnimator.start();
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo adDownloadInfo) {
        downloadButton.onDownloadStarted(adDownloadInfo, buttonText);
    }

    @Override
    public void configureAspectRatio() {
        super.configureAspectRatio();
        // Applied after the base settings so the video is center-cropped to fill the screen.
        AdVideoFocusManager.getInstance().setAspectRatio(AspectRatio.RATIO_CENTER_CROP);
    }

    @Override
    public void trackStartPlay() {
        super.trackStartPlay();
        if (firstShow) {
            firstShow = false;
            // A valid web URL shows the bouncing web bar in place of the description; otherwise
            // the bar is hidden and the description block is made visible.
            if (FeedItemValidator.isValidUri(config.weburl)) {
                webBar.setVisibility(View.VISIBLE);//绑定引导
                startBarAnimation();
                descContent.setVisibility(View.GONE);
            } else {
                webBar.setVisibility(View.GONE);
                stopBarAnimation();
                descContent.setVisibility(View.VISIBLE);
            }
        }
    }
}
