package com.bilibili.bangumi.ui.page.detail.helper;

import android.content.Context;
import android.text.TextUtils;

import app.player.CountFormatter2;

import com.bilibili.bangumi.data.page.detail.BangumiPendant;
import com.bilibili.bangumi.data.page.detail.BangumiRelatedRecommend;
import com.bilibili.bangumi.data.page.detail.Relation;
import com.bilibili.bangumi.data.page.detail.entity.BangumiOperationActivities;
import com.bilibili.bangumi.data.page.detail.entity.BangumiPayActivities;
import com.bilibili.bangumi.data.page.detail.entity.BangumiRecommendSeason;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformPrevueSection;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.data.page.review.UserReview;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and changes a season's detail: its type, the user's follow, pay and watch state, its
 * episodes and prevue sections, its rights and share texts. Every reader takes a null season.
 */
public final class BangumiSeasonHelper {

    private BangumiSeasonHelper() {
    }

    /** Anime (1) and domestic anime (4) are followed; other types are kept as favourites. */
    public static boolean isFormalSeasonType(int seasonType) {
        return seasonType == 1 || seasonType == 4;
    }

    public static boolean isBangumiType(int seasonType) {
        return seasonType == 1;
    }

    public static boolean isSeasonTypeSupported(BangumiUniformSeason season) {
        return season != null && isFormalSeasonType(season.seasonType);
    }

    private static BangumiUniformSeason.UserStatus userStatus(BangumiUniformSeason season) {
        if (season.userStatus == null) {
            season.userStatus = new BangumiUniformSeason.UserStatus();
        }
        return season.userStatus;
    }

    public static boolean isFollowed(BangumiUniformSeason season) {
        return season != null && season.userStatus != null && season.userStatus.isFollowed;
    }

    public static void setFollowed(BangumiUniformSeason season, boolean followed) {
        if (season != null) {
            userStatus(season).isFollowed = followed;
        }
    }

    public static int getFollowStatus(BangumiUniformSeason season) {
        return season == null || season.userStatus == null ? 0 : season.userStatus.followStatus;
    }

    /** The follow status before the last setFollowStatus, to put back when that change fails. */
    public static int getFollowStatusOld(BangumiUniformSeason season) {
        return season == null || season.userStatus == null ? 0 : season.userStatus.followStatusOld;
    }

    public static void setFollowStatus(BangumiUniformSeason season, int followStatus) {
        if (season != null) {
            BangumiUniformSeason.UserStatus status = userStatus(season);
            status.followStatusOld = status.followStatus;
            status.followStatus = followStatus;
        }
    }

    public static boolean isPublishStarted(BangumiUniformSeason season) {
        return season != null && season.publish != null && season.publish.isStarted;
    }

    /** A season can be watched once it started; before that it can only be wanted. */
    public static boolean canWatch(BangumiUniformSeason season) {
        return isPublishStarted(season);
    }

    public static boolean isPublishFinished(BangumiUniformSeason season) {
        return season != null && season.publish != null && season.publish.isFinished;
    }

    public static String getPubTimeShow(BangumiUniformSeason season) {
        return season == null || season.publish == null ? null : season.publish.pubTimeShow;
    }

    public static boolean isPaid(BangumiUniformSeason season) {
        return season != null && season.userStatus != null && season.userStatus.isPaid;
    }

    public static boolean isSponsored(BangumiUniformSeason season) {
        return season != null && season.userStatus != null && season.userStatus.isSponsored;
    }

    public static void markSponsored(BangumiUniformSeason season) {
        if (season != null) {
            userStatus(season).isSponsored = true;
        }
    }

    public static boolean isVipFrozen(BangumiUniformSeason season) {
        return season != null && season.userStatus != null && season.userStatus.isVipFrozen;
    }

    public static boolean isPreview(BangumiUniformSeason season) {
        return season != null && season.rights != null && season.rights.isPreview;
    }

    /** An episode that the user may not play yet (not free: it waits on a payment or VIP). */
    public static boolean isEpisodePending(BangumiUniformEpisode episode) {
        return episode != null && episode.status != 2;
    }

    public static boolean hasPaster(BangumiUniformSeason season) {
        return season != null && season.paster != null && season.paster.type != 0;
    }

    public static boolean allowsReview(BangumiUniformSeason season) {
        return season != null && season.rights != null && season.rights.allowReview;
    }

    public static boolean isAllowBp(BangumiUniformSeason season) {
        return season != null && season.rights != null && season.rights.allowBp;
    }

    /** No sponsoring, but the sponsors' ranking shows. */
    public static boolean isSponsorRankOnly(BangumiUniformSeason season) {
        return season != null && season.rights != null && !season.rights.allowBp && season.rights.allowBpRank;
    }

    public static boolean isAreaLimited(BangumiUniformSeason season) {
        return season != null && season.rights != null && season.rights.areaLimit;
    }

    /**
     * The season's "none first" state, which its only reader (PgcQualitySwitchPlayerAdapter) takes to
     * make a status-2 episode buy-only: the statuses that the same switch offers buying alone for,
     * 8 and 9.
     */
    public static boolean isSeasonRestricted(BangumiUniformSeason season) {
        return season != null && (season.status == 8 || season.status == 9);
    }

    /** The season's areas' names, joined by a slash, or null when it names none. */
    public static String getAreaNames(BangumiUniformSeason season) {
        if (season == null || season.areas == null || season.areas.isEmpty()) {
            return null;
        }
        StringBuilder names = new StringBuilder();
        for (BangumiUniformSeason.Area area : season.areas) {
            if (names.length() > 0) {
                names.append('/');
            }
            names.append(area.name);
        }
        return names.toString();
    }

    /** The newest episode's number as a recommended season shows it. */
    public static String getNewEpIndexShow(BangumiRecommendSeason season) {
        return season == null || season.newEp == null ? null : season.newEp.indexShow;
    }

    public static boolean isCoverShown(BangumiUniformSeason season) {
        return season != null && season.rights != null && season.rights.isCoverShow;
    }

    /** Whether the season's episodes may be downloaded here. */
    public static boolean isPlayable(Context context, BangumiUniformSeason season) {
        return !hasNoEpisodes(season) && !isAreaLimited(season) && season.rights != null && season.rights.allowDownload;
    }

    private static BangumiUniformSeason.Review review(BangumiUniformSeason season) {
        return season == null || season.userStatus == null ? null : season.userStatus.review;
    }

    public static boolean isReviewOpen(BangumiUniformSeason season) {
        BangumiUniformSeason.Review review = review(season);
        return review != null && review.isOpen;
    }

    public static boolean hasLongReview(BangumiUniformSeason season) {
        BangumiUniformSeason.Review review = review(season);
        return review != null && hasReview(review.longReview);
    }

    public static boolean hasAnyReview(BangumiUniformSeason season) {
        BangumiUniformSeason.Review review = review(season);
        return review != null && (hasReview(review.shortReview) || hasReview(review.longReview));
    }

    public static boolean hasReview(UserReview review) {
        return review != null;
    }

    public static String getMediaId(BangumiUniformSeason season) {
        return season == null ? null : season.mediaId;
    }

    public static boolean hasPayTip(BangumiUniformSeason season) {
        return season != null && season.payment != null && season.payment.payTip != null
                && season.payment.payTip.primary != null;
    }

    public static String getPayTipUrl(BangumiUniformSeason season) {
        return hasPayTip(season) ? season.payment.payTip.primary.url : null;
    }

    public static String getPayTipTitle(BangumiUniformSeason season) {
        return hasPayTip(season) ? season.payment.payTip.primary.title : null;
    }

    public static BangumiUniformSeason.PayDialog getPayDialog(BangumiUniformSeason season) {
        return season == null || season.payment == null ? null : season.payment.payDialog;
    }

    public static boolean isVipSwitchOpen(BangumiUniformSeason season) {
        return season != null && season.payment != null && season.payment.vipSwitchOpen;
    }

    public static String getVipPromotionBadge(BangumiUniformSeason season) {
        return season == null || season.payment == null ? null : season.payment.vipPromotionBadge;
    }

    public static boolean isTypeOne(int mode) {
        return mode == 1;
    }

    public static boolean isSeasonModeOne(BangumiUniformSeason season) {
        return season != null && isTypeOne(season.mode);
    }

    /** A season that only VIP members watch (status 13). */
    public static boolean isSeasonSuspended(BangumiUniformSeason season) {
        return season != null && season.status == 13;
    }

    /** Whether the player plays only the preview: a preview season's episode that is neither free nor downloaded. */
    public static boolean isPayNeeded(BangumiUniformSeason season, BangumiUniformEpisode episode, Context context, boolean downloaded) {
        return isPreview(season) && isEpisodePending(episode) && !downloaded;
    }

    public static int getSeasonCount(BangumiUniformSeason season) {
        return season == null || season.seasons == null ? 0 : season.seasons.size();
    }

    public static boolean hasMultipleSeasons(BangumiUniformSeason season) {
        return getSeasonCount(season) > 1;
    }

    public static boolean hasUpInfo(BangumiUniformSeason season) {
        return season != null && season.upInfo != null && season.upInfo.uperMid > 0;
    }

    /** After a follow: offer to follow the season's uploader too, unless the user already does. */
    public static boolean shouldShowUpFollow(BangumiUniformSeason season) {
        return hasUpInfo(season) && !season.upInfo.isFollow;
    }

    public static long getNewestEpId(BangumiUniformSeason season) {
        return season == null || season.newestEp == null ? 0 : season.newestEp.id;
    }

    public static String getNewestEpTitle(BangumiUniformSeason season) {
        return season == null || season.newestEp == null ? null : season.newestEp.title;
    }

    public static String getNewestEpDesc(BangumiUniformSeason season) {
        return season == null || season.newestEp == null ? null : season.newestEp.desc;
    }

    public static boolean hasNoEpisodes(BangumiUniformSeason season) {
        return season == null || season.episodes == null || season.episodes.isEmpty();
    }

    public static int getPrevueSectionCount(BangumiUniformSeason season) {
        return season == null || season.prevueSection == null ? 0 : season.prevueSection.size();
    }

    /** Whether the season has prevue sections beside its episodes. */
    public static boolean hasRecommendSection(BangumiUniformSeason season) {
        return getPrevueSectionCount(season) > 0;
    }

    /** Neither episodes nor prevue sections. */
    public static boolean isContentEmpty(BangumiUniformSeason season) {
        return hasNoEpisodes(season) && getPrevueSectionCount(season) == 0;
    }

    /** The section at that position, which learns its index; null out of range. */
    public static BangumiUniformPrevueSection findPrevueSectionByIndex(int index, BangumiUniformSeason season) {
        if (index < 0 || index >= getPrevueSectionCount(season)) {
            return null;
        }
        BangumiUniformPrevueSection section = season.prevueSection.get(index);
        if (section != null) {
            section.setIndex(index);
        }
        return section;
    }

    public static BangumiUniformPrevueSection findPrevueSectionById(long sectionId, BangumiUniformSeason season) {
        for (int i = 0; i < getPrevueSectionCount(season); i++) {
            BangumiUniformPrevueSection section = season.prevueSection.get(i);
            if (section != null && section.sectionId == sectionId) {
                section.setIndex(i);
                return section;
            }
        }
        return null;
    }

    /** The episodes, then each prevue section's, each knowing its section (-1: the episodes). */
    public static List<BangumiUniformEpisode> getAllEpisodes(BangumiUniformSeason season) {
        List<BangumiUniformEpisode> all = new ArrayList<>();
        if (season == null) {
            return all;
        }
        if (season.episodes != null) {
            for (BangumiUniformEpisode episode : season.episodes) {
                if (episode != null) {
                    episode.sectionIndex = -1;
                    all.add(episode);
                }
            }
        }
        for (int i = 0; i < getPrevueSectionCount(season); i++) {
            BangumiUniformPrevueSection section = season.prevueSection.get(i);
            if (section == null || section.prevues == null) {
                continue;
            }
            for (BangumiUniformEpisode episode : section.prevues) {
                if (episode != null) {
                    episode.sectionIndex = i;
                    all.add(episode);
                }
            }
        }
        return all;
    }

    public static BangumiUniformEpisode findEpisodeById(BangumiUniformSeason season, long epid) {
        for (BangumiUniformEpisode episode : getAllEpisodes(season)) {
            if (episode.epid == epid) {
                return episode;
            }
        }
        return null;
    }

    public static BangumiUniformEpisode getFirstEpisode(BangumiUniformSeason season) {
        List<BangumiUniformEpisode> all = getAllEpisodes(season);
        return all.isEmpty() ? null : all.get(0);
    }

    /** A section's episodes (-1: the season's episodes). */
    public static List<BangumiUniformEpisode> getSectionEpisodes(int sectionIndex, BangumiUniformSeason season) {
        if (sectionIndex == -1) {
            return season == null ? null : season.episodes;
        }
        BangumiUniformPrevueSection section = findPrevueSectionByIndex(sectionIndex, season);
        return section == null ? null : section.prevues;
    }

    /** The last episode of a section (-1: of the episodes); null when it has none. */
    public static BangumiUniformEpisode getEpisodeTitle(int sectionIndex, BangumiUniformSeason season) {
        List<BangumiUniformEpisode> episodes = getSectionEpisodes(sectionIndex, season);
        return episodes == null || episodes.isEmpty() ? null : episodes.get(episodes.size() - 1);
    }

    /**
     * The episode's line under a share: the long title alone for a one-part season or a type that
     * is not followed, else the index and the long title.
     */
    public static String formatEpisodeTitle(int seasonType, boolean isSectionOne, BangumiUniformEpisode episode) {
        if (isSectionOne || !isFormalSeasonType(seasonType)) {
            return TextUtils.isEmpty(episode.longTitle) ? episode.title : episode.longTitle;
        }
        return getEpisodeTitle(null, episode);
    }

    /** The episode's index and its long title, as a line shows them. */
    public static String getEpisodeTitle(BangumiUniformSeason season, BangumiUniformEpisode episode) {
        if (episode == null) {
            return "";
        }
        String title = episode.title == null ? "" : episode.title;
        return TextUtils.isEmpty(episode.longTitle) ? title : (title + " " + episode.longTitle).trim();
    }

    public static String getEpisodeDisplayTitle(BangumiUniformSeason season, BangumiUniformEpisode episode) {
        return getEpisodeTitle(season, episode);
    }

    private static BangumiUniformSeason.WatchProgress watchProgress(BangumiUniformSeason season) {
        return season == null || season.userStatus == null ? null : season.userStatus.watchProgress;
    }

    public static long getLastEpId(BangumiUniformSeason season) {
        BangumiUniformSeason.WatchProgress progress = watchProgress(season);
        return progress == null ? 0 : progress.lastEpId;
    }

    public static String getLastEpIndex(BangumiUniformSeason season) {
        BangumiUniformSeason.WatchProgress progress = watchProgress(season);
        return progress == null ? null : progress.lastEpIndex;
    }

    public static long getLastEpProgress(BangumiUniformSeason season) {
        BangumiUniformSeason.WatchProgress progress = watchProgress(season);
        return progress == null ? 0 : progress.lastTime;
    }

    private static BangumiUniformSeason.WatchProgress ensureWatchProgress(BangumiUniformSeason season) {
        BangumiUniformSeason.UserStatus status = userStatus(season);
        if (status.watchProgress == null) {
            status.watchProgress = new BangumiUniformSeason.WatchProgress();
        }
        return status.watchProgress;
    }

    /** The episode last watched; its position starts over. */
    public static void setWatchProgress(BangumiUniformSeason season, long epid, String epIndex) {
        if (season != null) {
            BangumiUniformSeason.WatchProgress progress = ensureWatchProgress(season);
            progress.lastEpId = epid;
            progress.lastEpIndex = epIndex;
            progress.lastTime = 0;
        }
    }

    public static void setLastEpProgress(BangumiUniformSeason season, long progress) {
        if (season != null) {
            ensureWatchProgress(season).lastTime = progress;
        }
    }

    /** The episode's own share link, else the season's. */
    public static String getShareUrl(BangumiUniformSeason season, BangumiUniformEpisode episode) {
        if (episode != null && !TextUtils.isEmpty(episode.shareUrl)) {
            return episode.shareUrl;
        }
        return season == null ? null : season.shareUrl;
    }

    public static String getShortLink(BangumiUniformSeason season, BangumiUniformEpisode episode) {
        if (episode != null && !TextUtils.isEmpty(episode.shortLink)) {
            return episode.shortLink;
        }
        return season == null ? null : season.shortLink;
    }

    public static String getShareCopy(BangumiUniformSeason season, BangumiUniformEpisode episode) {
        return season == null ? null : season.shareCopy;
    }

    public static String getSubtitle(BangumiUniformSeason season, BangumiUniformEpisode episode) {
        return season == null ? null : season.subtitle;
    }

    public static String getViewsText(BangumiUniformSeason season) {
        return CountFormatter2.formatCount(season == null || season.stat == null ? 0 : season.stat.views, "0");
    }

    public static String getFavoritesText(BangumiUniformSeason season) {
        return CountFormatter2.formatCount(season == null || season.stat == null ? 0 : season.stat.favorites, "0");
    }

    public static String getHotsText(BangumiUniformSeason season) {
        return CountFormatter2.formatCount(season == null || season.stat == null ? 0 : season.stat.hots, "0");
    }

    /** A followed season of a series (more than one season) shows the series tip once. */
    public static boolean isShowSeriesTip(BangumiUniformSeason season) {
        return hasMultipleSeasons(season);
    }

    /** No business relation, operation card or recommended season. */
    public static boolean isRecommendEmpty(BangumiRelatedRecommend recommend) {
        return recommend == null || (recommend.getRelates().isEmpty() && recommend.getCard().isEmpty() && recommend.getSeason().isEmpty());
    }

    public static boolean hasNoRelates(BangumiRelatedRecommend recommend) {
        return recommend == null || recommend.getRelates().isEmpty();
    }

    /** A relation of a type that the business block shows: 1 mall, 2 comic, 3 music. */
    public static boolean hasTypedRelates(BangumiRelatedRecommend recommend) {
        if (recommend == null) {
            return false;
        }
        for (Relation relation : recommend.getRelates()) {
            if (relation != null && relation.type >= 1 && relation.type <= 3) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasValueCards(BangumiRelatedRecommend recommend) {
        return recommend != null && !recommend.getValueCard().isEmpty();
    }

    public static boolean hasSeasonRecommends(BangumiRelatedRecommend recommend) {
        return recommend != null && !recommend.getSeason().isEmpty();
    }

    public static boolean hasActivityLink(BangumiOperationActivities activities) {
        return activities != null && !TextUtils.isEmpty(activities.link);
    }

    /** The first pendant that the operation activity gives, or null. */
    public static BangumiPendant getFirstPendant(BangumiOperationActivities activities) {
        return activities == null || activities.pendants == null || activities.pendants.isEmpty() ? null : activities.pendants.get(0);
    }

    /** The first pendant that the payment's activity gives, or null. */
    public static BangumiPendant getFirstPayPendant(BangumiPayActivities activities) {
        return activities == null || activities.pendants == null || activities.pendants.isEmpty() ? null : activities.pendants.get(0);
    }

    /** A recommended season's picture: its newest episode's cover, else its own. */
    public static String getNewEpCover(BangumiRecommendSeason season) {
        return season.newEp != null && !TextUtils.isEmpty(season.newEp.cover) ? season.newEp.cover : season.cover;
    }

    /** A recommended season's plays (0 without counts). */
    public static long getRecommendViews(BangumiRecommendSeason season) {
        return season.stat == null ? 0 : season.stat.view;
    }

    /** How many follow a recommended season (0 without counts). */
    public static long getRecommendFollowCount(BangumiRecommendSeason season) {
        return season.stat == null ? 0 : season.stat.followNum;
    }
}
