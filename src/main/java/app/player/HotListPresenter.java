/*
 * Shows a comment feed as one SectionList of feed rows plus a BoolGatedItem and relays that list's
 * change events to the caller's listener. Events are filtered through shouldSkipUpdates, which
 * reads refreshState. refreshCallback, registered on refreshState.loading, triggers the single
 * catch-up onChanged. Insertions and full changes also re-apply selectedId, so the matching row
 * opens expanded until it is collapsed.
 */
package app.player;

import android.databinding.Observable;
import android.databinding.ObservableBoolean;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentFeedViewModel;

/**
 * Presents the feed items followed by a load-more footer. Here the refresh's loading flag drives
 * both muting and the refresh.
 */
public class HotListPresenter {

    /**
     * Built with floorMapper states and the constructor's filter; every feed row goes through it.
     */
    private Converter<com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel, CommentItemViewModel> presenter;
    private CommentFeedViewModel viewModel;
    private SectionList.Listener listener;
    private Observable.OnPropertyChangedCallback refreshCallback;
    private SectionList.Listener adapterListener;
    private SectionList adapter;
    /**
     * Reply id to expand on the next insert or full change; anything at or below zero disables the
     * expansion pass.
     */
    private long selectedId = -1;
    private Observable.OnPropertyChangedCallback selectionCallback;

    public HotListPresenter(CommentFeedViewModel vm, SectionList.Listener listener, CommentVisibilityPolicy filter) {
        // Every event is dropped while the refresh loads after one succeeded. One onChanged follows
        // when it stops loading.
        this.adapterListener = new SectionList.Listener() {
            @Override
            public void onItemRangeInserted(int pos, int count) {
                if (shouldSkipUpdates()) {
                    return;
                }
                // Selection is applied before the event is forwarded, so the listener sees rows
                // already in their expanded state.
                updateSelection(pos, count);
                HotListPresenter.this.listener.onItemRangeInserted(pos, count);
            }

            @Override
            public void onItemRangeRemoved(int pos, int count) {
                if (shouldSkipUpdates()) {
                    return;
                }
                HotListPresenter.this.listener.onItemRangeRemoved(pos, count);
            }

            @Override
            public void onItemRangeChanged(int pos, int count) {
                if (shouldSkipUpdates()) {
                    return;
                }
                HotListPresenter.this.listener.onItemRangeChanged(pos, count);
            }

            @Override
            public void onChanged() {
                if (shouldSkipUpdates()) {
                    return;
                }
                // A full change re-checks every row from 0 to getCount(), collapsing any that do
                // not match selectedId.
                updateSelection(0, getCount());
                HotListPresenter.this.listener.onChanged();
            }
        };
        this.refreshCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable prop, int propertyId) {
                // This fires only when the refresh stops loading after it succeeded. shouldSkipUpdates()
                // is then false, so the onChanged passes.
                if (!ObservableUtils.getBoolean(prop) && HotListPresenter.this.viewModel.refreshState.isSucceeded()) {
                    adapterListener.onChanged();
                }
            }
        };
        this.selectionCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable prop, int propertyId) {
                ObservableBoolean boolVal = (ObservableBoolean) prop;
                if (!boolVal.get()) {
                    // The callback unregisters itself and clears the selection the first time the
                    // expanded flag reads false, so a later refresh will not reopen that row.
                    boolVal.removeOnPropertyChangedCallback(this);
                    selectedId = -1;
                }
            }
        };
        this.viewModel = vm;
        this.listener = listener;

        presenter = CommentPresenters.createPresenter(CommentPresenters.floorMapper(), filter);
        vm.refreshState.loading.addOnPropertyChangedCallback(refreshCallback);
        // adapterListener must exist before this line because SectionList receives it at
        // construction.
        adapter = new SectionList(adapterListener);
        setupItems();
    }

    private void setupItems() {
        // Feed rows occupy the leading positions, and the BoolGatedItem comes after them.
        adapter.add(new MappedList<>(viewModel.items, presenter));
        // The footer is gated by topState and canLoadMore.
        BoolGatedItem.ViewModelPair pair = new BoolGatedItem.ViewModelPair(viewModel.topState, viewModel.canLoadMore);
        adapter.add(new BoolGatedItem(pair));
    }

    private boolean shouldSkipUpdates() {
        // True only when a refresh is running and refreshState also reports success; while loading
        // without success, events reach the listener live.
        return viewModel.refreshState.loading.get() && viewModel.refreshState.isSucceeded();
    }

    public int findPositionById(long id) {
        // Ids of zero or below return -1 at once. Otherwise rows are scanned in order, and the
        // first CommentItemViewModel with that rpId wins.
        if (id <= 0) {
            return -1;
        }
        int length = getCount();
        for (int i = 0; i < length; ++i) {
            Object item = getItem(i);
            if (item instanceof CommentItemViewModel) {
                if (id == ((CommentItemViewModel) item).getViewModel().state.rpId) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void updateSelection(int pos, int count) {
        if (selectedId > 0) {
            // The range is [pos, pos + count); for example, pos 5 and count 3 visits rows 5, 6 and
            // 7 only.
            int upper = pos + count;
            for (int i = pos; i < upper; i++) {
                Object item = getItem(i);
                if (item instanceof CommentItemViewModel) {
                    CommentItemViewModel vm = (CommentItemViewModel) item;
                    boolean expanded = selectedId == vm.getViewModel().state.rpId;
                    vm.setExpanded(expanded);
                    if (expanded) vm.isExpanded.addOnPropertyChangedCallback(selectionCallback);
                }
            }
        }
    }

    public int getCount() {
        return adapter.getCount();
    }

    public Object getItem(int pos) {
        return adapter.getItem(pos);
    }
}
