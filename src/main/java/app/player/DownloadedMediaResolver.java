/*
 * Rebuilds a playable MediaResource from media already downloaded under one storage directory.
 * resolve loads the entry for the request and gathers candidate type tags from the entry's folder.
 * It then tries each tag in turn as a remuxed MP4, a DASH index or a segmented VOD index, and
 * points every media URL at the local files. A failing step logs and passes a numeric error code
 * to the optional listener, then returns null. Any exception is swallowed, so the caller gets a
 * resource or null.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.lib.media.resource.DashMediaIndex;
import com.bilibili.lib.media.resource.DashResource;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.Segment;
import com.bilibili.lib.media.resource.VodIndex;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.VideoDownloadEntryFactory;
import com.bilibili.videodownloader.utils.TimelineWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class DownloadedMediaResolver {

    private static final String TAG = "DownloadedResolver";

    private ResolveFailureListener listener;

    DownloadedMediaResolver(ResolveFailureListener listener) {
        this.listener = listener;
    }

    @Nullable
    public MediaResource resolve(@NonNull Context context,
                                 @NonNull StorageFile storageDir,
                                 @NonNull ResolveRequest2 request) {
        // Everything runs inside one try, so any exception from lookup, file access or parsing
        // yields null with no further failure report.
        try {
            final VideoDownloadEntry entry = findEntry(context, storageDir, request);
            if (entry == null) {
                return null;
            }

            final VideoEntryFile file = VideoFileFactory.create(storageDir, entry);
            // Null when the root dir isn't virtual. An empty list, after error 4, skips the loop
            // below and ends in null.
            final List<String> typeTags = collectTypeTags(context, file, request);
            if (typeTags == null) {
                return null;
            }

            for (String typeTag : typeTags) {
                // Mutates the shared entry so that resolveIndex and the PlayIndex it creates use
                // the tag being tried. The first tag that yields a resource wins, and the entry
                // keeps the last tag tried.
                entry.mTypeTag = typeTag;
                final MediaResource resolved = resolveIndex(context, file, entry, request);
                if (resolved != null) {
                    return resolved;
                }
            }
        } catch (Exception e) {
            // ignored.
        }

        return null;
    }


    @Nullable
    private VideoDownloadEntry findEntry(Context context, StorageFile storageDir, ResolveRequest2 request) {
        VideoDownloadEntry entry = null;
        // A season id with a non-zero episode id takes precedence; otherwise the request needs a
        // positive avid and a non-zero page. With neither, entry stays null and error 2 is
        // reported.
        if (request.seasonId != null && request.epId != 0) {
            entry = VideoDownloadEntryFactory.loadSeasonEpEntry(context, storageDir.getUriString(), request.seasonId, request.epId);
        } else if (request.avid > 0 && request.page != 0) {
            entry = VideoDownloadEntryFactory.loadAvPageEntry(context, storageDir.getUriString(), request.avid, request.page);
        }

        if (entry == null) {
            reportFailure(context, request, null, 2);
            return null;
        }

        // A loaded but invalid entry reports error 3.
        if (!entry.isValid()) {
            reportFailure(context, request, null, 3);
            return null;
        }

        return entry;
    }

    @Nullable
    private List<String> collectTypeTags(Context context, VideoEntryFile file, ResolveRequest2 request) throws IOException {
        final StorageFile dir = file.getRootDir(context, false);
        // Returns null, with no failure report, when the root dir isn't virtual.
        if (!dir.isVirtual()) {
            return null;
        }

        final List<String> typeTags = new ArrayList<>();
        // find all typeTags, surport mergeMP4 file and check index json file
        StorageFile[] files = dir.listFiles();
        if (files != null) {
            for (StorageFile f : files) {
                final String fname = f.getName();
                // Existing children are read as remuxed files, and a name whose stripped tag is
                // non-empty contributes that tag. Any other child counts by its own name only when
                // it is virtual and the entry's index file exists.
                if (f.exists()) {
                    final String t = VideoEntryFile.stripRemuxSuffix(fname);
                    if (!TextUtils.isEmpty(t)) {
                        typeTags.add(t);
                        DownloadLog.info(TAG, "find typetag from remuxed mp4 file:" + fname);
                    }
                } else {
                    StorageFile indexFile = file.getIndexFile(context, false);
                    if (f.isVirtual() && indexFile != null && indexFile.exists()) {
                        typeTags.add(fname);
                        DownloadLog.info(TAG, "find typetag from index json file:" + fname);
                    }
                }
            }
        }
        // No tags reports error 4, but the empty list is still returned rather than null.
        if (typeTags.size() == 0) {
            reportFailure(context, request, file, 4);
        }
        return typeTags;
    }

    @Nullable
    private MediaResource resolveIndex(Context context,
                                       VideoEntryFile file,
                                       VideoDownloadEntry entry,
                                       ResolveRequest2 request) throws IOException {
        final StorageFile indexFile = file.getIndexFile(context, false);
        final StorageFile remuxFile = file.getRemuxFile(context);
        // A remux file counts only when it exists and is non-empty; the index file only needs to
        // exist. If neither counts, error 5 is reported.
        final boolean remuxValid = remuxFile != null && remuxFile.exists() && remuxFile.length() > 0;
        final boolean indexValid = indexFile != null && indexFile.exists();

        if (!indexValid && !remuxValid) {
            reportFailure(context, request, file, 5);
            return null;
        }

        final PlayIndex index = new PlayIndex("downloaded", entry.mTypeTag);
        MediaResource resource;
        // With only a remux file, the MP4 is built directly. With an index, the index is parsed
        // first and the MP4 is only a fallback. For example, a broken index JSON next to a 4 MB
        // remux file reports error 6 from the parser yet still returns the MP4 resource.
        if (remuxValid && !indexValid) {
            resource = buildMp4Resource(index, remuxFile);
        } else {
            // Entries whose media type equals MEDIA_TYPE_FLV are read as a DASH index; all others
            // as a segmented VOD index.
            if (entry.mMediaType == VideoDownloadEntry.MEDIA_TYPE_FLV) {
                resource = resolveDash(context, file, indexFile, request);
            } else {
                resource = resolveVod(context, entry.mTypeTag, file, indexFile, request);
            }
            if (resource == null && remuxValid) {
                resource = buildMp4Resource(index, remuxFile);
            }
        }
        return resource;
    }

    private MediaResource resolveDash(Context context,
                                      @NonNull VideoEntryFile file,
                                      StorageFile indexFile,
                                      ResolveRequest2 request) throws IOException {
        final DashResource resource = new DashResource();
        // A read or JSON parse failure reports error 6.
        try {
            final String indexText = TimelineWrapper.readText(indexFile);
            resource.fromJson(new JSONObject(indexText));
        } catch (IOException | JSONException e) {
            reportFailure(context, request, file, 6);
            return null;
        }

        MediaResource ret = null;
        List<DashMediaIndex> videos = resource.getVideos();
        // Exactly one non-null video track is required, else error 7.
        if (videos == null || videos.size() != 1 || videos.get(0) == null) {
            reportFailure(context, request, file, 7);
            return null;
        }
        StorageFile videoFile = file.getVideoFile(context, false);
        // The video file must exist and be writable, else error 10. Its URI then replaces the
        // track's base URL, and the backup URLs are cleared.
        if (!videoFile.canWrite() || !videoFile.exists()) {
            reportFailure(context, request, file, 10);
            return null;
        }
        videos.get(0).setBaseUrl(videoFile.getUriString());
        videos.get(0).setBackupUrls(null);

        // This VOD index carries only the quality, taken from the video track id, and the source
        // tag; the stream data travels in the DashResource.
        final PlayIndex index = new PlayIndex();
        index.quality = videos.get(0).getId();
        index.from = "downloaded";

        final List<DashMediaIndex> audios = resource.getAudios();
        final StorageFile audioFile = file.getAudioFile(context, false);
        // Audio is optional. The track is pointed at the local file only when there is exactly one
        // and its file exists and is writable; otherwise the parsed audio entries stay as they are
        // and no failure is reported.
        if (audios != null && audios.size() == 1 && audios.get(0) != null
                && audioFile.canWrite() && audioFile.exists()) {
            audios.get(0).setBaseUrl(audioFile.getUriString());
            audios.get(0).setBackupUrls(null);
        }

        ret = new MediaResource();
        ret.vodIndex = new VodIndex();
        ret.vodIndex.videoList.add(index);
        ret.setDashResource(resource);
        return ret;
    }

    @Nullable
    private MediaResource resolveVod(Context context,
                                     @NonNull String typeTag,
                                     @NonNull VideoEntryFile file,
                                     StorageFile indexFile,
                                     ResolveRequest2 request) throws IOException {
        MediaResource resource = null;

        final PlayIndex index = new PlayIndex("downloaded", typeTag);
        // A read or parse failure reports error 6, and an index with no segments reports error 7.
        try {
            String indexText = TimelineWrapper.readText(indexFile);
            index.fromJson(new JSONObject(indexText));
        } catch (IOException | JSONException e) {
            reportFailure(context, request, file, 6);
            return resource;
        }
        if (index.hasNoSegments()) {
            reportFailure(context, request, file, 7);
            return resource;
        }

        final int size = index.segments.size();
        // Segment i maps to the i-th local media file, and the first missing file aborts with
        // error 8. For example, with 3 segments and only files 0 and 1 present, it fails at i = 2
        // after rewriting the first two.
        for (int i = 0; i < size; ++i) {
            StorageFile mediaFile = file.findMediaFile(context, i, false);
            if (!mediaFile.exists()) {
                reportFailure(context, request, file, 8);
                return resource;
            }

            Segment set = index.segments.get(i);
            set.url = mediaFile.getUriString();
            set.backupUrls = null;
        }
        // Only a single-segment index gets that segment's URL as its single URL; any other count
        // gets null.
        index.singleUrl = size == 1 ? index.getFirstUrl() : null;

        index.parseTimestampMilli = -1L;
        index.availablePeriodMilli = -1L;
        index.localProxyType = 0;
        index.isDownloaded = true;
        resource = new MediaResource(index);
        return resource;
    }

    @NonNull
    private static MediaResource buildMp4Resource(PlayIndex index, StorageFile remuxFile) {
        // The remux file becomes both the single URL and one appended segment, labelled MP4.
        index.singleUrl = remuxFile.getUriString();
        index.segments.add(new Segment(index.singleUrl));
        index.isDownloaded = true;
        index.description = "MP4";
        return new MediaResource(index);
    }

    private void reportFailure(Context context, ResolveRequest2 request, VideoEntryFile file, int errorCode) {
        // The file description is null for failures that occur before a VideoEntryFile exists
        // (codes 2 and 3).
        DownloadLog.warnFormat(TAG, "download resolve failed for dir: " +
                "%s, errorCode: %s" +
                "avid: %s, page: %s, seasonId: %s, epid: %s,",
                file != null ? file.getDescription() : null, String.valueOf(errorCode),
                String.valueOf(request.avid), String.valueOf(request.page), String.valueOf(request.seasonId), String.valueOf(request.epId));
        if (listener != null) {
            listener.onResolveFailed(context, request, errorCode);
        }
    }
}
