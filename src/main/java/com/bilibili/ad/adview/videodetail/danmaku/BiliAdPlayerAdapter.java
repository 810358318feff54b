/*
 * Shows advertising content over a video player: it loads ad danmaku for the current page, places
 * timed floating guide cards over the player, and opens an ad panel on icon or card clicks. Player
 * lifecycle and EventHub events drive loading, reporting and cleanup; the AdDanmakuController held
 * in mBiliAdDmRepository is rebuilt on each load and is both data source and report sink. A
 * GuideShowController polls playback position on its own thread every 800 ms and posts show or
 * hide work for each guide, while mGuideViewMap and mHideTasks hold the views now on screen and
 * their pending timeouts. Guides need the danmaku player, which is only fetched one second after
 * onPrepared.
 */
package com.bilibili.ad.adview.videodetail.danmaku;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import app.player.BundleParams;
import app.player.AdPanelManager;
import app.player.DimensionUtils3;
import app.player.EventHub;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.PlaybackSelection;
import app.player.ResourceIds13;

import com.bilibili.ad.adview.videodetail.panel.model.Dm;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController;
import tv.danmaku.biliplayer.context.controller.DemandVerticalController;
import tv.danmaku.biliplayer.context.controller.PlayerControllerView;
import tv.danmaku.biliplayer.context.controller.SeekableControllerWidget;
import tv.danmaku.biliplayer.features.biliad.AdCmInfo;
import tv.danmaku.biliplayer.features.biliad.AdIconClickListener;
import tv.danmaku.biliplayer.features.biliad.BiliAdDanmakuViewModel;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.videoplayer.core.danmaku.DanmakuPlayer;
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuBean;

public class BiliAdPlayerAdapter extends PlayerAdapter implements EventHub.EventListener,
        AdIconClickListener {

    /**
     * Registered with EventHub in onAttached; onEvent branches on these same strings.
     */
    private static final String[] REGISTER_EVENTS = new String[]{
            "BasePlayerEventPlayingPageChanged",
            "BasePlayerEventOnVideoSeekComplete",
            "BasePlayerEventPlayPauseToggle",
            "BasePlayerEventOnWillPlay",
            "DemandPlayerEventDismissAllPopupWindow",
            "DemandPlayerEventFirstStartAfterPrepared",
            "AdEventevent_hide_ad_danmaku",
            "AdEventevent_on_ad_icon_show",
    };

    /**
     * Period in milliseconds at which mMonitorTask reposts itself.
     */
    private static final int AUTO_REFRESH_PERIOD = 1000; //一秒一同步
    /**
     * Delay in milliseconds between polls of guide visibility by GuideShowController.
     */
    private static final long PULSE_INTERVAL = 800;
    private static final int PADDING_LANDSCAPE = DimensionUtils3.dpToPx(20f);
    private static final int PADDING_VERTICAL = DimensionUtils3.dpToPx(8f); // 8dp
    /**
     * Passed unchanged as the third argument of onProgress in mMonitorTask.
     */
    private static final int OFFSET = 500;


    /**
     * Reports duration and position once, then reposts itself after AUTO_REFRESH_PERIOD whether or
     * not it reported, so the chain keeps running until removeCallbacks(mMonitorTask) is called.
     */
    private Runnable mMonitorTask = new Runnable() {
        @Override
        public void run() {
            if (mBiliAdDmRepository != null && mBiliAdDmRepository.buildReportParams() != null) {
                mBiliAdDmRepository.buildReportParams().onProgress(getDuration(), getCurrentPosition(), OFFSET);
            }
            postDelay(this, AUTO_REFRESH_PERIOD);
        }
    };

    private AdCmInfo mAdDanmakuInfo;

    private GuideShowController mGuideShowController;
    private DanmakuPlayer mDanmakuPlayerDFM;
    private SeekableControllerWidget mAbsDemandMediaController;
    /**
     * Maps each guide now attached to the controller container to its view; entries are removed as
     * soon as a hide starts, before the fade-out ends. It is read from the pulse thread in
     * pollGuideVisibility and changed by tasks posted from there.
     */
    private ConcurrentHashMap<Dm, View> mGuideViewMap = new ConcurrentHashMap<>();
    /**
     * Timeouts posted by setUpAdGuideView; kept so clearLastData and resetGuides can cancel them.
     */
    private CopyOnWriteArrayList<HideTask> mHideTasks = new CopyOnWriteArrayList<>();
    /**
     * Replaced on every loadDmIfNeed and set to null on destroy; every use first checks it for
     * null.
     */
    private AdDanmakuController mBiliAdDmRepository;

    public BiliAdPlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    /**
     * Subscribes to REGISTER_EVENTS when attached; events before this are not seen.
     */
    @Override
    public void onAttached(PlaybackSelection playbackSelection) {
        registerEvent(this, REGISTER_EVENTS);
    }

    /**
     * Wires the view-model streams: the cm config triggers a load, danmaku requests open the
     * panel, any danmaku event closes it, an advert with float layers starts a new guide poller,
     * and a bundle updates the ad icon on the current controller.
     */
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        BiliAdDanmakuViewModel.observeCmConfig(getActivity(), adCmInfo -> {
            mAdDanmakuInfo = adCmInfo;
            loadDmIfNeed();
        });
        BiliAdDanmakuViewModel.observeDanmakuItems(getActivity(), danmakuRequest -> {
            if (danmakuRequest != null) {
                showAdPanel(danmakuRequest.getFrom(), danmakuRequest.getAdDanmaku());
            }
        });
        BiliAdDanmakuViewModel.observeDanmakuEvents(getActivity(), eventRequest -> {
            if (eventRequest != null) {
                hidePanel();
            }
        });
        BiliAdVertViewModel.observeAdvert(getActivity(), advert -> {
            if (advert != null && advert.adsFloatLayers != null) {
                // The old poller is stopped first so its thread or posted task does not keep
                // polling beside the new one.
                if (mGuideShowController != null) {
                    mGuideShowController.stopPulse();
                }
                mGuideShowController = new GuideShowController(true, advert.adsFloatLayers);
                mGuideShowController.startPulse();
            }
        });
        BiliAdVertViewModel.observeBundle(getActivity(), bundle -> {
            if (bundle != null) {
                // Vertical controllers get the bundle through feedExtraEvent; any other controller
                // already seen gets it through updateAdIcon. Before any controller is set, the
                // bundle is dropped.
                if (mAbsDemandMediaController instanceof DemandVerticalController) {
                    feedExtraEvent(55002, bundle);
                } else if (mAbsDemandMediaController != null) {
                    mAbsDemandMediaController.updateAdIcon(bundle);
                }
            }
        });
    }

    private void loadDmIfNeed() {
        // Old guides, timeouts and poller are cleared even when the early return below follows.
        clearLastData();
        if (getPlayerParams() == null || mAdDanmakuInfo == null) return;
        if (mBiliAdDmRepository != null)
            mBiliAdDmRepository = null;
        // A fresh controller is built for each load, so data from a previous page is not reused.
        mBiliAdDmRepository = new AdDanmakuController(getActivity(), mAdDanmakuInfo);
        mBiliAdDmRepository.loadAds(getPlayerParams());
    }

    /**
     * Resumes guide polling stopped in onActivityStop; startPulse does nothing if already running.
     */
    @Override
    public void onActivityStart() {
        super.onActivityStart();
        if (mGuideShowController != null) {
            mGuideShowController.startPulse();
        }
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        if (mGuideShowController != null) {
            mGuideShowController.stopPulse();
        }
    }

    /**
     * Hides guides with reporting; the poller and the map are not cleared here.
     */
    @Override
    public void onRelease() {
        hideAllGuideView();
    }

    private void hideAllGuideView() {
        if (isGuideViewShowing()) {
            Set<Dm> dmSet = mGuideViewMap.keySet();
            // Removing entries while iterating is allowed because ConcurrentHashMap iterators are
            // weakly consistent and do not throw ConcurrentModificationException.
            for (Dm item : dmSet) {
                hideAdGuideView(item, true);
            }
        }
    }

    /**
     * Closes the panel but returns false, so the back press is not consumed here.
     */
    @Override
    public boolean onBackPressed() {
        hidePanel();
        return false;
    }

    /**
     * Order matters: the panel closes and reports are sent while the controller still exists, and
     * only then is it dropped and the shared collections cleared before the superclass tears down.
     */
    @Override
    public void onActivityDestroy() {
        hidePanel();
        AdToastHelper.getInstance().release();
        if (mBiliAdDmRepository != null && mBiliAdDmRepository.buildReportParams() != null) {
            mBiliAdDmRepository.buildReportParams().onResume();
        }
        mBiliAdDmRepository = null;
        mGuideViewMap.clear();
        mHideTasks.clear();
        super.onActivityDestroy();
    }

    /**
     * The panel is sized for the old orientation, so it is dismissed on any configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hidePanel();
    }

    private void hidePanel() {
        AdPanelManager.getInstance().dismissAll();
    }

    /**
     * Records the new controller and registers this adapter on it through the setter each
     * controller type offers; an unknown type leaves the previous controller in place. Guides are
     * rebuilt after 200 ms, giving the new layout time to size the danmaku view.
     */
    @Override
    public void onMediaControllerChanged(@Nullable OverlayController oldController, @Nullable OverlayController newController) {
        super.onMediaControllerChanged(oldController, newController);
        if (newController instanceof DemandVerticalController) {
            DemandVerticalController controller = (DemandVerticalController) newController;
            controller.setAdWidget(this);
            mAbsDemandMediaController = controller;
        } else if (newController instanceof DemandLandscapeController) {
            DemandLandscapeController controller = (DemandLandscapeController) newController;
            controller.setAdIconClickListener(this);
            mAbsDemandMediaController = controller;
        } else if (newController instanceof PlayerControllerView) {
            PlayerControllerView controller = (PlayerControllerView) newController;
            controller.setAdIconHandler(this);
            mAbsDemandMediaController = controller;
        }
        if (mBiliAdDmRepository != null)
            mBiliAdDmRepository.refreshIcon();
        postDelay(() -> {
            resetGuideViewSizeAndPos();
        }, 200);
    }

    /**
     * The danmaku player is read one second later and handed the current controller as ad danmaku
     * provider; until then mDanmakuPlayerDFM stays null and guides are neither polled nor relaid
     * out.
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        super.onPrepared(iMediaPlayer);
        postDelay(() -> {
            if (mPlayerController != null) {
                if (mPlayerController.getRenderConfig() != null) {
                    mDanmakuPlayerDFM = (DanmakuPlayer) mPlayerController.getRenderConfig().getDanmakuPlayer();
                    if (mDanmakuPlayerDFM != null)
                        mDanmakuPlayerDFM.setAdDanmakuProvider(mBiliAdDmRepository);
                }
            }
        }, 1000);
        AdToastHelper.getInstance().setAdapter(this);
    }

    /**
     * Maps each player event to a report call; page changes also close the panel and reload, seeks
     * restart monitoring and make guides eligible again, and play or pause starts or stops the
     * monitor task.
     */
    @Override
    public void onEvent(String event, Object... args) {
        if ("AdEventevent_on_ad_icon_show".equals(event)) {
            reportAdIconExposed();
        } else if ("AdEventevent_hide_ad_danmaku".equals(event)) {
            if (args != null && args.length >= 1 && args[0] instanceof AdDanmakuBean) {
                reportHideAdDanmaku((AdDanmakuBean) args[0]);
            }
            hidePanel();
        } else if ("BasePlayerEventOnWillPlay".equals(event)) {
            reportVideoEnter();
        } else if ("DemandPlayerEventFirstStartAfterPrepared".equals(event)) {
            reportVideoStart();
            runMonitorTaskIfNeed();
        } else if ("BasePlayerEventPlayingPageChanged".equals(event)) {
            hidePanel();
            reportVideoClose();
            loadDmIfNeed();
        } else if ("BasePlayerEventOnVideoSeekComplete".equals(event)) {
            runMonitorTaskIfNeed();
            if (mGuideShowController != null)
                mGuideShowController.resetGuides();
        } else if ("BasePlayerEventPlayPauseToggle".equals(event)) {
            // A true argument means playing, which restarts the monitor; false stops it. Missing
            // or non-Boolean arguments are ignored.
            if (args != null && args.length >= 1 && args[0] != null && args[0] instanceof Boolean) {
                if ((Boolean) args[0]) {
                    runMonitorTaskIfNeed();
                } else {
                    removeCallbacks(mMonitorTask);
                }
            }
        }
    }


    @Override
    public void onExtraInfo(int what, Object... extra) {
        switch (what) {
            // This code only stops the monitor task; all other values are ignored.
            case 65568:
                removeCallbacks(mMonitorTask);
                break;
        }
    }

    /**
     * Clears ad danmaku from the danmaku player and tells the data provider to hide this bean.
     */
    private void reportHideAdDanmaku(AdDanmakuBean bean) {
        hideMediaControllers();
        if (mDanmakuPlayerDFM != null) {
            mDanmakuPlayerDFM.clearAdDanmaku();
        }
        if (mBiliAdDmRepository != null && mBiliAdDmRepository.createDataProvider() != null) {
            mBiliAdDmRepository.createDataProvider().hideBean(bean);
        }
    }

    /**
     * Each report helper below calls a single method on buildReportParams and does nothing without
     * a controller or params.
     */
    private void reportVideoClose() {
        if (mBiliAdDmRepository != null && mBiliAdDmRepository.buildReportParams() != null)
            mBiliAdDmRepository.buildReportParams().onResume();
    }

    private void reportCompletion() {
        if (mBiliAdDmRepository != null && mBiliAdDmRepository.buildReportParams() != null)
            mBiliAdDmRepository.buildReportParams().onStop();
    }

    private void reportVideoStart() {
        if (mBiliAdDmRepository != null && mBiliAdDmRepository.buildReportParams() != null)
            mBiliAdDmRepository.buildReportParams().onPause();
    }

    private void reportVideoEnter() {
        if (mBiliAdDmRepository != null && mBiliAdDmRepository.buildReportParams() != null)
            mBiliAdDmRepository.buildReportParams().onStart();
    }


    private void reportAdIconExposed() {
        if (mBiliAdDmRepository != null && mBiliAdDmRepository.createDataProvider() != null)
            mBiliAdDmRepository.createDataProvider().showAll();
    }

    /**
     * Removing before posting keeps a single pending chain, so repeated starts do not stack
     * several one-second loops.
     */
    private void runMonitorTaskIfNeed() {
        if (needMonitorTask()) {
            removeCallbacks(mMonitorTask);
            post(mMonitorTask);
        }
    }

    private boolean needMonitorTask() {
        return mBiliAdDmRepository != null && mBiliAdDmRepository.buildReportParams() != null;
    }

    /**
     * Reports completion first, then drops guides and their poller so nothing stays over the ended
     * video.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        reportCompletion();
        clearLastData();
    }

    /**
     * Cancels pending timeouts before hiding, so a timeout cannot fire for a guide already gone.
     * The poller is stopped and dropped, so guides only return when observeAdvert delivers a new
     * advert.
     */
    private void clearLastData() {
        if (mHideTasks != null && mHideTasks.size() > 0) {
            for (HideTask task : mHideTasks) {
                removeCallbacks(task);
            }
            mHideTasks.clear();
        }
        hideAllGuideView();
        if (mGuideViewMap != null)
            mGuideViewMap.clear();
        if (mGuideShowController != null) {
            mGuideShowController.stopPulse();
            mGuideShowController = null;
        }
    }

    /**
     * Show type 0 is used for icon clicks, with no bean.
     */
    @Override
    public void onAdIconClick() {
        showAdPanel(0, null);
    }

    private void showAdPanel(int showType, @Nullable AdDanmakuBean bean) {
        // Without an activity or a loaded controller there is nothing to show, so the call does
        // nothing.
        if (getActivity() == null || mBiliAdDmRepository == null) return;
        hideMediaControllers();
        PlayerScreenMode mode = getCurrentScreenMode();
        AdPanelManager.getInstance().show(getActivity(), getRootView(), mode, showType, mBiliAdDmRepository, bean);

    }

    /**
     * Each guide is hidden without reporting and built again, so its layout is recalculated for
     * the new container size.
     */
    private void resetGuideViewSizeAndPos() {
        if (mDanmakuPlayerDFM == null || mGuideViewMap == null || mGuideViewMap.size() <= 0)
            return;
        Set<Dm> dmSet = mGuideViewMap.keySet();
        for (Dm item : dmSet) {
            // hideAdGuideView removes the entry from the map at once, which lets setUpAdGuideView
            // add a new view for the same Dm.
            hideAdGuideView(item, false);
            setUpAdGuideView(item);
        }
    }

    private boolean isGuideViewShowing() {
        return mGuideViewMap != null && mGuideViewMap.size() > 0;
    }

    private boolean isGuideViewShowing(Dm dm) {
        return mGuideViewMap.containsKey(dm);
    }

    //显示广告浮层
    private void setUpAdGuideView(Dm dm) {
        // Guards against a second view for a Dm already shown; without a card there is no position
        // or lifetime to use.
        if (isGuideViewShowing(dm)) return;
        Card card = dm.getCard();
        if (card == null) return;
        View view = null;
        if (getControllerContainer() != null) {
            // The view is inserted at the controller view's index, so it is drawn beneath the
            // controller; if the controller view is not in the container, no view is made.
            int idx = getControllerContainer().indexOfChild(findViewById(ResourceIds13.id.controller_view));
            if (idx > -1) {
                view = DanmakuCardViews.createView(getContext(), getCurrentScreenMode(), dm, mOnClickListener);
            }
            if (view != null) {
                view.setTag(ResourceIds13.id.ad_tag_dm, dm);
                view.setTag(ResourceIds13.id.ad_tag_danmaku, BundleParams.toDanmakuBean(card));
                view.setOnClickListener(mOnClickListener);
                FrameLayout.LayoutParams params = getLayoutParams(view, card);
                getControllerContainer().addView(view, idx, params);
                showWithAnimator(view);
                mGuideViewMap.put(dm, view);
                HideTask task = new HideTask(dm);
                mHideTasks.add(task);
                // The timeout uses card.danmuLife in milliseconds of wall time, apart from the
                // position check in pollGuideVisibility.
                postDelay(task, card.danmuLife);
            }
        }
    }

    /**
     * Converts the card's percentage position into margins inside the danmaku view and pulls the
     * card back so it fits with padding. Example: width 1000, danmuWidth 90, view width 200,
     * padding 20 gives 900; 900+200 exceeds 980, so left becomes 780. A view wider than the
     * container gives a negative value, which is replaced by the padding.
     */
    private FrameLayout.LayoutParams getLayoutParams(View view, Card item) {
        int padding = PADDING_VERTICAL;
        if (PlayerScreenMode.LANDSCAPE == getCurrentScreenMode()) {
            padding = PADDING_LANDSCAPE;
        }
        int containerWidth = mDanmakuPlayerDFM.getDanmakuView().getWidth();
        int containerHeight = mDanmakuPlayerDFM.getDanmakuView().getHeight();
        float xPercent = item.danmuWidth;
        float yPercent = item.danmuHeight;
        int leftRight = (int) (containerWidth * xPercent / 100);
        int topBottom = (int) (containerHeight * yPercent / 100);
        // Measuring with unspecified specs gives the view's natural size, used for both the fit
        // checks and the fixed width and height below.
        view.measure(0, 0);
        int viewWidth = view.getMeasuredWidth();
        int viewHeight = view.getMeasuredHeight();
        if (leftRight + viewWidth > containerWidth - padding) {
            leftRight = containerWidth - padding - viewWidth;
        }
        if (topBottom + viewHeight > containerHeight - padding) {
            topBottom = containerHeight - padding - viewHeight;
        }
        if (leftRight < 0)
            leftRight = padding;
        if (topBottom < 0)
            topBottom = padding;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.width = viewWidth;
        params.height = viewHeight;
        params.setMargins(leftRight, topBottom, padding, padding);
        return params;
    }

    /**
     * Reporting is optional so relayout in resetGuideViewSizeAndPos does not count as the guide
     * ending.
     */
    private void hideAdGuideView(Dm dm, boolean needReport) {
        if (!isGuideViewShowing(dm)) return;
        if (needReport)
            AdDanmakuReporter.reportFloatShowTime(dm);
        hideWithAnimator(mGuideViewMap.get(dm));
        mGuideViewMap.remove(dm);
    }

    /**
     * Elastic overshoot curve used by the show and hide animations.
     */
    private static class ElasticInterpolator implements Interpolator {

        private float factor;

        ElasticInterpolator(float factor) {
            this.factor = factor;
        }

        @Override
        public float getInterpolation(float input) {
            // With factor 0.8, input 0 gives 2^0 times sin(-π/2) plus 1, which is 0; input 1 gives
            // about 0.001 times sin(2π) plus 1, which is 1, with damped swings between.
            return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
        }
    }

    /**
     * Posted with the card's lifetime as delay; hides its guide with reporting when it fires.
     */
    class HideTask implements Runnable {

        Dm dm;

        HideTask(@NonNull Dm dm) {
            this.dm = dm;
        }

        @Override
        public void run() {
            hideAdGuideView(dm, true);
        }
    }

    /**
     * Shared by every guide view; the Dm and bean come from view tags set in setUpAdGuideView. A
     * tag of the wrong type is logged and the click ignored; a null Dm is ignored by removeGuide
     * and hideGuide.
     */
    private View.OnClickListener mOnClickListener = v -> {
        Dm dm;
        AdDanmakuBean danmakuBean;
        try {
            dm = (Dm) v.getTag(ResourceIds13.id.ad_tag_dm);
            danmakuBean = (AdDanmakuBean) v.getTag(ResourceIds13.id.ad_tag_danmaku);
        } catch (Exception e) {
            BLog.e(e.getMessage());
            return;
        }
        // The close control removes the guide for good, while a click anywhere else only hides it
        // for this pass, reports the click and opens the panel with show type 2.
        if (v.getId() == ResourceIds13.id.fr_close) {
            if (mGuideShowController != null) {
                mGuideShowController.removeGuide(dm);
            }
        } else {
            if (mGuideShowController != null) {
                mGuideShowController.hideGuide(dm);
                AdDanmakuReporter.reportClick(dm);
            }
            showAdPanel(2, danmakuBean);
        }
    };

    /**
     * Scale pulses to 1.05 and back over 480 ms while alpha fades in over 160 ms, all through the
     * elastic curve set on the AnimatorSet.
     */
    private void showWithAnimator(View guideView) {
        if (guideView != null) {
            guideView.setVisibility(View.VISIBLE);
            guideView.clearAnimation();
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(guideView, "scaleX", 1f, 1.05f, 1f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(guideView, "scaleY", 1f, 1.05f, 1f);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(guideView, "alpha", 0f, 1f);
            scaleXAnim.setDuration(480);
            scaleYAnim.setDuration(480);
            alphaAnim.setDuration(160);
            AnimatorSet set = new AnimatorSet();
            set.setInterpolator(new ElasticInterpolator(0.8f));
            set.play(scaleXAnim).with(scaleYAnim).with(alphaAnim);
            set.start();
            // A guide added while controllers are visible is dimmed right away, matching the
            // others.
            if (isMediaControllersShown()) {
                alphaOnControllerChange(true);
            }
        }
    }

    /**
     * The view leaves the container only when the fade ends, and only if the container still
     * exists.
     */
    private void hideWithAnimator(View view) {
        if (view != null) {
            view.clearAnimation();
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.05f, 1f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.05f, 1f);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            scaleXAnim.setDuration(480);
            scaleYAnim.setDuration(480);
            alphaAnim.setDuration(480);
            AnimatorSet set = new AnimatorSet();
            set.setInterpolator(new ElasticInterpolator(0.8f));
            set.play(scaleXAnim).with(scaleYAnim).with(alphaAnim);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (getControllerContainer() != null) {
                        view.setVisibility(View.GONE);
                        getControllerContainer().removeView(view);
                    }
                }
            });
            set.start();
        }
    }

    /**
     * Dims guides and reports icon exposure each time controllers show.
     */
    @Override
    public void onMediaControllersShow() {
        super.onMediaControllersShow();
        if (!isMediaControllersShown()) {
            alphaOnControllerChange(true);
        }
        reportAdIconExposed();
    }

    @Override
    public void onMediaControllersHide() {
        super.onMediaControllersHide();
        if (isMediaControllersShown()) {
            alphaOnControllerChange(false);
        }
    }

    /**
     * Fades every guide to 0.2 alpha when controllers show and back to 1 when they hide, over 300
     * ms; does nothing without guides.
     */
    private void alphaOnControllerChange(boolean show) {
        if (!isGuideViewShowing()) return;
        for (View view : mGuideViewMap.values()) {
            if (show) {
                ObjectAnimator ba = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.2f);
                ba.setDuration(300);
                ba.start();
            } else {
                ObjectAnimator ba = ObjectAnimator.ofFloat(view, "alpha", 0.2f, 1f);
                ba.setDuration(300);
                ba.start();
            }
        }
    }

    /**
     * Polls playback position and decides which guides should be visible. dmList is its own copy
     * of all guides, while guideDms is the list passed in and shrinks as guides are hidden or
     * removed.
     */
    private class GuideShowController implements Runnable {
        /**
         * Volatile because it is read by the pulse thread and written from callers of startPulse
         * and stopPulse.
         */
        private volatile boolean running;
        private List<Dm> dmList = new ArrayList<>();
        private Handler handler;
        private boolean useOwnThread;
        private List<Dm> guideDms;

        GuideShowController(boolean useOwnThread, List<Dm> guideDms) {
            this.useOwnThread = useOwnThread;
            dmList.addAll(guideDms);
            this.guideDms = guideDms;
        }

        /**
         * Each start with useOwnThread creates a new HandlerThread, since stopPulse quits the
         * previous looper. running only becomes true once a handler exists.
         */
        private synchronized void startPulse() {
            if (!running) {
                if (useOwnThread) {
                    HandlerThread handlerThread = new HandlerThread("ad_guide_show_pulse");
                    handlerThread.start();
                    handler = new Handler(handlerThread.getLooper());
                } else {
                    handler = getHandler();
                }
                if (handler != null) {
                    handler.post(this);
                    running = true;
                }
            }
        }

        @Override
        public void run() {
            // Reposting before polling keeps the 800 ms cycle going even if a poll returns early.
            if (handler != null) {
                handler.postDelayed(this, PULSE_INTERVAL);
                pollGuideVisibility();
            }
        }

        private synchronized void pollGuideVisibility() {
            if (!running || guideDms == null || guideDms.size() == 0) {
                return;
            }
            // A guide is visible for positions after danmuBegin up to danmuBegin plus danmuLife;
            // for begin 5000 and life 3000, positions 5001 through 8000 qualify.
            long time = getCurrentPosition();
            // A position of zero or less is skipped, so no guide is shown before playback has a
            // position, nor before the danmaku player is set, since getLayoutParams reads its view.
            if (time <= 0 || mDanmakuPlayerDFM == null) {
                return;
            }
            for (Dm dm : guideDms) {
                Card card = dm.getCard();
                long stTime = card.danmuBegin;
                long endTime = stTime + card.danmuLife;
                if (time > stTime && time <= endTime) {
                    //在浮层范围内
                    if (!dm.isPolled && !isGuideViewShowing(dm)) {
                        // isPolled stops a guide shown once, then hidden by its timeout, from
                        // reappearing in the same pass until resetGuides clears it.
                        dm.isPolled = true;
                        dm.startShowTime = System.currentTimeMillis();
                        AdDanmakuReporter.reportShow(dm);
                        // View work is posted through the adapter rather than done on this pulse
                        // thread.
                        post(() -> setUpAdGuideView(dm));
                    }
                } else if (isGuideViewShowing(dm)) {
                    post(() -> hideAdGuideView(dm, true));
                }
            }
        }

        /**
         * Runs after a seek: cancels timeouts, clears every isPolled flag, and refills guideDms
         * from dmList, so hidden guides can show again while removed ones cannot.
         */
        private synchronized void resetGuides() {
            for (HideTask task : mHideTasks) {
                removeCallbacks(task);
            }
            mHideTasks.clear();
            for (Dm dm : dmList) {
                dm.isPolled = false;
            }
            guideDms.clear();
            guideDms.addAll(dmList);
        }

        /**
         * The guide leaves guideDms only if it was showing, so a later seek brings it back through
         * resetGuides.
         */
        private synchronized void hideGuide(Dm dm) {
            if (dm != null) {
                cancelHideTask(dm);
                if (isGuideViewShowing(dm)) {
                    hideAdGuideView(dm, true);
                    guideDms.remove(dm);
                }
            }
        }

        /**
         * Dropping the guide from dmList as well keeps resetGuides from restoring it.
         */
        private synchronized void removeGuide(Dm dm) {
            if (dm != null) {
                cancelHideTask(dm);
                if (isGuideViewShowing(dm)) {
                    hideAdGuideView(dm, true);
                    guideDms.remove(dm);
                    dmList.remove(dm);
                }
            }
        }

        /**
         * Cancels every pending timeout for this Dm but leaves the tasks in mHideTasks.
         */
        private void cancelHideTask(Dm dm) {
            if (dm != null && mHideTasks != null && mHideTasks.size() > 0) {
                for (HideTask task : mHideTasks) {
                    if (dm.equals(task.dm)) {
                        removeCallbacks(task);
                    }
                }
            }
        }

        /**
         * With its own thread the looper is quit, using quitSafely on API 18 and up; otherwise
         * only this runnable is removed from the shared handler.
         */
        private synchronized void stopPulse() {
            if (running && handler != null) {
                if (useOwnThread) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) handler.getLooper().quitSafely();
                    else handler.getLooper().quit();
                } else {
                    handler.removeCallbacks(this);
                }
                running = false;
            }
        }
    }

    /**
     * Router action that returns BiliAdPlayerAdapter.class for any request.
     */
    public static class AdPlayerRouteHandler implements Action {
        @Override
        @Nullable
        public Object act(RouteRequest2 request) {
            Class targetClass = resolveTargetClass(request);
            return targetClass;
        }

        @Nullable
        public Class resolveTargetClass(RouteRequest2 request) {
            return BiliAdPlayerAdapter.class;
        }
    }

}
