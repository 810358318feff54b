/*
 * Stand-in for the app maker's media engine (tv.danmaku.ijk, a native player that is not rebuilt
 * here): why the engine asks the app for a fresh media asset.
 */
package tv.danmaku.ijk.media.player;

public class IjkAssetUpdateReason {
    private final int mReason;
    private final IjkNetworkUtils.NetWorkType mCurrentNetWork;
    /** For an IO error (reason 3): the engine's error code and the HTTP status it got. */
    private final int mErrorCode;
    private final int mHttpCode;

    public IjkAssetUpdateReason(int reason, IjkNetworkUtils.NetWorkType currentNetWork) {
        this(reason, currentNetWork, 0, 0);
    }

    public IjkAssetUpdateReason(int reason, IjkNetworkUtils.NetWorkType currentNetWork, int errorCode, int httpCode) {
        mReason = reason;
        mCurrentNetWork = currentNetWork;
        mErrorCode = errorCode;
        mHttpCode = httpCode;
    }

    public int getReason() {
        return mReason;
    }

    public IjkNetworkUtils.NetWorkType getCurrentNetWork() {
        return mCurrentNetWork;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getHttpCode() {
        return mHttpCode;
    }
}
