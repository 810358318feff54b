/*
 * Launches PlayerActivity to play downloaded video described by an extras bundle. setExtras reads
 * the chosen page entry and the list of sibling entries, then start builds PlayerParams through
 * createParams and fires the Intent. createParams turns each download entry into
 * ResolveResourceParams with toResolveParams. It marks finished entries as downloaded with a link
 * built by PlaybackLinkBuilder, and it switches player options and danmaku to local-only.
 * setExtras must run before start, because both start and createParams read pageEntry and entries.
 * Only AV page and season episode entries yield filled-in resolve params; any other entry type
 * gets default ones.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.VideoDownloadSeasonEpEntry;
import com.bilibili.videodownloader.model.av.Page;

import java.util.List;

import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.demand.PlayerActivity;
import tv.danmaku.biliplayer.features.danmaku.filter.DanmakuKeywordsFilter;

public class OfflinePlayLauncher extends PlayerLaunchBuilder {
    /**
     * Sibling download entries from the "video" extra; this may be null or empty, in which case
     * only the chosen page is resolved.
     */
    protected List<VideoDownloadEntry> entries;
    /**
     * The entry actually played, from the "page" extra; setExtras rejects a bundle without it.
     */
    protected VideoDownloadEntry pageEntry;
    /**
     * Read from the bundle with a default of false; it is only forwarded to the Intent for AV page
     * entries.
     */
    protected boolean ugcSeasonVideo = false;


    @Override
    public PlayerLaunchBuilder setExtras(@NonNull Bundle extras) {
        super.setExtras(extras);
        // These fields are assigned before the check below, so a rejected bundle still overwrites
        // the previous values.
        entries = extras.getParcelableArrayList("video");
        pageEntry = extras.getParcelable("page");
        ugcSeasonVideo = extras.getBoolean("key_is_ugc_season_video", false);

        // A missing "page" entry aborts the launch, while a missing "video" list is tolerated.
        if (this.extras == null || pageEntry == null) {
            throw new IllegalArgumentException("Cannot play with empty video, type: " + getClass().getSimpleName());
        }

        return this;
    }

    @Override
    public PlayerLaunchBuilder start() {
        this.params = createParams();

        // When no resolve array was built (for example, no sibling entries), a one-slot array
        // holding the main resolve params is created, so the activity receives at least the
        // current page.
        if (params.videoParams.getResolveParamsArray() == null) {
            params.videoParams.mResolveParamsArray = params.videoParams.resizeResolveParams(1);
            params.videoParams.getResolveParamsArray()[0] = params.videoParams.getResolveParams();
        }

        Intent intent = PlayerActivity.createIntent(context, params);

        // Size and rotation extras come from the page metadata for AV entries, or from the episode
        // for season entries. The UGC season flag is sent only for AV entries. Other entry types,
        // or null metadata, send none of these extras.
        if (pageEntry instanceof VideoDownloadAVPageEntry &&
                ((VideoDownloadAVPageEntry) pageEntry).page != null) {
            intent.putExtra("player_width", ((VideoDownloadAVPageEntry) pageEntry).page.width);
            intent.putExtra("player_height", ((VideoDownloadAVPageEntry) pageEntry).page.height);
            intent.putExtra("player_rotate", ((VideoDownloadAVPageEntry) pageEntry).page.rotate);
            intent.putExtra("is_offline_ugc_season", ugcSeasonVideo);
        } else if (pageEntry instanceof VideoDownloadSeasonEpEntry &&
                ((VideoDownloadSeasonEpEntry) pageEntry).episode != null) {
            intent.putExtra("player_width", ((VideoDownloadSeasonEpEntry) pageEntry).episode.width);
            intent.putExtra("player_height", ((VideoDownloadSeasonEpEntry) pageEntry).episode.height);
            intent.putExtra("player_rotate", ((VideoDownloadSeasonEpEntry) pageEntry).episode.rotate);
        }

        this.context.startActivity(intent);

        return this;
    }

    @NonNull
    @Override
    protected PlayerParams createParams() {
        PlayerParams params = PlayerParamsHelper3.createPlayerParams(this.context);
        ParamsBundle bundle = ParamsBundle.fromParams(params);

        // Keyword blocking defaults to on when the bundle holds no value for this key.
        boolean enableBlock = (boolean) bundle.getValue("bundle_key_player_params_controller_enable_keywords_block", true);

        if (enableBlock) {
            params.danmakuParams.setFilter(new DanmakuKeywordsFilter());
        }

        // The main resolve params are built from pageEntry. Its link uses the application context,
        // and that same local context is reused for every finished entry in the loop below.
        params.videoParams.resolveParams = toResolveParams(pageEntry);
        Context context = this.context.getApplicationContext();
        params.videoParams.resolveParams.mLink = PlaybackLinkBuilder.buildLink(context, pageEntry);

        bundle.putSerializable("bundle_key_player_params_title", pageEntry.mTitle);
        bundle.putSerializable("bundle_key_player_params_cover", pageEntry.mCover);
        bundle.putSerializable("bundle_key_player_options_local_only", true);
        bundle.putSerializable("bundle_key_player_params_jump_from_spmid", pageEntry.extraTag);
        bundle.putSerializable("bundle_key_directly_seek", true);
        bundle.putSerializable("bundle_key_directly_seek_every_page", true);

        // Fills one resolve slot per sibling entry, in list order. The slot whose entry id equals
        // pageEntry's id reuses the main resolve params object itself, so changes made in this
        // loop also reach params.videoParams.resolveParams. For example, entries [A, B, C] with
        // pageEntry B give slot 1 the main object, and fresh params go to A and C.
        if (entries != null && !entries.isEmpty()) {
            int j = entries.size();
            ResolveResourceParams[] params2 = params.videoParams.resizeResolveParams(j);

            for (int i = 0; i < j; i++) {
                VideoDownloadEntry entry = entries.get(i);
                if (pageEntry.getEntryId().equals(entry.getEntryId())) {
                    params2[i] = params.videoParams.getResolveParams();
                } else {
                    params2[i] = toResolveParams(entry);
                }
                // Only finished downloads switch to the "downloaded" source with a fresh link;
                // unfinished ones keep whatever toResolveParams set.
                if (entry.isFinished()) {
                    params2[i].mFrom = "downloaded";
                    params2[i].mLink = PlaybackLinkBuilder.buildLink(context, entry);
                }
                // Season episode entries take their list position as the page, so the third entry
                // gets mPage 2.
                if (entry instanceof VideoDownloadSeasonEpEntry)
                    params2[i].mPage = i;
            }
        }


        // Danmaku is limited to local data, matching the local-only player option put in the
        // bundle above.
        params.danmakuParams.setLocalOnly(true);

        return params;
    }

    /**
     * Maps one download entry to resolve params. It expects av.page or season.episode to be
     * present, because it reads them directly.
     */
    public static ResolveResourceParams toResolveParams(VideoDownloadEntry entry) {
        ResolveResourceParams params;

        if (entry instanceof VideoDownloadAVPageEntry) {
            VideoDownloadAVPageEntry av = (VideoDownloadAVPageEntry) entry;
            Page page = av.page;

            // The AV id comes from the entry and every other field from its page; the trailing
            // null and two zeros are passed as they are.
            params = new ResolveResourceParams(page.from, page.cid, page.vid, page.richVid, page.weblink, page.hasAlias, av.mAvid, page.page, page.part, page.tid, null, 0, 0);
        } else if (entry instanceof VideoDownloadSeasonEpEntry) {
            VideoDownloadSeasonEpEntry season = (VideoDownloadSeasonEpEntry) entry;

            params = new ResolveResourceParams();
            params.mEpisodeId = season.episode.episodeId;
            params.mSeasonId = season.mSeasonId;
            params.mPageIndex = season.episode.index;
            params.mPageTitle = season.episode.indexTitle;
            params.mEpCover = season.mCover;

            // When source info exists, the cid, AV id, site and raw video id come from it. For
            // example, a raw id "x|y" yields mVid "x", while mRawVid keeps "x|y".
            if (season.source != null) {
                params.mCid = season.source.cid;
                params.mAvid = season.source.avId;
                params.mFrom = season.source.website;
                params.mRawVid = season.source.webvideoId;
                if (params.mRawVid != null) {
                    // the raw vid may carry several '|'-separated parts; the first one is the vid
                    String[] tempArray = params.mRawVid.split("\\|");
                    params.mVid = tempArray.length > 0 ? tempArray[0] : params.mRawVid;
                }
            } else {
                // Without source info, only the cid is set, taken from the episode's danmakuCount,
                // or 0L when that is null.
                params.mCid = season.episode.danmakuCount == null ? 0L : season.episode.danmakuCount.longValue();
            }
        } else {
            // Unknown entry types get default params with nothing filled in.
            params = new ResolveResourceParams();
        }

        return params;
    }
}
