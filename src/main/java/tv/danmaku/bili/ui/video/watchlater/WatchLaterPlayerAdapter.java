/*
 * Adds watch-later behaviour to a video player. It gives both controller types one provider that
 * plays the next item through the activity event bus, or opens a side popup. That popup hosts a
 * list view received by player event. It also schedules a "play next" toast for the last ten
 * seconds of playback, and moves that schedule on prepare and on each seek. The next-enabled and
 * show-tip flags can be set both by player events and by activity bus observers. Player events are
 * registered on attach, bus observers on activity create, and those observers are removed in
 * onRelease.
 */
package tv.danmaku.bili.ui.video.watchlater;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.player.EventHub;
import app.player.OverlayController;
import app.player.PlayerContext2;

import tv.danmaku.bili.AppResources;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController;
import tv.danmaku.biliplayer.context.controller.PlayerControllerView;
import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.view.SidePanel;
import tv.danmaku.biliplayer.viewmodel.EventBusModel;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class WatchLaterPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {

    /**
     * Inflated on first show and reused afterwards.
     */
    private SidePanel mPageListPanel;
    /**
     * Cleared both by hidePageListPannel and by the dismiss listener, so an outside tap keeps it
     * accurate.
     */
    private boolean mPageListPanelShown;
    private PopupWindow mPopupWindow;
    /**
     * The list view is received through a player event and moved into the panel's container.
     * Without it the panel cannot open.
     */
    private View mRecyclerWithStickyView;
    private PlayerToast mPlayerToast;
    private boolean mIsShowNextTips = true;
    private boolean mNextEnable = true;
    /**
     * True from showPlayerTips until a seek moves far from the end or the next onPrepared.
     */
    private boolean mShow;

    /**
     * Kept in fields so the same instances can be removed in onRelease.
     */
    private Observer<Object> hidePanelObserver = o -> hidePageListPannel();

    private Observer<Boolean> showNextTipObserver = val -> {
        // A null value leaves the previous flag unchanged.
        if (val != null) {
            mIsShowNextTips = val;
        }
    };
    private Observer<Boolean> nextEnableObserver = (value) -> {
        if (value != null) {
            mNextEnable = value;
        }
    };

    /**
     * One object serves both controller types, so the landscape and portrait controls read the
     * same flags.
     */
    private DemandLandscapeController.WatchLaterProvider mWatchLaterActionCallback = new DemandLandscapeController.WatchLaterProvider() {

        @Override
        public boolean isWatchLater() {
            return isWatchLaterPlayer();
        }

        @Override
        public boolean hasWatchLaterList() {
            return mNextEnable;
        }

        @Override
        public void playNextWatchLater() {
            EventBusModel.sendEvent(getActivity(), "watch_later_play_next");
            hideMediaControllers();
        }

        @Override
        public void onWatchLaterSelectorClick(View triggerView) {
            // The panel opens only when the player params mark this as a watch-later player.
            if (isWatchLaterPlayer()) {
                hideMediaControllers();
                showPageListPanel();
            }
        }
    };

    public WatchLaterPlayerAdapter(@NonNull PlayerContext2 playerContext2) {
        super(playerContext2);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this,
                "WatchLaterPlayerEventWatchLaterRecyclerView",
                "WatchLaterPlayerEventWatchLaterPanelHide",
                "WatchLaterPlayerEventWatchLaterShowNextTips",
                "BasePlayerEventPlayingPageChanged",
                "BasePlayerEventOnVideoSeek",
                "WatchLaterPlayerEventWatchLaterNextEnable",
                "DemandPlayerEventRequestPlaybackSpeed"
                );
    }

    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode previousScreenMode, PlayerScreenMode newScreenMode) {
        // Event 20007 carries the list view and event 20008 carries none. The panel is closed on
        // every screen mode change.
        if (newScreenMode == PlayerScreenMode.VERTICAL_THUMB) {
            feedExtraEvent(20007, mRecyclerWithStickyView);
        } else if (newScreenMode == PlayerScreenMode.LANDSCAPE || newScreenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
            feedExtraEvent(20008);
        }
        hidePageListPannel();
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        EventBusModel.observe(getActivity(), "watch_later_next_enable", nextEnableObserver);
        EventBusModel.observe(getActivity(), "watch_later_show_next_tip", showNextTipObserver);
        EventBusModel.observe(getActivity(), "watch_later_hide_panel", hidePanelObserver);
    }

    @Override
    public void onActivityPause() {
        hidePageListPannel();
        super.onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        hidePageListPannel();
    }

    @Override
    public void onMediaControllerChanged(OverlayController oldController, OverlayController newController) {
        super.onMediaControllerChanged(oldController, newController);
        // The runtime type picks the setter; other controllers get no provider.
        if (newController instanceof DemandLandscapeController) {
            ((DemandLandscapeController)newController).setWatchLaterProvider(mWatchLaterActionCallback);
        } else if (newController instanceof PlayerControllerView) {
            ((PlayerControllerView)newController).setNextPageProvider(mWatchLaterActionCallback);
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        EventBusModel.removeObserver(getActivity(), "watch_later_next_enable", nextEnableObserver);
        EventBusModel.removeObserver(getActivity(), "watch_later_show_next_tip", showNextTipObserver);
        EventBusModel.removeObserver(getActivity(), "watch_later_hide_panel", hidePanelObserver);
    }

    private void hidePageListPannel() {
        // The panel and popup are null until the first show, and this guard keeps them from being
        // touched before then.
        if (mPageListPanelShown) {
            mPageListPanel.clearFocus();
            mPopupWindow.setFocusable(false);
            mPopupWindow.dismiss();
            mPageListPanelShown = false;
            // A zero delay runs the hide on a later pass of the message queue, after the dismiss
            // has been processed.
            postDelay(this::hideMediaControllers, 0L);
        }
    }

    private void showPageListPanel() {
        Activity activity = getActivity();
        if (activity != null && mRecyclerWithStickyView != null) {
            if (mPageListPanel == null) {
                mPageListPanel = (SidePanel) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(AppResources.LayoutRes2.bili_app_player_options_pannel_watch_later_pagelist, null);
                mPageListPanel.setTilte(AppResources.StringRes2.Player_page_list_selector_pannel_title_watch_later);
            }

            ViewGroup container = (ViewGroup) mPageListPanel.findViewById(AppResources.AppId.watch_later_content_contianer);
            // Adding the view again would throw, because it would already have this container as
            // its parent.
            if (container.indexOfChild(mRecyclerWithStickyView) == -1) {
                mRecyclerWithStickyView.setVisibility(View.VISIBLE);
                View lv = mRecyclerWithStickyView.findViewById(AppResources.AppId.recycler_view);
                if (lv != null) {
                    lv.setVisibility(View.VISIBLE);
                }
                container.addView(mRecyclerWithStickyView);
            }

            // The popup is built once, but the popup event is posted on every show.
            initPopupWindow(mPageListPanel);
            mPopupWindow.setFocusable(true);
            mPageListPanel.requestFocus();
            mPopupWindow.setContentView(mPageListPanel);
            // The x offset puts the panel's right edge at the root's right edge. For example, a
            // 1920-wide root and a 600-wide panel give x = 1320.
            mPopupWindow.showAtLocation(getRootView(), Gravity.LEFT, getRootView().getWidth() - mPageListPanel.getMeasuredWidth(), 0);
            mPageListPanelShown = true;
        }
    }

    /**
     * Also runs when an outside tap dismisses the popup, so the state and controls stay in step.
     */
    private PopupWindow.OnDismissListener mOnDismissListener =  () -> {
        mPageListPanelShown = false;
        hideMediaControllers();
    };

    private void initPopupWindow(View panel) {
        if (mPopupWindow == null) {
            // Wrap width and full height make a side sheet. The transparent background together
            // with outside-touchable lets a tap outside close it.
            mPopupWindow = new PopupWindow(panel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setAnimationStyle(AppResources.AnimationRes.Animation_SidePannel);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(mOnDismissListener);
        }
        postEvent("BasePlayerEventPopupWindow");
    }

    private boolean isWatchLaterPlayer() {
        ParamsBundle params = ParamsBundle.fromParams(getPlayerParams());
        // Missing key defaults to false.
        boolean isWatchLaterPlayer = (Boolean) params.getValue("bundle_key_watch_later", (Object) Boolean.valueOf(false));
        return isWatchLaterPlayer;
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("WatchLaterPlayerEventWatchLaterRecyclerView".equals(event)) {
            if (args != null && args.length != 0) {
                if (args[0] instanceof View) {
                    mRecyclerWithStickyView = (View) args[0];
                }
            }
        } else if ("WatchLaterPlayerEventWatchLaterPanelHide".equals(event)) {
            hidePageListPannel();
        } else if ("WatchLaterPlayerEventWatchLaterShowNextTips".equals(event)) {
            if (args != null && args.length != 0) {
                if (args[0] instanceof Boolean) {
                    mIsShowNextTips = (boolean) args[0];
                }
            }
        } else if ("WatchLaterPlayerEventWatchLaterNextEnable".equals(event)) {
            if (args != null && args.length != 0) {
                if (args[0] instanceof Boolean) {
                    mNextEnable = (boolean) args[0];
                }
            }
        } else if ("DemandPlayerEventRequestPlaybackSpeed".equals(event)) {
            if (args != null && args.length >= 1 && args[0] instanceof Float) {
                feedExtraEvent(20011, ((Float) args[0]).floatValue());
            }
        } else if ("BasePlayerEventOnVideoSeek".equals(event) && isWatchLaterPlayer() && mIsShowNextTips) {
            // A seek event with no integer position is ignored.
            if (args == null || !(args[0] instanceof Integer)) {
                return;
            }
            int newPosition = (int) args[0];
            // Delay until ten seconds before the end, in ms. Duration 120000 and seek to 50000
            // give 60000; any seek inside the last ten seconds clamps to 0.
            int nextPlayPoint = getDuration() - newPosition - 10000;
            nextPlayPoint = Math.max(nextPlayPoint, 0);
            if (mShow) {
                // The toast is withdrawn only if more than 20 s remain after the seek. Closer to
                // the end it stays and nothing is rescheduled.
                if (nextPlayPoint > 10000) {
                    if (mPlayerToast != null) {
                        PlayerToastFactory.postDismiss(this, mPlayerToast);
                        mShow = false;
                        mPlayerToast = null;
                        removeCallbacks(mRunnable);
                        postDelay(mRunnable, nextPlayPoint);
                    }
                }
            } else {
                // Any earlier check is cancelled so only one is pending.
                removeCallbacks(mRunnable);
                postDelay(mRunnable, nextPlayPoint);
            }
        }
    }

    // Shows the "play next" tip within the last 10 seconds, otherwise re-schedules itself
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            int duration = getDuration();
            int currentPosition = getCurrentPosition();
            boolean need = true;
            // A zero duration, a zero position or a position at or past the end skips the check
            // and reschedules.
            if (duration != 0 && currentPosition != 0 && currentPosition < duration) {
                int residue = duration - currentPosition;
                // Duration 300000 at position 295000 leaves 5000 ms, so the tip shows once, if
                // enabled, and the loop stops. With 40000 ms left it reposts for 30000 ms.
                if (residue < 10000 && !mShow) {
                    if (mIsShowNextTips) {
                        showPlayerTips();
                    }
                    need = false;
                } else {
                    need = true;
                }
            }
            if (need) {
                // Recomputed from fresh values, since the position may have moved since this was
                // posted.
                postDelay(mRunnable, Math.max(getDuration() - getCurrentPosition() - 10000, 0));
            }
        }
    };

    private void showPlayerTips() {
        if (getActivity() != null) {
            // The action button sends the same play-next bus event as the controller's next
            // action.
            mPlayerToast = PlayerToastFactory.createActionToastFromRes(AppResources.StringRes2.PlayerBreakPoint_play_next_tips,
                    AppResources.StringRes2.PlayerBreakPoint_continue_play, new PlayerToast.SimpleToastActionListener() {
                        @Override
                        public void onAction(int action) {
                            EventBusModel.sendEvent(getActivity(), "watch_later_play_next");
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
            PlayerToastFactory.postShow(this, mPlayerToast);
            // Set only when an activity exists, so without one the runnable will try again.
            mShow = true;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        if (isWatchLaterPlayer()) {
            // Uses the same extra-event codes as the screen-mode handler, chosen from the current
            // orientation.
            feedExtraEvent(isInLandscapeScreenMode() ? 20008 : 20007);
            // Each newly prepared video starts with no tip shown. For example, a 600000 ms video
            // at position 0 is first checked after 590000 ms.
            mShow = false;
            postDelay(mRunnable, Math.max(getDuration() - getCurrentPosition() - 10000, 0));
        }
    }

}
