/*
 * Stand-in for the app maker's media engine (tv.danmaku.ijk, a native player that is not rebuilt
 * here): one prepared item (asset and settings) that a player plays; here it only keeps them.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.os.Looper;

import java.util.Map;

public class IjkMediaPlayerItem {
    private IjkMediaAsset mAsset;
    private IjkMediaConfigParams mConfig;
    private IjkMediaPlayerItemAssetUpdateListener mAssetUpdateListener;
    private IMediaPlayer.OnTrackerListener mTrackerListener;
    private boolean mStarted;
    private long mPlayPosition;

    public interface IjkMediaPlayerItemAssetUpdateListener {
        IjkMediaAsset onAssetUpdate(IjkAssetUpdateReason reason);

        /** The URL to open on a metered network; the same URL unless the app rewrites it. */
        default String onMeteredNetworkUrlHook(String url, IjkNetworkUtils.NetWorkType currentNetWork) {
            return url;
        }
    }

    public IjkMediaPlayerItem(IjkLibLoader libLoader, Context context, Looper looper, int type) {
    }

    public void init(IjkMediaAsset asset, IjkMediaConfigParams config) {
        mAsset = asset;
        mConfig = config;
    }

    public void addMediaAssetStream(IjkMediaAsset.MediaAssetStream stream) {
        if (mAsset != null && stream != null) {
            mAsset.getStreams().add(stream);
        }
    }

    public IjkMediaAsset getAsset() {
        return mAsset;
    }

    public void setAssetUpdateListener(IjkMediaPlayerItemAssetUpdateListener listener) {
        mAssetUpdateListener = listener;
    }

    public void setOnTrackerListener(IMediaPlayer.OnTrackerListener listener) {
        mTrackerListener = listener;
    }

    public void initIjkMediaPlayerTracker(String session, int biType, String sdkVersion, int proxyPolicy,
                                          String refer, long timeConsume, long startTime, Map<String, String> extras) {
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    /** Where the item starts playing, in ms. */
    public void setPlayPosition(long position) {
        mPlayPosition = position;
    }

    public void reset() {
        mStarted = false;
        mAsset = null;
    }

    public void release() {
        reset();
        mAssetUpdateListener = null;
        mTrackerListener = null;
    }
}
