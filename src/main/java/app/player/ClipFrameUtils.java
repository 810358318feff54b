package app.player;

import android.media.MediaMetadataRetriever;
import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BFrame;
import com.bilibili.studio.videoeditor.bean.BVideo;
import com.bilibili.studio.videoeditor.bean.SelectVideo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import bolts.Task;

/**
 * The clips of the editor's timeline strip and their frames. A clip is made for each picked video
 * (its whole length); its frames each show FRAME_DURATION of the source (times the scale) in a
 * frame's width of the strip, the last one cut to what is left. Times in microseconds.
 */
public class ClipFrameUtils {
    /** A frame's width in the strip, in pixels. */
    public static final int frameWidth = VideoUtils.dpToPx(35);
    /** How much of the source one frame shows, at scale 1. */
    static final long FRAME_DURATION = 1_000_000L;
    /** How long a picture lasts as a clip. */
    static final long PICTURE_DURATION = 3_000_000L;

    /** Durations already read, by file. */
    private static final Map<String, Long> durations = new ConcurrentHashMap<>();

    public interface ClipsListener {
        void onClipsReady(List<BClip> clips);
    }

    @Nullable
    private final List<BClip> clips;
    private final List<SelectVideo> videos;

    public ClipFrameUtils(@Nullable List<BClip> clips, List<SelectVideo> videos) {
        this.clips = clips;
        this.videos = videos == null ? new ArrayList<>() : videos;
    }

    /** Makes the picked videos' clips (after the existing ones) off the main thread; the listener gets them on it. */
    public void buildClipsAsync(final ClipsListener listener) {
        Task.callInBackground(this::buildClips).continueWith(task -> {
            listener.onClipsReady(task.getResult());
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private List<BClip> buildClips() {
        List<BClip> result = new ArrayList<>();
        if (clips != null) result.addAll(clips);
        for (SelectVideo video : videos) {
            BClip clip = new BClip();
            clip.videoPath = video.videoPath;
            clip.bVideo = new BVideo(video.videoPath);
            clip.bVideo.duration = durationOf(video.videoPath);
            clip.bVideo.bizFrom = video.bizFrom;
            clip.bVideo.playRate = video.playRate;
            clip.clipMediaType = isPicture(video.videoPath) ? 0 : 1;
            clip.startTime = 0;
            clip.endTime = clip.bVideo.duration;
            clip.playRate = video.playRate;
            clip.setBizFrom(video.bizFrom);
            clip.setRoleInTheme(video.getRoleInTheme());
            result.add(clip);
        }
        long inPoint = 0;
        for (BClip clip : result) {
            clip.setInPoint(inPoint);
            inPoint += (long) ((clip.endTime - clip.startTime) / clip.playRate);
            clip.setOutPoint(inPoint);
        }
        return updateFrames(result, frameWidth);
    }

    private static boolean isPicture(String path) {
        String lower = path == null ? "" : path.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".webp");
    }

    private static long durationOf(String path) {
        if (path == null) return 0;
        if (isPicture(path)) return PICTURE_DURATION;
        Long known = durations.get(path);
        if (known != null) return known;
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = value == null ? 0 : Long.parseLong(value) * 1000;
        } catch (RuntimeException e) {
            duration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing was held
            }
        }
        durations.put(path, duration);
        return duration;
    }

    public static List<BClip> updateFrames(List<BClip> clips, int width) {
        return updateFramesWithScale(clips, width, 1f);
    }

    /**
     * Gives each clip its frames: those over the whole source (frameListInVideo) and those over
     * its span (framesInClip), each frame width pixels for FRAME_DURATION * scale of the source.
     */
    public static List<BClip> updateFramesWithScale(List<BClip> clips, int width, float scale) {
        long step = Math.max(1, (long) (FRAME_DURATION * scale));
        for (BClip clip : clips) {
            long sourceEnd = clip.bVideo != null && clip.bVideo.duration > 0 ? clip.bVideo.duration : clip.endTime;
            clip.frameListInVideo = frames(clip, 0, sourceEnd, step, width);
            clip.getFramesInClip().clear();
            clip.getFramesInClip().addAll(frames(clip, clip.startTime, clip.endTime, step, width));
        }
        return clips;
    }

    private static List<BFrame> frames(BClip clip, long start, long end, long step, int width) {
        List<BFrame> frames = new ArrayList<>();
        for (long t = start; t < end; t += step) {
            BFrame frame = new BFrame(clip.videoPath);
            frame.bClip = clip;
            frame.startInVideo = t;
            frame.endInVideo = Math.min(t + step, end);
            frame.setWidthStand(width);
            frame.indicLeft = 0;
            frame.indicRight = (int) (width * (frame.endInVideo - t) / (double) step);
            frame.indicLeftTime = frame.startInVideo;
            frame.indicRightTime = frame.endInVideo;
            frames.add(frame);
        }
        return frames;
    }

    /** Forgets the durations read so far. */
    public static void clearCache() {
        durations.clear();
    }
}
