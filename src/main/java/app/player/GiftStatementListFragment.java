/*
 * Shows one tab's gift records in a RecyclerView, fed in batches. enqueueGift adds a record to
 * pendingGifts and posts GiftQueueDrainer on backgroundHandler, and the drainer moves records into
 * batchGifts. flushBatch posts a copy to mainHandler, which shows the list, trims and appends to
 * the adapter, and follows the newest entry when the view is near the bottom. The queue and
 * handlers are created in onCreate and the views in onViewCreated, so gifts enqueued before
 * onCreate are dropped.
 */
package app.player;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.ValueHolder;
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.widgets.EmptyRecyclerView;
import com.bilibili.lib.ui.BaseFragment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class GiftStatementListFragment extends BaseFragment implements TabPagerAdapter.FragmentFactory {
    private RelativeLayout emptyView;
    private EmptyRecyclerView recyclerView;
    private GiftStatementAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * True while the list is dragged or settling; scrollToLatest does nothing then.
     */
    private boolean isScrolling;

    private Handler mainHandler;
    private Handler backgroundHandler;
    private GiftQueueDrainer drainer;

    private Queue<ValueHolder> pendingGifts;
    private List<ValueHolder> batchGifts;

    /**
     * Stays -1 when the fragment has no arguments.
     */
    private int tabId = -1;

    public static GiftStatementListFragment newInstance(int tabId) {
        GiftStatementListFragment fragment = new GiftStatementListFragment();
        Bundle bundle = new Bundle();
        // The id travels in the arguments Bundle, which the system keeps when it recreates the
        // fragment.
        bundle.putInt("KEY_ID", tabId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            tabId = args.getInt("KEY_ID", -1);
        }
        pendingGifts = new ArrayDeque<ValueHolder>();
        batchGifts = new ArrayList<ValueHolder>();

        mainHandler = HandlerFactory.getHandler(0);
        backgroundHandler = HandlerFactory.getHandler(2);
        drainer = new GiftQueueDrainer();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds3.LayoutIds.fragment_gift_statement_list, container, false);
        emptyView = (RelativeLayout) view.findViewById(ResourceIds3.ViewIds.empty_view);
        recyclerView = (EmptyRecyclerView) view.findViewById(ResourceIds3.ViewIds.list_view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutManager = new LinearLayoutManager(view.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GiftStatementAdapter(view.getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                isScrolling = (newState != RecyclerView.SCROLL_STATE_IDLE);
            }
        });
        // Zero durations make batched inserts and trims appear at once instead of animating.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops drainer runs still queued on the background handler once the fragment is
        // destroyed.
        backgroundHandler.removeCallbacks(drainer);
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    public void enqueueGift(ValueHolder gift) {
        if (pendingGifts != null && gift != null) {
            pendingGifts.add(gift);
            // Each call posts the drainer again; a run that finds the queue empty does nothing.
            backgroundHandler.post(drainer);
        }
    }

    public void refreshList() {
        scrollToLatest();
    }

    private boolean isAtBottom() {
        // Near the bottom means the last visible item is within 10 of the end. With 300 items,
        // last visible 290 counts but 289 doesn't. It is false before onViewCreated sets the
        // layout manager.
        return layoutManager != null &&
                layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 10;
    }

    private void scrollToLatest() {
        if (adapter != null && !isScrolling) {
            int count = adapter.getItemCount();
            if (count > 0) {
                recyclerView.scrollToPosition(count - 1);
            }
        }
    }

    private class GiftQueueDrainer implements Runnable {
        @Override
        public void run() {
            // Batch up to 10 recent gifts; once the oldest pending gift is 500 ms old, take the whole queue.
            while (!pendingGifts.isEmpty()) {
                long current = System.currentTimeMillis();
                ValueHolder first = pendingGifts.peek();
                // The head is the oldest pending record. One stamped at 1000 ms and checked at
                // 1300 ms is fresh (300 < 500) and joins the batch while the batch holds fewer
                // than 10. Checked at 1600 ms it is 600 ms old, so it and every record behind it
                // move at once. A full batch of fresh records stops the loop and leaves the rest
                // for a later run.
                if (current - first.endTime < 500L) {
                    if (batchGifts.size() < 10) {
                        batchGifts.add(first);
                        pendingGifts.poll();
                    } else {
                        break;
                    }
                } else {
                    // The size is read before polling, because each poll shrinks the queue.
                    int size = pendingGifts.size();
                    for (int i = 0; i < size; i++) {
                        batchGifts.add(pendingGifts.poll());
                    }
                    break;
                }
            }
            if (batchGifts.size() > 0) {
                flushBatch();
            }
        }

        private synchronized void flushBatch() {
            // The batch is handed over as a copy and cleared here, so the next batch starts
            // empty.
            final List<ValueHolder> gifts = new ArrayList<ValueHolder>(batchGifts);
            batchGifts.clear();
            // The UI work runs on mainHandler, which hides the empty view and shows the list
            // before adding.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        if (emptyView.getVisibility() == View.VISIBLE) {
                            emptyView.setVisibility(View.GONE);
                        }
                        if (recyclerView.getVisibility() != View.VISIBLE) {
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        // Trimming needs 300 or more items and the view near the bottom; further
                        // up, nothing is trimmed and the list keeps growing. isAtBottom is checked
                        // again after adding, because the new items move the end.
                        if (adapter.getItemCount() >= 300 && isAtBottom()) {
                            adapter.trimItems();
                        }
                        adapter.addItems(gifts);
                        if (isAtBottom()) {
                            scrollToLatest();
                        }
                    }
                }
            });
        }
    }
}
