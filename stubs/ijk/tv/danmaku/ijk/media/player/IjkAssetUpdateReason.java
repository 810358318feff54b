/*
 * Stand-in for the app maker's media engine (tv.danmaku.ijk, a native player that is not rebuilt
 * here): why the engine asks the app for a fresh media asset.
 */
package tv.danmaku.ijk.media.player;

public class IjkAssetUpdateReason {
    private final int mReason;
    private final IjkNetworkUtils.NetWorkType mCurrentNetWork;

    public IjkAssetUpdateReason(int reason, IjkNetworkUtils.NetWorkType currentNetWork) {
        mReason = reason;
        mCurrentNetWork = currentNetWork;
    }

    public int getReason() {
        return mReason;
    }

    public IjkNetworkUtils.NetWorkType getCurrentNetWork() {
        return mCurrentNetWork;
    }
}
