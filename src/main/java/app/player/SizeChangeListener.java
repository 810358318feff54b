package app.player;

/**
 * 尺寸变化监听器
 */
public interface SizeChangeListener {
    /**
     * 变化
     */
    void onSizeChanged(int width, int height);
}
