/*
 * Loads a paged painting list of one of two kinds, and separately a list of hot activity tags, and
 * passes both to the view. loadPaintings refuses to start while a load is running or once the
 * server's total has been reached. It then starts a page through the base presenter's loadMore.
 * dispatchItems, overridden here, keeps the loaded and total counters that the next loadPaintings
 * call checks. loadHotActivities runs on its own and wraps a non-empty tag list in a
 * HotActivityContent.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.painting.api.PaintingApi;
import com.bilibili.bplus.painting.api.entity.HotActivityContent;
import com.bilibili.bplus.painting.api.entity.HotActivityData;
import com.bilibili.bplus.painting.api.entity.PaintingList;
import com.bilibili.okretro.ApiCallback;

/**
 * 热门列表 逻辑实现
 */
public class HotActivityListPresenter extends PaintingListPresenter<HotActivityContract.HotActivityView> implements HotActivityContract.HotActivityPresenter {
    private int totalCount; // item总数
    private int loadedCount; // 已加载数

    public HotActivityListPresenter(HotActivityContract.HotActivityView view) {
        super(view);
    }

    /**
     * 获取热门列表
     *
     * @param refresh 是否为刷新操作
     */
    @Override
    public void loadPaintings(int type, final boolean refresh) {
        // A refresh resets both counters before the guards, so a list that was fully loaded can be
        // fetched again from the start.
        if (refresh) {
            totalCount = 0;
            loadedCount = 0;
        }
        if (loading) {
            return; //正在加载数据，忽略本次请求
        }
        // totalCount of 0 means no page has reported a total yet, so the first load is never
        // blocked. With a total of 45, 40 loaded still fetches, but 45 loaded stops.
        if (totalCount != 0 && loadedCount >= totalCount) {
            return; // 已加载全部数据
        }
        loadMore(refresh);
        // pageCount is read after loadMore(refresh), and a refresh always asks for page 0.
        int page = (refresh ? 0 : pageCount);
        // Type 2 selects the photo index and any other value the drawing index; both request 20
        // items per page.
        if (type == 2) {
            PaintingApi.fetchPaintingPhotoIndex(page, 20, new PageCallback(refresh));
        } else {
            PaintingApi.fetchPaintingDrawIndex(page, 20, new PageCallback(refresh));
        }
    }

    /**
     * Base handling runs first. A refresh then restarts loadedCount, each page adds its item
     * count, and totalCount takes the latest server total.
     */
    @Override
    protected void dispatchItems(PaintingList data, boolean refresh) {
        super.dispatchItems(data, refresh);
        if (refresh) {
            loadedCount = 0;
        }
        if (data != null) {
            totalCount = data.totalCount;
            if (data.items != null) {
                loadedCount += data.items.size();
            }
        }
    }

    @Override
    public void loadHotActivities(int page, int pageSize) {
        PaintingApi.fetchHotActivityList(page, pageSize, new ApiCallback<HotActivityData>() {
            @Override
            public void onError(Throwable t) {
                // Errors are only reported; the view is not told.
                ErrorReporter2.report(t);
            }

            @Override
            public void onSuccess(@Nullable HotActivityData data) {
                // A missing or empty activity list is dropped without calling the view.
                if (data != null && data.mActivityList != null && data.mActivityList.size() > 0) {
                    if (view != null && !view.isViewAlive()) {
                        view.showHotActivities(toContent(data));
                    }
                }
            }

            @Override
            public boolean isCancel() {
                return view == null || view.isViewAlive();
            }
        });
    }

    /**
     * 转成activity content
     */
    private HotActivityContent toContent(HotActivityData data) {
        // Returns null for null data; otherwise the content holds the same list reference as the
        // response.
        HotActivityContent content = null;
        if (data != null) {
            content = new HotActivityContent();
            content.content = data.mActivityList;
        }
        return content;
    }
}
