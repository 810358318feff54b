/*
 * Signals load-more when a RecyclerView scroll leaves its last adapter item visible, through two
 * empty hooks that subclasses override.
 */
package app.player;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int lastVisiblePosition; // 最后可见item的位置编号

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // 当前RecyclerView显示出来的最后一个的item的position
        if (layoutManager instanceof LinearLayoutManager) {// 线性布局
            // GridLayoutManager extends LinearLayoutManager, so grids take this branch too; any
            // other manager keeps the previous position.
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {// 网格布局
            int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions((int[])null);
            // Each span reports its own last visible position, and the largest one is used.
            lastVisiblePosition = findMaxPosition(lastPositions);
        }

        // 判断是否滚动到底部
        int count = layoutManager.getChildCount();
        int totalCount = layoutManager.getItemCount()-1;
        // totalCount is the last index, so with 20 items a last visible position of 19 triggers.
        // count>0 skips empty lists, and the hooks fire again on every scroll event while the last
        // item stays visible.
        if (count>0 && lastVisiblePosition >= totalCount) {
            onLoadMore();
            onLoadMoreAt(lastVisiblePosition);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    /**
     * 加载更多回调
     */
    protected void onLoadMore() {
    }

    /**
     * 加载更多回调
     *
     * @param lastVisibleItem 最后可见Item编号
     */
    protected void onLoadMoreAt(int lastVisibleItem) {
    }

    /**
     * 找到数组中的最大值
     */
    private int findMaxPosition(int[] positions) {
        int maxPosition = positions[0];
        for (int position : positions) {
            maxPosition = Math.max(position, maxPosition);
        }
        return maxPosition;
    }
}
