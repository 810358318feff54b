/*
 * Shows a half-screen video ad with a web page below it, whose URL comes from the ad's first
 * config. The layout supplies the player container, an AdWebLayout and a floating back icon.
 * playerContent and the PagePlayerProvider are given to the base pager as in the plain half-video
 * pager. initViews loads the page, and the web layout then gets the first chance at activity
 * results, back navigation through the floating icon, and cleanup when the view is destroyed.
 */
package com.bilibili.ad.adview.imax.impl.videohalf;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.player.AdVideoFocusManager;
import app.player.AdFragmentFactory;
import app.player.PagePlayerProvider;
import app.ResourceIds;

import com.bilibili.ad.adview.imax.AdIMaxActivity;
import com.bilibili.ad.adview.imax.BaseVideoIMaxPager;
import com.bilibili.ad.adview.imax.ImaxWebReportDelegate;
import com.bilibili.ad.adview.imax.model.ConfigBean;
import com.bilibili.ad.adview.web.layout.AdWebLayout;

import tv.danmaku.videoplayer.core.videoview.AspectRatio;

public class HalfVideoWithWebImax extends BaseVideoIMaxPager {

    private FrameLayout playerContent;

    private AdWebLayout webLayout;
    private ImageView floatBackIcon;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.Layout.bili_app_fragment_half_video_imax, container, false);
        playerContent = view.findViewById(ResourceIds.Id.player_content);
        webLayout = view.findViewById(ResourceIds.Id.web_content);
        // Page reports go through ImaxWebReportDelegate, which is set before any page is loaded.
        webLayout.setWebLayoutReportDelegate(new ImaxWebReportDelegate());
        floatBackIcon = view.findViewById(ResourceIds.Id.icon_float_back);

        view.findViewById(ResourceIds.Id.close).setOnClickListener(this);
        // Both the close button and the floating back icon use this class's onClick, which tells
        // them apart by view identity.
        floatBackIcon.setOnClickListener(this);
        return view;
    }


    @NonNull
    @Override
    public ViewGroup initHelpers() {
        return playerContent;
    }

    @NonNull
    @Override
    public AdFragmentFactory createPresenter() {
        return new PagePlayerProvider(getActivity(), mVideoBean, this);
    }

    @Override
    protected void initViews() {
        // Loads the web page from the first config.
        loadWebPage();
    }

    private void loadWebPage() {
        FragmentActivity activity = getActivity();
        ConfigBean firstConfigBean = adBean.getFirstConfigBean();

        // All three conditions must hold: a first config exists, weburl is non-empty, and the host
        // activity is an AdIMaxActivity. If any of them fails, no whitelists or report info are
        // set and no page loads.
        if (firstConfigBean != null && firstConfigBean.checkWeburl() && activity instanceof AdIMaxActivity) {
            AdIMaxActivity adIMaxActivity = (AdIMaxActivity) activity;
            // The download and open whitelists and the report info are set before loadAd, so they
            // already apply to the first page. Missing extra data passes null lists.
            webLayout.setWhiteApkList(adBean.getDownladWhiteList());
            webLayout.setWhiteOpenList(adBean.getOpenWhiteList());
            webLayout.setAdReportInfo(adBean);
            webLayout.loadAd(adIMaxActivity, firstConfigBean.weburl);
            //延迟五秒
            webLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The enabled flag is switched on only after the delay, and stays at its
                    // earlier value until then. The flag is only set when a page was actually
                    // loaded.
                    webLayout.enabled = true;
                }
            }, 5000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The web layout is asked first. The base class sees the result only when there is no web
        // layout or the web layout reports it did not handle the request.
        if (null == webLayout || !webLayout.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == floatBackIcon) {//WebView back
            // Back on the floating icon only steps back within the web history. When there is no
            // history it does nothing, and it never closes the pager.
            if (webLayout.canGoBack())
                webLayout.handleBackPressed();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void configureAspectRatio() {
        super.configureAspectRatio();
        // Applied after super so centre-crop wins over the base ratio.
        AdVideoFocusManager.getInstance().setAspectRatio(AspectRatio.RATIO_CENTER_CROP);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers the case where the view was never created. Hiding runs after
        // super's teardown.
        if (webLayout != null) {
            webLayout.hideLoading();
        }
    }
}
