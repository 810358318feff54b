/*
 * Callback that receives a filter item after its unpacked resources change.
 */
package app.player;

/**
 * 滤镜解压后所处状态变化后，对项做相应更新
 */
public interface FilterUpdateListener {
    void onFilterUpdated(FilterItem item);
}
