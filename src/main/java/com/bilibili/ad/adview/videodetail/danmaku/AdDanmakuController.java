/*
 * Fetches danmaku ads for the playing video and turns them into danmaku beans, guide-panel data
 * and an icon state for the player. loadAds builds AdDanmakuParams from the cm config and player
 * params. If those params call for it, requestAdvert fetches the ad on the OkRetro executor, and
 * onAdvertLoaded then filters the result, posts it through BiliAdVertViewModel, loads bitmaps into
 * danmakuList, builds floatDanmakuBeans and feeds the panel before posting the icon Bundle. The
 * fields advert, params, danmakuList and floatDanmakuBeans are written on that background thread
 * and read by createDataProvider, indexOfBean, getDanmakus and refreshIcon.
 */
package com.bilibili.ad.adview.videodetail.danmaku;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.AdPlayReporter;
import app.player.BitmapUtils5;
import app.player.BundleParams;
import app.player.DanmakuAdListener;
import app.player.DanmakuAdTracker;
import app.player.PlayerEvents;
import app.player.ResponseHelper;
import common.UgcDanmakuAdTracker;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.ad.adview.videodetail.VideoAdDanmakuApiService;
import com.bilibili.ad.adview.videodetail.panel.model.Dm;
import com.bilibili.ad.adview.videodetail.panel.model.DmAdvert;
import com.bilibili.ad.adview.videodetail.panel.model.Icon;
import com.bilibili.ad.adview.videodetail.panel.ugc.DanmuPanelManager;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.api.base.util.OkRetroManager;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.biliad.AdCmInfo;
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuBean;
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuProvider;

/**
 * 负责 dm 面板数据的加载和更新
 * 不处理每个 view 的更新
 */
public class AdDanmakuController implements AdDanmakuProvider {
    /**
     * Beans built from advert.adsInfo, each with its logo and cover bitmaps set. It stays null
     * until a load with at least one adsInfo item, and is never set back to null afterwards. As a
     * CopyOnWriteArrayList, readers iterate a snapshot while the loader thread clears and adds.
     */
    @Nullable
    private List<AdDanmakuBean> danmakuList;
    /**
     * Rebuilt on each successful load: the danmakuList beans first, then one bean per float layer.
     * indexOfBean searches it, and whether it is non-empty decides whether the icon is shown.
     */
    private List<AdDanmakuBean> floatDanmakuBeans;
    private AdCmInfo adService;
    private DanmuPanelManager ugcPanel;
    private Activity activity;
    private DmAdvert advert;
    private AdDanmakuParams params;
    /**
     * One Bundle is created once and cleared on each update, so every post hands observers the
     * same instance.
     */
    private Bundle iconBundle;

    AdDanmakuController(Activity activity, @NonNull AdCmInfo adService) {
        this.activity = activity;
        this.adService = adService;
        ugcPanel = new DanmuPanelManager(activity);
    }

    /**
     * 视频播放
     */
    void loadAds(PlayerParams params) {
        // With no cm config or no player params it returns before replacing params, so earlier
        // params, advert and icon state stay in place.
        JSONObject adCm = adService.getCmConfig();
        if(adCm == null || params== null){
            return ;
        }
        this.params = new AdDanmakuParams(adCm, params);
        if (this.params.shouldLoadDm()) {
            requestAdvert(this.params);
        } else {
            // Passing null forces the hidden icon state, so a video that needs no load still
            // clears an icon left by the previous video.
            updateIconBundle(null);
        }
    }


    private void requestAdvert(@NonNull final AdDanmakuParams adsParams) {
        // Everything inside runs on the executor thread, including onAdvertLoaded. The view model
        // writes use postValue, which can be called from a background thread.
        OkRetroManager.getExecutor().execute(() -> {

            final VideoAdDanmakuApiService.VideoAdParamsMap params = adsParams.buildParams();
            DmAdvert dmAdvert = null;
            try {
                // Any network or parsing exception is logged and leaves dmAdvert null.
                // onAdvertLoaded still runs, so the icon is refreshed either way.
                dmAdvert = ResponseHelper.getGeneralBody(ServiceFactory.create(VideoAdDanmakuApiService.class).getDm(params, BiliAccount.getInstance(BiliContext.getApplication()).getAccessKey()).execute());
            } catch (Exception e) {
                BLog.e(e.getMessage());
            }
            onAdvertLoaded(dmAdvert);
        });
    }

    /**
     * 解析并进行构建
     *
     * @param dmAdvert dm数据
     */
    private void onAdvertLoaded(DmAdvert dmAdvert) {
        if (dmAdvert != null) {
            advert = filterAdvert(dmAdvert);
            BiliAdVertViewModel.postAdvert(activity, advert);
            // The order matters: loadBitmaps fills danmakuList, buildDanmakuList copies it into
            // floatDanmakuBeans, and updateIconBundle then checks floatDanmakuBeans.
            loadBitmaps(adService.getFace());
            buildDanmakuList();
        }
        updateIconBundle(advert);
    }

    private void buildDanmakuList() {

        // A fresh list on each build means indexOfBean only sees beans from the current load.
        floatDanmakuBeans = new ArrayList<>();

        // 加载稿件内弹幕
        if (danmakuList != null && danmakuList.size() > 0) {
            // In-video beans come first, so float-layer positions are offset by their count. For
            // example, with 2 danmaku beans and 1 float layer, the float bean sits at index 2.
            floatDanmakuBeans.addAll(danmakuList);
        }
        // 加载浮层
        if (advert.adsFloatLayers != null && advert.adsFloatLayers.size()> 0 ) {
            for (Dm item : advert.adsFloatLayers) {
                AdDanmakuBean danmakuBean = BundleParams.toDanmakuBean(item.getCard());
                floatDanmakuBeans.add(danmakuBean);
            }
        }
        // 加载广告数据给面板
        if (ugcPanel != null) {
            // The panel gets the filtered adsInfo followed by the filtered float layers, together
            // with a newly built data provider.
            List<Dm> list = new ArrayList<>();
            if (advert.adsInfo != null) {
                list.addAll(advert.adsInfo);
            }
            if (advert.adsFloatLayers != null) {
                list.addAll(advert.adsFloatLayers);
            }
            ugcPanel.loadData(list,createDataProvider());
        }

    }



    /**
     * 数据加载出来后，筛选出有效的弹幕、引导卡
     *
     * @param data dm数据
     */
    private DmAdvert filterAdvert(@NonNull DmAdvert data) {
        // Keeps only items that have adInfo and a card valid for their role: a danmaku card for
        // adsInfo, a guide card for float layers. It rewrites the lists on the passed object and
        // returns that object. A null list stays null.
        List<Dm> adsInfoFiltered = new ArrayList<>();
        if (data.adsInfo != null) {
            for (Dm item : data.adsInfo) {
                if (item.adInfo != null && item.getCard() != null && item.getCard().isValidDanmaku()) {
                    adsInfoFiltered.add(item);
                }
            }
            data.adsInfo = adsInfoFiltered;
        }
        List<Dm> adsFloatLayersFiltered = new ArrayList<>();
        if (data.adsFloatLayers != null) {
            for (Dm item : data.adsFloatLayers) {
                if (item.adInfo != null && item.getCard() != null && item.getCard().isValidGuide()) {
                    adsFloatLayersFiltered.add(item);
                }
            }
            data.adsFloatLayers = adsFloatLayersFiltered;
        }
        return data;
    }


    /**
     * Clearing first means a reload with no adsInfo leaves an existing list empty instead of
     * holding stale beans.
     */
    private void loadBitmaps(String face) {
        if (danmakuList != null) {
            danmakuList.clear();
        }
        if (advert == null || advert.adsInfo == null || advert.adsInfo.size() == 0) {
            return;
        }
        if (danmakuList == null) {
            danmakuList = new CopyOnWriteArrayList<>();
        }

        //如果传入了顶层的logo ，用这个。不再用每个item下的
        boolean isNullFaceFromSdk = TextUtils.isEmpty(face);
        // When a top-level face URL is given, one avatar is loaded and shared by every bean.
        // Otherwise each card's adverLogo is loaded per item.
        Bitmap logo = isNullFaceFromSdk ? null : BitmapUtils5.loadAvatar(BiliContext.getApplication(), face);
        for (Dm item : advert.adsInfo) {
            Card card = item.getCard();
            if (card == null) {
                continue;
            }
            if (isNullFaceFromSdk) {
                logo = BitmapUtils5.loadAvatar(BiliContext.getApplication(), card.adverLogo);
            }
            AdDanmakuBean bean = BundleParams.toDanmakuBean(card);
            bean.setBitmapAdverLogo(logo);
            bean.setBitmapCover(BitmapUtils5.loadTvImage(BiliContext.getApplication(), bean.getCover()));
            if (danmakuList != null)
                danmakuList.add(bean);
            else
                return;
        }
    }

    /**
     * 每次广告数据加载结束，刷新 icon 状态，用于弹出引导卡或彻底关闭按钮
     */
    private void updateIconBundle(DmAdvert advert) {
        // 1.自己内部维护数据改变
        if (iconBundle == null) {
            iconBundle = new Bundle();
        } else {
            iconBundle.clear();
        }
        // 没有参数或广告数据时，是全隐藏的状态
        // OGV with no recommendation for this episode stays hidden. Otherwise the icon shows only
        // when float beans exist. It uses 102 with the icon card's first cover URL, or 101 with an
        // empty URL when there is no cover.
        if (params == null || advert == null || (params.isOgv() && !params.hasRecommend())) {
            iconBundle.putInt("icon_type", 100);
            iconBundle.putString("icon_url", "");

        } else if ((floatDanmakuBeans != null && floatDanmakuBeans.size() > 0)) {
                if (advert.icon != null
                        && advert.icon.adInfo != null
                        && advert.icon.adInfo.extra != null
                        && advert.icon.adInfo.extra.card != null) {
                    String coverUrl = advert.icon.adInfo.extra.card.getFirstCoverUrl();
                    if (!TextUtils.isEmpty(coverUrl)) {
                        iconBundle.putInt("icon_type", 102);
                        iconBundle.putString("icon_url", coverUrl);
                    } else {
                        iconBundle.putInt("icon_type", 101);
                        iconBundle.putString("icon_url", "");
                    }
                } else {
                    iconBundle.putInt("icon_type", 101);
                    iconBundle.putString("icon_url", "");

                }
        } else {
            iconBundle.putInt("icon_type", 100);
            iconBundle.putString("icon_url", "");
        }
        // 2. 拿到 activity  发送给外层 view
        BiliAdVertViewModel.postBundle(activity, iconBundle);

    }

    /**
     * 主动重新更新 icon
     */
    void refreshIcon() {
        updateIconBundle(this.advert);
    }

    /**
     * 构建播放器的事件上报工具，有自定义的监测时，传 PlayerEvent，没有则传 null
     *
     * @return 构建的播放器事件事件
     */
    @Nullable
    PlayerEvents buildReportParams() {
        // Returns null before loadAds has set params, for OGV videos, and when monitor_info has no
        // entry for the current cid.
        if (this.params == null || this.params.isOgv() || !this.params.hasMonitor()){
            return null;
        }else {
            return new AdPlayReporter(this.params.getMonitorUrls(), this.params.getAvId(),params.getCid());
        }
    }

    /**
     * 构建 sdk 用于上报的数据
     *
     * @return DanmakuAdListener
     */
    @Nullable
    public DanmakuAdListener<Dm> createDataProvider() {
        // Builds a new tracker on each call and hands it the live danmakuList reference. It
        // returns null until loadAds has set params.
        if (params == null) {
            return null;
        }
        if (!params.isOgv()) {
            // UGC trackers get only the icon and lists. OGV trackers also get season id, episode
            // id and season type, passed as strings.
            return new UgcDanmakuAdTracker(prepareIcon(), danmakuList, advert == null ? null : advert.adsInfo);
        } else {
            return new DanmakuAdTracker(prepareIcon(), String.valueOf(params.getSeasonId()), String.valueOf(params.getEpisodeId()), String.valueOf(params.getSeasonType()), danmakuList, advert != null ? advert.adsInfo : null);
        }
    }


    /**
     * Writes avId and cid into the advert's own Icon object in place, so every call stamps the
     * same instance with the current ids.
     */
    private Icon prepareIcon() {
        Icon icon = null;
        if (advert != null && params != null) {
            icon = advert.icon;
            if (icon != null) {
                icon.avId = params.getAvId();
                icon.cid = params.getCid();
            }
        }
        return icon;
    }

    public DanmuPanelManager getUgcPanel() {
        return ugcPanel;
    }

    /**
     * 返回 bean 在浮层弹幕列表中的位置，列表为空或 bean 为 null 时返回 0
     */
    public int indexOfBean(AdDanmakuBean bean) {
        // A result of 0 also covers a null bean or an empty list. A bean that is not in the list
        // gets -1 from indexOf.
        if (floatDanmakuBeans == null || floatDanmakuBeans.size() <= 0 || bean == null) {
            return 0;
        }
        return floatDanmakuBeans.indexOf(bean);
    }


    @Override
    public List<AdDanmakuBean> getDanmakus() {
        return danmakuList;
    }

    /**
     * Nothing is inserted into danmakuList. Each createDataProvider call builds its own tracker.
     */
    @Override
    public void addDanmaku(@NotNull AdDanmakuBean adDanmakuBean) {
        // 只隐藏对应的 bean
        if(createDataProvider()!= null) {
            createDataProvider().hideBean(adDanmakuBean);
        }
    }
}
