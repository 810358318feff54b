/*
 * Creates and configures ijk media players and their render views, and manages the on-disk cache
 * those players use. createPlayer reads options from the VideoViewHolder's bundle, sets decoder,
 * extradata and HEVC options, and then calls configureCache. configureCache prepares the shared
 * ijkvideo and dash_cache directories, chooses the cache file and map paths, and writes them back
 * into info.url and info.path. release() shuts the player down and calls scheduleCacheCleanup,
 * which deletes the map file, moves the cache file into a video_bak folder, and posts runnables
 * that empty that folder and the dash cache directory. The directory paths and the one-time
 * stale-file sweep are static, so every adapter instance shares them.
 */
package app.player;

import static tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_FORMAT;
import static tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_PLAYER;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.api.BiliConfig;
import com.bilibili.app.lib.abtest.AbTestManager;
import com.bilibili.app.lib.abtest.TestVariable;
import com.bilibili.norraria.playercore.videoview.PlayerFactory;
import com.bilibili.norraria.playercore.videoview.RenderView;
import com.bilibili.norraria.playercore.videoview.SizedRenderView;
import com.bilibili.norraria.playercore.videoview.TextureRenderView;
import com.bilibili.norraria.playercore.videoview.VideoViewHolder;

import java.io.File;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Factory for the ijk player and its render views. It also owns the per-player cache files, writes
 * their paths back into PlayerState2, and removes them on release.
 */
public class IjkPlayerAdapter implements PlayerFactory {
    /**
     * Serializes the stale-file sweep across all adapter instances, because cleanupDone is static.
     */
    private static final Object LOCK = new Object();
    /**
     * Starts at 1 so that the first configureCacheFile call in the process sweeps old cache files;
     * cleanStaleCacheFiles then sets it to 0, so later players skip the sweep.
     */
    private static int cleanupDone = 1;
    /**
     * Process-wide directory paths, set by the prepare methods once the folder exists or is
     * created; while null or empty, the next prepare call tries again.
     */
    private static String ijkCacheDir = null;
    private static String dashCacheDir = null;
    /**
     * Set only by a successful createPlayer; release() uses it and then sets it to null, so a
     * second release does nothing.
     */
    private IMediaPlayer mediaPlayer;
    /**
     * Copied from info.ready each time a player is created and passed on through getInstance; it
     * is true until the first player exists.
     */
    private boolean decoderSwitchEnabled = true;
    /**
     * Set by configureCacheFile (possibly to an empty value) and copied into info.url;
     * scheduleCacheCleanup does nothing unless it is non-empty.
     */
    private String cacheFilePath;
    private String cacheMapPath;
    /**
     * Byte limit sent as cache_max_capacity; only isCacheSpaceAvailable sets it, and only when
     * that method returns true.
     */
    private long cacheMaxCapacity = 0;
    /**
     * Set by scheduleCacheCleanup to the video_bak folder beside the cache file;
     * clearBackupRunnable reads it when it runs, not when it is posted.
     */
    private File backupDir;
    /**
     * Deletes every entry in backupDir, including the cache file that scheduleCacheCleanup has
     * just moved there; run is synchronized on the runnable, so two posted runs cannot overlap.
     */
    private Runnable clearBackupRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            if (backupDir != null && backupDir.exists() && backupDir.isDirectory()) {
                String[] children = backupDir.list();
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        new File(backupDir + "/" + children[i]).delete();
                    }
                }
            }
        }
    };
    /**
     * Deletes only plain files directly inside the dash cache directory, so any subdirectories
     * survive; if dashCacheDir is null or empty, it does nothing.
     */
    private Runnable clearCacheRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            if (getDashCacheDir() != null && !TextUtils.isEmpty(getDashCacheDir())) {
                File cacheDir = new File(getDashCacheDir());
                if (cacheDir.exists() && cacheDir.isDirectory()) {
                    String[] children = cacheDir.list();
                    if (children != null) {
                        for (int i = 0, h = children.length; i < h; i++) {
                            String fileName = getDashCacheDir() + "/" + children[i];
                            if (!fileName.equals(getDashCacheDir())) {
                                File file = new File(fileName);
                                if (file.isFile()) {
                                    file.delete();
                                }
                            }
                        }

                    }
                }
            }
        }
    };

    static String getDashCacheDir() {
        return dashCacheDir;
    }

    /**
     * Returns a fresh state carrying the same state value that canPlay accepts, with ready taken
     * from the last created player.
     */
    @Override
    public PlayerState2 getInstance() {
        PlayerState2 info = new PlayerState2();
        info.state = 2;
        info.ready = decoderSwitchEnabled;
        return info;
    }

    @Override
    public boolean canPlay(Context context, @NonNull PlayerState2 info) {
        return 2 == info.state;
    }

    /**
     * Type 1 gives a texture-backed view and type 2 a sized view; any other value throws instead
     * of returning null.
     */
    @Override
    public RenderView createRenderView(Context context, int renderViewType) {
        RenderView renderView;
        switch (renderViewType) {
            case 1:
                renderView = new TextureRenderView(context);
                break;
            case 2:
                renderView = new SizedRenderView(context);
                break;
            default:
                throw new IllegalArgumentException(
                        "Unknown VideoView type: " + renderViewType);
        }
        return renderView;
    }

    /**
     * Caching is allowed only when half the free space exceeds 100 MiB, and the limit is half the
     * free space capped at 512 MiB. For example, 300 MiB free gives a half of 150 MiB, so the
     * method sets 150 MiB and returns true. 2 GiB free gives a half of 1 GiB, which is capped at
     * 512 MiB. 150 MiB free gives a half of 75 MiB, so the method returns false and leaves
     * cacheMaxCapacity unchanged.
     */
    private boolean isCacheSpaceAvailable(String cacheDir) {
        if (!TextUtils.isEmpty(cacheDir)) {
            long blockSize = 0;
            long availableBlocks = 0;
            StatFs statFs;
            try {
                // StatFs can throw for a path it cannot read; the method treats that as no space
                // rather than letting the exception reach player creation.
                statFs = new StatFs(cacheDir);
            } catch (RuntimeException e) {
                //do nothing for Crash prevent
                return false;
            }
            // From API 18 onward the long getters are used; older devices use the int getters, and
            // the product is still computed in long because blockSize is a long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = statFs.getBlockSizeLong();
                availableBlocks = statFs.getAvailableBlocksLong();
                long availableSize = blockSize * availableBlocks;
                //可用空间的一半大于100MB
                if (availableSize / 2 > 100 * 1024 * 1024) {
                    if (availableSize / 2 > 512 * 1024 * 1024) {
                        cacheMaxCapacity = 512 * 1024 * 1024;
                    } else {
                        cacheMaxCapacity = (availableSize / 2);
                    }
                    return true;
                }
            } else {
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
                long availableSize = blockSize * availableBlocks;
                //可用空间的一半大于100MB
                if (availableSize / 2 > 100 * 1024 * 1024) {
                    if (availableSize / 2 > 512 * 1024 * 1024) {
                        cacheMaxCapacity = 512 * 1024 * 1024;
                    } else {
                        cacheMaxCapacity = (availableSize / 2);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Deletes every file in the directory except the one this player is about to use, and does so
     * only on the first call in the process.
     */
    private void cleanStaleCacheFiles(String curCacheDir) {
        synchronized (LOCK) {
            if (cleanupDone > 0) {
                File cacheDir = new File(curCacheDir);
                if (cacheDir.exists() && cacheDir.isDirectory()) {
                    String[] children = cacheDir.list();
                    for (int i = 0, h = children.length; i < h; i++) {
                        String fileName = curCacheDir + "/" + children[i];
                        if (!fileName.equals(cacheFilePath)) {
                            File file = new File(fileName);
                            if (file.isFile()) {
                                file.delete();
                            }
                        }
                    }

                }
                cleanupDone = 0;
            }
        }
    }

    /**
     * Returns the cached path when it is set; otherwise it creates cacheDir/ijkvideo, first
     * deleting a plain file of that name. If mkdir fails, it returns null and caches nothing, so
     * the next call retries.
     */
    public String prepareIjkCacheDir(Context context) {
        if (TextUtils.isEmpty(ijkCacheDir)) {
            String curCacheDir = context.getCacheDir().getAbsolutePath() + "/ijkvideo";
            File ijkDir = new File(curCacheDir);
            if (!ijkDir.exists()) {
                if (ijkDir.mkdir()) {
                    ijkCacheDir = curCacheDir;
                }
            } else {
                if (ijkDir.isFile()) {
                    ijkDir.delete();
                    if (ijkDir.mkdir()) {
                        ijkCacheDir = curCacheDir;
                    }
                } else {
                    ijkCacheDir = curCacheDir;
                }
            }
        }
        return ijkCacheDir;
    }

    /**
     * Checks free space before touching the folder; when space is short, it returns null and
     * leaves dashCacheDir unset, so a later call checks again. The space check also updates
     * cacheMaxCapacity.
     */
    public String prepareDashCacheDir(Context context) {
        if (TextUtils.isEmpty(dashCacheDir)) {
            String curCacheDir = context.getCacheDir().getAbsolutePath();
            if (isCacheSpaceAvailable(curCacheDir)) {
                curCacheDir += "/dash_cache";
            } else {
                return null;
            }

            File dashCacheDirFile = new File(curCacheDir);
            if (!dashCacheDirFile.exists()) {
                if (dashCacheDirFile.mkdir()) {
                    dashCacheDir = curCacheDir;
                }
            } else {
                if (dashCacheDirFile.isFile()) {
                    dashCacheDirFile.delete();
                    if (dashCacheDirFile.mkdir()) {
                        dashCacheDir = curCacheDir;
                    }
                } else {
                    dashCacheDir = curCacheDir;
                }
            }
        }
        return dashCacheDir;
    }

    /**
     * Enables file caching only when the path and its parent directory are non-empty and the
     * parent has enough space; in every other case it sets cache_file_close to 1.
     */
    private void configureCacheFile(IjkMediaPlayer mp, String filePath) {
        cacheFilePath = filePath;
        if (!TextUtils.isEmpty(cacheFilePath)) {

            File file = new File(cacheFilePath);
            String curDir = file.getParent();
            if (!TextUtils.isEmpty(curDir)) {
                // Runs the sweep before the space check, so the space freed by deleting stale
                // files counts toward the threshold.
                cleanStaleCacheFiles(curDir);
                if (isCacheSpaceAvailable(curDir)) {
                    // Passes the static dashCacheDir here, not curDir; its value comes from the
                    // prepareDashCacheDir call made earlier in configureCache.
                    mp.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache-dir", dashCacheDir);
                    mp.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_close", 0);
                    mp.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_path", cacheFilePath);

                    mp.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_max_capacity", cacheMaxCapacity);

                } else {
                    mp.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_close", 1);
                }
            } else {
                mp.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_close", 1);
            }
        } else {
            mp.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_close", 1);
        }
    }

    /**
     * When info.url is set, it becomes the cache file; otherwise a new ijkvideo/video_cache.<ms>
     * file is used. The map path is info.path if given, else ijkvideo/video_cache_map.<ms>. For
     * example, an elapsed time of 123456 ms gives video_cache.123456 and video_cache_map.123456.
     */
    private void configureCache(IjkMediaPlayer kp, Context context, @NonNull PlayerState2 info) {
        // A single timestamp is taken so that the cache file and the map file get the same suffix.
        long currentTime = SystemClock.elapsedRealtime();
        String ijkCacheDir = prepareIjkCacheDir(context);
        // Called for its side effect of setting dashCacheDir, which configureCacheFile passes as
        // cache-dir; its return value is not needed.
        prepareDashCacheDir(context);

        if (!TextUtils.isEmpty(info.url)) {
            configureCacheFile(kp, info.url);
            if (!TextUtils.isEmpty(info.path)) {
                cacheMapPath = info.path;
                kp.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_map_path", cacheMapPath);
            } else {
                if (!TextUtils.isEmpty(ijkCacheDir)) {
                    cacheMapPath = ijkCacheDir + "/video_cache_map." + Long.valueOf(currentTime).toString();
                    kp.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_map_path", cacheMapPath);
                }
            }
        } else {
            if (!TextUtils.isEmpty(ijkCacheDir)) {
                String filePath = ijkCacheDir + "/video_cache." + Long.valueOf(currentTime).toString();
                configureCacheFile(kp, filePath);

                if (!TextUtils.isEmpty(info.path)) {
                    cacheMapPath = info.path;
                    kp.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_map_path", cacheMapPath);
                } else {
                    if (!TextUtils.isEmpty(ijkCacheDir)) {
                        cacheMapPath = ijkCacheDir + "/video_cache_map." + Long.valueOf(currentTime).toString();
                        kp.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_map_path", cacheMapPath);
                    }
                }
            } else {
                kp.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_close", 1);
            }
        }
        // Writes the chosen paths back so the caller's PlayerState2 names the files this player
        // will write.
        info.path = cacheMapPath;
        info.url = cacheFilePath;
    }

    /**
     * Builds a player only when params[0] is a VideoViewHolder; otherwise it logs and returns
     * null. Option order is bundle options, media source, common options, async decoder, format
     * options, cache, then HEVC.
     */
    @Override
    public IMediaPlayer createPlayer(Context context, @NonNull PlayerState2 info, Object... params) {
        BLog.i("IjkMediaPlayerAdapter", "Create IjkPlayer");
        IjkMediaPlayer ikp = null;
        if (params.length > 0 && params[0] instanceof VideoViewHolder) {
            VideoViewHolder holder = (VideoViewHolder) params[0];
            // The bundle may be null, so each read from it below is guarded.
            Bundle bundle = holder.applyBundle((Bundle) null);

            ikp = new IjkMediaPlayer(AppLibLoader.getInstance(context), context);
            ikp.setOnTrackerListener(new MisakaTrackerReporter(), context);
            final MediaCodecSelector selector = new MediaCodecSelector(context);

            boolean prepareAsync = false;
            if (bundle != null) {
                prepareAsync = bundle.getBoolean("start-on-prepared", false);
            }
            ikp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", prepareAsync ? 1 : 0);

            // Decoder switching needs both the bundle flag and info.ready.
            boolean enableDecoderSwitch = false;
            if (bundle != null) {
                // 设置是否开启解码器切换
                enableDecoderSwitch = bundle.getBoolean("enable-decoder-switch", false) && info.ready;
            }

            if (enableDecoderSwitch) {
                ikp.setOption(OPT_CATEGORY_PLAYER, "enable-decoder-switch", 1);
            }

            if (bundle != null) {
                // 是否使用extra data 初始化解码器
                String videoHead = bundle.getString("video-extradata", "");
                String audioHead = bundle.getString("audio-extradata", "");
                BLog.i("IjkMediaPlayerAdapter", "video head: " + videoHead + ", " + audioHead);
                // Extradata setup runs only when both headers are present, the config allows it,
                // and decoder switching is off; otherwise use-extradata is set to 0.
                if (!TextUtils.isEmpty(videoHead) && !TextUtils.isEmpty(audioHead) && PlayerConfig2.isExtradataEnabled() && !enableDecoderSwitch) {
                    ikp.setOption(OPT_CATEGORY_PLAYER, "use-extradata", 1);
                    ikp.setOption(OPT_CATEGORY_PLAYER, "async-init-decoder", 1);
                    ikp.setOption(OPT_CATEGORY_PLAYER, "video-extradata", videoHead);
                    ikp.setOption(OPT_CATEGORY_PLAYER, "audio-extradata", audioHead);
                    ikp.setOption(OPT_CATEGORY_PLAYER, "ijkmeta-delay-init", "1");
                } else {
                    ikp.setOption(OPT_CATEGORY_PLAYER, "use-extradata", 0);
                }

                // In DASH H.265 mode, the selector's default AVC and HEVC codec names are passed
                // on, each only if the selector has one.
                boolean h265 = bundle.getBoolean("dash-h265", false);
                if (h265) {
                    ikp.setOption(OPT_CATEGORY_PLAYER, "dash-h265", 1);
                    // h264 解码器
                    String defMediaCodecH264 = selector.getDefaultCodecName("video/avc");
                    // h265 解码器
                    String defMediaCodecH265 = selector.getDefaultCodecName("video/hevc");
                    if (!TextUtils.isEmpty(defMediaCodecH264)) {
                        ikp.setOption(OPT_CATEGORY_PLAYER, "mediacodec-default-avc-name", defMediaCodecH264);
                    }

                    if (!TextUtils.isEmpty(defMediaCodecH265)) {
                        ikp.setOption(OPT_CATEGORY_PLAYER, "mediacodec-default-hevc-name", defMediaCodecH265);
                    }
                }
                int ld = bundle.getInt("live-delay-time", 0);
                BLog.i("IjkMediaPlayerAdapter", "live_delay_time = " + ld);
                ikp.setOption(OPT_CATEGORY_PLAYER, "live-delay-time", ld);

                // Turns on multi-buffering control when the feature test, the fallback or the test
                // environment enables it.
                if (isFeatureEnabled("optimum_live_buffer_android")) {
                    ikp.setOption(OPT_CATEGORY_PLAYER, "multi-buffering-control", 1);
                }
            }

            // create media source
            final PluginInfo mediaSource = holder.createMediaSource();

            //通用参数设置
            PlayerConfig2.applyCommonOptions(ikp, holder, info);
            // mediaSource.size picks the MIME type: 12 selects HEVC, and 7 or any other value
            // selects AVC. The async decoder options are set only when the selector knows a
            // default codec for that type.
            if (PlayerConfig2.isAsyncInitDecoderEnabled()) {
                String module;
                // 动态解码器选择接口设置
                switch (mediaSource.size) {
                    case 7:
                        module = "video/avc";
                        break;
                    case 12:
                        module = "video/hevc";
                        break;
                    default:
                        module = "video/avc";
                }

                if (!TextUtils.isEmpty(module)) {
                    String defMediaCodec = selector.getDefaultCodecName(module);
                    if (!TextUtils.isEmpty(defMediaCodec)) {
                        ikp.setOption(OPT_CATEGORY_PLAYER, "async-init-decoder", 1);
                        ikp.setOption(OPT_CATEGORY_PLAYER, "video-mime-type", module);
                        ikp.setOption(OPT_CATEGORY_PLAYER, "mediacodec-default-name", defMediaCodec);
                    }
                }
            }
            ikp.setOnMediaCodecSelectListener(selector);

            ikp.setOption(OPT_CATEGORY_FORMAT, "protocol_whitelist", "quic,ijkio,async,cache,crypto,file,http,https,ijkhttphook,ijkfilehook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data");
            ikp.setOption(OPT_CATEGORY_FORMAT, "http-tcp-hook", "ijktcphook");
            ikp.setOption(OPT_CATEGORY_FORMAT, "reconnect", "0");
            ikp.setLogEnabled(true);

            // The cache is configured after the format options; this rewrites info.url and
            // info.path with the chosen cache paths.
            configureCache(ikp, context, info);

            // Saved so that getInstance passes the same readiness to the next state it creates.
            decoderSwitchEnabled = info.ready;
            //Hevc播放器参数设置
            if (decoderSwitchEnabled && PlayerConfig2.isHevcEnabled(context)) {
                String hevcCodec = selector.getDefaultCodecName("video/hevc");
                //优选解码器
                if (TextUtils.isEmpty(hevcCodec)) {
                    try {
                        String codecName = PlayerConfig2.findCodecName("video/hevc");
                        if (TextUtils.isEmpty(codecName)) {
                            PlayerConfig2.setHevcEnabled(context, false);
                        } else {
                            selector.setDefaultCodecName("video/hevc", codecName);
                        }
                    } catch (Exception e) {
                        PlayerConfig2.setHevcEnabled(context, false);
                    }
                } else {
                    if (!PlayerConfig2.isCodecSupported(hevcCodec))
                        PlayerConfig2.setHevcEnabled(context, false);
                    else {
                        ikp.setOption(OPT_CATEGORY_PLAYER, "is-hevc-supported", 1);
                        ikp.setOption(OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
                    }
                }
            }

            mediaPlayer = ikp;

        } else {
            BLog.e("IjkMediaPlayerAdapter", "Null video params");
        }
        return ikp;
    }

    /**
     * Does nothing unless a cache file path is set. It deletes the map file on the calling thread,
     * moves the cache file to video_bak/video_bak.<ms>, and leaves the slower deletions to posted
     * runnables.
     */
    private void scheduleCacheCleanup() {
        if (!TextUtils.isEmpty(cacheFilePath)) {
            if (!TextUtils.isEmpty(cacheMapPath)) {
                File needDelFile = new File(cacheMapPath);
                if (needDelFile.exists()) {
                    needDelFile.delete();
                }
            }
            File file = new File(cacheFilePath);
            if (file.exists() && file.isFile()) {
                String backupVideoPath = file.getParent() + "/" + "video_bak";
                backupDir = new File(backupVideoPath);
                if (!backupDir.exists()) {
                    backupDir.mkdir();
                }

                if (backupDir.exists()) {
                    String cacheFlePath = backupVideoPath + "/" + "video_bak." + Long.valueOf(SystemClock.elapsedRealtime()).toString();
                    // The rename only moves the file within its parent directory, so the slow
                    // delete happens later in clearBackupRunnable.
                    file.renameTo(new File(cacheFlePath));
                    HandlerFactory.getHandler(3).post(clearBackupRunnable);
                }
            }

            // The dash directory is cleared only after a player that had a cache file set.
            if (!TextUtils.isEmpty(dashCacheDir)) {
                File dashCacheDirFile = new File(dashCacheDir);
                if (dashCacheDirFile.exists() && dashCacheDirFile.isDirectory()) {
                    HandlerFactory.getHandler(3).post(clearCacheRunnable);
                }
            }
        }
    }

    /**
     * The native player is released before its cache files are moved or deleted, and listeners are
     * cleared before the released notification and before the field is reset.
     */
    @Override
    public void release() {
        if (mediaPlayer != null) {
            PlayerListenerRegistry.getInstance().notifyCreated(mediaPlayer);
            mediaPlayer.release();
            scheduleCacheCleanup();
            //Nullify registered listeners
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            if (mediaPlayer instanceof IjkMediaPlayer) {
                ((IjkMediaPlayer) mediaPlayer).setOnNativeInvokeListener(null);

            }

            PlayerListenerRegistry.getInstance().notifyReleased(mediaPlayer);
            mediaPlayer = null;
            BLog.i("IjkMediaPlayerAdapter", "release ijk player");
        }
    }

    /**
     * True when the experiment variable is "1" or the app key is "test"; the fallback always
     * returns false.
     */
    private boolean isFeatureEnabled(String feature) {
        return isAbTestEnabled(feature) || isFallbackEnabled() || isTestEnvironment();
    }

    private boolean isAbTestEnabled(String feature) {
        boolean ret = false;
        TestVariable var = AbTestManager.getExperiment(feature).getVariable();
        if (var != null) {
            ret = var.getValue().equals("1");
        }
        return ret;
    }

    private boolean isFallbackEnabled() {
        return false;
    }

    private boolean isTestEnvironment() {
        return BiliConfig.getAppKey().equals("test");
    }

}
