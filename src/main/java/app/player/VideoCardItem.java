/*
 * Renders a plain video card in the following feed and can start inline playback of it. Binding
 * fixes the card's dimensions in place first, then picks either a portrait layout with a blurred
 * backdrop or a fixed-ratio layout for the cover. A separate payload pass swaps the regular footer
 * for a vote footer when the card carries a vote. playVideo rejects unusable input and reuses the
 * shared AutoPlayFragmentHolder when it already plays this video in the same container. Otherwise
 * it builds a UgcFragmentProvider whose callbacks open the full video and report trace events.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.LikeScore;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoCard;
import com.bilibili.bplus.followingcard.helper.FollowingTextUtils;
import com.bilibili.bplus.followingcard.helper.PictureUrls;
import com.bilibili.bplus.followingcard.helper.PlayerJumpHelper;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.FollowingCardGuideView;
import com.bilibili.bplus.followingcard.widget.InlinePlayerContainer;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.bilibili.bplus.player.video.ugc.UgcFragmentProvider;
import com.bilibili.bplus.player.video.ugc.UgcVideoFragment;

import java.util.List;

import tv.danmaku.bili.widget.statefulbutton.StatefulButton;
import tv.danmaku.biliplayer.basic.context.PlayerParams;

/**
 * Binds a video card. bindData fills title, duration, counters and cover, unbindWithPayloads
 * switches between the vote footer and the normal footer, and playVideo starts inline autoplay in
 * a given container.
 */
public class VideoCardItem extends FollowingCardBinder2<VideoCard> {

    public VideoCardItem(FollowingCardFragment fragment, int displayMode) {
        super(fragment, displayMode);
    }

    @Override
    public int getLayoutId() {
        return FollowingCardR.FollowingLayout.layout_following_card_video_other;
    }

    /**
     * Runs after the base unbind. The repost, comment and score views are looked up inside
     * card_vote_bottom before the vote check, so the layout must contain that view even for cards
     * without a vote.
     */
    @Override
    public void unbindWithPayloads(CardViewHolder holder, FollowingCard<VideoCard> followingCard, @NonNull List<Object> payloads) {
        super.unbindWithPayloads(holder, followingCard, payloads);

        View voteBottomView = holder.findView(FollowingCardR.FollowingId.card_vote_bottom);
        TextView resend = voteBottomView.findViewById(FollowingCardR.FollowingId.event_repost_text);
        TextView review = voteBottomView.findViewById(FollowingCardR.FollowingId.event_comment_text);
        TextView score = voteBottomView.findViewById(FollowingCardR.FollowingId.vote_num);

        // A vote replaces the normal footer: card_bottom is hidden, and the vote footer shows the
        // repost and comment counts plus the score and the liked state.
        if (followingCard.vote != null) {
            final LikeScore likeSocre = followingCard.vote;
            holder.setVisible(FollowingCardR.FollowingId.card_bottom, false);
            holder.setVisible(FollowingCardR.FollowingId.card_vote_bottom, true);
            StatefulButton eventVoteButton = voteBottomView.findViewById(FollowingCardR.FollowingId.event_vote_button);
            String reviewStr = context.getString(FollowingCardR.string.following_comment);
            long reviewCount = followingCard.getDescription().comment;
            // Zero comments keep the plain localized label; a positive count replaces it with the
            // number from NumberFormatter.formatWan. Reposts follow the same rule just below.
            if (reviewCount > 0) {
                reviewStr = NumberFormatter.formatWan(reviewCount);
            }

            String resendStr = context.getString(FollowingCardR.string.following_repost);
            if (followingCard.description.repost > 0) {
                resendStr = NumberFormatter.formatWan(followingCard.description.repost);
            }
            resend.setText(resendStr);
            review.setText(reviewStr);

            bindVoteScore(likeSocre, score);
            eventVoteButton.updateState(likeSocre.isLiked());
        } else {
            // Display modes 5 and 30 never re-show card_bottom here, so whatever visibility it has
            // in those modes is kept.
            if (displayMode != 5 && displayMode != 30) {
                holder.setVisible(FollowingCardR.FollowingId.card_bottom, true);
            }
            holder.setVisible(FollowingCardR.FollowingId.card_vote_bottom, false);
        }
    }

    @Override
    public void bindData(CardViewHolder holder, FollowingCard followingCard, VideoCard card) {
        // The title is trimmed after nonNullString maps null. The duration is multiplied by the
        // long literal 1000l, so the product is computed in long arithmetic before formatting.
        holder.setText(FollowingCardR.FollowingId.video_title, FollowingTextUtils.nonNullString(card.title).trim())
                .setText(FollowingCardR.FollowingId.video_duration, TimeFormatter3.formatDuration(card.duration * 1000l));
        // Counters are written only when stat is present; otherwise the views are cleared so a
        // recycled holder shows no stale numbers.
        if (card.stat != null) {
            holder.setText(FollowingCardR.FollowingId.view_count, String.format(context.getString(FollowingCardR.string.following_view_count), NumberFormatter.formatWan(card.stat.view)))
                    .setText(FollowingCardR.FollowingId.danmu_count, String.format(context.getString(FollowingCardR.string.danmaku_count), NumberFormatter.formatWan(card.stat.danmaku)));
        } else {
            holder.setText(FollowingCardR.FollowingId.view_count, "").setText(FollowingCardR.FollowingId.danmu_count, "");
        }

        FollowingCardGuideView guideView = holder.findView(FollowingCardR.FollowingId.guide_view);
        // guide_view is optional in the layout; when it is absent this step is skipped.
        if (guideView != null) {
            guideView.updateVisibility(displayMode);
        }
        InlinePlayerContainer videoCover = holder.findView(FollowingCardR.FollowingId.player_wrapper);
        // normalizeDimension mutates card.dimension and zeroes rotate, so it must run before the
        // portrait test, and rebinding the same card does not swap the sides back.
        normalizeDimension(card);
        // Portrait needs a positive width and a height above it. For example, 1080x1920 gives
        // height/width 1.777…, which is passed along with 0.5625. Square, landscape, zero-width or
        // missing dimensions take the single-ratio branch.
        if (card.dimension != null && card.dimension.width > 0 && card.dimension.height > card.dimension.width) {
            videoCover.setAspectRatio(0.5625, card.dimension.height * 1.0 / card.dimension.width);
            // The backdrop ratio is queried only after setAspectRatio for this card, and it sizes
            // the blurred cover URL.
            double currentBgRatio = videoCover.getCurrentBgRatio();
            holder.setAllDayImage(FollowingCardR.FollowingId.video_cover_blur, buildCoverUrl(card.pic, currentBgRatio), FollowingCardR.FollowingDrawable.bg_placeholder_left_rect, false)
                    .setVisible(FollowingCardR.FollowingId.video_cover_blur, true)
                    .setVisible(FollowingCardR.FollowingId.ugc_pay, card.isUgcPay())
                    .setVisible(FollowingCardR.FollowingId.cooperation, card.isCooperation())
                    .setVisible(FollowingCardR.FollowingId.video_cover, true)
                    .setAllDayImage(FollowingCardR.FollowingId.video_cover, card.pic, FollowingCardR.FollowingDrawable.bg_placeholder_left_rect);
        } else {
            // Non-portrait covers hide the blurred backdrop so a holder that last showed a
            // portrait card does not keep it.
            videoCover.setAspectRatio(0.5625);
            holder.setVisible(FollowingCardR.FollowingId.video_cover, true)
                    .setVisible(FollowingCardR.FollowingId.video_cover_blur, false)
                    .setVisible(FollowingCardR.FollowingId.ugc_pay, card.isUgcPay())
                    .setVisible(FollowingCardR.FollowingId.cooperation, card.isCooperation())
                    .setAllDayImage(FollowingCardR.FollowingId.video_cover, card.pic, FollowingCardR.FollowingDrawable.bg_placeholder_left_rect);
        }
    }

    /**
     * Shows the score through a format string only when displayScore is set; otherwise the view is
     * GONE and takes no space.
     */
    private void bindVoteScore(LikeScore score, TextView textView) {
        if (score.displayScore) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(context.getString(
                    FollowingCardR.string.following_event_video_score, score.score));
        } else {
            textView.setVisibility(View.GONE);
        }

    }

    /**
     * Early returns leave the container untouched: a missing or unattached fragment, no cardInfo
     * or playerInfo, neither a url nor dash data, or a paid UGC video.
     */
    public void playVideo(final FollowingCardFragment fragment,
                          @NonNull final ViewGroup parent,
                          final FollowingCard followingCard,
                          final PlayerParams params,
                          final VideoCard cardInfo, final boolean autoPlay) {
        if (fragment == null || !fragment.isAdded() || cardInfo == null || cardInfo.playerInfo == null) {
            return;
        }
        // A missing url is acceptable only when dash data exists.
        if (TextUtils.isEmpty(cardInfo.playerInfo.url) && cardInfo.playerInfo.dash == null) {
            return;
        }
        if (cardInfo.isUgcPay()) {
            return;
        }
        // If the shared holder already plays this aid in this same container, no new player is
        // made. It is only paused when autoplay is switched off, and otherwise left running.
        if (cardInfo.playerInfo != null && AutoPlayFragmentHolder.getInstance().isContainerView(parent) &&
                AutoPlayFragmentHolder.getInstance().isPlayingId(cardInfo.aid)) {
            if (!AutoPlayFragmentHolder.getInstance().isAutoPlayEnabled()) {
                AutoPlayFragmentHolder.getInstance().pause();
            }
            return;
        }
        // The listener captures fragment, followingCard, cardInfo and autoPlay, so its callbacks
        // act on the card as it was when playback started.
        UgcFragmentProvider provider = new UgcFragmentProvider(params, new UgcFragmentProvider.UgcVideoEventListener() {
            @Override
            public void onPlayPositionChanged(int time) {
                // A position change opens the full video at that time. Any exception from routing
                // or reporting is caught and dropped, so the callback never throws. click_duration
                // is sent in seconds; for example, 2500 gives 2.5.
                try {
                    // Only jump-sharable cards notify the holder through onHostShown before
                    // routing.
                    if (cardInfo.isJumpSharable()) {
                        AutoPlayFragmentHolder.getInstance().onHostShown();
                    }
                    CardRouter.openVideoCard(fragment.getActivity(), cardInfo, followingCard.getBusinessId(), false, autoPlay, time);
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                            .eventId("dt_card_biz_click")
                            .followingCard(followingCard)
                            .build());
                    DynamicTraceReporter.reportLikeShow(followingCard, "feed-card-biz.0.click");
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                            .eventId("dt_autoplay_click_duration")
                            .followingCard(followingCard)
                            .msgAppend("click_duration=" + String.valueOf(time * 1.f / 1000))
                            .build());
                } catch (Exception e) {

                }
            }

            @Override
            public void onRepost() {
                // A repost from the player goes through the feed fragment's share handler, then
                // reports the retweet event.
                fragment.onShareClick(followingCard);
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                        .eventId("dt_video_autoplay_retweet")
                        .followingCard(followingCard)
                        .build());
            }

            @Override
            public void onReplay() {
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                        .eventId("dt_video_autoplay_replay")
                        .followingCard(followingCard)
                        .build());
            }

            @Override
            public void onDisplayModeChanged(int displayMode) {
                // The value is divided by 1000 in int arithmetic, so 4500 is reported as
                // duration=4.
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                        .eventId("dt_video_autoplay_duration")
                        .followingCard(followingCard)
                        .msgAppend("duration=" + String.valueOf(displayMode / 1000))
                        .build());
            }

            @Override
            public void onDanmakuStateChanged(String msg) {
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                        .eventId("dt_video_soundctrl")
                        .followingCard(followingCard)
                        .msgAppend(msg)
                        .build());
            }

            @Override
            public void onCompleted(int position) {
                // On completion the full video opens at the end position and reports the same two
                // click events as a jump, but without onHostShown or reportLikeShow.
                try {
                    CardRouter.openVideoCard(fragment.getActivity(), cardInfo, followingCard.getBusinessId(), false, autoPlay, position);
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                            .eventId("dt_card_biz_click")
                            .followingCard(followingCard)
                            .build());
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                            .eventId("dt_autoplay_click_duration")
                            .followingCard(followingCard)
                            .msgAppend("click_duration=" + String.valueOf(position * 1.f / 1000))
                            .build());

                } catch (Exception e) {

                }
            }

            @Override
            public void onEndShown() {
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                        .eventId("dt_video_autoplay_show")
                        .followingCard(followingCard)
                        .build());
            }
        });
        // Inside onFragmentDetached, fragment is the detached child fragment passed in, not the
        // outer feed fragment; it is handed to the holder through onFragmentRemoved.
        provider.setCallback(new UgcVideoFragment.FragmentCallback() {
            @Override
            public void onPlayerParamsChanged(PlayerParams p) {
                PlayerJumpHelper.applyJumpFrom(p);
            }

            @Override
            public void onFragmentDetached(Fragment fragment) {
                AutoPlayFragmentHolder.getInstance().onFragmentRemoved(fragment);
            }
        });
        // The provider is shown through the feed fragment's child fragment manager inside parent,
        // and the autoplay start event is reported after that call.
        AutoPlayFragmentHolder.getInstance().show(fragment.getChildFragmentManager(), parent, provider);
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                .eventId("dt_video_autoplay")
                .followingCard(followingCard)
                .build());
    }

    private String buildCoverUrl(String pic, double bgRatio) {
        // Width is two thirds of the screen minus 12dp. For example, a 1080px screen with 36px for
        // 12dp gives 1044*2/3=696, and the height is 696 times bgRatio, truncated to int.
        int width = (DimensionUtils2.getScreenWidth(context)
                - DimensionUtils2.dpToPx(context, 12.0F)) * 2 / 3;
        return PictureUrls.buildBlurredUrl(width, (int) (width * bgRatio), 49, 49, pic);
    }

    private void normalizeDimension(VideoCard card) {
        // A null card or a null dimension is left alone.
        if (card == null || card.dimension == null) {
            return;
        }
        // Rotated videos get their width and height swapped
        if (card.dimension.rotate != 0) {
            int tmp = card.dimension.height;
            card.dimension.height = card.dimension.width;
            card.dimension.width = tmp;
        }
        // rotate is cleared in every case, which marks the dimension as already normalized for
        // later binds.
        card.dimension.rotate = 0;
    }
}
