package app.player;

import com.bilibili.norraria.danmaku.beans.CommandResponse;

/**
 * The events of a danmaku connection (DanmuSocket) that the streamer's room manager listens to:
 * a failed connection (onConnectFailed, with the code and message) and the room's popularity
 * (onPopularity); the other events are ignored unless overridden.
 */
public abstract class DefaultDanmakuListener implements LiveSocketListener {

    public void onConnectFailed(int code, String msg) {
    }

    public void onPopularity(int popularity) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onError(int code, String msg) {
        onConnectFailed(code, msg);
    }

    @Override
    public void onErrorCode(int code) {
    }

    @Override
    public void onCommand(CommandResponse response) {
    }

    @Override
    public void onPopularityChanged(long count) {
        onPopularity((int) count);
    }

    @Override
    public void onCountChanged(long count) {
    }

    @Override
    public void onReceiveCloseEvent(long roomId) {
    }

    @Override
    public void onReceiveSysLimitEvent(LiveSysLimitSktEvent liveSysLimitSktEvent) {
    }
}
