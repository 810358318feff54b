/*
 * Offers a resume-from-breakpoint tip for episodes and carries out the chosen action.
 * showBreakPointTips reads a PgcBreakpoint from the params bundle and skips when a higher-priority
 * popup is showing. Otherwise it builds a tip whose toast action seeks within the current episode,
 * switches to another episode, or plays the next one. A switch to another episode stores the
 * target position and episode id, and onPrepared seeks only once that episode is the one prepared.
 * After the early checks pass, the breakpoint is marked unavailable and written back so it is
 * offered only once.
 */
package com.bilibili.bangumi.player.breakpoint;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.BangumiHelper;
import app.player.PlayerContext2;
import player.R;
import app.player.TimeFormat2;

import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.biliplayer.features.breakpoint.BreakPointPlayerAdapter;
import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PgcBreakPointAdapter extends BreakPointPlayerAdapter {
    /**
     * The toast on screen; cleared on action, on dismiss, or by dismiss-all and page-change
     * events.
     */
    private PlayerToast mBreakPointToast;
    /**
     * Pending seek set by switchToEpIdAndSeek and consumed by onPrepared.
     */
    private long mSeekPos;
    private long mSeekEpId;

    public PgcBreakPointAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this,
                "DemandPlayerEventDismissAllPopupWindow",
                "BasePlayerEventPlayingPageChanged",
                "BasePlayerEventOnVideoUpdate"
        );
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        // The episode check keeps the seek from landing on a different episode that prepares
        // first. Clearing the pending state before seeking makes the seek happen only once.
        if (mSeekPos > 0 && isSameEpId(mSeekEpId)) {
            final int seekPosition = (int) mSeekPos;
            mSeekPos = 0;
            mSeekEpId = 0;
            seek(seekPosition);
        }
    }

    @Override
    public void onEvent(final String event, Object... args) {
        super.onEvent(event, args);
        // A page change or dismiss-all hides the tip, because it refers to the episode being left.
        if ("DemandPlayerEventDismissAllPopupWindow".equals(event) || "BasePlayerEventPlayingPageChanged".equals(event)) {
            if (mBreakPointToast != null) {
                PlayerToastFactory.postDismiss(this, mBreakPointToast);
                mBreakPointToast = null;
            }
        } else if ("BasePlayerEventOnVideoUpdate".equals(event)) {
            handleOnPrepared();
        }
    }

    @Override
    protected void showInteractBreakPointTips() {
        ParamsBundle bundle = ParamsBundle.fromParams(getPlayerParams());
        // The interaction tip is shown only when the bundle reports stored progress.
        boolean hasProgress = (Boolean) bundle.getValue("bundle_key_bangumi_interaction_has_progress", false);
        if (hasProgress) {
            super.showInteractBreakPointTips();
        }
    }

    @Override
    protected void showBreakPointTips() {
        Activity activity = getActivity();
        final PlayerParams playerParams = getPlayerParams();
        final ParamsBundle bundle = ParamsBundle.fromParams(playerParams);
        final PgcBreakpoint breakpoint = (PgcBreakpoint) bundle.getValue("bundle_key_breakpoint_last_progress", null);
        // Stops when there is no breakpoint, when it was already used, or when its episode id is
        // 0.
        if (breakpoint == null || !breakpoint.available() || playerParams == null || activity == null) {
            return;
        }
        // Listeners add answers to queryResult; any TRUE answer means a higher-priority popup is
        // visible and suppresses this tip.
        DemandPlayerEvent.PopupQueryResult queryResult = new DemandPlayerEvent.PopupQueryResult<>();
        postEvent("DemandPlayerEventIsHigherPopupShown", DemandPlayerEvent.DemandPopupWindows.BreakPoints, queryResult);
        if (queryResult.items.contains(Boolean.TRUE)) {
            return;
        }
        final boolean isInteractionEp = (Boolean) bundle.getValue("bundle_key_bangumi_has_interaction_ep", false);
        final boolean isSameEp = isSameEpId(breakpoint.epId);
        final String showIndex = breakpoint.epIndex;
        final boolean isShowIndexNumber = BangumiHelper.isNumeric(showIndex);
        final boolean finished = breakpoint.isFinished();
        if (!finished) {
            // An unfinished breakpoint without progress is filled from the local database first.
            checkProgress(breakpoint);
        }
        // Breakpoint progress is in seconds and position is in milliseconds, so 90 becomes 90000.
        final long position = breakpoint.progress * 1000;


        String tip = null;
        // A finished episode gets a "watched" tip, with a numeric index wrapped in the episode
        // form. An unfinished one with position 0 gets no tip.
        if (finished) {
            tip = String.format(isShowIndexNumber ? "已看完第%s话" : "已看完%s", showIndex);
        } else if (position > 0) {
            String timeFormat = isInteractionEp ? "" : TimeFormat2.formatMinutesSeconds(position);
            String pageStr = isShowIndexNumber ? "第" + showIndex + "话 " : showIndex;
            // For the same episode with a non-empty index, the episode part is omitted and only
            // the time remains; interaction episodes omit the time.
            tip = "上次看到" + ((isSameEp && !TextUtils.isEmpty(showIndex)) ? "" : pageStr) + " " + timeFormat;
        }
        if (!TextUtils.isEmpty(tip)) {
            mBreakPointToast = PlayerToastFactory.createActionToast(
                    tip,
                    activity.getString(R.string.PlayerBreakPoint_continue_play),
                    new PlayerToast.ToastActionListener() {
                        @Override
                        public void onAction(int state) {
                            // Finished: normal episodes advance past the breakpoint episode, and
                            // interaction episodes get the extra event with position 0.
                            if (finished) {
                                if (!isInteractionEp) {
                                    playNext(breakpoint.epId);
                                } else {
                                    feedExtraEvent(50009, breakpoint.epId, 0.0F);
                                }
                            } else {
                                if (isSameEp) {
                                    seek((int) position);
                                } else if (!isInteractionEp) {
                                    switchToEpIdAndSeek(breakpoint.epId, position);
                                } else {
                                    feedExtraEvent(50009, breakpoint.epId, position);
                                }
                            }
                            mBreakPointToast = null;
                        }

                        @Override
                        public void onDismiss() {
                            mBreakPointToast = null;
                        }
                    }
            );
            PlayerToastFactory.postShow(this, mBreakPointToast);
        }
        // Written back even when no tip was shown, so the breakpoint is not offered again.
        breakpoint.available = false;
        bundle.putParcelable("bundle_key_breakpoint_last_progress", breakpoint);
    }

    /**
     * Looks up the episode's index and switches to the next index, or to the same index when it is
     * the last. Nothing happens when the episode is not in the list.
     */
    private void playNext(long epId) {
        final PlayerParams params = getPlayerParams();
        if (params == null)
            return;

        final ResolveResourceParams[] list = params.videoParams.getResolveParamsArray();
        if (list == null) {
            return;
        }

        int index = -1;
        for (int i = 0; i < list.length; i++) {
            if (epId == list[i].mEpisodeId) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            if (index + 1 < list.length) {
                postEvent("BasePlayerEventSwitchPage", index + 1);
            } else {
                postEvent("BasePlayerEventSwitchPage", index);
            }
        }
    }

    /**
     * Stores the pending seek before posting the switch; onPrepared performs the seek once the
     * episode is ready.
     */
    private void switchToEpIdAndSeek(long epId, long position) {
        final PlayerParams params = getPlayerParams();
        if (params == null) return;

        final ResolveResourceParams[] list = params.videoParams.getResolveParamsArray();
        if (list == null) return;

        int index = -1;
        for (int i = 0; i < list.length; i++) {
            if (epId == list[i].mEpisodeId) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            mSeekPos = position;
            mSeekEpId = epId;
            postEvent("BasePlayerEventSwitchPage", index);
        }
    }

    private boolean isSameEpId(long epId) {
        final PlayerParams params = getPlayerParams();
        return params != null && epId == params.videoParams.getResolveParams().mEpisodeId;
    }

    /**
     * Runs only when progress is not positive and the episode id is positive. The loader returns
     * milliseconds, converted here to seconds, so 125000 becomes 125. With no database entry,
     * progress stays 0.
     */
    private void checkProgress(PgcBreakpoint breakpoint) {
        if (breakpoint == null) {
            return;
        }
        if (breakpoint.progress <= 0 && breakpoint.epId > 0) {
            BreakpointProgress progress = new BreakpointProgress();
            progress.progress = 0;
            new PgcBreakpointLoader(getContext()).loadProgress(breakpoint.epId, progress);
            breakpoint.progress = progress.progress / 1000;
        }
    }
}
