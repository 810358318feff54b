/*
 * Host callbacks from MusicPlaybackController: attachPlayer on construction, onAttached on attach,
 * and onDetached on release.
 */
package app.player;

import com.bilibili.norraria.blps.playerwrapper.PlayerCallback;

/**
 * 播放器监听接口
 */
public interface PlayerContextListener {

    void onAttached();

    void attachPlayer(PlayerCallback callback);

    void onDetached();
}
