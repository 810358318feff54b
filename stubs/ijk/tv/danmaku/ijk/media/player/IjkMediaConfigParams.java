/*
 * Stand-in for the app maker's media engine (tv.danmaku.ijk, a native player that is not rebuilt
 * here): the settings that the app gives the engine for one item.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaConfigParams {
    public boolean mStartOnPrepared;
    public boolean mEnableHwCodec;
    public boolean mEnableH265Codec;
    public boolean mEnableDecodeSwitch;
    public boolean mEnableVariableBuffer;
    public boolean mForceRenderLastFrame;
    public boolean mUseNewFindStreamInfo;
    public long mInitCacheTime;
    public long mTcpConnetTimeOut;
    public long mTcpReadWriteTimeOut;
    public long mLiveDelayTime;
    public int mMultiBufferingControl;
    public int mVariableValue;
    public String mCodecFakeNameString;
}
