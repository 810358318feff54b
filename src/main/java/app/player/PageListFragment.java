/*
 * Shows a two-column grid of video pages with their download status, sliding it in and out over a
 * container of the host activity. Callers set the pages, a PageEntryProvider and the current page.
 * Values set before the adapter exists are kept in fields and replayed onto it in
 * onActivityCreated; later calls update the adapter directly. Download progress arrives through
 * onEntryUpdated, which refreshes either the whole adapter or a single entry.
 */
package app.player;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.util.List;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.video.PageListAdapter;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;
import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;

public class PageListFragment extends BaseFragment {

    /**
     * Created in onCreate, so setters called before that only store their values in fields.
     */
    protected PageListAdapter adapter;
    protected RecyclerView recyclerView;
    protected PageEntryProvider pageSource;
    protected List<BiliVideoDetail.Page> pages;
    protected BiliVideoDetail.Page currentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new PageListAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fails loudly if onCreate did not create the adapter before the stored state is replayed.
        if (adapter == null) {
            throw new NullPointerException("adapter is null!");
        }
        // Replays values set before attachment. setCurrentPage also scrolls, which needs the
        // recyclerView assigned in onViewCreated.
        adapter.setPages(pages);
        adapter.setDownloadStatusProvider(pageSource);
        setCurrentPage(currentPage);
    }

    @Override
    public void onViewCreated(View itemView, Bundle savedInstanceState) {
        super.onViewCreated(itemView, savedInstanceState);

        recyclerView = (RecyclerView) itemView.findViewById(AppResources.AppId.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(adapter);
        // Spacing comes from item_spacing over 2 columns, then every side is pulled in by 4dp. At
        // a density of 2.0, for example, that removes 8 px per side.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration((int) getResources().getDimension(AppResources.AppDimen.item_spacing), 2) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int moveSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, parent.getResources().getDisplayMetrics());
                outRect.left -= moveSpace;
                outRect.right -= moveSpace;
                outRect.top -= moveSpace;
                outRect.bottom -= moveSpace;

                // items of the first row get no top offset
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view
                        .getLayoutParams();
                // With 2 columns, layout positions 0 and 1 make up that first row.
                if (lp != null && lp.getViewLayoutPosition() < 2) {
                    outRect.top = 0;
                }
            }
        });
    }

    public void showIn(FragmentActivity activity, FragmentManager fm, int containerId, String tag) {
        // Flushing pending transactions first lets isAdded see an add that is still queued, so
        // repeated calls do not add the fragment twice.
        fm.executePendingTransactions();
        // Skips when the fragment is already added or the host is a stopped BaseAppCompatActivity;
        // commitAllowingStateLoss below lets the commit go through even after state has been
        // saved.
        if (isAdded() || activity instanceof BaseAppCompatActivity && ((BaseAppCompatActivity) activity).isStopped()) {
            return;
        }
        fm.beginTransaction()
                .setCustomAnimations(AppResources.AnimationResources.br_bottom_in, 0)
                .add(containerId, this, tag)
                .commitAllowingStateLoss();
    }


    public void dismissFrom(FragmentManager fm) {
        // The same flush as in showIn, so a queued removal is seen by isRemoving and is not issued
        // twice.
        fm.executePendingTransactions();
        if (isRemoving()) return;

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseAppCompatActivity && ((BaseAppCompatActivity) activity).isStopped()) {
            return;
        }

        fm.beginTransaction()
                .setCustomAnimations(0, AppResources.AnimationResources.br_bottom_out)
                .remove(this)
                .commitAllowingStateLoss();
    }

    /**
     * Only stores the pages while the adapter does not exist yet; onActivityCreated hands them
     * over later.
     */
    protected void setPages(List<BiliVideoDetail.Page> pages) {
        this.pages = pages;
        if (adapter != null) {
            adapter.setPages(pages);
            adapter.notifyDataSetChanged();
        }
    }

    public void setPageSource(PageEntryProvider pageSource) {
        this.pageSource = pageSource;
        if (adapter != null) {
            adapter.setDownloadStatusProvider(pageSource);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Scrolls first and then marks the selection; both steps wait until the adapter exists.
     */
    public void setCurrentPage(BiliVideoDetail.Page page) {
        currentPage = page;
        if (adapter != null) {
            scrollToPage(page);
            adapter.setSelectedPage(page);
        }
    }

    /**
     * Ignored while the fragment has no activity.
     */
    public void refreshAdapter() {
        if (this.getActivity() != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onEntryUpdated(VideoDownloadEntry newEntry) {
        if (this.getActivity() != null && adapter != null) {
            // A stopped entry triggers a full refresh; any other state updates just that entry.
            if (newEntry.isStopped()) {
                adapter.refresh();
            } else {
                adapter.onDownloadEntryChanged(newEntry);
            }
        }
    }

    private void scrollToPage(BiliVideoDetail.Page page) {
        if (pages != null && !pages.isEmpty() && page != null) {
            // indexOf relies on Page equality; a page not in the list gives -1, and no scroll
            // happens.
            int position = pages.indexOf(page);
            if (position >= 0) {
                recyclerView.smoothScrollToPosition(position);
            }
        }
    }
}
