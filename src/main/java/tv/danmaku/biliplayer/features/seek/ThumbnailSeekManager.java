package tv.danmaku.biliplayer.features.seek;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.player.ApiCall;
import app.player.HandlerFactory;
import app.player.HttpClientHolder;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;
import tv.danmaku.android.log.BLog;

/**
 * The seek bar's preview frames and high-energy points of one video page. The video's ThumbnailInfo
 * names sprite images of xCount by yCount frames and a pvdata file of the frames' times (unsigned
 * 16-bit seconds, big-endian); a frame is cut out of its sprite, which is cached through
 * ThumbnailBitmapCache.
 */
public class ThumbnailSeekManager {
    private static final String TAG = "ThumbnailSeekManager";

    public interface ThumbnailSeekCallback {
        void onThumbnailLoaded(Bitmap bmp);

        void onThumbnailUnavailable();

        void onEnergeticPointsLoaded(List<ThumbnailInfo.EnergeticPoint> points);
    }

    @BaseUrl("https://api.bilibili.com")
    interface ThumbnailApiService {
        @GET("/x/player/videoshot")
        ApiCall<GeneralResponse<ThumbnailInfo>> videoshot(@Query("aid") String aid, @Query("cid") String cid, @Query("index") int index);
    }

    private final ThumbnailSeekCallback callback;
    private ThumbnailInfo info;
    private int[] frameTimes;
    private List<ThumbnailInfo.EnergeticPoint> energeticPoints = Collections.emptyList();
    private volatile boolean released;

    private ThumbnailSeekManager(ThumbnailSeekCallback callback) {
        this.callback = callback;
    }

    /**
     * Fetches the page's thumbnail info on the calling thread (a worker). The frame times are read
     * only when thumbnails are supported; the points are handed to the callback either way.
     */
    public static ThumbnailSeekManager create(Context context, boolean supportThumbnail, String cid, String avid,
                                              ThumbnailSeekCallback callback) {
        ThumbnailSeekManager manager = new ThumbnailSeekManager(callback);
        try {
            Response<GeneralResponse<ThumbnailInfo>> response = ServiceFactory.createService(ThumbnailApiService.class)
                    .videoshot(avid, cid, 1).execute();
            GeneralResponse<ThumbnailInfo> body = response.body();
            if (body != null && body.code == 0 && body.data != null) {
                manager.info = body.data;
                if (body.data.energeticPoints != null) {
                    manager.energeticPoints = body.data.energeticPoints;
                }
                if (supportThumbnail && body.data.pvdata != null) {
                    manager.frameTimes = readFrameTimes(body.data.pvdata);
                }
            }
        } catch (Exception e) {
            BLog.w(TAG, "videoshot of cid " + cid + " failed: " + e);
        }
        if (callback != null && !manager.energeticPoints.isEmpty()) {
            callback.onEnergeticPointsLoaded(manager.energeticPoints);
        }
        return manager;
    }

    private static int[] readFrameTimes(String url) throws IOException {
        String fullUrl = url.startsWith("//") ? "https:" + url : url;
        Request request = new Request.Builder().url(fullUrl).build();
        try (okhttp3.Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            DataInputStream in = new DataInputStream(body.byteStream());
            List<Integer> times = new ArrayList<>();
            try {
                while (true) {
                    times.add(in.readUnsignedShort());
                }
            } catch (EOFException end) {
                // every time is read
            }
            int[] result = new int[times.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = times.get(i);
            }
            return result;
        }
    }

    public boolean hasThumbnails() {
        return info != null && info.imgs != null && !info.imgs.isEmpty() && frameTimes != null
                && frameTimes.length > 0 && info.xCount > 0 && info.yCount > 0;
    }

    public List<ThumbnailInfo.EnergeticPoint> getEnergeticPoints() {
        return energeticPoints;
    }

    /**
     * The point whose span [from, to] (seconds) holds the position (milliseconds), or null.
     */
    public ThumbnailInfo.EnergeticPoint getEnergeticPoint(long positionMs) {
        for (ThumbnailInfo.EnergeticPoint point : energeticPoints) {
            if (point != null && positionMs >= point.from * 1000L && positionMs <= point.to * 1000L) {
                return point;
            }
        }
        return null;
    }

    /**
     * Keeps the points that start within the video (duration in milliseconds), each ending at the
     * video's end at the latest.
     */
    public void updateEnergeticPoints(List<ThumbnailInfo.EnergeticPoint> points, int durationMs) {
        if (points == null || durationMs <= 0) {
            return;
        }
        int durationS = durationMs / 1000;
        List<ThumbnailInfo.EnergeticPoint> kept = new ArrayList<>();
        for (ThumbnailInfo.EnergeticPoint point : points) {
            if (point != null && point.from < durationS) {
                point.to = Math.min(point.to, durationS);
                kept.add(point);
            }
        }
        energeticPoints = kept;
    }

    /**
     * Cuts the frame shown at the position (seconds) out of its sprite on a worker thread and hands
     * it to the callback on the UI thread.
     */
    public void loadThumbnail(final int positionS) {
        if (!hasThumbnails()) {
            return;
        }
        HandlerFactory.post(2, () -> {
            final Bitmap frame = released ? null : cutFrame(positionS);
            HandlerFactory.post(HandlerFactory.THREAD_UI, () -> {
                if (released || callback == null) {
                    return;
                }
                if (frame != null) {
                    callback.onThumbnailLoaded(frame);
                } else {
                    callback.onThumbnailUnavailable();
                }
            });
        });
    }

    private Bitmap cutFrame(int positionS) {
        int index = 0;
        for (int i = 0; i < frameTimes.length; i++) {
            if (frameTimes[i] <= positionS) {
                index = i;
            } else {
                break;
            }
        }
        int perImage = info.xCount * info.yCount;
        int image = index / perImage;
        if (image >= info.imgs.size()) {
            image = info.imgs.size() - 1;
            index = image * perImage + perImage - 1;
        }
        Bitmap sprite = loadSprite(info.imgs.get(image));
        if (sprite == null) {
            return null;
        }
        int inImage = index % perImage;
        int width = info.thumbWidth > 0 ? info.thumbWidth : sprite.getWidth() / info.xCount;
        int height = info.thumbHeight > 0 ? info.thumbHeight : sprite.getHeight() / info.yCount;
        int x = (inImage % info.xCount) * width;
        int y = (inImage / info.xCount) * height;
        if (x + width > sprite.getWidth() || y + height > sprite.getHeight()) {
            return null;
        }
        return Bitmap.createBitmap(sprite, x, y, width, height);
    }

    private static Bitmap loadSprite(String url) {
        String fullUrl = url.startsWith("//") ? "https:" + url : url;
        Bitmap sprite = ThumbnailBitmapCache.loadFromMemoryCache(fullUrl);
        if (sprite == null) {
            sprite = ThumbnailBitmapCache.loadFromDiskCache(fullUrl);
        }
        if (sprite != null) {
            return sprite;
        }
        Request request = new Request.Builder().url(fullUrl).build();
        try (okhttp3.Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            try (InputStream in = body.byteStream()) {
                sprite = BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            BLog.w(TAG, "sprite " + fullUrl + " failed: " + e);
            return null;
        }
        if (sprite != null) {
            ThumbnailBitmapCache.cacheBitmap(2, fullUrl, sprite);
        }
        return sprite;
    }

    public void release() {
        released = true;
    }
}
