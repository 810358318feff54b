/*
 * Base fragment for iMax pages. The owner supplies the ad bean, page id and state through setters
 * before the view exists. onViewCreated then builds the download helper, the Motion and the
 * subclass views, but only when the bean has at least one config. Clicks on the close and download
 * views go to the host activity or the download helper. Whitelisted APK URLs start a tracked
 * download with this fragment as listener, removed on destroy or before the next download; other
 * URLs are only reported. getClickSource builds click data from the config at getCurrentIndex.
 */
package com.bilibili.ad.adview.imax;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import app.player.AdCardProvider;
import app.player.DownloadHelper;
import app.player.InfoListener;
import app.player.OpenWhitelist;
import app.player.ResourceIds13.Id;

import com.bilibili.ad.adview.imax.model.AdIMaxBean;
import com.bilibili.ad.adview.imax.model.ConfigBean;
import com.bilibili.adcommon.apkdownload.ADDownloadReporter;
import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;
import com.bilibili.adcommon.basic.EnterType;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.basic.model.FeedExtra;
import com.bilibili.adcommon.commercial.Motion;
import com.bilibili.lib.ui.BaseFragment;

public abstract class BaseIMaxPager extends BaseFragment implements LifecycleObserver, View.OnClickListener, InfoListener, AdCardProvider {
    /**
     * Stored by setState for subclasses; not read in this class.
     */
    protected int state;
    protected AdIMaxBean adBean;
    protected DownloadHelper adHelper;
    protected Motion motion;
    protected String pageId;
    /**
     * Last whitelisted URL passed to downloadApkFile, kept so unBindDownloadListener can find the
     * same whitelist entry again.
     */
    private String downloadUrl;

    protected void closeActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ImaxHost) {
            ((ImaxHost) activity).onClose();
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setAdBean(AdIMaxBean adBean) {
        this.adBean = adBean;
    }

    @Override
    @CallSuper
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // adHelper and motion are created only here, so onDownloadClick and downloadApp need a
        // bean with at least one config before the view was created.
        if (this.adBean != null && adBean.configs != null&&adBean.configs.size()>0) {
            initHelpers();
            initViews();
        }
        // Registering as observer is what makes ON_DESTROY call unBindDownloadListener.
        getLifecycle().addObserver(this);
    }

    private void initHelpers() {
        adHelper = DownloadHelper.create(this);
        motion = new Motion();
    }

    protected abstract void initViews();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close goes to the host only if the activity implements ImaxHost; otherwise the click
        // does nothing.
        if (id == Id.close) {
            closeActivity();
        } else if (id == Id.download_tag_text) {
            onDownloadClick();
        }
    }

    public void onDownloadClick() {
        adHelper.handleButtonClick(getActivity(), motion);
    }

    /**
     * Returns 0 when the bean or its config list is missing.
     */
    protected int getConfigCount() {
        if (adBean != null && adBean.configs != null) {
            return adBean.configs.size();
        }
        return 0;
    }

    /**
     * Both a null text and an empty text count as no text.
     */
    public boolean hasButtonText(ButtonBean buttonBean) {
        return buttonBean != null && !TextUtils.isEmpty(buttonBean.text);
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo adDownLoadInfo) {
    }

    /**
     * Downloads nothing: it builds a record with the ad callback (empty without a bean) and type 1
     * and only hands it to reportAuthFail.
     */
    private void startUrlDownload(String finalUrl) {

        ADDownloadInfo info = new ADDownloadInfo();

        info.url = finalUrl;

        if (adBean != null) {
            info.adcb = adBean.getAdCb();
        } else {
            info.adcb = "";
        }
        info.type = 1;

        ADDownloadReporter.reportAuthFail(info);
    }

    @Override
    public  AdClickSource getClickSource(){
        // Returns null for a missing bean, a negative index or an empty config list. Otherwise it
        // fills a Card from the config at the current index and wraps the bean's extra; the base
        // index 0 picks the first config.
        AdClickSource mAdClickSource = null;
        int currentIndex = getCurrentIndex();
        if (adBean == null || currentIndex < 0){
            return null;
        }
        Card card = new Card();
        if (adBean.configs != null && !adBean.configs.isEmpty()){
            ConfigBean configBean = adBean.configs.get(currentIndex);
            if (configBean !=null){
                card.jumpUrl = configBean.jump_url;
                ButtonBean button = configBean.button;
                if (button != null){
                    card.button = button;
                }
            }
            FeedExtra extra = adBean.getExtra();
            if (extra != null){
                // This writes the card into the bean's own extra object, so each call replaces the
                // card any earlier caller saw.
                extra.card = card;
            }
            mAdClickSource = new AdClickSource(adBean.getExtra(),adBean);
        }
        return mAdClickSource;
    }

    @Override
    public EnterType getEnterType() {
        return EnterType.IMAX;
    }

    /**
     * Subclasses showing several configs override this; the base always points at the first.
     */
    protected int getCurrentIndex() {
        return 0;
    }

    public void downloadApp(String downloadUrl) {
        adHelper.handleUrlClick(getActivity(), downloadUrl, motion);
    }

    /**
     * Does nothing without a bean. A whitelisted URL first unbinds the old listener while
     * downloadUrl still holds the old URL, and only then stores the new one. Listening and
     * downloading are keyed by the whitelist entry's download URL, not by finalUrl.
     */
    public void downloadApkFile(@Nullable String finalUrl) {
        if (adBean != null) {
            WhiteApk whiteApk = OpenWhitelist.findWhiteApk(finalUrl, adBean.getDownladWhiteList());
            if (whiteApk != null) {
                unBindDownloadListener();
                downloadUrl = finalUrl;
                ApkDownloadManager.getInstance().addListener(whiteApk.getDownloadURL(), this);
                ApkDownloadManager.getInstance().startDownloadByUrl(this.getActivity(), whiteApk
                        .apkName, whiteApk.getDownloadURL(), 1, adBean
                        .getExtra().enableDownloadDialog);
            } else {
                startUrlDownload(finalUrl);
            }
        }
    }

    /**
     * Runs on the fragment's ON_DESTROY, and in downloadApkFile before a new listener is added. It
     * resolves the same whitelist entry from the stored URL to remove the listener added there.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unBindDownloadListener() {
        // With no whitelisted download started, downloadUrl is empty and nothing is removed.
        if (adBean != null && !TextUtils.isEmpty(downloadUrl)) {
            WhiteApk whiteApk = OpenWhitelist.findWhiteApk(downloadUrl, adBean.getDownladWhiteList());
            if (whiteApk != null) {
                ApkDownloadManager.getInstance().removeListener(whiteApk.getDownloadURL(), this);
            }
        }
    }
}
