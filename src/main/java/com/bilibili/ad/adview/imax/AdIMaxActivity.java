/*
 * Full-screen ad page that reads ad info, page id, position and business id from the launching
 * URI, fetches the page content for that id and shows it in a fragment built from the response.
 * Loading hides an error layout and failure shows it, and each outcome is reported with the ad
 * callback. The session length is reported on destroy. parseIntent must succeed before loadAd
 * runs, and pager exists only after showAd succeeds, so pager-backed callbacks depend on a loaded
 * page. A new intent reparses and reloads in the same instance.
 */
package com.bilibili.ad.adview.imax;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.player.InstallActionReceiver;
import app.player.DeviceInfo2;
import app.player.ErrorReporter2;
import app.player.ResourceIds13.Anim;
import app.player.ResourceIds13.Id;
import app.player.ResourceIds13.Layout2;

import com.alibaba.fastjson.JSON;
import com.bilibili.ad.adview.imax.model.AdIMaxBean;
import com.bilibili.ad.adview.imax.model.IMaxTag;
import com.bilibili.ad.adview.web.bean.H5RemainReportInfo;
import com.bilibili.adcommon.basic.model.BaseInfoItem;
import com.bilibili.adcommon.commercial.AdItem;
import com.bilibili.adcommon.commercial.AdReporter;
import com.bilibili.adcommon.commercial.Motion;
import com.bilibili.adcommon.event.UiEvents;
import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.okretro.ApiCallback;

public class AdIMaxActivity extends BaseAppCompatActivity implements View.OnClickListener, IMaxCallbacks.ImaxCallback, ImaxHost {
    private BaseInfoItem baseInfo;
    /**
     * Empty until parseIntent decodes a non-null BaseInfoItem; a later intent whose data parses to
     * null keeps the previous value.
     */
    private String adCallback = "";
    private BaseIMaxPager pager;
    private String pageId;
    /**
     * position and bizId default to 0 and are overwritten only when the URI has that parameter, so
     * a new intent that omits them keeps the earlier values.
     */
    private int position = 0;
    private int bizId = 0;
    private FrameLayout contentLayout;
    private FrameLayout errorLayout;
    private ImageView closeView;
    /**
     * Set at the start of onCreate; onDestroy subtracts it from the current time to get the
     * session length in milliseconds.
     */
    private long openTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so the reported session counts from before setup.
        openTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(Layout2.activity_ad_imax);
        contentLayout = (FrameLayout)findViewById(Id.imax_content);
        errorLayout = (FrameLayout)findViewById(Id.error_layout);
        closeView = (ImageView)findViewById(Id.close);
        closeView.setOnClickListener(this);
        // The entry animation starts before the intent is checked, so it is already running even
        // when the activity finishes at once on a bad URI.
        Animation imaxFadeFromBottomIn = AnimationUtils.loadAnimation(this, Anim.imax_fade_from_bottom_in);
        contentLayout.startAnimation(imaxFadeFromBottomIn);
        if (!parseIntent(getIntent())) {
            this.finish();
            return;
        }
        loadAd(pageId);
    }

    // 0: loading, 1: loaded, 2: load failed
    private void updateErrorVisibility(int flag) {
        // Loading and loaded both hide the error layout; only 2 shows it, and any other value
        // leaves it as it was.
        switch (flag) {
            case 0:
                errorLayout.setVisibility(View.GONE);
                break;
            case 1:
                errorLayout.setVisibility(View.GONE);
                break;
            case 2:
                errorLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the URI now being shown.
        setIntent(intent);
        if (!parseIntent(intent)) {
            this.finish();
            return;
        }
        loadAd(pageId);
    }

    /**
     * Returns false when there is no data URI or when any step throws, for example data that
     * cannot be decoded or parsed, or position=abc, where Integer.parseInt throws; the exception
     * is reported and the caller finishes. With page_id=7&position=3 it sets pageId to "7" and
     * position to 3 and leaves bizId unchanged; a missing page_id leaves pageId null and still
     * returns true.
     */
    private boolean parseIntent(Intent it) {
        if (it == null || it.getData() == null) {
            return false;
        }
        try {
            Uri uri = it.getData();
            String dataParameter = uri.getQueryParameter("data");
            String decodedData = DeviceInfo2.base64Decode(dataParameter);
            baseInfo = JSON.parseObject(decodedData, BaseInfoItem.class);
            if (baseInfo!= null){
                adCallback = baseInfo.getAdCb();
            }
            pageId = uri.getQueryParameter("page_id");
            String strPosition = uri.getQueryParameter("position");
            String strBizId = uri.getQueryParameter("bizId");
            if (strPosition != null) {
                position = Integer.parseInt(strPosition);
            }
            if (strBizId != null) {
                bizId = Integer.parseInt(strBizId);
            }
            return true;

        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return false;
    }

    /**
     * Hides the error layout, then requests the page by id; a non-null bean goes to showAd with
     * its template style as the third argument, and an error goes to showLoadFailed.
     */
    public void loadAd(final String pageId) {
        updateErrorVisibility(0);
        // A successful response with a null body shows the error layout.
        AdIMaxService.loadImax(pageId, new ApiCallback<AdIMaxBean>() {
            @Override
            public void onSuccess(@Nullable AdIMaxBean data) {
                if (null != data) {
                    showAd(data, pageId, String.valueOf(data.templateStyle));
                } else {
                    showLoadFailed();
                }
            }

            @Override
            public void onError(Throwable t) {
                showLoadFailed();
            }
        });
    }

    public void showAd(AdIMaxBean bean, String pageId, String errorUrl) {
        // A bean without any config counts as a failed load, so the pager is never built for an
        // empty page list.
        if (bean == null || bean.configs == null || bean.configs.size() == 0) {
            showLoadFailed();
            return;
        }
        // The ad info decoded from the intent is attached to the bean before the pager is created
        // from it.
        bean.mBaseInfoItem = baseInfo;
        pager = AdIMaxService.createPager(this, bean, this.pageId, position, bizId);
        updateErrorVisibility(1);
        // commitAllowingStateLoss lets the asynchronous response replace the fragment even after
        // the activity state was saved, at the cost of losing that change if state is restored.
        getSupportFragmentManager().beginTransaction().replace(Id.imax_content, pager, "iMax").commitAllowingStateLoss();
        UiEvents.reportEventWithUrl("NA_load_success", adCallback, this.pageId);
    }

    public void showLoadFailed() {
        updateErrorVisibility(2);
        UiEvents.reportEventWithUrl("NA_load_fail", adCallback, this.pageId);
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit plays the fade-to-bottom animation with no entering
        // animation; onClose and the close button both end here.
        overridePendingTransition(0, Anim.imax_fade_to_bottom_out);
    }

    @Override
    protected void onDestroy() {
        int duration = 0;
        // The elapsed milliseconds are cast to int; with openTime still 0 the report carries a
        // duration of 0.
        if (openTime !=0){
            duration = (int) (System.currentTimeMillis() - openTime);
        }
        UiEvents.reportInfo(new H5RemainReportInfo("imax_page_session", adCallback, pageId, duration));
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop broadcast the in and out actions of InstallActionReceiver when the
        // page becomes visible and when it stops being visible.
        sendBroadcast(new Intent(InstallActionReceiver.ACTION_INSTALL_WEB_PAGE_IN));
    }

    @Override
    public void onStop() {
        super.onStop();
        sendBroadcast(new Intent(InstallActionReceiver.ACTION_INSTALL_WEB_PAGE_OUT));
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            finish();
        }
    }

    @Override
    public void downloadApp(String downloadUrl) {
        // Delegates to the pager, which exists only after showAd has succeeded.
        pager.downloadApp(downloadUrl);
    }

    @Override
    public void onTagClick(IMaxTag tag) {
        // Reports the tag's jump URL as the event URL, then sends the tag's click-report URLs
        // through reportTagClick.
        UiEvents.reportEventWithUrl("imax_tag_click", adCallback, tag.jump_url);
        reportTagClick(baseInfo, tag);
    }

    /**
     * Static, so it needs no activity; nothing is reported when ad is null, a null tag passes a
     * null URL list, and a new empty Motion goes with the report.
     */
    public static void reportTagClick(@Nullable final AdItem ad, @Nullable final IMaxTag tag) {
        Motion motion = new Motion();
        if (ad != null) {
            AdReporter.reportClickUrlList(ad.getIsAdLoc(), "", ad.getSrcId(), ad
                            .getIp(), ad.getRequestId(), tag == null ? null : tag.reportUrls,
                    motion);
        }
    }
}
