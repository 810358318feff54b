/*
 * Base presenter for paged painting lists. loadMore marks a request as running, and a PageCallback
 * resets that flag and passes the result to onPageLoaded or onPageError. pageCount counts pages
 * loaded since the last refresh and decides whether empty and error states replace the screen or
 * are ignored for later pages. Loaded items are wrapped as type 99, the card type that
 * PaintingCardAdapter binds.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.painting.api.entity.PaintingList;
import com.bilibili.bplus.painting.api.entity.PaintingListItem;
import com.bilibili.okretro.ApiCallback;

import java.util.List;

public abstract class PaintingListPresenter<T extends PaintingListView> extends LikePresenter implements PaintingListContract.PaintingListPresenter {
    protected T view;
    protected int pageCount = 0;
    protected boolean loading = false;

    public PaintingListPresenter(T view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRelease() {

    }

    protected void loadMore(boolean isRefresh) {
        // A call made while a page is in flight returns without changing anything.
        if (loading) return;
        if (view == null || view.isViewAlive()) return;
        //禁止下拉刷新
        if (!isRefresh) view.setRefreshEnabled(false);
        //显示加载圈
        if (!isRefresh && pageCount == 0) view.showLoading();

        // No request is sent here, and loading stays true until a PageCallback reports success or
        // error.
        loading = true;
    }

    protected void onPageLoaded(boolean isRefresh, PaintingList body) {
        if (body == null) {
            //没有数据
            if (pageCount == 0 && !isRefresh) view.showEmpty();
            return;
        }

        view.showContent();

        //分发数据
        dispatchItems(body, isRefresh);

        //处理页码
        if (isRefresh) {
            // A refresh restarts the count at one; e.g. after three appended pages and a refresh,
            // pageCount is 1 again.
            pageCount = 1;
        } else {
            pageCount++;
        }
    }

    protected void dispatchItems(PaintingList body, boolean isRefresh) {
        List<PaintingListItem> list = PaintingListItem.buildPaintingItems(body.items, 99);
        view.showItems(list, isRefresh);
    }

    protected void onPageError(Throwable throwable, boolean isRefresh) {
        if (pageCount == 0 && !isRefresh) view.showError();
    }

    protected class PageCallback extends ApiCallback<PaintingList> {
        private boolean refresh;

        public PageCallback(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        public void onSuccess(@Nullable PaintingList result) {
            // Both outcomes clear loading and re-enable pull-to-refresh before the result is
            // handled, so the next load is allowed.
            loading = false;
            view.setRefreshEnabled(true);
            onPageLoaded(refresh, result);
        }

        @Override
        public void onError(Throwable throwable) {
            loading = false;
            view.setRefreshEnabled(true);
            onPageError(throwable, refresh);
            // The refresh spinner is hidden on error only when the failed request was a refresh.
            if (refresh) view.hideRefresh();
        }

        @Override
        public boolean isCancel() {
            return view == null || view.isViewAlive();
        }
    }
}
