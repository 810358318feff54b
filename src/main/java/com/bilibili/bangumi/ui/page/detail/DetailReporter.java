/*
 * Turns user actions on the season detail page into analytics events. Each public method fills one
 * of the EventBuilders builders with season fields and an action name, then hands the result to
 * send, which reports the event's code and parameters through InfoEyesManager. Almost every click
 * event shares the event id "pgc_play" and differs only in its action string. Play views use a
 * ViewEvent instead, and time spent on the page uses an ActionEvent under "bangumi_detail". Most
 * methods silently drop the report when the season is null, and no state is kept between calls.
 */
package com.bilibili.bangumi.ui.page.detail;

import app.player.EventBuilders;

import com.bilibili.app.lib.abtest.AbTestManager;
import com.bilibili.app.lib.abtest.TestVariable;
import com.bilibili.bangumi.data.page.detail.entity.BangumiOperationActivities;
import com.bilibili.bangumi.data.page.detail.entity.BangumiRecommendSeason;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.lib.infoeyes.InfoEyesManager;

public class DetailReporter {
    /**
     * The operation id and A/B group are reported only when an operation is present and its type
     * is 1; in every other case both go out as empty strings. For example, an operation with type
     * 2 gives operationId "" even when its id is set. A missing episode likewise gives an empty
     * episode id. Premiere is "1" only when season.status equals 2, and "0" otherwise.
     */
    public static void reportPlay(BangumiUniformSeason season, BangumiOperationActivities operation, BangumiUniformEpisode episode, int sourceId) {
        if (season != null) {
            send(new EventBuilders.ViewEvent.ViewEventBuilder()
                    .eventId("pgc_play")
                    .seasonId(season.seasonId)
                    .premiere(season.status == 2 ? "1" : "0")
                    .seasonType(String.valueOf(season.seasonType))
                    .sourceId(String.valueOf(sourceId))
                    .episodeId(episode == null ? "" : String.valueOf(episode.epid))
                    .operationId(operation == null || operation.type != 1 ? "" : operation.id)
                    .abTest(operation == null || operation.type != 1 ? "" : operation.abTest).build());
        }
    }

    /**
     * Share reports carry the season id and title along with the type, while follow, download and
     * play-click reports send only the type.
     */
    public static void reportShare(BangumiUniformSeason season) {
        if (season != null) {
            send(new EventBuilders.ClickEvent2.ClickEventBuilder()
                    .eventId("pgc_play").action("click_share").seasonId(season.seasonId).title(season.title).seasonType(String.valueOf(season.seasonType)).build());
        }
    }

    /**
     * The flag picks the action: true sends "click_follow" and false sends "click_unfollow".
     */
    public static void reportFollow(BangumiUniformSeason season, boolean follow) {
        if (season != null) {
            send(new EventBuilders.ClickEvent2.ClickEventBuilder()
                    .eventId("pgc_play").action(follow ? "click_follow" : "click_unfollow").seasonType(String.valueOf(season.seasonType)).build());
        }
    }

    public static void reportDownload(BangumiUniformSeason season) {
        if (season != null) {
            send(new EventBuilders.ClickEvent2.ClickEventBuilder()
                    .eventId("pgc_play").action("click_download").seasonType(String.valueOf(season.seasonType)).build());
        }
    }

    public static void reportPlayClick(BangumiUniformSeason season) {
        if (season != null) {
            send(new EventBuilders.ClickEvent2.ClickEventBuilder()
                    .eventId("pgc_play").action("click_play").seasonType(String.valueOf(season.seasonType)).build());
        }
    }

    public static void reportChangeSeason(BangumiUniformSeason season) {
        if (season != null) {
            send(new EventBuilders.ClickEvent2.ClickEventBuilder()
                    .eventId("pgc_play").action("click_changeseason").seasonType(String.valueOf(season.seasonType)).build());
        }
    }

    /**
     * The episode id string is passed to the builder exactly as the caller gives it.
     */
    public static void reportSelectEpisode(BangumiUniformSeason season, String epId) {
        if (season != null) {
            send(new EventBuilders.ClickEvent2.ClickEventBuilder()
                    .eventId("pgc_play").action("click_selectep").episodeId(epId).seasonType(String.valueOf(season.seasonType)).build());
        }
    }

    public static void reportSelectEpisodeMore(BangumiUniformSeason season) {
        if (season != null) {
            send(new EventBuilders.ClickEvent2.ClickEventBuilder()
                    .eventId("pgc_play").action("click_selectep_more").seasonType(String.valueOf(season.seasonType)).build());
        }
    }

    public static void reportSelectEpisodeOther(BangumiUniformSeason season, String epId) {
        if (season != null) {
            send(new EventBuilders.ClickEvent2.ClickEventBuilder()
                    .eventId("pgc_play").action("click_selectep_other").episodeId(epId).seasonType(String.valueOf(season.seasonType)).build());
        }
    }

    /**
     * Sends the season id and title in addition to the type, in the same form as reportShare.
     */
    public static void reportBp(BangumiUniformSeason season) {
        if (season != null) {
            send(new EventBuilders.ClickEvent2.ClickEventBuilder()
                    .eventId("pgc_play").action("click_bp").seasonId(season.seasonId).title(season.title).seasonType(String.valueOf(season.seasonType)).build());
        }
    }

    public static void reportBpRanking(BangumiUniformSeason season) {
        if (season != null) {
            send(new EventBuilders.ClickEvent2.ClickEventBuilder()
                    .eventId("pgc_play").action("click_bp_ranking").seasonId(season.seasonId).title(season.title).seasonType(String.valueOf(season.seasonType)).build());
        }
    }

    public static void reportDetail(BangumiUniformSeason season) {
        if (season != null) {
            send(new EventBuilders.ClickEvent2.ClickEventBuilder()
                    .eventId("pgc_play").action("click_detail").seasonType(String.valueOf(season.seasonType)).build());
        }
    }

    /**
     * The A/B group is read from the "pgc_play_abtest" experiment at call time, not from the
     * season, and a null variable yields an empty string. The season id, title and position come
     * from the arguments, while the auto flag and the type come from the recommended season
     * object.
     */
    public static void reportRecommend(BangumiRecommendSeason season, int position, String seasonId, String title) {
        if (season != null) {
            TestVariable v = AbTestManager.getExperiment("pgc_play_abtest").getVariable();
            String abTest = v == null ? "" : v.getGroup();
            send(new EventBuilders.ClickEvent2.ClickEventBuilder().eventId("pgc_play").action("click_recommend").seasonId(seasonId).position(String.valueOf(position)).isAuto(
                    season.getIsAuto()).title(title).abTest(abTest).seasonType(String.valueOf(season.seasonType)).build());
        }
    }

    public static void reportCommentPublish(BangumiUniformSeason season) {
        if (season != null) {
            send(new EventBuilders.ClickEvent2.ClickEventBuilder()
                    .eventId("pgc_play").action("click_comment_publish").seasonType(String.valueOf(season.seasonType)).build());
        }
    }

    /**
     * The episode id is always the fixed string "0", sent with the season id and title.
     */
    public static void reportPay(BangumiUniformSeason season) {
        if (season != null) {
            send(new EventBuilders.ClickEvent2.ClickEventBuilder()
                    .eventId("pgc_play").action("click_pay").seasonId(season.seasonId).title(season.title).episodeId("0").seasonType(String.valueOf(season.seasonType)).build());
        }
    }

    /**
     * Builds an event identical to reportPay's, with action "click_pay" and episode id "0".
     */
    public static void reportPayButton(BangumiUniformSeason season) {
        if (season != null) {
            send(new EventBuilders.ClickEvent2.ClickEventBuilder()
                    .eventId("pgc_play").action("click_pay").seasonId(season.seasonId).title(season.title).episodeId("0").seasonType(String.valueOf(season.seasonType)).build());
        }
    }

    /**
     * Uses the same rule as reportPlay: the operation id and A/B group are filled only for a
     * non-null operation whose type is 1.
     */
    public static void reportEvent(BangumiUniformSeason season, BangumiOperationActivities operation) {
        if (season != null) {
            send(new EventBuilders.ClickEvent2.ClickEventBuilder()
                    .eventId("pgc_play").action("click_event").seasonId(season.seasonId).title(season.title).seasonType(String.valueOf(season.seasonType))
                    .operationId((operation == null || operation.type != 1) ? "" : operation.id)
                    .abTest((operation == null || operation.type != 1) ? "" : operation.abTest).build());
        }
    }

    /**
     * Takes plain strings instead of a season, so there is no null check here; each value passes
     * through to the builder unchanged.
     */
    public static void reportFeedback(String title, String seasonId, String seasonType) {
        send(new EventBuilders.ClickEvent2.ClickEventBuilder()
                .eventId("pgc_play").action("click_feedback").seasonId(seasonId).title(title).seasonType(seasonType).build());
    }

    /**
     * Requires a non-null season, because its id and title are read without a check. Unlike the
     * other click reports, this one sends no season type.
     */
    public static void reportNotice(BangumiUniformSeason season) {
        send(new EventBuilders.ClickEvent2.ClickEventBuilder()
                .eventId("pgc_play").action("click_notice").seasonId(season.seasonId).title(season.title).build());
    }

    /**
     * The start and end longs are written as decimal strings, exactly as the caller passes them.
     */
    public static void reportDetailView(BangumiUniformSeason season, long start, long end){
        if (season != null) {
            send(new EventBuilders.ActionEvent.ActionEventBuilder()
                    .eventId("bangumi_detail").startTime(String.valueOf(start)).endTime(String.valueOf(end)).seasonId(season.seasonId).build());
        }
    }

    /**
     * Hands the event's code and params to the InfoEyesManager singleton with a false first
     * argument; a null event is skipped.
     */
    private static void send(EventBuilders.BaseEvent2 event) {
        if (event != null) {
            InfoEyesManager.getInstance().report(false, event.getEventCode(), event.getParams());
        }
    }
}
