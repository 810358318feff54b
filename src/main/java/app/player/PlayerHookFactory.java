/*
 * Chooses the speed-test component when PlayerStateHelper reports enabled and the no-op one
 * otherwise, with a new instance on each call.
 */
package app.player;

import android.content.Context;

/**
 * 按开关状态创建播放器组件
 */
public class PlayerHookFactory implements ComponentFactory {

    @Override
    public PlayerComponent createComponent(Context context, PlayerEngineParams params) {
        return PlayerStateHelper.isEnabled() ? new SpeedTestHook() : new NoopPlayerHook();
    }

}
