/*
 * Drives GIF capture from the current video: an IjkMediaMetadataRetriever extracts frames over a
 * time window, and GifMaker renders danmaku frames and builds the GIF from both. Frame and danmaku
 * callbacks are posted onto the supplied Handler, so the two path lists are appended only on that
 * Handler's thread. Progress, completion and errors go back out as Handler messages. Call
 * initRetriever before startGif, because startGif uses the retriever it creates; renderDanmaku
 * starts danmaku rendering, and submitGifEncode hands both lists to GifMaker, while
 * releaseRetriever, clearCache and clearPaths tear down the retriever, the output files and the
 * lists.
 */
package tv.danmaku.biliplayer.features.screenshot.gif;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import app.player.DanmakuContext2;
import app.DanmakuOptions;
import app.player.DanmakuParser2;
import app.player.EmptyDanmaku;
import app.player.ErrorReporter2;
import app.player.GifMaker;
import app.player.PlayerContext2;
import app.player.ResourceIds12;
import app.player.TypefaceCache;

import bolts.Task;

import com.bilibili.base.BiliContext;
import com.bilibili.commons.io.FileIo;
import com.bilibili.lib.media.resource.DashMediaIndex;
import com.bilibili.lib.media.resource.DashResource;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.Segment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.VideoViewParams;
import tv.danmaku.ijk.media.player.IjkMediaMetadataRetriever;
import tv.danmaku.videoplayer.core.android.utils.ResourceUtils;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;
import tv.danmaku.videoplayer.core.videoview.AspectRatio;

public final class GifCaptureManager implements GifMaker.GifCallback, IjkMediaMetadataRetriever.OnFrameGenerateListener {
    private static final String LOG_TAG = "GifManager";
    /**
     * Full paths of extracted video frames in arrival order, appended by onFrameGenerate; its
     * first entry also triggers the first-frame message.
     */
    private List<String> gifFramePaths = new ArrayList<>();
    /**
     * Paths of rendered danmaku frames, appended by onFileReady; submitGifEncode uses only as many
     * pairs as the shorter of the two lists holds.
     */
    private List<String> danmakuPaths = new ArrayList<>();
    /**
     * Set to null by clearCache, after which submitGifEncode, renderDanmaku and cancelEncoding
     * skip their encoder calls.
     */
    private GifMaker gifEncoder;
    private GifConfig config;
    private GifFrameTimer timer;
    private GifProgressTracker progressTracker;
    private Handler handler;
    private PlayerParams playerParams;
    private PlayerContext2 playerController;
    /**
     * Created by initRetriever and set to null by releaseRetriever after a successful release;
     * startGif needs it to be set.
     */
    private IjkMediaMetadataRetriever retriever;

    public GifCaptureManager(PlayerContext2 playerController, PlayerAdapter sender, Handler handler, PlayerParams params, GifConfig config,
                             GifFrameTimer timer, GifProgressTracker progressTracker) {
        this.playerController = playerController;
        this.config = config;
        this.timer = timer;
        this.progressTracker = progressTracker;
        this.playerParams = params;
        this.handler = handler;
        // The encoder reports back through this object's GifCallback methods; the 120 passed here
        // is the same literal startGif divides the frame total by.
        this.gifEncoder = new GifMaker(120, config.getOutputDir(), this);
    }

    /**
     * Returns true when a segment playlist can be built. With an empty path, that needs a play
     * index with at least one segment; otherwise the path must contain one of the three scheme
     * prefixes. Example: a null path with two segments gives true, and a plain file path gives
     * false.
     */
    private boolean hasValidSource(String mediaPath, MediaResource mediaResource) {
        if (TextUtils.isEmpty(mediaPath)) {
            return mediaResource != null && mediaResource.getPlayIndex() != null && mediaResource.getPlayIndex().segments != null && !mediaResource.getPlayIndex().segments.isEmpty();
        }
        return mediaPath.contains("vsl://") || mediaPath.contains("down://") || mediaPath.contains("vsindex://");
    }

    /**
     * Builds a fresh retriever, sets its user agent and registers this object for frame callbacks.
     * When the media config has both a url and a path, the retriever is also told to read the
     * existing cache, with the url as cache file and the path as cache map.
     */
    public void initRetriever() {
        retriever = new IjkMediaMetadataRetriever(BiliContext.getApplication());
        retriever.setOption(1, "user_agent", config.getUserAgent());
        if (!TextUtils.isEmpty(playerController.getMediaConfig().url) && !TextUtils.isEmpty(playerController.getMediaConfig().path)) {
            retriever.setOption(1, "parse_cache_map", 1L);
            retriever.setOption(1, "cache_file_path", playerController.getMediaConfig().url);
            retriever.setOption(1, "cache_map_path", playerController.getMediaConfig().path);
        }
        retriever.setFrameTimeCallback(this);
    }

    /**
     * Starts frame extraction at startTime, returning early with a warning when the resource or
     * its play index is null. A resource that passes hasValidSource is fed as a base64 ffconcat
     * playlist whose entries are resolved on demand. Anything else is opened as one play URL, plus
     * the DASH description when there is one.
     */
    public void startGif(MediaResource resource, long startTime) {
        File actFile;
        StringBuilder sb;
        boolean hasRealDataSource = false;
        if (resource == null) {
            BLog.w(LOG_TAG, "media resource is null");
            return;
        }
        PlayIndex playIndex = resource.getPlayIndex();
        if (playIndex == null) {
            BLog.w(LOG_TAG, "playindex is null");
            return;
        }

        String url = pickMediaPath(playerParams.videoParams);
        BLog.i(LOG_TAG, "GIF startIjk");

        File directory = new File(this.config.getOutputDir());
        // Missing parent directories are created first, because mkdir creates only the last level.
        if (!directory.exists()) {
            actFile = directory.getParentFile();
            if (!actFile.exists()) {
                actFile.mkdirs();
            }

            directory.mkdir();
        }
        // Stays 1.0 when there is no player controller.
        float playbackSpeed = 1.0F;
        if (this.playerController != null) {
            playbackSpeed = this.playerController.getOrDefault("GetPlaybackSpeed", Float.valueOf(1.0F)).floatValue();
            // Turns cache sharing on for the capture; releaseRetriever turns it back off.
            this.playerController.invokePlayerOption("SetCacheShare", new Object[]{Integer.valueOf(1)});
        }

        long captureDuration;
        // The window grows with playback speed. Example: speed 1.5 and a total of 6000 give 9000,
        // while a speed of zero or below keeps 6000.
        if (playbackSpeed <= 0.0F) {
            captureDuration = (long) this.timer.getTotalFrames();
        } else {
            captureDuration = (long) (playbackSpeed * this.timer.getTotalFrames());
        }

        // Extraction runs from startTime to startTime plus the window. The fourth argument is the
        // total divided by 120 in integer arithmetic, so 6000 gives 50 and anything under 120
        // gives 0.
        this.retriever.init(this.config.getOutputDir(), startTime, startTime + captureDuration, this.timer.getTotalFrames() / 120, 1);
        if (this.hasValidSource(url, resource)) {
            // Build an ffconcat playlist from the segments
            sb = new StringBuilder("ffconcat version 1.0\n");
            int segmentIndex = 0;
            for (Segment segment : playIndex.segments) {
                // Each entry names a segment only by its index; the listener below maps the index
                // to the real URL.
                sb.append("file ijksegment:").append(segmentIndex++).append("\n");
                // Each duration is split into whole and thousandth parts: 12345 becomes "duration
                // 12.345", 5000 becomes "duration 5", and 12050 becomes "duration 12.050" because
                // of the zero padding.
                sb.append("duration ").append(segment.duration / 1000);
                if (segment.duration % 1000 != 0) {
                    sb.append(".").append(String.format(Locale.US, "%03d", segment.duration % 1000));
                }

                sb.append("\n");
            }

            hasRealDataSource = true;
            url = sb.toString();
        } else {
            // Sources without segments are turned into a play URL by the video params.
            url = this.playerParams.videoParams.buildPlayUrl(url);
        }

        if (hasRealDataSource) {
            this.retriever.setDataSourceBase64(url);
            // Supplies the url of the segment the native side asks for
            this.retriever.setOnNativeInvokeListener((code, args) -> {
                // Only this one event code is answered. The segment's URL is written back into
                // args with the changed flag set, or null when the play index has no segments.
                if (code == 131079) {
                    int segIndex = args.getInt("segment_index", 0);
                    String newUrl;
                    if (playIndex.segments != null && !playIndex.segments.isEmpty()) {
                        Segment segment = playIndex.getSegment(segIndex);
                        newUrl = segment.url;
                    } else {
                        newUrl = null;
                    }

                    args.putString("url", newUrl);
                    args.putInt("is_url_changed", 1);
                }

                return false;
            });
        } else {
            try {
                this.retriever.setDataSource(BiliContext.getApplication(), Uri.parse(url));
                DashResource dashResource = resource.getDashResource();
                if (dashResource != null) {
                    // The DASH description is passed with the play index quality.
                    this.retriever.setDashDataSource(dashResource.toBundle(), 0, playIndex.quality);
                }
            } catch (IOException e) {
                // A failed setDataSource is only logged, and start is still called below.
                BLog.e(LOG_TAG, e);
            }
        }

        this.retriever.start();
    }

    /**
     * Chooses the source URL. With DASH videos present, it takes the first video's base URL, but
     * only when the play index exists and has no single URL; without DASH videos, it takes the
     * play index's single URL. Returns null when the params have no media resource, or when DASH
     * videos exist alongside a single URL.
     */
    private String pickMediaPath(VideoViewParams params) {
        String url = null;
        if (params.mediaResource != null) {
            DashResource dashResource = params.mediaResource.getDashResource();
            if (dashResource != null && dashResource.getVideos() != null && !dashResource.getVideos().isEmpty()) {
                if (params.mediaResource.getPlayIndex() != null && TextUtils.isEmpty(params.mediaResource.getPlayIndex().singleUrl)) {
                    DashMediaIndex index = (DashMediaIndex) dashResource.getVideos().get(0);
                    url = index.getBaseUrl();
                }
            } else {
                url = params.mediaResource.getPlayIndex().singleUrl;
            }
        }

        return url;
    }

    public void submitGifEncode(float speed) {
        boolean isMirrored = false;
        View surfaceView;
        if (playerController != null && (surfaceView = playerController.getSurfaceView()) != null) {
            // A negative horizontal scale on the surface means the picture is drawn mirrored, and
            // the encoder is told so.
            isMirrored = surfaceView.getScaleX() < 0.0F;
        }
        AspectRatio aspectRatio = null;
        if (playerController != null) {
            aspectRatio = playerController.getAspectRatio();
        }
        // Only complete frame and danmaku pairs are encoded: 48 frames and 50 danmaku frames give
        // 48.
        int total = Math.min(gifFramePaths.size(), danmakuPaths.size());
        progressTracker.extendTotal(total);
        if (gifEncoder != null) {
            gifEncoder.makeGif(gifFramePaths, danmakuPaths, config.getFrameCount(), speed, total, config.isUseLocalFile(), isMirrored, aspectRatio);
        }
    }

    /**
     * Renders danmaku frames of the given size through GifMaker. Throws IllegalArgumentException
     * when the render config, its danmaku player or that player's parser is missing, before any
     * progress starts.
     */
    public void renderDanmaku(int width, int height, int total) throws IllegalArgumentException {
        DanmakuContext2 renderConfig = playerController.getRenderConfig();
        if (renderConfig == null) {
            throw new IllegalArgumentException();
        }
        IDanmakuPlayer danmakuPlayer = renderConfig.getDanmakuPlayer();
        if (danmakuPlayer == null) {
            throw new IllegalArgumentException();
        }
        DanmakuParser2 parser = danmakuPlayer.getParser();
        if (parser == null) {
            throw new IllegalArgumentException();
        }
        // Stays 0 unless player params exist; otherwise the scroll speed is handed to the encoder.
        float danmakuScale = 0.0F;
        IDanmakuParams danmakuParams = this.playerParams.danmakuParams;
        if (this.playerParams != null) {
            danmakuScale = this.playerParams.danmakuParams.getScrollSpeed();
        }

        // Progress starts from the configured frame count; onFileReady and onCancel then report it
        // step by step.
        this.progressTracker.start(this.config.getFrameCount());
        if (gifEncoder != null) {
            gifEncoder.saveDanmakuFrames(width, height, danmakuScale, parser, this.buildDanmakuContext(danmakuParams, danmakuPlayer), danmakuParams, total, this.timer.getTotalFrames(), 8);
        }
    }

    @Override
    public void onCancel() {
        // Sends the same progress message as onFileReady's in-between branch: arg1 is the
        // tracker's value after one more segment is marked done, and arg2 is its total.
        Message finishMessage = Message.obtain();
        finishMessage.what = 5000;
        finishMessage.arg1 = this.progressTracker.onSegmentDone();
        finishMessage.arg2 = this.progressTracker.getTotal();
        this.handler.sendMessage(finishMessage);
    }

    @Override
    public void onFinished(String gifPath, String danmakuPath, int logTime) {
        // Hands the finished GIF path, the danmaku path and the log time to the Handler in a
        // Bundle.
        Message finishMessage = Message.obtain();
        finishMessage.what = 3000;
        Bundle bundle = new Bundle();
        bundle.putString("bundle.key.video.gif.path", gifPath);
        bundle.putString("bundle.key.video.danmaku.path", danmakuPath);
        bundle.putInt("bundle.key.log.time", logTime);
        finishMessage.setData(bundle);
        this.handler.sendMessage(finishMessage);
    }

    @Override
    public void onError(String code) {
        // The code string goes to the Handler under the failed-message key; this class itself
        // sends "1" for a missing frame path and "2" for a missing danmaku path.
        Message errorMessage = Message.obtain();
        errorMessage.what = 4000;
        Bundle bundle = new Bundle();
        bundle.putString("bundle.key.failed.message", code);
        errorMessage.setData(bundle);
        this.handler.sendMessage(errorMessage);
    }

    @Override
    public void onFileReady(int frameIndex, @Nullable String path, boolean completed) {
        // Posted so the danmaku list is touched only on the Handler's thread.
        this.handler.post(() -> {
            // A missing path fails the run only while completed is false; otherwise the path is
            // added as given.
            if (!completed && TextUtils.isEmpty(path)) {
                this.onError("2");
                BLog.e(LOG_TAG, "danmaku save " + this.danmakuPaths.size());
            } else {
                danmakuPaths.add(path);
                if (completed) {
                    BLog.d(LOG_TAG, "onSaveDanmakuFinish: ok ");
                }

                if (completed) {
                    handler.sendEmptyMessage(2000);
                } else {
                    // With stopAtLimit on, reaching the configured frame count ends danmaku saving
                    // just as the completed flag does; otherwise a progress message goes out.
                    if (config.isStopAtLimit() && danmakuPaths.size() >= config.getFrameCount()) {
                        handler.sendEmptyMessage(2000);
                    } else {
                        Message finishMessage = Message.obtain();
                        finishMessage.what = 5000;
                        finishMessage.arg1 = this.progressTracker.onSegmentDone();
                        finishMessage.arg2 = this.progressTracker.getTotal();
                        this.handler.sendMessage(finishMessage);
                    }
                }
            }
        });
    }

    @Override
    public boolean onFrameGenerate(int frameIndex, int endFlag, String path) {
        // Posted so the frame list is changed only on the Handler's thread, as in onFileReady.
        this.handler.post(() -> {
            if (TextUtils.isEmpty(path)) {
                BLog.d(LOG_TAG, "onFrameGenerate: path = null i " + frameIndex + " i1 " + endFlag);
                this.onError("1");
            } else {
                String fullFrameFile = this.config.getOutputDir() + "/" + path;
                this.gifFramePaths.add(fullFrameFile);
                // The first frame's full path goes out once, as the message object.
                if (this.gifFramePaths.size() == 1) {
                    Message firstFrameMessage = Message.obtain();
                    firstFrameMessage.what = 999;
                    firstFrameMessage.obj = fullFrameFile;
                    this.handler.sendMessage(firstFrameMessage);
                }

                // A positive end flag, or reaching the configured frame count with stopAtLimit on,
                // signals that frame extraction is done.
                if (endFlag > 0) {
                    this.handler.sendEmptyMessage(1000);
                } else {
                    if (config.isStopAtLimit() && this.gifFramePaths.size() >= this.config.getFrameCount()) {
                        handler.sendEmptyMessage(1000);
                    }
                }

            }
        });
        return false;
    }

    /**
     * Copies the danmaku settings into a fresh DanmakuContext for renderDanmaku. Several boolean
     * settings are passed negated, so a shown type maps to false.
     */
    private DanmakuContext buildDanmakuContext(IDanmakuParams danmakuParams, IDanmakuPlayer danmakuPlayer) {
        DanmakuContext danmakuContext = new DanmakuContext();
        int maxOnScreen = this.resolveMaxDanmaku(danmakuParams.getMaxDanmaku());
        Typeface danmakuTypeFace;
        // The bundled font is loaded only when outline display is on. A null typeface leaves the
        // system font in place, and a failed load is only logged.
        if (!danmakuParams.isShowOutline()) {
            danmakuTypeFace = null;
            BLog.i(LOG_TAG, "use system font");
        } else {
            danmakuTypeFace = TypefaceCache.getTypeface(BiliContext.getApplication(), "fonts/danmaku.ttf");
            if (danmakuTypeFace != null) {
                BLog.i(LOG_TAG, "load font danmaku.ttf");
            } else {
                BLog.w(LOG_TAG, "failed to load font danmaku.ttf");
            }
        }

        danmakuContext.setTypeface(danmakuTypeFace).a(!danmakuParams.isShowTopDanmaku()).b(!danmakuParams.isLiveMode()).c(!danmakuParams.isShowBottomDanmaku()).d(!danmakuParams.isDuplicateMerging()).i(danmakuParams.isShowAdvanced()).b(maxOnScreen).setTransparency(danmakuParams.getAlpha()).setTextScale(danmakuParams.getTextSize()).setScrollSpeedFactor(danmakuParams.getScrollSpeed()).g(danmakuParams.isShowCenter());
        // Style 3 gets density factors of 2.0 on screens of 400 dpi or more and 1.0 below, so 480
        // dpi gives {2, 2, 230}. Every other style gets one value, 3.5 times the stroke width, so
        // width 2 gives 7.0.
        if (3 == danmakuParams.getDisplayStyle()) {
            float density = 1.0F;
            float scroll_density = 1.0F;
            int densityDpi = BiliContext.getApplication().getResources().getDisplayMetrics().densityDpi;
            if (densityDpi >= 400) {
                density = 2.0F;
                scroll_density = 2.0F;
            }
            danmakuContext.setStyle(3, new float[]{scroll_density, density, 230.0F});
        } else {
            danmakuContext.setStyle(danmakuParams.getDisplayStyle(), new float[]{3.5F * danmakuParams.getStrokeWidth()});
        }

        // A non-empty blocked word list takes this branch alone, so the scroll setting is applied
        // only when the list is empty.
        if (!danmakuParams.getBlockedWords().isEmpty()) {
            danmakuContext.setBlockedWords(danmakuParams.getBlockedWords().toArray(new String[danmakuParams.getBlockedWords().size()]));
        } else if (danmakuParams.isShowScrollDanmaku()) {
            danmakuContext.h(true);
        } else {
            danmakuContext.h(false);
        }

        // The overlay options are applied only when the overlay config is an EmptyDanmaku, the
        // player is a DanmakuContext2 and it has options.
        if (danmakuParams.getOverlayConfig() instanceof EmptyDanmaku) {
            int cid = ((EmptyDanmaku) danmakuParams.getOverlayConfig()).getWeightThreshold();
            if (danmakuPlayer instanceof DanmakuContext2) {
                DanmakuOptions.Option<Integer> danmakuOptions = ((DanmakuContext2) danmakuPlayer).getOptions();
                if (danmakuOptions != null) {
                    // A smart-block level from 0 to 10 inclusive takes the first call; any other
                    // value, including a negative one, takes the second.
                    if (cid >= 0 && cid <= 10) {
                        danmakuContext.a(danmakuOptions);
                    } else {
                        danmakuContext.b(danmakuOptions);
                    }
                }
            }
        }

        // With mask display on, a one-element array holding -1 is passed; with it off, an empty
        // array is passed.
        if (danmakuParams.isShowMask()) {
            danmakuContext.a(new Integer[]{-1});
        } else {
            danmakuContext.a(new Integer[0]);
        }

        return danmakuContext;
    }

    /**
     * Maps the stored limit: 150 becomes 0, and -1 is replaced by the integer resource, which is
     * itself -1 when unavailable. Any other value, such as 80, is kept.
     */
    private int resolveMaxDanmaku(int max) {
        if (max == 150) {
            max = 0;
        } else if (max == -1) {
            max = ResourceUtils.getIntResource(BiliContext.getApplication(), ResourceIds12.IntegerIds.config_danmaku_max_danmaku_on_screen, -1);
        }

        return max;
    }

    /**
     * Releases only the encoder's danmaku view; the path lists and the retriever are left as they
     * are.
     */
    public void cancelEncoding() {
        if (gifEncoder != null) {
            gifEncoder.releaseDanmakuView();
        }
    }


    /**
     * Clears the native listener, then releases the retriever. A failed release is reported and
     * leaves the field set, and cache sharing is switched off either way. Does nothing when no
     * retriever exists.
     */
    public void releaseRetriever() {
        if (this.retriever != null) {
            try {
                this.retriever.setOnNativeInvokeListener(null);
                this.retriever.release();
                this.retriever = null;
            } catch (Exception ex) {
                ErrorReporter2.report(ex);
            }

            this.playerController.invokePlayerOption("SetCacheShare", new Object[]{Integer.valueOf(0)});
        }
    }

    /**
     * Cancels and drops the encoder, then deletes every entry in the output directory on a
     * background thread while keeping the directory itself. After this, the encoder calls in this
     * class are skipped for the rest of this object's life.
     */
    public void clearCache() {
        if (gifEncoder != null) {
            gifEncoder.cancel();
            gifEncoder = null;
        }
        Task.callInBackground(() -> {
            File directory = new File(this.config.getOutputDir());
            if (directory.exists()) {
                File[] files = directory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        FileIo.delete(file);
                    }
                }
            }
            return null;
        });
    }

    /**
     * Empties both path lists so a later capture starts from zero; the output files stay until
     * clearCache.
     */
    public void clearPaths() {
        if (this.gifFramePaths != null) {
            gifFramePaths.clear();
        }

        if (this.danmakuPaths != null) {
            danmakuPaths.clear();
        }
    }

    /**
     * Counts the frames extracted so far, which can differ from getDanmakuCount while capture
     * runs.
     */
    public int getFrameCount() {
        return this.gifFramePaths.size();
    }

    public int getDanmakuCount() {
        return this.danmakuPaths.size();
    }
}
