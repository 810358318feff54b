/*
 * Loads the attention feed page by page with an offset cursor, and deletes the user's own posts.
 * loadAttentions skips a request while one is running, after the view is detached, or when the
 * server has said there is no more data, unless it is a refresh. It then sends the stored cursor.
 * On success it stores the next cursor and hasMore for the following call. The lifecycle hooks do
 * nothing.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.painting.api.PaintingApi;
import com.bilibili.bplus.painting.api.entity.PaintingAttentionInfo;
import com.bilibili.okretro.ApiCallback;

import java.util.List;

/**
 * 动态列表逻辑实现
 */
public class PaintingAttentionPresenter extends LikePresenter<PaintingAttentionContract.View2> implements PaintingAttentionContract.Presenter {
    /**
     * Empty means no page has been loaded yet; it both selects the first page and decides whether
     * the full loading, empty and error views apply.
     */
    private String lastOffset = ""; // 最后一个item的offset
    private boolean loading = false; // 是否正在加载
    private boolean hasMore = true;

    public PaintingAttentionPresenter(PaintingAttentionContract.View2 view) {
        super(view);
    }

    @Override
    public void onStart() {
        // ignore
    }

    @Override
    public void onStop() {
        // ignore
    }

    @Override
    public void onRelease() {
        // ignore
    }

    /**
     * 获取动态列表
     *
     * @param refresh 是否为刷新操作
     */
    public void loadAttentions(final boolean refresh) {
        if (loading) {
            return;
        }
        if (view == null || view.isDetached()) {
            return;
        }
        // A refresh bypasses hasMore, so the list can restart after its end was reached.
        if (!hasMore && !refresh) {
            return;
        }
        // Non-refresh loads show the in-progress footer state, and the full loading view appears
        // only before the first page has stored an offset.
        if (!refresh) {
            view.setLoading(false);
        }
        if (!refresh && lastOffset.equals("")) {
            view.showLoading();
        }
        loading = true;
        // A refresh always asks for the feed from its start.
        String offset = refresh ? "" : lastOffset;
        PaintingApi.fetchPaintingAttention2(offset, 10, new ApiCallback<PaintingAttentionInfo>() {

            @Override
            public void onSuccess(@Nullable PaintingAttentionInfo info) {
                // loading is cleared first in both callbacks, so another request can start
                // whatever happens next.
                loading = false;
                view.setLoading(true);
                // A null response shows the empty state only on a first non-refresh load;
                // otherwise the shown list is left as is.
                if (info == null) {
                    if (lastOffset.equals("") && !refresh) {
                        view.showEmpty();
                    }
                } else {
                    view.hideEmptyState();
                    info.parseList();
                    view.showItems(info.mList, refresh);
                    // The next offset is turned into a string by concatenation, so 1234 becomes
                    // "1234" for the next call.
                    lastOffset = info.nextOffset + "";
                    hasMore = info.hasMore;
                }
            }

            @Override
            public void onError(Throwable t) {
                loading = false;
                view.setLoading(true);
                // Errors show the full error view only for a first load, and the load-more error
                // only for refreshes.
                if (lastOffset.equals("") && !refresh) {
                    view.showLoadError();
                }
                if (refresh) {
                    view.showLoadMoreError();
                }
            }

            @Override
            public boolean isCancel() {
                return view == null || view.isDetached();
            }
        });
    }

    /**
     * 删除动态
     *
     * @param refId    动态id
     * @param position item位置索引
     */
    public void deletePainting(long refId, final int position) {
        // On success the view removes the row at the position captured when the delete was
        // requested.
        PaintingApi.deleteMyPainting2(refId, new ApiCallback<List<java.lang.Void>>() {

            @Override
            public void onSuccess(@Nullable List<java.lang.Void> voids) {
                view.removeItem(position);
            }

            @Override
            public void onError(Throwable t) {
                view.showMessage(R2.StringRes2.delete_painting_failed);
            }
        });
    }
}
