/*
 * Renders drama video cards that have an inline auto-play area, and starts that inline player.
 * bindData fills in the title, duration and counts, shows a one-time guide, and normalises rotated
 * dimensions on the card itself. It then sizes the player container and covers for portrait video
 * or any other shape. playAutoPlay checks that the host and play info are usable and leaves a
 * matching video that is already playing alone. Otherwise it hands a player factory with tracing
 * and routing callbacks to the shared AutoPlayFragmentHolder.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bilibili.base.BiliPreferences;
import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.NewDramaCard;
import com.bilibili.bplus.followingcard.helper.PictureUrls;
import com.bilibili.bplus.followingcard.helper.PlayerJumpHelper;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.InlinePlayerContainer;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.bilibili.bplus.player.video.pgc.PgcFragmentFactory;
import com.bilibili.bplus.player.video.pgc.PgcPlayerFragment;

import tv.danmaku.biliplayer.basic.context.PlayerParams;

public class DramaCardBinder extends FollowingCardBinder2<NewDramaCard> {
    /**
     * Holds the one-time guide flag, which showGuide reads and writes.
     */
    private BiliPreferences prefs=BiliPreferences.getInstance(context);

    public DramaCardBinder(FollowingCardFragment host, int displayMode) {
        super(host, displayMode);
    }

    @Override
    public int getLayoutId() {
        return FollowingCardR.FollowingLayout.layout_following_card_video_other;
    }

    @Override
    public void bindData(CardViewHolder holder, FollowingCard card, NewDramaCard videoCard) {
        // duration is multiplied by 1000 as a long, so large durations cannot overflow int before
        // formatting.
        holder.setText(FollowingCardR.FollowingId.video_title, videoCard.getCardTitle(context))
                .setText(FollowingCardR.FollowingId.video_duration, TimeFormatter3.formatDuration(videoCard.duration * 1000L));
        // Counts are set only when stat exists. Otherwise the views are cleared so a recycled
        // holder shows no stale numbers.
        if (videoCard.stat != null) {
            holder.setText(FollowingCardR.FollowingId.view_count, String.format(context.getString(FollowingCardR.string.following_view_count), NumberFormatter.formatWan(videoCard.stat.play))).setText(FollowingCardR.FollowingId.danmu_count, String.format(context.getString(FollowingCardR.string.danmaku_count), NumberFormatter.formatWan(videoCard.stat.danmaku)));
        } else {
            holder.setText(FollowingCardR.FollowingId.view_count, "").setText(FollowingCardR.FollowingId.danmu_count, "");
        }
        showGuide(holder);

        InlinePlayerContainer container = (InlinePlayerContainer) holder.findView(FollowingCardR.FollowingId.player_wrapper);
        // This must run before the dimension checks below, because they read the already swapped
        // width and height.
        fixRotation(videoCard);

        // Portrait is detected only when width is positive, which also stops the division below
        // from dividing by zero, and height exceeds width. For 1080x1920 the second ratio is
        // 1920/1080, about 1.78. The blurred background is then sized from the container's current
        // ratio, and the sharp cover is shown as well.
        if (videoCard.dimension != null && videoCard.dimension.width > 0 && videoCard.dimension.height > videoCard.dimension.width) {
            container.setAspectRatio(0.5625, (videoCard.dimension.height * 1.0) / videoCard.dimension.width);
            holder.setVisible(FollowingCardR.FollowingId.video_cover_blur, true).setAllDayImage(FollowingCardR.FollowingId.video_cover_blur, buildCoverUrl(videoCard.cover, container.getCurrentBgRatio()), FollowingCardR.FollowingDrawable.bg_placeholder_left_rect, false).setVisible(FollowingCardR.FollowingId.video_cover, true).setAllDayImage(FollowingCardR.FollowingId.video_cover, videoCard.cover, FollowingCardR.FollowingDrawable.bg_placeholder_left_rect);
        } else {
            // Every other shape, including missing dimensions, uses only the 0.5625 ratio, hides
            // the sharp cover and puts the plain cover in the blur view.
            container.setAspectRatio(0.5625);
            holder.setVisible(FollowingCardR.FollowingId.video_cover, false).setVisible(FollowingCardR.FollowingId.video_cover_blur, true).setAllDayImage(FollowingCardR.FollowingId.video_cover_blur, videoCard.cover, FollowingCardR.FollowingDrawable.bg_placeholder_left_rect);
        }
    }

    private String buildCoverUrl(String cover, double v) {
        // Takes two thirds of the screen width minus 12dp, multiplying before dividing. With
        // 1080px and 36px for 12dp this is 1044 * 2 / 3 = 696, and a ratio of 1.5 then gives a
        // height of 1044.
        int blurwidth = (DimensionUtils2.getScreenWidth(context) - DimensionUtils2.dpToPx(context, 12.0F)) * 2 / 3;
        return PictureUrls.buildBlurredUrl(blurwidth, (int) (blurwidth * v), 49, 49, cover);
    }

    private void showGuide(CardViewHolder holder) {
        // The guide is shown once. The first bind outside display modes 6 and 11 shows it and
        // stores the flag, so every later bind hides it. Modes 6 and 11 neither show the guide nor
        // set the flag.
        if (prefs.getBoolean("video_auto_play_guide_show", false) || displayMode == 6 || displayMode == 11) {
            holder.setVisible(FollowingCardR.FollowingId.guide_view, false);
        } else {
            holder.setVisible(FollowingCardR.FollowingId.guide_view, true);
            prefs.putBoolean("video_auto_play_guide_show", true);
        }
    }

    /**
     * Mutates the card. A nonzero rotate swaps width and height, so 1920x1080 with rotate 90
     * becomes 1080x1920. rotate is then reset to 0, so binding the same card again does not swap
     * the values back.
     */
    private void fixRotation(NewDramaCard videoCard) {
        if (videoCard != null && videoCard.dimension != null) {
            if (videoCard.dimension.rotate != 0) {
                int tmp = videoCard.dimension.height;
                videoCard.dimension.height = videoCard.dimension.width;
                videoCard.dimension.width = tmp;
            }
            videoCard.dimension.rotate = 0;
        }
    }

    public void playAutoPlay(final FollowingCardFragment host, @NonNull ViewGroup container, final FollowingCard card, PlayerParams params, final NewDramaCard videoCard, final boolean isRepost) {
        // Returns early when the host is missing or not added, or when there is neither a URL nor
        // dash info to play.
        if (host == null || !host.isAdded() || videoCard == null || videoCard.playerInfo == null || (TextUtils.isEmpty(videoCard.playerInfo.url) && videoCard.playerInfo.dash == null)) {
            return;
        }
        // If this container is already playing this aid, nothing is rebuilt. Playback is paused
        // when auto-play is disabled and is otherwise left running.
        if (!(videoCard.playerInfo == null || !AutoPlayFragmentHolder.getInstance().isContainerView(container) || !AutoPlayFragmentHolder.getInstance().isPlayingId(videoCard.aid))) {
            if (!AutoPlayFragmentHolder.getInstance().isAutoPlayEnabled()) {
                AutoPlayFragmentHolder.getInstance().pause();
                return;
            }
            return;
        }
        PgcFragmentFactory factory = new PgcFragmentFactory(params, new PgcFragmentFactory.PgcPlayerEventCallback() {
            @Override
            public void onSeek(long duration) {
                try {
                    // Opens the season or URI at the seek position. Any exception silently skips
                    // the remaining routing and trace reports.
                    CardRouter.openSeasonOrUriWithProgress(host.getActivity(), videoCard.getUrl(), false, isRepost, (int) duration);
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_biz_click").followingCard(card).build());
                    // Logs the position in seconds as a float, so 4500 gives 4.5.
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_autoplay_click_duration").followingCard(card).msgAppend("click_duration=" + String.valueOf(((float) duration) * 1.0f / 1000.0f)).build());
                } catch (Exception e) {
                    return;
                }
            }

            @Override
            public void onDurationReport(long position) {
                CardRouter.openSeasonOrUriWithProgress(host.getActivity(), videoCard.getUrl(), false, isRepost, (int) position);
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_video_autoplay_pgc_click").followingCard(card).build());
            }

            @Override
            public void onFeedbackEvent(int duration) {
                // Integer division drops the fraction, so 4500 is reported as 4.
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_video_autoplay_duration").followingCard(card).msgAppend("duration=" + duration / 1000).build());
            }

            @Override
            public void onDanmakuSwitched(String action) {
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_video_soundctrl").followingCard(card).msgAppend(action).build());
            }

            @Override
            public void onEnd() {
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_video_autoplay_pgc_show").followingCard(card).build());
            }
        });
        factory.setFragmentCallback(new PgcPlayerFragment.PlayerCallback() {
            @Override
            public void onParamsChanged(PlayerParams bundle) {
                PlayerJumpHelper.applyJumpFrom(bundle);
            }

            @Override
            public void onFragmentDetached(Fragment fragment) {
                // Reports the detached fragment to the shared holder.
                AutoPlayFragmentHolder.getInstance().onFragmentRemoved(fragment);
            }
        });
        // Player fragments go into the host's child fragment manager, which ties them to the host
        // fragment's lifecycle.
        AutoPlayFragmentHolder.getInstance().show(host.getChildFragmentManager(), container, factory);
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_video_autoplay").followingCard(card).build());
    }
}
