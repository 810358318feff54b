/*
 * Turns a download entry into resolved media. The create factory builds resolve parameters and a
 * resolver task from the entry. resolve then fetches a MediaResource and checks it, after which
 * the getters serve its segments, DASH indexes and length. A successful resolve keeps either a
 * PlayIndex with segments or a DASH resource with one video and at most one audio track. Resolver
 * failures are rethrown as DownloadUsualException with mapped codes. A URL whose deadline query
 * parameter has passed is rejected as expired.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.exception.ResolveJsonException;
import com.bilibili.lib.media.resolver.exception.ResolveMediaSourceException;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resolver.params.ResolveResourceExtra;
import com.bilibili.lib.media.resolver.params.SegmentInfo;
import com.bilibili.lib.media.resource.DashMediaIndex;
import com.bilibili.lib.media.resource.DashResource;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.Segment;
import com.bilibili.videodownloader.exceptions.DownloadAbortException;
import com.bilibili.videodownloader.exceptions.DownloadException;
import com.bilibili.videodownloader.exceptions.DownloadUsualException;
import com.bilibili.videodownloader.exceptions.ErrorCodes;
import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.VideoDownloadSeasonEpEntry;

import java.util.List;

public class DownloadMediaResolver {

    /**
     * Resolver task built per entry by the factory; used both for the main resolve and for each
     * segment.
     */
    private final MediaResolver2 client;

    private final ResolveMediaResourceParams params;
    private final ResolveResourceExtra extra;

    /**
     * Applies DASH indexes in resolveDashIndex; obtained from the same factory.
     */
    private final DashIndexProcessor dashResolver;

    /**
     * Non-null once resolve has received a result; checkResolved tests only this field.
     */
    private MediaResource mediaResource;
    /**
     * Set by resolve when the result carries DASH, while playIndex is set otherwise, so after a
     * single successful resolve exactly one of the two is non-null.
     */
    private DashResource dashResource;
    private PlayIndex playIndex;

    public static DownloadMediaResolver create(VideoDownloadEntry entry, ProgressCallback callback) throws DownloadAbortException {
        // Any failure while building the resolver, including in the factory lookup, is reported as
        // abort code 4001, and the cause is not kept.
        try {
            return new DownloadMediaResolver(entry, ServiceLocator2.getInstance().getResolverFactory(), callback);
        } catch (Exception e) {
            throw new DownloadAbortException(4001, "instance resolve client creator failed");
        }
    }

    private DownloadMediaResolver(@NonNull VideoDownloadEntry entry, ResolverFactory2 resolverFactory, ProgressCallback progress2) {
        // Both are null for entry types other than AV page and season episode.
        params = buildResolveParams(entry);
        extra = buildResolveExtra(entry);

        client = resolverFactory.createTask(entry, progress2);

        dashResolver = resolverFactory.getIndexProcessor();
    }

    @NonNull
    public DownloadMediaResolver resolve(Context context) throws InterruptedException, DownloadException {

        try {
            MediaResource mediaResource = client.resolve(context, params, extra);
            // Stored before the checks below, so if a later check throws, checkResolved still
            // passes while playIndex and dashResource may both be null.
            this.mediaResource = mediaResource;
            if (mediaResource == null) {
                throw new DownloadUsualException(2001, "null MediaResource");
            }

            DashResource dashResource1 = mediaResource.getDashResource();
            // Without DASH data the PlayIndex path is taken, which needs a type tag and at least
            // one segment.
            if (dashResource1 == null) {
                PlayIndex playIndex1 = mediaResource.getPlayIndex();
                if (playIndex1 == null) {
                    throw new DownloadUsualException(2001, "PlayIndex null");
                }

                if (TextUtils.isEmpty(playIndex1.typeTag)) {
                   throw new DownloadUsualException(2001, "PlayIndex no type tag");
                }

                if (playIndex1.hasNoSegments()) {
                    throw new DownloadUsualException(2001, "PlayIndex no segment");
                }

                playIndex = playIndex1;
            } else {
                List<DashMediaIndex> videos = dashResource1.getVideos();
                if (videos == null || videos.isEmpty()) {
                    throw new DownloadUsualException(2001, "DashResource no video");
                }

                // Exactly one video track is accepted; a null or empty list has already failed
                // above.
                if (videos.size() != 1) {
                    throw new DownloadUsualException(2001, "DashResource multi video");
                }

                DashMediaIndex video = videos.get(0);
                if (video == null) {
                    throw new DownloadUsualException(2001,"DashResource null video");
                }

                // Any codec id other than 7 fails with 2015 rather than the generic 2001.
                if (video.getCodecId() != 7) {
                    //暂时只支持h264
                    throw new DownloadUsualException(2015,"h264 support only");
                }

                List<DashMediaIndex> audios = dashResource1.getAudios();
                // Audio is optional: a null or empty list passes, otherwise exactly one non-null
                // track is required.
                if (audios != null && !audios.isEmpty()) {
                    if (audios.size() != 1) {
                        throw new DownloadUsualException(2001,"DashResource multi audio");
                    }

                    DashMediaIndex audio = audios.get(0);
                    if (audio == null) {
                        throw new DownloadUsualException(2001,"DashResource null audio");
                    }
                }

                dashResource = dashResource1;
            }

            return this;
        } catch (ResolveException e) {
            throw new DownloadUsualException(ErrorCodes.mapErrorCode(e), e);
        }
    }

    @NonNull
    public Segment getSegment(Context context, int id) throws DownloadException{
        // Meant for the PlayIndex path: after a DASH resolve, playIndex is null.
        checkResolved();

        try {
            Segment segment = playIndex.getSegment(id);

            SegmentInfo segmentInfo = new SegmentInfo(playIndex, segment);
            // Each segment is resolved again through the client to get its download URL, which
            // must be non-empty and not expired.
            Segment segment2 = client.resolveSegment(context, segmentInfo);

            if (segment2 == null) {
                throw new DownloadUsualException(2002, "Segment null");
            } else {
                if (TextUtils.isEmpty(segment2.url)) {
                    throw new DownloadUsualException(2002, "Segment url invalid");
                }
            }

            if (isUrlExpired(segment2.url)) {
                throw new DownloadUsualException(2016, "expired url");
            }

            return segment2;
        } catch (ResolveMediaSourceException e) {
            throw new DownloadUsualException(ErrorCodes.mapErrorCode(e), e);
        } catch (ResolveJsonException e) {
            throw new DownloadUsualException(ErrorCodes.mapErrorCode(e), e);
        } catch (ResolveException e) {
            throw new DownloadUsualException(e.getCode(), e);
        } catch (IndexOutOfBoundsException e) {
            int size = playIndex.segments.size();
            throw new DownloadUsualException(2002, String.format("Invalid segment id: %s, segment list size:%s", id, size));
        }
    } //getSegment

    @NonNull
    public DashMediaIndex resolveDashIndex(Context context, VideoDownloadEntry entry, DashMediaIndex index) throws DownloadUsualException {
        checkResolved();

        try {
            // The processed index, not the one passed in, has its base URL checked and is
            // returned.
            DashMediaIndex index1 = dashResolver.applyDashIndex(context, entry, index);
            if (isUrlExpired(index1.getBaseUrl())) {
                throw new DownloadUsualException(2016, "expired url");
            }

            return  index1;
        } catch (ResolveException e) {
            throw new DownloadUsualException(e.getCode(), e);
        }
    } //resolveDashIndex


    private boolean isUrlExpired(@NonNull String url) {
        // The deadline is read as Unix seconds: with deadline=1000, a clock at 1001 seconds counts
        // as expired and one at 1000 does not; a missing or non-numeric value counts as not
        // expired.
        String deadline = Uri.parse(url).getQueryParameter("deadline");
       boolean result = !TextUtils.isEmpty(deadline);
        try {
            if (result) {
                long l = Long.parseLong(deadline);
                return (int)(System.currentTimeMillis()/1000L) > l;
            }

        } catch (NumberFormatException ignored) {

        }

        return false;
    }

    public long getTimeLength() {
        // Like the other getters, this throws IllegalStateException until a resolve has stored a
        // MediaResource.
        checkResolved();
        return mediaResource.getTimeLength();
    }

    public PlayIndex getPlayIndex() {
        checkResolved();
        return playIndex;
    }

    public DashResource getDashResource() {
        checkResolved();
        return dashResource;
    }

    public boolean hasDashResource() {
        checkResolved();
        return dashResource != null;
    }

    private void checkResolved() {
        if (mediaResource == null) {
            throw new IllegalStateException("not resolved");
        }
    }

    @Nullable
    public static ResolveMediaResourceParams buildResolveParams(VideoDownloadEntry entry) {
        // Stays null for entry types other than AV page and season episode.
        ResolveMediaResourceParams params = null;

        if (entry instanceof VideoDownloadAVPageEntry) {
            VideoDownloadAVPageEntry entry1 = (VideoDownloadAVPageEntry) entry;

            // AV pages resolve by the page's own cid and source site.
            params = new ResolveMediaResourceParams(entry1.page.cid, entry1.mPreferredVideoQuality, entry1.mTypeTag, entry1.page.from, true, 0, 0);
        } else if (entry instanceof VideoDownloadSeasonEpEntry) {
            VideoDownloadSeasonEpEntry entry1 = (VideoDownloadSeasonEpEntry)entry;

            // The episode's source site wins. The source's site is the fallback, and the value
            // stays "" when there is no source.
            String from = "";
            if (!TextUtils.isEmpty(entry1.episode.from)) {
                from = entry1.episode.from;
            } else if (entry1.source != null) {
                from = entry1.source.website;
            }

            // The episode's video comes from its source; the cid stays 0 without one.
            long cid = entry1.source == null ? 0L : entry1.source.cid;

            params = new ResolveMediaResourceParams(cid, entry1.mPreferredVideoQuality, entry1.mTypeTag, from, true, 0, 0);
        }

        return params;
    }

    @Nullable
    public static ResolveResourceExtra buildResolveExtra(VideoDownloadEntry entry) {
        ResolveResourceExtra extra = null;

        if (entry instanceof VideoDownloadAVPageEntry) {
            VideoDownloadAVPageEntry entry1 = (VideoDownloadAVPageEntry)entry;

            extra = new ResolveResourceExtra();
            extra.setAvid(entry1.mAvid);
        } else if (entry instanceof VideoDownloadSeasonEpEntry) {
            VideoDownloadSeasonEpEntry entry1 = (VideoDownloadSeasonEpEntry)entry;

            // The episode's avId wins, 0 falls back to the source's, and the value stays 0 with no
            // source; e.g. episode avId 0 with source avId 42 sends 42.
            long avid = entry1.episode.avId;
            if (avid == 0L) {
                if (entry1.source != null) {
                    avid = entry1.source.avId;
                }
            }

            extra = new ResolveResourceExtra();
            extra.setAvid(avid);
            extra.setEpisodeId(entry1.episode.episodeId);
        }

        return extra;
    }
} //DownloadMediaResolver
