/*
 * Downloads a video's danmaku file to a given cache path on a new thread when the player's
 * resolver has no existing local copy. The worker reads the request parameters from PlayerParams,
 * picks a URL, streams the data into a temporary file and renames that file onto the cache path.
 * Every failure is swallowed, and the cache path is only written through that rename.
 */
package tv.danmaku.biliplayer.features.danmaku.filter;

import android.content.Context;

import app.player.DanmakuCache;
import app.player.PlayerRouting;
import app.player.ResourceSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.features.freedata.FreeDataPlayerUtils;

public class ResourceDownloader {
    private File cacheFile = null;
    private PlayerParams playerParams;
    private Context appContext;

    public ResourceDownloader(PlayerParams playerParams, String path, Context context) {
        this.playerParams = playerParams;
        this.appContext = context;
        cacheFile = new File(path);
    }

    public void start() {
        // Each call starts its own thread and returns at once.
        Thread worker = new Thread(new DownloadTask());
        worker.start();
    }

    private class DownloadTask implements Runnable {
        @Override
        public void run() {
            ResolveResourceParams params = playerParams.videoParams.getResolveParams();
            ResourceSource cache = PlayerRouting.DownloaderRouter.resolveDanmaku(appContext, params.mAvid, params.mPage, params.mEpisodeId, params.mSeasonId, params.mFrom, params.mLink);
            // A resolved source that exists means a local copy is already available, so nothing is
            // downloaded.
            if (cache == null || !cache.exists()) {
                boolean isFreeDataIp = FreeDataPlayerUtils.isFreeDataIpEnabled(appContext);
                // Uses the vid-based URL when there is no cid, and the cid-based one otherwise.
                String danmakuUrl = params.isEmptyCid() ? DanmakuCache.getVidDanmakuUrl(params.mVid) : DanmakuCache.getCidDanmakuUrl(appContext, String.valueOf(params.mCid));
                // With free-data IP enabled the URL is rewritten, and both forms are passed to
                // openDanmakuStream.
                String danmakuUrlFreeData = isFreeDataIp ? FreeDataPlayerUtils.resolveFreeDataUrl(appContext, danmakuUrl) : danmakuUrl;
                InputStream cacheStream = null;
                FileOutputStream os = null;
                // Data goes to a sibling file with an _TMP suffix, so the cache path appears only
                // through the rename.
                File tmpCacheFile = new File(cacheFile.getAbsolutePath() + "_TMP");
                try {
                    cacheStream = DanmakuCache.openDanmakuStream(appContext, danmakuUrl, isFreeDataIp, danmakuUrlFreeData);
                    os = new FileOutputStream(tmpCacheFile);
                    byte data[] = new byte[8192];
                    int count = -1;
                    while ((count = cacheStream.read(data)) != -1) {
                        os.write(data, 0, count);
                    }
                    // If the rename fails, the temporary file is deleted and no cache file is
                    // produced.
                    boolean ok = tmpCacheFile.renameTo(cacheFile);
                    if (!ok) {
                        tmpCacheFile.delete();
                    }
                } catch (Exception e) {
                    if (e instanceof SocketTimeoutException || e instanceof InterruptedIOException) {
                        //超时或者被中断了，不用做任何异常处理
                    }
                } finally {
                    // Both streams are closed whatever happened, and errors from closing are
                    // ignored.
                    if (cacheStream != null) {
                        try {
                            cacheStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

}
