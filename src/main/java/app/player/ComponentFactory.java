/*
 * Creates a PlayerComponent from a context and engine parameters.
 */
package app.player;

import android.content.Context;

public interface ComponentFactory {
    /**
     * 创建组件
     */
    PlayerComponent createComponent(Context context, PlayerEngineParams params);
}
