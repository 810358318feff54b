/*
 * Decides whether the media file at a path is usable by reading its track formats with
 * MediaExtractor. It falls back to the NvsStreamingContext file probe when the extractor cannot
 * open the file or the API level is below 16. A video track with positive width, height and
 * duration is required. An audio track is optional, but if present it must report a positive
 * channel count and sample rate. Each return in the extractor branch releases the extractor first.
 */
package app.player;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;

import java.io.IOException;

import tv.danmaku.android.log.BLog;

public class VideoIntegrityChecker {

    private static final String TAG = "VideoIntegrityChecker";

    /**
     * 轨道都存在视为完整
     */
    public static boolean isVideoIntact(@Nullable String path) {
        // Null or empty paths fail without reaching either probe.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            MediaExtractor mediaExtractor = new MediaExtractor();
            try {
                mediaExtractor.setDataSource(path);
            } catch (IOException e) {
                BLog.e(TAG, "mediaExtractor setDataSource fail " + e.getMessage());
                mediaExtractor.release();
                // Only a file the extractor cannot open gets a second opinion from the streaming
                // context; later format failures return false directly.
                return checkWithStreamingContext(path);
            }
            int videoTrackIndex;
            int videoWidth;
            int videoHeight;
            long time;

            int audioTrackIndex;
            int audioChannels;
            int audioSampleRate;

            videoTrackIndex = findTrackIndex(mediaExtractor, "video/");
            if (videoTrackIndex >= 0) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(videoTrackIndex);
                // A missing key makes the getter throw. Only NullPointerException is caught here,
                // and it is reported and treated as a failure.
                try {
                    videoWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                    videoHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    time = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                } catch (NullPointerException e) {
                    ErrorReporter2.report(e);
                    mediaExtractor.release();
                    BLog.e(TAG, "check fail: " + e.toString());
                    return false;
                }
                if (videoWidth <= 0 || videoHeight <= 0 || time <= 0) {
                    mediaExtractor.release();
                    BLog.e(TAG, "check fail: width <= 0 || height <= 0 || time <= 0");
                    return false;
                }
            } else {
                mediaExtractor.release();
                BLog.e(TAG, "check fail: no video track");
                return false;
            }

            // Audio is looked up only after the video track has passed, and a file with no audio
            // track still succeeds.
            audioTrackIndex = findTrackIndex(mediaExtractor, "audio/");
            if (audioTrackIndex >= 0) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(audioTrackIndex);
                try {
                    audioChannels = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    audioSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                    mediaExtractor.release();
                    BLog.e(TAG, "check fail: " + e.toString());
                    return false;
                }
                if (audioChannels <= 0 || audioSampleRate <= 0) {
                    mediaExtractor.release();
                    BLog.e(TAG, "check fail: audioChannels <= 0 || audioSampleRate <= 0");
                    return false;
                }
            }

            mediaExtractor.release();
            BLog.d(TAG, "check suc");
            return true;
        } else {
            return checkWithStreamingContext(path);
        }
    }


    /**
     * Returns the index of the first track whose MIME type starts with the prefix; for example
     * "video/avc" matches "video/". It returns -1 when no track matches, or when reading a track
     * format throws IllegalArgumentException, which ends the scan.
     */
    @RequiresApi(api = 16)
    private static int findTrackIndex(@NonNull MediaExtractor mediaExtractor, @NonNull String mimePrefix) {
        int trackCount = mediaExtractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat mediaFormat;
            try {
                mediaFormat = mediaExtractor.getTrackFormat(i);
            } catch (IllegalArgumentException e) {
                ErrorReporter2.report(e);
                return -1;
            }
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * mediaExtractor检测失败再用这个确定一下
     */
    public static boolean checkWithStreamingContext(@NonNull String path) {
        // True only when the streaming context singleton exists and reports at least one video
        // stream for the file; audio is not checked on this path.
        boolean result = false;
        NvsStreamingContext nvsStreamingContext = NvsStreamingContext.getInstance();
        if (nvsStreamingContext != null) {
            NvsAVFileInfo nvsAVFileInfo = nvsStreamingContext.getAVFileInfo(path);
            if (nvsAVFileInfo == null || nvsAVFileInfo.getVideoStreamCount() <= 0) {
                BLog.e(TAG, "ms: nvsAVFileInfo == null or nvsAVFileInfo.getVideoStreamCount() <= 0");
            } else {
                result = true;
            }
        } else {
            BLog.e(TAG, "ms: nvsStreamingContext is null");
        }
        return result;
    }

}
