package app.player;

import android.support.v7.widget.RecyclerView;

/**
 * 条目曝光监听器
 * 用于检测列表滚动时的条目可见性
 */
public interface RecyclerScrollListener {
    /**
     * 条目曝光回调
     *
     * @param recyclerView 列表视图
     * @param position     条目位置
     */
    void onItemExposed(RecyclerView recyclerView, int position);
}
