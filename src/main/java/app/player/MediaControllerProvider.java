/*
 * Gives access to the current media controller or to one chosen by view id, and reports readiness.
 */
package app.player;

/**
 * 媒体控制器提供者
 */
public interface MediaControllerProvider {
    /**
     * 当前的媒体控制器
     */
    MediaController getCurrentController();

    /**
     * 根据对应的媒体控制器标识获取特定的媒体控制器
     */
    MediaController getController(int mediaViewId);

    boolean isReady();
}
