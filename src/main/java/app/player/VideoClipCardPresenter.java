/*
 * Binds a video clip card row and starts inline autoplay through the shared
 * AutoPlayFragmentHolder. bindData() sets the guide view, the player's aspect ratio, the watch
 * count, the cover and the duration. startAutoPlay() leaves a clip that is already attached to the
 * same container in place. Otherwise it builds a PlayerFragmentProvider whose callbacks report
 * trace events and open the video or the share flow, and passes it to
 * AutoPlayFragmentHolder.show() with the fragment's child FragmentManager.
 */
package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoClipCard;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab;
import com.bilibili.bplus.followingcard.widget.FollowingCardGuideView;
import com.bilibili.bplus.followingcard.widget.InlinePlayerContainer;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.biliplayer.basic.context.PlayerParams;

public class VideoClipCardPresenter extends FollowingCardBinder2<VideoClipCard> {

    @Override
    public int getLayoutId() {
        return R.layout.layout_following_card_video_clip;
    }

    public VideoClipCardPresenter(FollowingCardFragment context, int displayMode) {
        super(context, displayMode);
    }

    @Override
    public void bindData(CardViewHolder holder, final FollowingCard card, final VideoClipCard videoClipCard) {
        FollowingCardGuideView cardGuideView = (FollowingCardGuideView) holder.findView(R.id.guide_view);
        if (cardGuideView != null) cardGuideView.updateVisibility(displayMode);
        InlinePlayerContainer playerContainer = (InlinePlayerContainer) holder.findView(R.id.player_wrapper);
        // Only portrait clips keep their own ratio, height divided by width; for example, 720 wide
        // by 1280 high gives 1.777…. Zero width, missing item data or a landscape or square clip
        // all fall back to 9/16 = 0.5625.
        if (videoClipCard.item != null && videoClipCard.item.width > 0 && videoClipCard.item.height > videoClipCard.item.width) {
            playerContainer.setAspectRatio(videoClipCard.item.height * 1.0 / videoClipCard.item.width);
        } else {
            playerContainer.setAspectRatio(9.0 / 16);
        }
        if (videoClipCard.item != null) {
            holder.setText(R.id.watch_num, String.format(context.getString(R.string.following_view_count),
                    NumberFormatter.formatWCount(videoClipCard.item.watchedNum)));
            // A missing cover object or an empty default cover URL becomes an empty string, so the
            // placeholder drawable is shown.
            String defaultCover = videoClipCard.item.cover != null && !TextUtils.isEmpty(videoClipCard.item.cover.defaultCover) ? videoClipCard.item.cover.defaultCover : "";
            // videoTime is multiplied by 1000L in long arithmetic before formatting.
            holder.setAllDayImage(R.id.video_cover, defaultCover, R.drawable.place_holder_corner_tv)
                    .setText(R.id.video_duration, TimeFormatter3.formatDuration(videoClipCard.item.videoTime * 1000L));
        }
    }

    public void startAutoPlay(FollowingCardFragment context, @NonNull ViewGroup container, final FollowingCard card,
                              PlayerParams params, @NonNull CardViewHolder viewHolder, final VideoClipCard videoClipCard, final int displayMode) {
        // A fragment that is null or detached can't give a child FragmentManager, so nothing is
        // started.
        if (context == null || !context.isAdded()) return;
        // Same clip already attached to this container: only resume it if it is not playing
        if (AutoPlayFragmentHolder.getInstance().isContainerView(container)
                && videoClipCard.item != null && AutoPlayFragmentHolder.getInstance().isPlayingId(videoClipCard.item.id)) {
            // The existing player is kept and only nudged through pause(); no new provider is
            // built, so the running fragment is not torn down.
            if (!AutoPlayFragmentHolder.getInstance().isAutoPlayEnabled()) {
                AutoPlayFragmentHolder.getInstance().pause();
            }
            return;
        }

        // The callbacks capture card, context and displayMode, so they still act on this card even
        // after the row is rebound.
        PlayerFragmentProvider provider = new PlayerFragmentProvider(params, new AspectRatioAware(context.getActivity()),
                new PlayerFragmentProvider.PlayerCallback() {
                    @Override
                    public void onVideoStart() {
                        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_vc_play").followingCard(card).build());
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("page", FollowingTracePageTab.INSTANCE.getPageTab());
                        // Extra track values are added after "page", so a "page" key among them
                        // replaces the page tab.
                        if (card.getExtraTrackValues() != null) {
                            map.putAll(card.getExtraTrackValues());
                        }
                        DynamicTraceReporter.reportEvent("dynamic.svideo.autoplay.other", map);
                    }

                    @Override
                    public void onVideoClick(int clickPart) {
                        // The click callback can come in after the fragment is detached, and
                        // openVideo needs an attached fragment; exceptions from opening or
                        // reporting are swallowed so they can't crash the player callback.
                        if (!context.isAdded()) return;
                        try {
                            context.openVideo(card, displayMode, false, clickPart, 102, 0L);
                            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_biz_click")
                                    .followingCard(card).build());
                            DynamicTraceReporter.reportLikeShow(card, "feed-card-biz.0.click");
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onShare() {
                        boolean shouldHandle = context.isAdded();
                        if (shouldHandle) {
                            context.onShareClick(card);
                            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_video_autoplay_retweet").followingCard(card).build());
                        }
                    }

                    @Override
                    public void onReplay() {
                        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_video_autoplay_replay").followingCard(card).build());
                    }

                    @Override
                    public void onPlayDuration(long leftTime) {
                        // The cast comes before the division, so leftTime is truncated to int and
                        // then integer-divided; for example, 15500 gives duration=15.
                        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_vc_autoplay_duration")
                                .followingCard(card)
                                .msgAppend("duration=" + (int) leftTime / 1000)
                                .build());
                    }
                });
        // show() ignores this request while another player's playlist state is retained.
        AutoPlayFragmentHolder.getInstance().show(context.getChildFragmentManager(), container, provider);

    }
}
