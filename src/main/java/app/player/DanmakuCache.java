package app.player;

import android.content.Context;
import android.util.LruCache;

import com.bilibili.videodownloader.exceptions.DownloadException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;

import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.biliplayer.basic.context.BaseDanmakuParams;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.videoplayer.core.danmaku.DanmakuConfig;
import tv.danmaku.videoplayer.core.danmaku.DanmakuConverter;
import tv.danmaku.videoplayer.core.danmaku.DanmakuDataStore;
import tv.danmaku.videoplayer.core.danmaku.DanmakuLoadException;
import tv.danmaku.videoplayer.core.danmaku.XmlDanmakuParser;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;

/**
 * Loads a video's danmaku document from its XML: from a stream (a downloaded video's file), from a
 * URL, or by cid from the comment server, through the app's HTTP client. The document's parser
 * ({@link XmlDanmakuParser}) reads each {@code <d>} element as one danmaku, which goes into the
 * document as a comment. A document loaded by cid is kept for that cid, so the same video reopens from memory.
 * The parsers' display ({@code setConfig}) is of this type.
 */
public class DanmakuCache {

    private static final LruCache<Long, EmptyDanmaku> DOCUMENTS = new LruCache<>(4);

    protected DanmakuCache() {
    }

    /**
     * The document loaded before for the params' cid, or null.
     */
    public static DanmakuDataStore load(Context context, PlayerParams params) {
        return DOCUMENTS.get(params.getCid());
    }

    /** Whether the document's server marks its video as needing real-name senders ({@code <real_name>1}). */
    public static boolean isRealNameVerified(DanmakuDataStore document) {
        return document != null && Boolean.TRUE.equals(document.getProperty("real_name"));
    }

    /**
     * The play position in ms that a kept danmaku's text starts with, or 0 when it starts with none.
     */
    public static long parsePosition(String text) {
        Matcher position = Pattern.compile("^\\s*(\\d+)").matcher(text == null ? "" : text);
        return position.find() ? Long.parseLong(position.group(1)) : 0L;
    }

    /** Where a video's danmaku document is kept on disk, by cid: the app's cache folder. */
    public static File getCacheFile(Context context, String cid) {
        return new File(new File(context.getCacheDir(), "danmaku"), cid + ".xml");
    }

    /** The comment server's document of a video known by cid. */
    public static String getCidDanmakuUrl(Context context, String cid) {
        return commentUrl(cid);
    }

    /** The comment server's document of a video that has no cid, by its vid. */
    public static String getVidDanmakuUrl(String vid) {
        return commentUrl(vid);
    }

    private static String commentUrl(String id) {
        try {
            return new CommentUrlProvider().buildCommentUrl(id, 0);
        } catch (DownloadException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The document's bytes from the comment server; with free data on, from its free-data address.
     * The caller closes the stream.
     */
    public static InputStream openDanmakuStream(Context context, String url, boolean freeData, String freeDataUrl)
            throws IOException {
        Request request = new Request.Builder().url(freeData ? freeDataUrl : url).build();
        Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
        if (!response.isSuccessful() || response.body() == null) {
            response.close();
            throw new IOException("danmaku server answered " + response.code());
        }
        return response.body().byteStream();
    }

    public static EmptyDanmaku loadRemote(Context context, BaseDanmakuParams params, long avid, long cid, long time)
            throws DanmakuLoadException {
        String url;
        try {
            url = new CommentUrlProvider().buildCommentUrl(String.valueOf(cid), 0);
        } catch (DownloadException e) {
            throw new DanmakuLoadException("no danmaku url for cid " + cid, e);
        }
        EmptyDanmaku danmaku = loadFromUrl(context, url);
        danmaku.setSource(String.valueOf(avid), String.valueOf(cid), time);
        DOCUMENTS.put(cid, danmaku);
        return danmaku;
    }

    public static EmptyDanmaku loadLegacy(Context context, PlayerParams params) throws DanmakuLoadException {
        return loadRemote(context, params.danmakuParams, params.getAvid(), params.getCid(), 0L);
    }

    public static EmptyDanmaku loadFromUrl(Context context, String url) throws DanmakuLoadException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new DanmakuLoadException("danmaku server answered " + response.code(), null);
            }
            return loadFromStream(context, response.body().byteStream(), null);
        } catch (IOException e) {
            throw new DanmakuLoadException("danmaku request failed: " + url, e);
        }
    }

    public static EmptyDanmaku loadFromStream(Context context, InputStream stream, BaseDanmakuParams params)
            throws DanmakuLoadException {
        final EmptyDanmaku document = new EmptyDanmaku();
        // the parser sizes the text for this screen
        DanmakuConfig.loadConfig(context);
        DanmakuContainer read;
        try (InputStream in = stream) {
            read = new XmlDanmakuParser(document).load(new StreamSource(in), new DanmakuContext(), item -> {
                Danmaku danmaku = DanmakuConverter.toComment(item);
                if (danmaku != null) {
                    document.addDanmaku(danmaku);
                }
            }).parse();
        } catch (IOException e) {
            throw new DanmakuLoadException("danmaku document does not read", e);
        }
        if (read == null) {
            throw new DanmakuLoadException("danmaku document does not parse", null);
        }
        return document;
    }
}
