/*
 * Builds player launch parameters for a video detail screen from a Bundle. readBundle pulls the
 * video, the current page, downloaded entries and an optional JSON flash string into fields. start
 * then calls createParams, which layers controller settings, metadata and per-page resolve params
 * from fillParams, and flash overrides onto fresh PlayerParams. The videoChanged flag, raised by a
 * new context or video, decides whether start attaches a new player fragment or plays a page on
 * the existing one. updateBundle merges later extras and refreshes the existing params in place.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.ui.video.VideoUrlUtils;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils;
import tv.danmaku.bili.ui.video.viewmodel.UgcVideoModel;
import tv.danmaku.bili.ui.video.viewmodel.VideoDetailBinder;
import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder;
import tv.danmaku.biliplayer.basic.context.InteractParams;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.features.danmaku.filter.DanmakuKeywordsFilter;
import tv.danmaku.biliplayer.features.endpage.BiliVideoDetailEndpage;

public class VideoDetailParamsProvider extends PlayerHostActivityBase {
    /**
     * Category ids for which the avoid-danmaku controller option is turned on. fillParams sorts
     * this array in place before each binary search.
     */
    private static final int[] avoidDanmakuTids = new int[]{33, 32, 153, 85, 145, 146, 147, 83, 15, 34, 86};
    protected BiliVideoDetail videoDetail;
    protected BiliVideoDetail.Page currentPage;
    private SparseArray<VideoDownloadEntry> downloadedEntries;
    /**
     * Raised by setContext or readBundle and cleared by start. It decides whether start builds a
     * new player fragment.
     */
    private boolean videoChanged = false;

    @Override
    public PlayerLaunchBuilder setExtras(@NonNull Bundle b) {
        // All extras handling goes through readBundle, which returns this builder.
        return readBundle(b);
    }

    @Override
    public PlayerLaunchBuilder setContext(@NonNull Context context) {
        // Compared by reference, so only a different Context object marks the video as changed.
        if (this.context != context) {
            videoChanged = true;
        }
        return super.setContext(context);
    }

    public VideoDetailParamsProvider readBundle(@NonNull Bundle b) {
        // The base class receives the bundle first; the fields below are read from the same
        // bundle.
        super.setExtras(b);
        final BiliVideoDetail video = b.getParcelable("video");
        final BiliVideoDetail.Page page = b.getParcelable("page");
        // May be null here; fillParams replaces null with an empty array.
        this.downloadedEntries = b.getSparseParcelableArray("key_downloaded_entries");

        // With both videos present, only the avid decides. Otherwise this is a reference
        // comparison: null to a video, or a video to null, counts as a change, while null to null
        // does not. The |= keeps a change already flagged by setContext until start clears it.
        if (videoDetail != null && video != null) {
            videoChanged |= videoDetail.mAvid != video.mAvid;
        } else {
            videoChanged |= videoDetail != video;
        }

        // Both fields are replaced even with null, which makes fillParams skip its work.
        this.videoDetail = video;
        this.currentPage = page;

        // For a video with more than 300 pages, the video and page entries are cleared from the
        // bundle. The fields above still hold both references for this builder.
        if (null != videoDetail && !VideoDetailUtils.isPageListEmpty(videoDetail) && videoDetail.mPageList.size() > 300) {
            b.putParcelable("video", null);
            b.putParcelable("page", null);
        }

        // fnval and fnver come from the flash string only when it parses as a JSON object; a
        // missing key reads as 0. Any other string leaves both fields at their previous values,
        // FLAG_DISABLED at first.
        this.flashStr = b.getString("FlashAvPlayer_key_flash_str");
        if (!TextUtils.isEmpty(this.flashStr)) {
            Object jsonObject = JSON.parse(this.flashStr);
            if (jsonObject instanceof JSONObject) {
                fnVal = ((JSONObject) jsonObject).getIntValue("fnval");
                fnVer = ((JSONObject) jsonObject).getIntValue("fnver");
            }
        }

        // Reads the cid from the same string. An empty string leaves flashCid unchanged.
        loadFlashCid(this.flashStr);

        // getLong yields 0 when the key is absent.
        this.flashAid = b.getLong("FlashAvPlayer_key_aid");

        return this;
    }

    @Override
    public PlayerLaunchBuilder start() {
        final PlayerParams params = createParams();
        // A changed video or context, or the first launch, stores these params and attaches a
        // fresh player fragment. Otherwise the existing fragment is asked to play page
        // currentPage.mPage - 1, and the params just built are not stored.
        if (videoChanged || null == playerFragment) {
            this.params = params;
            attachFragment();
        } else {
            playPreviousPage();
        }

        // Cleared after either branch, so the next start reuses the fragment unless readBundle or
        // setContext flags a change again.
        videoChanged = false;
        return this;
    }

    @Override
    @NonNull
    protected PlayerParams createParams() {
        final PlayerParams params = PlayerParamsHelper3.createPlayerParams(this.context);
        ParamsBundle result = ParamsBundle.fromParams(params);
        UgcVideoModel model = UgcVideoModel.Companion.get(context);
        // Watch-later playback also sets interactStatus to 1, next to the watch-later key.
        if (model != null && model.getWatchLater()) {
            result.getValue("bundle_key_watch_later", true);
            params.videoParams.interactStatus = 1;
        }

        // The keyword filter is installed unless the bundle holds false for this key; true is the
        // default passed in.
        boolean avoidBlockedKeywords = result.getValue("bundle_key_player_params_controller_enable_keywords_block", true);
        if (avoidBlockedKeywords) {
            params.danmakuParams.setFilter(new DanmakuKeywordsFilter());
        }
        // local_only falls back to false when the extras lack key_local_only.
        result.getValue("bundle_key_player_options_local_only", this.extras.getBoolean("key_local_only", false));
        // Metadata is filled after the controller keys and before the start position, so a
        // positive bundle_key_start_pos overrides the history time set there. For example, a
        // history time of 30000 with a start pos of 5000 starts playback at 5000 ms.
        fillParams(params);
        String jumpFromStr = this.extras.getString("bundle_key_player_params_jump_from");
        int jumpFrom = VideoUrlUtils.parseOrDefault(jumpFromStr);
        boolean directSeek = this.extras.getBoolean("bundle_key_directly_seek", false);
        result.getValue("bundle_key_playback_speed", 1.0f);
        // Direct seeking is on when the extras ask for it, or when the parsed jump-from value is
        // 64.
        result.getValue("bundle_key_directly_seek", directSeek || jumpFrom == 64);
        result.getValue("bundle_key_player_params_jump_from", jumpFrom);
        result.getValue("bundle_key_player_params_jump_from_spmid", this.extras.getString("bundle_key_player_params_jump_from_spmid", "default-value"));
        result.getValue("bundle_key_player_params_jump_spmid", this.extras.getString("bundle_key_player_params_jump_spmid", "default-value"));
        result.getValue("bundle_key_player_params_ext_video_width", this.extras.getInt("bundle_key_player_params_ext_video_width"));
        result.getValue("bundle_key_player_params_ext_video_height", this.extras.getInt("bundle_key_player_params_ext_video_height"));
        result.getValue("bundle_key_player_params_ext_video_rotate", this.extras.getInt("bundle_key_player_params_ext_video_rotate"));
        int startPos = this.extras.getInt("bundle_key_start_pos", 0);
        if (startPos > 0) {
            params.videoParams.getResolveParams().mStartTimeMS = startPos;
        }
        // The per-page array stays unbuilt when fillParams returned early or the video has no page
        // list. In that case a one-element array holding the current resolve params is used.
        if (params.videoParams.getResolveParamsArray() == null) {
            params.videoParams.mResolveParamsArray = params.videoParams.resizeResolveParams(1);
            params.videoParams.getResolveParamsArray()[0] = params.videoParams.getResolveParams();
        }
        // A speed of 0 or less, including the default for a missing key, leaves the key unset.
        float speed = this.extras.getFloat("last_speed", 0);
        if (speed > 0) {
            result.getValue("bundle_key_player_params_last_speed", speed);
        }

        params.videoParams.getResolveParams().mFromAutoPlay = this.extras.getInt("bundle_key_player_params_ext_from_auto_play", 0);
        // Runs last, so the flash cid, fnval and fnver win over everything set before.
        fillFlashParams(params);
        return params;
    }

    /**
     * Does nothing unless both a video and a current page are set. The downloaded entries default
     * to an empty SparseArray, so lookups by page number below return null instead of failing.
     */
    private void fillParams(PlayerParams params) {
        if (videoDetail == null) {
            return;
        }
        if (currentPage == null) {
            return;
        }
        if (null == this.downloadedEntries) {
            this.downloadedEntries = new SparseArray<>();
        }

        // Only the first related video is used, for the player stats preview.
        openRelatedVideo(videoDetail.getPlayableRelatedVideo());
        ParamsBundle result = ParamsBundle.fromParams(params);

        result.getValue("bundle_key_player_params_cover", videoDetail.mCover);
        result.getValue("bundle_key_player_params_share_short_url", videoDetail.mShortLink);
        result.getValue("bundle_key_player_params_author", videoDetail.getAuthor());
        result.getValue("bundle_key_player_params_author_name", videoDetail.getAvatar());
        if (null != videoDetail.ownerExt) {
            result.getValue("bundle_key_player_params_fans_count", videoDetail.ownerExt.fans);
        }
        result.getValue("bundle_key_player_like_count", VideoDetailUtils.getLikes(videoDetail));
        // -1 when the owner has no official verify entry.
        result.getValue("bundle_key_player_verify_type", VideoDetailUtils.getOwnerOfficialVerify(videoDetail) == null ? -1 : VideoDetailUtils.getOwnerOfficialVerify(videoDetail).type);
        result.getValue("bundle_key_player_params_favorite_videos", VideoDetailUtils.isFavorited(videoDetail));
        result.getValue("bundle_key_player_params_relative_videos", buildEndpages(videoDetail.getPlayableRelatedVideo()));
        result.getValue("bundle_key_video_des", videoDetail.mDescription);
        // mPlays is used when stats exist; otherwise the string "0".
        result.getValue("bundle_key_player_params_play_count", videoDetail.mStat != null ? videoDetail.mStat.mPlays : "0");
        result.getValue("bundle_key_player_params_video_category_id", videoDetail.mTid);
        result.getValue("bundle_key_player_params_author_mid", videoDetail.getMid());
        result.getValue("bundle_key_player_params_can_charge", videoDetail.canCharge());
        result.getValue("bundle_key_player_params_title", videoDetail.mTitle);
        result.getValue("bundle_key_player_params_favorite_follow", VideoDetailUtils.isFollowed(videoDetail));
        result.getValue("bundle_key_player_params_favorite_recommend", VideoDetailUtils.isLiked(videoDetail));
        result.getValue("bundle_key_player_params_disliked", VideoDetailUtils.isDisliked(videoDetail));
        result.getValue("bundle_key_player_param_coined", VideoDetailUtils.isCoined(videoDetail));
        result.getValue("bundle_key_player_params_bangumi", videoDetail.mBangumiInfo != null);
        result.getValue("bundle_key_player_params_is_original_video", videoDetail.isOriginalVideo());
        result.getValue("bundle_key_player_params_auto_next", VideoDetailUtils.shouldShowAutoNext(videoDetail));
        result.getValue("bundle_key_player_params_count_down", VideoDetailUtils.getAutoCountDown(videoDetail));
        result.getValue("bundle_key_player_params_auto_desc", VideoDetailUtils.getAutoDesc(videoDetail));
        result.getValue("bundle_key_player_params_interact_mark", videoDetail.mInteraction != null ? videoDetail.mInteraction.mark : "0");
        result.getValue("bundle_key_player_params_video_label_type", videoDetail.mLabel != null ? videoDetail.mLabel.type : -1);
        result.getValue("bundle_key_default_share_content", videoDetail.shareSubtitle);
        if (videoDetail.mChargeResult != null && videoDetail.mChargeResult.chargeTheme != null) {
            result.getValue("bundle_key_player_params_charge_list", videoDetail.mChargeResult.chargeTheme.list);
        }
        if (videoDetail.ownerExt != null && videoDetail.ownerExt.assistsExt != null) {
            result.getValue("bundle_key_ext_assists", videoDetail.ownerExt.assistsExt);
        }

        // Arrays.binarySearch needs a sorted array, which is why the constant list is sorted
        // before the lookup. A non-negative result means the category is in the list.
        Arrays.sort(avoidDanmakuTids);
        boolean avoidDanmaku = Arrays.binarySearch(avoidDanmakuTids, videoDetail.mTid) >= 0;
        result.getValue("bundle_key_player_params_controller_avoid_danmaku_on_sub_trigger", avoidDanmaku);

        long aid = videoDetail.mAvid;
        // The current page's resolve params, changed in place in the block below.
        ResolveResourceParams videoParams = params.videoParams.getResolveParams();

        // Bind seek bar icon here.
        if (videoDetail.playerIcon != null) {
            result.getValue("bundle_key_player_seek_bar_icon_url1", videoDetail.playerIcon.url1);
            result.getValue("bundle_key_player_seek_bar_icon_url2", videoDetail.playerIcon.url2);
            result.getValue("bundle_key_player_seek_bar_icon_ctime", videoDetail.playerIcon.ctime);
        }

        // Bind vip activity tag.
        if(!TextUtils.isEmpty(videoDetail.vipActive)){
            result.getValue("bundle_key_player_vip_activity_tag", videoDetail.vipActive);
        }
        // set default params
        {
            videoParams.mAvid = aid;
            videoParams.mPage = currentPage.mPage;
            VideoDownloadEntry downloadEntryCurrent = this.downloadedEntries.get(currentPage.mPage);
            // An unpaid video with ugc pay info keeps the page's own source even when a download
            // exists. Otherwise a finished download of this page switches the source to
            // "downloaded". The unmodified source is kept under original_from.
            videoParams.mFrom = VideoDetailUtils.hasUgcPayInfo(videoDetail) && !VideoDetailUtils.isPaid(videoDetail) ? currentPage.mFrom : (downloadEntryCurrent != null && downloadEntryCurrent.isFinished() ? "downloaded" : currentPage.mFrom);
            videoParams.mExtraParams.set("original_from", currentPage.mFrom);
            videoParams.mVid = currentPage.mVid;
            videoParams.mRawVid = currentPage.mRawVid;
            videoParams.mCid = currentPage.mCid;
            videoParams.mHasAlias = currentPage.mHasAlias;
            videoParams.mPageTitle = currentPage.mTitle;
            // Network flags start from their defaults here; applyFlashOverrides may replace them
            // later.
            videoParams.mFnVer = NetworkFlags.getDefaultFlags();
            videoParams.mFnVal = NetworkFlags.getNetworkFlags();
            videoParams.mLocalSession = params.videoParams.getResolveParams().mLocalSession;

            // start time
            long historyCid = videoDetail.getHistoryCid();
            // History time applies only when the history points at this page's cid. A history cid
            // of 0 or less never matches.
            if (historyCid > 0 && historyCid == currentPage.mCid) {
                videoParams.mStartTimeMS = videoDetail.getHistoryTime();
            }
            if (videoDetail.mBangumiInfo != null) {
                videoParams.mSeasonId = videoDetail.mBangumiInfo.mSeasonId + "";
            }

            // Reads the title back under the same key with an empty default. When the video title
            // is empty, the page title is used instead.
            if (TextUtils.isEmpty(result.getValue("bundle_key_player_params_title", ""))) {
                result.getValue("bundle_key_player_params_title", currentPage.mTitle);
            }

            // A downloaded source switches the danmaku params to offline.
            if ("downloaded".equals(videoParams.mFrom)) {
                params.danmakuParams.setOffline(true);
            }
            videoParams.mExtraParams.set("key_page_size", pageMetaMap(currentPage));

            if (videoDetail.isInteraction()) {
                // The graph version is the page cid when it is positive, else the video's cid.
                long graphVersion = videoParams.mCid > 0 ? videoParams.mCid : videoDetail.mCid;
                long edgeId = 0;
                long edgeCid = 0;
                // Without interaction data, mInterParam is left as it was, but interactStatus is
                // still set to 1. Without history, edge id and edge cid stay 0.
                if (videoDetail.mInteraction != null) {
                    if (videoDetail.mInteraction.history != null) {
                        edgeId = videoDetail.mInteraction.history.getId();
                        edgeCid = videoDetail.mInteraction.history.getCid();
                    }
                    videoParams.mInterParam = new InteractParams(edgeId, edgeCid, graphVersion, 0, videoDetail.mInteraction.version);
                }
                params.videoParams.interactStatus = 1;
            } else {
                videoParams.mInterParam = null;
            }
        }
        // set params of every page
        if (videoDetail.mPageList != null) {
            // Each page gets its own resolve params in an array sized to the page list. The season
            // id, expected quality and local session are copied from the current page's params.
            int size = videoDetail.mPageList.size();
            ResolveResourceParams[] list = params.videoParams.resizeResolveParams(size);
            for (int i = 0; i < size; i++) {
                BiliVideoDetail.Page page = videoDetail.mPageList.get(i);
                VideoDownloadEntry downloadEntry = this.downloadedEntries.get(page.mPage);
                ResolveResourceParams pageParams = new ResolveResourceParams();
                pageParams.mTid = page.mTid;
                pageParams.mAvid = aid;
                pageParams.mPage = page.mPage;
                // For an unpaid video with ugc pay info, every page takes the current page's
                // source. Otherwise a finished download of that page's number gives "downloaded",
                // and if there is none, the page keeps its own source.
                pageParams.mFrom = VideoDetailUtils.hasUgcPayInfo(videoDetail) && !VideoDetailUtils.isPaid(videoDetail) ? currentPage.mFrom : (downloadEntry != null && downloadEntry.isFinished() ? "downloaded" : page.mFrom);
                // original_from
                pageParams.mExtraParams.set("original_from", currentPage.mFrom);
                // v id
                pageParams.mVid = page.mVid;
                pageParams.mRawVid = page.mRawVid;
                // c id
                pageParams.mCid = page.mCid;
                pageParams.mHasAlias = page.mHasAlias;
                // title
                pageParams.mPageTitle = page.mTitle;
                // season id
                pageParams.mSeasonId = params.videoParams.getResolveParams().mSeasonId;
                // expected quality
                pageParams.mExpectedQuality = params.videoParams.getResolveParams().mExpectedQuality;
                // extra params
                pageParams.mExtraParams.set("key_page_size", pageMetaMap(page));
                // HTTPS for play urls follows the playback setting for this context.
                pageParams.mEnablePlayUrlHttps = PlayerSettings.PlaybackSettings.isHttpsSafe(context);
                pageParams.mFnVer = NetworkFlags.getDefaultFlags();
                pageParams.mFnVal = NetworkFlags.getNetworkFlags();
                pageParams.mLocalSession = params.videoParams.getResolveParams().mLocalSession;
                list[i] = pageParams;
            }
            // Subtitle language is applied only when the page list exists.
            PlayerParamsHelper3.applySubtitleLanguage(this.context, params);
        }
    }

    @Override
    protected PlayerDelegateHolder.Delegate createAdapter(Activity activity) {
    	// A feature flag picks which of the two delegate types drives playback.
    	return PlayerParamsHelper3.isPlayerFeatureEnabled() ? new BasicDemandPlayerDelegate(activity) : new FullDemandPlayerDelegate(activity);
    }

    /**
     * Maps quality to size for the page's metas. A null page or missing or empty metas yield an
     * empty map, and a repeated quality keeps the last size.
     */
    private static HashMap<Integer, Long> pageMetaMap(BiliVideoDetail.Page page) {
        HashMap<Integer, Long> result = new HashMap<>();
        if (page != null && page.mMetas != null && !page.mMetas.isEmpty()) {
            for (BiliVideoDetail.Page.Meta meta : page.mMetas) {
                result.put(meta.quality, meta.size);
            }
        }
        return result;
    }

    private void playPreviousPage() {
        // Plays the page numbered one below the current page; currentPage must be set.
        playFrom(currentPage.mPage - 1);
    }

    private void openRelatedVideo(List<BiliVideoDetail> videos) {
        // Binds a preview only when the context is an Activity.
        if (videos != null && videos.size() > 0) {
            Context context = this.context;
            if (context instanceof Activity) {
                VideoDetailBinder.bindPlayerStatsPreview((Activity) context, videos.get(0));
            }
        }
    }

    /**
     * Returns an empty list for null or empty input; otherwise it holds one endpage per related
     * video, in the same order.
     */
    private static ArrayList<BiliVideoDetailEndpage> buildEndpages(List<BiliVideoDetail> videos) {
        ArrayList<BiliVideoDetailEndpage> endpages = new ArrayList<>();
        if (videos == null || videos.size() <= 0) {
            return endpages;
        }
        int size = videos.size();
        for (int i = 0; i < size; i++) {
            BiliVideoDetail video = videos.get(i);
            final BiliVideoDetailEndpage endpage = new BiliVideoDetailEndpage(video.mTitle, VideoDetailUtils.getPlays(video), video.mCover, video.getDanmakus(), video.mAvid, VideoDetailUtils.isFavorited(video), VideoDetailUtils.isFollowed(video), VideoDetailUtils.isLiked(video), VideoDetailUtils.isDisliked(video));
            endpage.url = video.mUri;
            endpages.add(endpage);
        }
        return endpages;
    }

    /**
     * FLAG_DISABLED means the flash string gave no value, and applyFlashOverrides then leaves the
     * network flags alone.
     */
    private int fnVal = NetworkFlags.FLAG_DISABLED;
    private int fnVer = NetworkFlags.FLAG_DISABLED;
    private String flashStr;
    private long flashAid;
    private long flashCid;

    /**
     * When fillParams set no positive cid, for example because the video or page was missing, the
     * current resolve params are filled from the flash cid and aid and from a fake page in the
     * extras. Afterwards the params are marked as a flash resource if their cid matches the flash
     * cid.
     */
    private void fillFlashParams(PlayerParams params) {
        ResolveResourceParams videoParams = params.videoParams.getResolveParams();
        if (videoParams.mCid <= 0) {
            // set params
            videoParams.mCid = this.flashCid;
            videoParams.mAvid = this.flashAid;
            videoParams.mFnVer = NetworkFlags.getDefaultFlags();
            videoParams.mFnVal = NetworkFlags.getNetworkFlags();
            videoParams.mLocalSession = params.videoParams.getResolveParams().mLocalSession;
            // The source is "vupload" unless a fake page is present and its page number has a
            // finished download entry. Without a fake page, the page number stays as it was and a
            // warning is logged.
            String from = "vupload";
            final BiliVideoDetail.Page page = this.extras.getParcelable("FlashAvPlayer_key_fake_page");
            if (page == null) {
                BLog.w("FlashAvPlayer", "fake page is null.");
            } else {
                videoParams.mPage = page.mPage;
                if (downloadedEntries != null) {
                    final VideoDownloadEntry downloadEntry = this.downloadedEntries.get(videoParams.mPage);
                    BLog.i("FlashAvPlayer", "read download entry: " + downloadEntry);
                    from = (downloadEntry != null && downloadEntry.isFinished()) ? "downloaded" : "vupload";
                }
            }
            videoParams.mFrom = from;
        }

        // For example, with a flash string of {"cid":5} and no page cid, mCid becomes 5 above and
        // then matches here, so the raw flash string is attached.
        if (videoParams.mCid == this.flashCid) {
            videoParams.mExtraParams.set("flash_media_resource", this.flashStr);
            videoParams.mExtraParams.set("is_flash_media_resource", true);
        }

        // force replace fnval/fnver if set by the flash string
        applyFlashOverrides(videoParams);
    }

    /**
     * Keys in b replace the same keys in the extras. When there are no extras yet, b itself
     * becomes them.
     */
    public void updateBundle(@NonNull Bundle b) {
        if (this.extras != null) {
            this.extras.putAll(b);
        } else {
            this.extras = b;
        }

        // The merged extras are read again in full, so the video, page and flash fields follow the
        // latest values, and videoChanged may be raised.
        readBundle(this.extras);
        // Existing params are refilled in place, then auto play and the flash overrides are
        // reapplied. fillFlashParams does not run here.
        if (params != null) {
            fillParams(params);
            // Update auto play info.
            params.videoParams.getResolveParams().mFromAutoPlay = this.extras.getInt("bundle_key_player_params_ext_from_auto_play", 0);
            // force replace fnval/fnver if set by the flash string
            applyFlashOverrides(params.videoParams.getResolveParams());
        }
        // The update event is sent even when no params exist yet.
        invokeService("BasePlayerEventOnVideoUpdate", new Object[0]);
    }

    private void applyFlashOverrides(ResolveResourceParams videoParams) {
        // Each flag is replaced on its own, and only when the flash string set it.
        if (this.fnVal != NetworkFlags.FLAG_DISABLED) {
            videoParams.mFnVal = this.fnVal;
        }
        if (this.fnVer != NetworkFlags.FLAG_DISABLED) {
            videoParams.mFnVer = this.fnVer;
        }
    }

    private void loadFlashCid(String flashStr) {
        if (!TextUtils.isEmpty(flashStr)) {
            // parseFlashCid returns null when the string is not a JSON object. A missing cid key
            // reads as 0.
            FlashCidHolder flashCidHolder = parseFlashCid(flashStr);
            if (flashCidHolder != null) {
                this.flashCid = flashCidHolder.cid;
            }
        }
    }

    @Nullable
    private static FlashCidHolder parseFlashCid(String flashStr) {
        Object jsonObject = JSON.parse(flashStr);
        if (!(jsonObject instanceof JSONObject)) {
            return null;
        }
        FlashCidHolder holder = new FlashCidHolder();
        holder.cid = ((JSONObject) jsonObject).getIntValue("cid");
        return holder;
    }

    /**
     * Carries the cid parsed from the flash string back to loadFlashCid.
     */
    static class FlashCidHolder {
        public int cid;
    }
}
