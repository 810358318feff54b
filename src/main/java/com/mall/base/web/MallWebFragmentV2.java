/*
 * Same page-timing and status bar behavior as MallWebFragment, built on KFCWebFragmentV2. onCreate
 * reads the "url" argument and its from, msource and activityId query parameters. onResume records
 * the start time, and onPause reports the URL-encoded address with that time and those parameters.
 */
package com.mall.base.web;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import app.player.ResourceIds10;
import app.player.StatisticsReporter;
import app.player.StatusBarUtils;
import app.player.ThemeUtils;
import app.player.UiUtils;

import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.KFCWebFragmentV2;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.UriUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MallWebFragmentV2 extends KFCWebFragmentV2 {
 
    /**
     * Stays -1 until the first resume; each resume resets it, so a pause covers only the latest
     * visible span.
     */
    private long pageStartTime = -1;
    
    private String url;
    
    private String from;
    
    private String msource;
    
    private String activityId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.initStatusBar();
        
        url = getArgumentValue("url");
        // Any missing parameter defaults to an empty string.
        from = UriUtils.getQueryParameter(Uri.parse(url), "from", "");
        msource = UriUtils.getQueryParameter(Uri.parse(url), "msource", "");
        activityId = UriUtils.getQueryParameter(Uri.parse(url), "activityId", "");

    }

    @Override
    public void onResume() {
        pageStartTime = System.currentTimeMillis();
        super.onResume();

    }
    
    

    @Override
    public void onPause() {
        super.onPause();
        
        // Reported after super.onPause, using the fields set in onCreate and onResume.
        StatisticsReporter.reportPageTime(encodeUrl(), null, pageStartTime, from, msource, activityId);
    }
    
    private String encodeUrl(){
        String encodeUrl = "";
        
        try {
            encodeUrl = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {

        }
        
        return encodeUrl;
    }

    protected void initStatusBar() {
        // Dark theme with color support: transparent immersive mode with dark status bar mode.
        // Without that support, only a primary-color tint. Light theme: plain immersive mode.
        if (UiUtils.isDarkTheme()) {
            if (StatusBarUtils.isStatusBarColorSupported()) {
                setStatusBarMode(StatusBarMode.IMMERSIVE_FULL_TRANSPARENT);
                if (null != getActivity()) {
                    StatusBarUtils.setStatusBarDarkMode(getActivity());
                }
            } else {
                StatusBarUtils.applyStatusBarTintOnly(this.getActivity(), ThemeUtils.getThemeColor(getActivity(), ResourceIds10.attr.colorPrimary));
            }

        } else {
            setStatusBarMode(StatusBarMode.IMMERSIVE);
        }
    }

}
