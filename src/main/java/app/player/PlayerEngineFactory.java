package app.player;

import android.content.Context;

import com.bilibili.norraria.blps.playerwrapper.context.PageSelector;

/**
 * 播放内核的工厂
 */
public interface PlayerEngineFactory {
    /**
     * 创建engine
     */
    PlayerEngine createEngine(Context context, final PageSelector pageSelector);
}
