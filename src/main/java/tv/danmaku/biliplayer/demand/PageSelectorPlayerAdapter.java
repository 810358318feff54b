/*
 * Adds an episode (page) picker to the player. It works only when the video has at least two pages
 * and page selection is not disabled. Each new controller gets a provider; its page button hides
 * the controls and opens a popup with a grid of pages. The panel and popup are built once and
 * rebuilt whenever the screen mode differs from the one last shown. A tapped page passes through
 * checks and then plays through the director or through switchResource. Event-hub events keep the
 * selected index, the previous and current page numbers and the page list in sync, and
 * feedCurrentPage reports that pair as extra event 10001.
 */
package tv.danmaku.biliplayer.demand;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.player.AppResources14;
import app.player.DensityUtils8;
import app.player.EventHub;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.VideoItem2;
import app.player.VideoPlayDirector;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController;
import tv.danmaku.biliplayer.context.controller.PlayerControllerView;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.videoplayer.core.danmaku.DanmakuManager;

public class PageSelectorPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {
    protected PopupWindow mPopupWindow;
    protected int mPrevPage; //前一集
    /**
     * Stays -1 until a page-changed event or feedCurrentPage sets it; onPrepared treats a negative
     * value as the signal that no page has been reported yet.
     */
    protected int mCurrPage = -1; //当前集
    private LinearLayout mPageListPanel; //分集选择器面板
    private PageListAdapter mPageAdapter;//分集选择器适配器
    /**
     * Set to true when the panel is shown; hidePageListPannel does nothing while this is false.
     */
    private boolean mPageListPanelShown;
    /**
     * Zero or less means the count is worked out automatically; the first showPageListPanel stores
     * the result here, and later calls reuse it.
     */
    private int mPageListColumnCount;//分集选择器的列数
    private RecyclerView mPageView;//分集选择器
    /**
     * Compared on every show: a different mode forces both the panel and the popup to be rebuilt,
     * because the width, height and animation depend on the mode.
     */
    private PlayerScreenMode mLastScreenMode = null;//竖屏UI和横屏UI切换

    public PageSelectorPlayerAdapter(@NonNull PlayerContext2 args) {
        super(args);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Each of these names is handled in onEvent below; events not in this list never reach it.
        registerEvent(this, new String[]{
                "BasePlayerEventPlayingPageChanged",
                "BasePlayerEventPlayerParamsUpdated",
                "DemandPlayerEventDismissAllPopupWindow",
                "BasePlayerEventSwitchPage",
                "BasePlayerEventOnVideoUpdate"
        });
    }

    @Override
    public void onMediaControllerChanged(OverlayController oldCtrl, OverlayController newCtrl) {
        super.onMediaControllerChanged(oldCtrl, newCtrl);
        // Both controller types get the same provider, so the page button behaves the same in
        // landscape and in vertical fullscreen.
        if (newCtrl instanceof DemandLandscapeController) {//横屏UI
            ((DemandLandscapeController) newCtrl).setPageListProvider(mPageSelectActionCallback);
        } else if (newCtrl instanceof PlayerControllerView) {//竖屏UI(全屏)
            ((PlayerControllerView) newCtrl).setPageListProvider(mPageSelectActionCallback);
        }
    }

    //该视频是否有多集
    protected boolean isSelectable() {
        // A single page counts as nothing to pick: a page array of length 1 returns false, as does
        // a null holder, null params or a null array.
        PageSelector holder = getPlayerParamsHolder();
        return holder != null
                && holder.params != null
                && holder.params.videoParams.getResolveParamsArray() != null
                && holder.params.videoParams.getResolveParamsArray().length > 1
                && !holder.params.videoParams.isPageSelectDisabled();
    }

    //分集选择器
    private DemandLandscapeController.PageListProvider mPageSelectActionCallback = new DemandLandscapeController.PageListProvider() {
        @Override
        public boolean isMultiPage() {
            // Reads a bundle flag that defaults to false; it does not depend on the page count,
            // unlike hasPages.
            ParamsBundle bundle = ParamsBundle.fromParams(getPlayerParams());
            return (boolean) bundle.getValue("bundle_key_bangumi_has_interaction_ep", false);
        }

        @Override
        public boolean hasPages() {
            return isSelectable();
        }

        @Override
        public void onPageSelectorClick(View view) {
            // The controls are hidden before the panel appears so the two never overlap; both
            // report events follow the show.
            hideMediaControllers();//隐藏控制界面
            showPageListPanel();//显示分集选择器面板(全屏时)
            postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_episode_menu_click", "click", "", "");
            postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.episode.0.player"));
        }
    };

    //隐藏分集选择器
    public void hidePageListPannel() {
        // Focus is released first, and the dismiss runs 100 ms later; dismissing triggers
        // mOnDismissListener, which hides the controls again.
        if (mPageListPanelShown) {
            mPageListPanel.clearFocus();
            mPopupWindow.setFocusable(false);
            postDelay(new Runnable() {
                @Override
                public void run() {
                    mPopupWindow.dismiss();
                    hideMediaControllers();//隐藏控制界面
                }
            }, 100);
        }
    }
    //分集选择器面板(全屏时)
    protected void showPageListPanel() {
        PageSelector params = getPlayerParamsHolder();
        //横屏还是竖屏
        PlayerScreenMode screenMode = getCurrentScreenMode();
        // The code below dereferences params.params freely, relying on isSelectable having already
        // checked the holder, the params and the page array.
        if (isSelectable()) {
            boolean isBangumi = params.params.isEpisode();
            boolean isPrevue = params.params.isPrevueSection();
            boolean isCoverShow = "1".equals(ParamsBundle.fromParams(params.params).getValue("bundle_key_bangumi_is_cover_show", "0"));
            // Both branches give the cached value, so columnCount starts as the stored count and
            // is replaced just below when that count is zero or less.
            int columnCount = mPageListColumnCount > 0 ? mPageListColumnCount : mPageListColumnCount;
            //页面
            ResolveResourceParams[] mParamsArray = params.params.videoParams.getResolveParamsArray();
            //集合的下标
            int currentPageIndex = params.getSelectedIndex();
            if (mPageListColumnCount <= 0) {  // 自动判断列数
                if (mParamsArray != null && isBangumi) {//番剧
                    // Example: a bangumi with 10 pages gets min(4, 10) = 4 columns, one with 3
                    // pages gets 3, and a prevue or cover-show list gets 1. Anything that is not a
                    // bangumi also gets 1.
                    columnCount = isPrevue || isCoverShow ? 1 : Math.min(4, mParamsArray.length);
                } else {
                    columnCount = 1;
                }
                // Cached, so a later show with a different page count keeps this column count.
                mPageListColumnCount = columnCount;
            }
            // When the holder has no selected index, the code searches for the page whose cid and
            // avid both match the current resolve params. If none matches, the index stays -1.
            if (currentPageIndex == -1) {
                ResolveResourceParams[] pages = mParamsArray;
                if (pages != null) {
                    ResolveResourceParams currentPage = params.params.videoParams.getResolveParams();
                    long currentCid = currentPage.mCid;
                    long currentAvid = currentPage.mAvid;
                    for (int i = 0; i < pages.length; i++) {
                        if (pages[i].mCid == currentCid && pages[i].mAvid == currentAvid) {
                            currentPageIndex = i;
                            break;
                        }
                    }
                }
            }
            // The page count shown in titles; it is 0 when the array is null.
            int pageCountByLand;
            ResolveResourceParams[] pages = params.params.videoParams.getResolveParamsArray();
            if (pages != null) {
                pageCountByLand = pages.length;
            } else {
                pageCountByLand = 0;
            }
            // The panel is rebuilt on first use and after a screen-mode change; otherwise the
            // existing panel and its adapter are reused.
            if (mPageListPanel == null || screenMode != mLastScreenMode) { //竖屏UI和横屏UI切换
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mPageListPanel = (LinearLayout) inflater.inflate(AppResources14.Layouts.bili_app_player_options_pannel_pagelist, null);
                TextView titleTv = (TextView) mPageListPanel.findViewById(AppResources14.Ids.title);
                int seasonType = params.params.videoParams.getResolveParams().mExtraParams.get("season_type", -1);
                String title = getContext().getString(AppResources14.Strings.Player_page_list_selector_pannel_title);
                // The title starts as the default text. A bangumi with season_type > 0 switches to
                // the TV variants, with the count when there are pages. A prevue then overrides
                // both: with 12 pages it uses the section format with "12", and with none it uses
                // the section title.
                if (isBangumi && seasonType > 0) {
                    if (pageCountByLand == 0) {
                        title = getContext().getString(AppResources14.Strings.Player_page_list_selector_pannel_title_tv);
                    } else {
                        title = getContext().getString(AppResources14.Strings.Player_page_list_selector_pannel_title_bangumi_tv, String.valueOf(pageCountByLand));
                    }
                }
                if (isPrevue) {
                    if (pageCountByLand > 0) {
                        title = getContext().getString(AppResources14.Strings.Player_page_list_selector_pannel_title_bangumi_section, String.valueOf(pageCountByLand));
                    } else {
                        title = params.params.getSectionTitle();
                    }
                }
                titleTv.setText(title);
                // The 300dp width applies only outside vertical fullscreen. The 16dp margin is
                // halved (8dp) around the list and quartered (4dp) around each item.
                float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300.0f, getContext().getResources().getDisplayMetrics());//300dp
                final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, getContext().getResources().getDisplayMetrics());
                mPageView = new RecyclerView(getContext());
                LinearLayout.LayoutParams layoutParams;
                if (screenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {//垂直全屏(竖屏)
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    layoutParams = new LinearLayout.LayoutParams((int) width, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                layoutParams.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                mPageView.setLayoutParams(layoutParams);
                RecyclerView.LayoutManager lm = new GridLayoutManager(getContext(), columnCount);
                mPageView.setLayoutManager(lm);//分集选择器的List布局
                //设置间距
                mPageView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                        // The spacing is applied by setting margins on each item's layout params
                        // rather than by filling outRect.
                        lp.setMargins(margin / 4, margin / 4, margin / 4, margin / 4);
                    }
                });
                boolean showLabel = isPrevue || isCoverShow;
                mPageAdapter = new PageListAdapter(getActivity(), pages, showLabel);//分集选择 适配器
                mPageView.setAdapter(mPageAdapter);//适配器
                //item点击事件的监听器
                mPageAdapter.setClickListener(new PageListAdapter.OnPageClickListener() {
                    @Override
                    public void onPageClick(int index) {
                        onPageListItemClick(index);//点击item播放该页视频
                    }
                });
                // The list is appended after the inflated content, so it sits below the title.
                mPageListPanel.addView(mPageView);
            }
            // After a rebuild the adapter already exists; on a reused panel the else branch pushes
            // the current page array into the existing adapter.
            if (mPageAdapter == null) {
                boolean showLabel = isPrevue || isCoverShow;
                mPageAdapter = new PageListAdapter(getActivity(), pages, showLabel);
                mPageView.setAdapter(mPageAdapter);
            } else {
                mPageAdapter.setPages(pages);
            }
            // Applied on every show, so the adapter's size mode follows the column count even when
            // the panel is reused.
            mPageAdapter.setSizeMode(columnCount);
            setPageListSelectedPosition(currentPageIndex);
            mPageView.scrollToPosition(currentPageIndex);
            //构造分集选择弹出Window
            initPopupWindow(mPageListPanel, screenMode);
            mPopupWindow.setFocusable(true);//焦点拿到mPageListPanel
            mPageListPanel.requestFocus();
            //为弹出Window设置内容
            mPopupWindow.setContentView(mPageListPanel);
            //显示弹出窗口
            if (screenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) { //垂直全屏(竖屏)
                mPopupWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
            } else if (screenMode == PlayerScreenMode.LANDSCAPE) {//横屏
                mPopupWindow.showAtLocation(getRootView(), Gravity.RIGHT, 0, 0);
            }
            mPageListPanelShown = true;
            // Stored only after the popup is shown, so the next call can detect a change of mode.
            mLastScreenMode = screenMode;

        }
    }

    //弹出窗口(全屏时的分集选择器弹出框)
    protected void initPopupWindow(View contentView, final PlayerScreenMode screenMode) {
        // The popup is created on first use or when the mode passed in differs from the last shown
        // mode; otherwise the existing one is kept.
        if (mPopupWindow == null || screenMode != mLastScreenMode) {
            int h;
            //窄条形面板
            if (screenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
                // In vertical fullscreen the popup is a full-width sheet 380 units tall after
                // density scaling, shown from the bottom; otherwise it is a full-height side panel
                // as wide as its content.
                h = (int) DensityUtils8.scaleByDensity(contentView.getContext(), 380f);
                mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, h);
                mPopupWindow.setAnimationStyle(AppResources14.Styles.BPlayer_Animation_SidePannel_Bottom);
            } else {
                //侧边栏
                mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mPopupWindow.setAnimationStyle(AppResources14.Styles.BPlayer_Animation_SidePannel);
            }
            // A transparent background drawable together with outside-touchable lets a tap outside
            // the popup dismiss it, which then runs the dismiss listener.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(mOnDismissListener);
        }
        // Posted on every call, including when the existing popup is reused.
        postEvent("BasePlayerEventPopupWindow");
    }

    //当分集面板消失 隐藏控制界面
    private PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            hideMediaControllers();
        }
    };

    //点击集数item播放该页视频
    protected void onPageListItemClick(int index) {
        PageSelector params = getPlayerParamsHolder();
        // Ignores clicks when there is no page array, when the index is out of range, or when the
        // page is already the selected one.
        if (params == null || params.params == null || params.params.videoParams.getResolveParamsArray() == null) {
            return;
        }
        if (index < 0 || index >= params.params.videoParams.getResolveParamsArray().length) {
            return;
        }
        if (params.getSelectedIndex() == index) return; //点击同一集 return
        // Blocks with a toast unless a pending video exists, or the index is 0 and a video is
        // showing. Example: index 2 with nothing pending gives the toast, while index 0 with a
        // video showing plays.
        if (!PlayerUgcVideoViewModel.isPendingVideo(getActivity()) && (index > 0 || !PlayerUgcVideoViewModel.isShowingVideo(getActivity()))) {
            PlayerToastFactory.postShow(this, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.Player_page_pay_hint));
            return;
        }
        // The page is played before the panel is hidden. The report uses a 1-based number, so
        // index 0 is sent as "1".
        playResolveParam(index, params);//播放指定页面的资源
        hidePageListPannel();//隐藏分集选择器
        postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_episode_menu_item_click", "click", String.valueOf(index + 1), "");
        postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.option-episode.0.player"));

    }
    //播放指定页面的资源
    protected void playResolveParam(int index, PageSelector params) {
        // Playback is paused first. With a director, the selection is marked right away and a
        // type-2 item is dispatched for the page. Without one, only a non-negative result from
        // switchResource shows buffering and moves the selection.
        mPlayerController.pausePlayer();//暂停视频
        VideoPlayDirector director = mPlayerController.getDirector();
        if (director != null) {
            setPageListSelectedPosition(index);
            VideoItem2 item = new VideoItem2();
            item.setPage(index);
            item.setType(2);
            director.dispatchItem(item);
        } else {
            int currentIndex;
            currentIndex = mPlayerController.switchResource(index, params);
            if (currentIndex > -1) {
                showBufferingView();//显示加载
                setPageListSelectedPosition(currentIndex);
            }
        }
    }

    //设置选中的集数item
    public void setPageListSelectedPosition(int mSelectedPosition) {
        if (mPageAdapter != null) {
            mPageAdapter.setSelectedIndex(mSelectedPosition);
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        // Expected args: [1] the selected index, [2] the previous page, [3] the current page, and
        // [4] an optional Long danmaku offset, read only when there are at least 6 args. The
        // selection moves only when the index is within the adapter's item count.
        if ("BasePlayerEventPlayingPageChanged".equals(event)) {//当前播放剧集更改
            if (args == null || args.length < 4 || !(args[1] instanceof Integer)
                    || !(args[2] instanceof Integer) || !(args[3] instanceof Integer)) {
                return;
            }
            int selectedIndex = (int) args[1];
            mPrevPage = (int) args[2];
            mCurrPage = (int) args[3];
            if (mPageAdapter != null && selectedIndex >= 0 && selectedIndex < mPageAdapter.getItemCount()) {
                setPageListSelectedPosition(selectedIndex);
            }
            if (args.length >= 6 && args[4] instanceof Long) {
                long offset = (long) args[4];
                DanmakuManager.getInstance().seekTo(offset);//设置弹幕播放位置(更新弹幕)
            }
            // mCurrPage was just set from the event, so feedCurrentPage sends the event's values
            // instead of falling back to resolveParams.mPage.
            feedCurrentPage();
        } else if ("BasePlayerEventPlayerParamsUpdated".equals(event)) {//刷新分集选择器集合
            refreshPageListIfCan();
        } else if ("DemandPlayerEventDismissAllPopupWindow".equals(event)) {//PopupWindow取消显示
            // Dismissing runs the dismiss listener, which hides the controls.
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        } else if ("BasePlayerEventSwitchPage".equals(event)) {//切换视频
            // Plays the given index directly, without the range, same-page and pay checks that
            // onPageListItemClick applies.
            if (args.length > 0 && args[0] instanceof Integer) {
                playResolveParam((int) args[0], getPlayerParamsHolder());//播放指定页面的资源
            }
        } else if ("BasePlayerEventOnVideoUpdate".equals(event)) {//视频数据更新
            // Applies only to bangumi. The holder's selected index moves to the first page whose
            // episode id matches the current one; with no match it is left unchanged.
            PlayerParams params = getPlayerParams();
            PageSelector holder = getPlayerParamsHolder();
            if (holder == null || params == null || params.videoParams.resolveParams == null ||
                    !params.videoParams.resolveParams.isBangumi() || params.videoParams.mResolveParamsArray == null) {
                return;
            }
            for (int i = 0; i < params.videoParams.mResolveParamsArray.length; i++) {
                ResolveResourceParams resolveResourceParams = params.videoParams.mResolveParamsArray[i];
                if (params.videoParams.resolveParams.mEpisodeId == resolveResourceParams.mEpisodeId) {
                    holder.setSelectedIndex(i);
                    return;
                }
            }
        }
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        // Message 10202 re-sends the page pair; every message, this one included, still goes to
        // the superclass.
        if (msg.what == 10202) {
            feedCurrentPage();
        }
        return super.onHandleMessage(msg);
    }
    //刷新分集选择器集合
    private void refreshPageListIfCan() {
        PageSelector holder = getPlayerParamsHolder();
        // Pages are refreshed only while the popup is visible; otherwise the next
        // showPageListPanel pushes them into the adapter itself.
        if (mPopupWindow != null && mPopupWindow.isShowing() && holder != null && mPageAdapter != null) {
            ResolveResourceParams[] pages = holder.params.videoParams.getResolveParamsArray();
            mPageAdapter.setPages(pages);
        }
    }

    //开始播放
    @Override
    public void onPrepared(IMediaPlayer player) {
        super.onPrepared(player);
        // Reports the page on prepare only if no event has supplied one yet.
        if (mCurrPage < 0) {
            feedCurrentPage();
        }
    }

    /**
     * mCurrPage is filled from resolveParams.mPage only if it is still negative; then previous
     * and current pages go out as extra event 10001.
     */
    protected void feedCurrentPage() {
        PlayerParams params = getPlayerParams();
        if (params == null || params.videoParams == null || params.videoParams.resolveParams == null) {
            return;
        }
        if (mCurrPage < 0) {
            mCurrPage = params.videoParams.resolveParams.mPage;
        }
        feedExtraEvent(10001, mPrevPage, mCurrPage);
    }

}
