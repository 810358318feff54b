package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;

/**
 * 事件监听器
 */
public interface PlayerEventHandler {
    /**
     * 处理器
     */
    boolean handle(Context context, PlayerParams param, long position);

    /**
     * 设置监听器
     */
    void setListener(@NonNull TrackerEntity listener);
}
