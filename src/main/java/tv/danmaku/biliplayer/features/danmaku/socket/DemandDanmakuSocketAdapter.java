/*
 * Opens a live danmaku socket for the playing video once the player is prepared. It uses the
 * server, port and heartbeat from the remote player config and disconnects on release. One
 * controller exists per cid: preparing again with the same cid keeps the current connection, while
 * a new cid disconnects the old one first. Danmaku handed to addDanmakuItem reach the player only
 * after passing the current filter.
 */
package tv.danmaku.biliplayer.features.danmaku.socket;

import android.content.Context;
import android.support.annotation.NonNull;

import app.player.PlayerContext2;
import app.player.PlayerRouting;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.account.BiliAccount;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.basic.context.VideoViewParams;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.videoplayer.core.danmaku.DanmakuParser;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;

/**
 * 点播视频的实时弹幕连接
 */
public class DemandDanmakuSocketAdapter extends PlayerAdapter implements DanmakuSocketController.ControllerListener {
    /**
     * Cid of the current connection. It starts at 0, so the first prepared video with a non-zero
     * cid always connects.
     */
    private long mCurrentCid;
    private DanmakuSocketController mSocketController;

    public DemandDanmakuSocketAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        super.onPrepared(player);

        JSONObject config = PlayerRouting.PlayerConfig.getDanmakuSocketConfig();
        // A missing config, or any switch value other than 1, stops here and leaves any existing
        // controller untouched.
        if (config == null || config.getIntValue("danmaku_switch") != 1) return;

        String server = config.getString("danmaku_server");
        int port = config.getIntValue("danmaku_port");
        // The heartbeat comes in seconds and is converted below, for example 30 becomes 30000 ms.
        long heartbeat = config.getLongValue("danmaku_heart");

        PlayerParams playerParams = getPlayerParams();
        if (playerParams == null) return;
        VideoViewParams videoParams = playerParams.videoParams;
        if (videoParams == null || videoParams.resolveParams == null)
            return;

        ResolveResourceParams resolveResourceParams = videoParams.resolveParams;
        Context context = getContext();
        if (context == null) return;

        if (resolveResourceParams.mCid != mCurrentCid) {
            if (mSocketController != null) {
                mSocketController.disconnect();
                mSocketController = null;
            }

            mCurrentCid = resolveResourceParams.mCid;

            RoomJoinParams joinParams = new RoomJoinParams();
            joinParams.avId = resolveResourceParams.mAvid;
            // The room id is the cid, so each cid joins its own room.
            joinParams.roomId = resolveResourceParams.mCid;
            joinParams.userId = BiliAccount.getInstance(context).getMid();
            joinParams.source = 2;// 点播

            mSocketController = new DanmakuSocketController();
            mSocketController.setListener(this);
            mSocketController.connect(joinParams, server, port, heartbeat * 1000);
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        if (mSocketController != null) {
            mSocketController.disconnect();
            mSocketController = null;
        }
    }

    /**
     * 仅在有过滤器且未被过滤时加入播放器
     */
    public void addDanmakuItem(Danmaku danmaku) {
        // If the player controller, params or danmaku params are missing, the item is dropped
        // silently.
        if (mPlayerController != null) {
            PlayerParams playerParams = getPlayerParams();
            if (playerParams == null) return;
            IDanmakuParams danmakuParams = playerParams.danmakuParams;
            if (danmakuParams == null) return;
            DanmakuParser.Filter filter = danmakuParams.getFilter();
            if (filter == null || filter.shouldFilter(danmaku)) {
                return;
            }
            mPlayerController.addDanmaku(danmaku);
        }
    }
}
