package com.bilibili.music.app.base.utils;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import app.player.NetworkMonitor;
import player.R;
import app.player.SongItemViewHolder;

import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.base.statistic.DataStatistics;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.AlbumFlagChecker;
import com.bilibili.music.app.domain.contribute.ContributionPage;
import com.bilibili.music.app.domain.search.SearchResult;
import com.bilibili.music.app.domain.song.Song;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.music.app.domain.upspace.AudioResponse;
import com.bilibili.opd.app.bizcommon.context.BaseBizActivity;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.FMResponse;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.PlayListProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaSourceUtils {
    /**
     * Returns the bare detail URL with no parameters for a null item. Returns null for an
     * unsupported type or for a source whose isInvalid() is true. Only Song,
     * SearchResult.MusicItem, SongDetail, LocalAudio and AudioResponse.Audio are converted.
     */
    public static String toSchemeUrl(Object item) {
        String url = null;
        if (null == item) {
            url = "bilibili://music/detail?";
        } else {
            MediaSource ms = null;
            if (item instanceof Song) {
                ms = fromSong((Song) item);
            } else if (item instanceof SearchResult.MusicItem) {
                ms = fromMusicItem((SearchResult.MusicItem) item);
            } else if (item instanceof SongDetail) {
                ms = fromSongDetail((SongDetail) item);
            } else if (item instanceof LocalAudio) {
                ms = fromLocalAudio((LocalAudio) item);
            } else if (item instanceof AudioResponse.Audio) {
                ms = fromAudio((AudioResponse.Audio) item);
            }
            if (null != ms && !ms.isInvalid()) {
                // Text fields are Uri-encoded so spaces or "&" in a name cannot break the query,
                // and empty fields become an empty value. For example, a name "A B" is written as
                // "name=A%20B". The keys match those fromUri reads back.
                url = "bilibili://music/detail?" + "songId" + "=" + ms.getId() + "&" +
                        "name" + "=" + (TextUtils.isEmpty(ms.getName())?"":Uri.encode(ms.getName())) + "&" +
                        "author" + "=" + (TextUtils.isEmpty(ms.getAuthor())?"":Uri.encode(ms.getAuthor())) + "&" +
                        "uperName" + "=" + (TextUtils.isEmpty(ms.getUpper())?"":Uri.encode(ms.getUpper())) + "&" +
                        "cover_url" + "=" + (TextUtils.isEmpty(ms.getCover())?"":Uri.encode(ms.getCover())) + "&" +
                         "upperId" + "=" + ms.getUpId();
            }
        }
        return url;
    }

    /**
     * Only id, name, cover, author and quality are set here; uploader, uploader id and the off and
     * limited flags are left unset.
     */
    public static MediaSource fromFmSong(FMResponse.FMSong fmSong) {
        MediaSource ms = new MediaSource();
        ms.setId(fmSong.songId);
        ms.setName(fmSong.title);
        ms.setCover(fmSong.coverUrl);
        ms.setAuthor(fmSong.author);
        ms.setQualityType(MusicPreferences.getInstance().getDefaultPlayQuality().type);
        return ms;
    }

    public static MediaSource fromSongDetail(SongDetail songDetail) {
        MediaSource ms = new MediaSource();
        ms.setId(songDetail.id);
        ms.setName(songDetail.title);
        ms.setCover(songDetail.coverUrl);
        // The singers from pgcInfo take precedence over the plain author field whenever pgcInfo is
        // present.
        ms.setAuthor(songDetail.pgcInfo == null ? songDetail.author : songDetail.pgcInfo.singers);
        ms.setUpper(songDetail.uploaderName);
        ms.setUpId(songDetail.upId);
        // Off is true if either the item's own flag or its limitation says so. Limited is only set
        // when the limitation marks the item limited and not off.
        ms.setOff(songDetail.isOff || AlbumFlagChecker.isOff(songDetail.limitation));
        ms.setLimited(AlbumFlagChecker.isLimited(songDetail.limitation) && !AlbumFlagChecker.isOff(songDetail.limitation));
        ms.setQualityType(MusicPreferences.getInstance().getDefaultPlayQuality().type);
        return ms;
    }

    public static MediaSource fromAudio(AudioResponse.Audio audio) {
        MediaSource ms = new MediaSource();
        ms.setId(audio.id);
        ms.setName(audio.title);
        ms.setCover(audio.cover);
        ms.setAuthor(audio.author);
        // The upload list entry carries one name, so it fills both author and uploader.
        ms.setUpper(audio.author);
        ms.setUpId(audio.uid);
        ms.setOff(audio.isOff || AlbumFlagChecker.isOff(audio.limitation));
        ms.setLimited(AlbumFlagChecker.isLimited(audio.limitation) && !AlbumFlagChecker.isOff(audio.limitation));
        ms.setQualityType(MusicPreferences.getInstance().getDefaultPlayQuality().type);
        return ms;
    }

    public static MediaSource fromSong(Song song) {
        MediaSource ms = new MediaSource();
        ms.setId(song.mSId);
        ms.setAuthor(song.pgcInfo == null ? song.author : song.pgcInfo.singers);
        ms.setCover(song.mCoverUrl);
        ms.setName(song.mTitle);
        ms.setUpper(song.mUpName);
        ms.setUpId(song.mMId);
        ms.setOff(song.isOff || AlbumFlagChecker.isOff(song.limitation));
        ms.setLimited(AlbumFlagChecker.isLimited(song.limitation) && !AlbumFlagChecker.isOff(song.limitation));
        ms.setQualityType(MusicPreferences.getInstance().getDefaultPlayQuality().type);
        return ms;
    }

    public static MediaSource fromLocalAudio(LocalAudio localAudio) {
        MediaSource ms = new MediaSource();
        ms.setId(localAudio.getSid());
        ms.setName(localAudio.getName());
        ms.setCover(localAudio.getCover());
        ms.setLocalCoverUri(UriUtils.toUri(localAudio.getCoverPath()).toString());
        ms.setUpper(localAudio.getUpper());
        ms.setAuthor(localAudio.getAuthor());
        ms.setUrl(localAudio.getUrl());
        ms.setUpId(localAudio.getMid());
        // Keeps the quality the file was downloaded in instead of the current default preference.
        // Also adds a local cover URI built from the stored cover path.
        ms.setQualityType(localAudio.getQualityType());
        return ms;
    }

    public static MediaSource fromContribution(ContributionPage.Contribution contribution) {
        MediaSource ms = new MediaSource();
        ms.setId(contribution.getId());
        ms.setName(contribution.getTitle());
        ms.setCover(contribution.getCoverUrl());
        // No author, uploader or quality type is set here, and the local cover URI is derived from
        // the remote cover URL.
        ms.setLocalCoverUri(UriUtils.toUri(contribution.getCoverUrl()).toString());
        ms.setUpId(contribution.getMid());
        ms.setOff(contribution.isOff());
        return ms;
    }

    public static MediaSource fromMusicItem(SearchResult.MusicItem musicItem) {
        MediaSource ms = new MediaSource();
        ms.setId(musicItem.id);
        ms.setName(musicItem.title);
        ms.setAuthor(musicItem.author);
        ms.setCover(musicItem.cover);
        ms.setUpper(musicItem.upName);
        ms.setUpId(musicItem.mid);
        ms.setOff(AlbumFlagChecker.isOff(musicItem.limitation));
        ms.setLimited(AlbumFlagChecker.isLimited(musicItem.limitation) && !AlbumFlagChecker.isOff(musicItem.limitation));
        ms.setQualityType(MusicPreferences.getInstance().getDefaultPlayQuality().type);
        return ms;
    }

    /**
     * Reads the keys written by toSchemeUrl plus "url". A missing or non-numeric songId makes
     * Long.parseLong throw NumberFormatException, so the method returns null. A bad upperId only
     * leaves the uploader id at 0. The result is still dropped to null if isInvalid() holds.
     */
    public static MediaSource fromUri(@NonNull Uri uri) {
        String id = uri.getQueryParameter("songId");
        long sid = 0l;
        try {
            sid = Long.parseLong(id);
        } catch (NumberFormatException e) {
            Log.d("MediaSourceUtils","id incorrect!");
            return null;
        }
        String upName = uri.getQueryParameter("uperName");
        String url = uri.getQueryParameter("url");
        String cover = uri.getQueryParameter("cover_url");
        String author = uri.getQueryParameter("author");
        String name = uri.getQueryParameter("name");
        String upId = uri.getQueryParameter("upperId");
        long mid = 0l;
        try{
            mid = Long.parseLong(upId);
        } catch (NumberFormatException e) {
            Log.d("MediaSourceUtils","upId incorrect!");
        }
        MediaSource ms = new MediaSource();
        ms.setUrl(url);
        ms.setId(sid);
        ms.setAuthor(author);
        ms.setCover(cover);
        ms.setName(name);
        ms.setUpper(upName);
        ms.setUpId(mid);
        ms.setQualityType(MusicPreferences.getInstance().getDefaultPlayQuality().type);
        return ms.isInvalid() ? null : ms;
    }

    /**
     * Nothing happens when biliContext is null. Only Song, SearchResult.MusicItem and SongDetail
     * carry a limitation, so LocalAudio is never treated as limited. Any other type leaves ms null
     * and ends in the failure toast.
     */
    public static void playSource(Object item, PageRouter biliContext, boolean changeCurrent){
        MediaSource ms = null;
        String limitDesc = null;
        boolean limited = false;
        if (item instanceof Song) {
            ms = fromSong((Song) item);
            limited = AlbumFlagChecker.isUnplayable(((Song) item).limitation);
            limitDesc = ((Song) item).limitDesc;
        } else if (item instanceof SearchResult.MusicItem) {
            ms = fromMusicItem((SearchResult.MusicItem) item);
            limited = AlbumFlagChecker.isUnplayable(((SearchResult.MusicItem) item).limitation);
            limitDesc = ((SearchResult.MusicItem) item).limitDesc;
        } else if (item instanceof SongDetail) {
            ms = fromSongDetail((SongDetail) item);
            limited = AlbumFlagChecker.isUnplayable(((SongDetail) item).limitation);
            limitDesc = ((SongDetail) item).limitDesc;
        } else if (item instanceof LocalAudio) {
            ms = fromLocalAudio((LocalAudio) item);
        }
        if (null != biliContext) {
            if (null != ms) {
                // The click is reported before any check, so it is counted even when playback is
                // then refused.
                DataStatistics.getInstance().reportSongClick(ms.getId(), ms.getUpId());
            }
            // Checks run in a fixed order. First, an unplayable item with a description shows that
            // text. Next, a missing or invalid source shows the read-failure toast. Then, being
            // offline without a downloaded copy shows a dialog. Only after all three is the source
            // queued. An unplayable item with an empty description falls through to the later
            // checks.
            if (limited && !TextUtils.isEmpty(limitDesc)) {
                ToastUtils.showShort(biliContext.getContext(), limitDesc);
            } else if (null == ms || ms.isInvalid()) {
                ToastUtils.show(biliContext.getContext(), R.string.music_read_song_detil_failed, 1);
            } else if (!NetworkMonitor.getInstance().isOnlineNetwork() && !RxAudioDownloadManager.getInstance(biliContext.getContext()).isDownloaded(ms.getId())) {
                ViewUtils.showMessageDialog(biliContext.getContext(), biliContext.getResources().getString(R.string.music_net_invalid_dialog_msg));
            } else {
                // Appends the source to the shared playlist; the second argument is true unless
                // the current list is FM. The returned source, not the one built here, drives the
                // toast and navigation below.
                ms = MusicContext.ensureTracker().getRxPlayer().getPlayListProxy().appendSources(Collections.singletonList(ms),
                        MusicContext.ensureTracker().getRxPlayer().getPlayListProxy().getCurrentType() != PlayListProxy.PlayListType.FM);
                // The "added to list" toast is skipped when the returned source's attr has the bit
                // with value 8 set.
                if (ms != null && !hasFlagBit8(ms.attr)) {
                    ToastUtils.show(MusicContext.ensureTracker().getApplication(), R.string.music_add_song_to_list, 0);
                }
                if (null != ms && changeCurrent) {
                    biliContext.openUri("bilibili://music/detail/-1");
                }
            }
        }
    }

    public static void playSourceDefault(Object item, PageRouter biliContext) {
        playSource(item, biliContext, true);
    }


    /**
     * adapterPos must be below items.size(), since items.get is called for any non-negative
     * position. A negative position, a null entry or a null songDetail ends in the failure toast.
     */
    public static void playFromList(List<SongItemViewHolder.SongItem> items, int adapterPos,
                                    Context context) {
        SongDetail song;
        if (adapterPos >= 0 && null != items.get(adapterPos)) {
            song = items.get(adapterPos).songDetail;
        } else {
            song = null;
        }
        if (null == song) {
            ToastUtils.show(context, R.string.music_read_song_detil_failed, 1);
        } else {
            DataStatistics.getInstance().reportSongClick(song.id, song.upId);
            // Unlike playSource, this tests isLimited rather than isUnplayable, and it shows
            // limitDesc directly.
            if (AlbumFlagChecker.isLimited(song.limitation)) {
                ToastUtils.showShort(context, song.limitDesc);
            } else if (!NetworkMonitor.getInstance().isOnlineNetwork() &&
                    !RxAudioDownloadManager.getInstance(context).isDownloaded(song.id)) {
                ViewUtils.showMessageDialog(context, context.getResources()
                        .getString(R.string.music_net_invalid_dialog_msg));
            } else if (null == fromSongDetail(song)) {
                ToastUtils.show(context, R.string.music_read_song_detil_failed, 1);
            } else {
                // The whole list is queued, skipping null entries and entries without a song
                // detail, so positions in it can differ from adapter positions. playList is given
                // song.id to pick where to start.
                List<MediaSource> list = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) != null && items.get(i).songDetail != null) {
                        list.add(fromSongDetail(items.get(i).songDetail));
                    }
                }
                // The detail page opens only when playList reports true, and context must then be
                // a BaseBizActivity or the cast fails.
                if(MusicContext.ensureTracker().getRxPlayer().playList(list, song.id)){
                    ((BaseBizActivity) context).startUri("bilibili://music/detail/-1");
                }
            }
        }
    }

    /**
     * Tests bit 3, whose value is 8: attr 12 (binary 1100) gives true, and attr 4 gives false.
     */
    public static boolean hasFlagBit8(int attr) {
        return (attr & (1 << 3)) != 0;
    }




}
