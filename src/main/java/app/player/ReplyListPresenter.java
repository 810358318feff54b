/*
 * Builds the reply list for a dialogue view model: one SectionList of reply rows followed by a
 * BoolGatedItem, whose change events are relayed to the caller's listener. While vm.loading is
 * true and headState has succeeded, all events are dropped, and the loading callback later issues
 * one onChanged. Inserts and full changes also expand the row whose rpId equals selectedId.
 */
package app.player;

import android.databinding.Observable;
import android.databinding.ObservableBoolean;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentDialogueViewModel;

public class ReplyListPresenter {

    /**
     * Uses hotMapper states with the caller's filter.
     */
    private Converter<com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel, CommentItemViewModel> presenter;
    private CommentDialogueViewModel viewModel;
    private SectionList.Listener listener;
    private Observable.OnPropertyChangedCallback refreshCallback;
    private SectionList adapter;
    private SectionList.Listener adapterListener;
    private Observable.OnPropertyChangedCallback selectionCallback;
    /**
     * -1 means no selection; only positive ids trigger the expansion pass.
     */
    private long selectedId = -1;

    public ReplyListPresenter(CommentDialogueViewModel vm, SectionList.Listener listener, CommentVisibilityPolicy filter) {
        this.adapterListener = new SectionList.Listener() {
            @Override
            public void onItemRangeInserted(int pos, int count) {
                // While updates are skipped, neither the selection nor the listener is updated for
                // this range.
                if (shouldSkipUpdates()) {
                    return;
                }
                updateSelection(pos, count);
                ReplyListPresenter.this.listener.onItemRangeInserted(pos, count);
            }

            @Override
            public void onItemRangeRemoved(int pos, int count) {
                if (shouldSkipUpdates()) {
                    return;
                }
                ReplyListPresenter.this.listener.onItemRangeRemoved(pos, count);
            }

            @Override
            public void onItemRangeChanged(int pos, int count) {
                if (shouldSkipUpdates()) {
                    return;
                }
                ReplyListPresenter.this.listener.onItemRangeChanged(pos, count);
            }

            @Override
            public void onChanged() {
                if (shouldSkipUpdates()) {
                    return;
                }
                updateSelection(0, getCount());
                ReplyListPresenter.this.listener.onChanged();
            }
        };
        this.refreshCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable prop, int propertyId) {
                // Fires onChanged only when getBoolean(prop) is false and headState has succeeded;
                // other changes of vm.loading send nothing.
                if (!ObservableUtils.getBoolean(prop) && ReplyListPresenter.this.viewModel.headState.isSucceeded()) {
                    adapterListener.onChanged();
                }
            }
        };
        this.selectionCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable prop, int propertyId) {
                ObservableBoolean boolVal = (ObservableBoolean) prop;
                if (!boolVal.get()) {
                    // Unregistering here stops the callback from running for that row again, and
                    // resetting selectedId ends expansion for later inserts.
                    boolVal.removeOnPropertyChangedCallback(this);
                    selectedId = -1;
                }
            }
        };
        this.viewModel = vm;
        this.listener = listener;

        presenter = CommentPresenters.createPresenter(CommentPresenters.hotMapper(), filter);
        // Listens to vm.loading, the same flag shouldSkipUpdates reads, so muting and the catch-up
        // refresh share one source.
        vm.loading.addOnPropertyChangedCallback(refreshCallback);
        adapter = new SectionList(adapterListener);
        setupItems();
    }

    private void setupItems() {
        adapter.add(new MappedList<>(viewModel.items, presenter));
        BoolGatedItem.ViewModelPair pair = new BoolGatedItem.ViewModelPair(viewModel.downState, viewModel.nextCheck);
        adapter.add(new BoolGatedItem(pair));
    }

    private boolean shouldSkipUpdates() {
        return viewModel.loading.get() && viewModel.headState.isSucceeded();
    }

    public int findPositionById(long id) {
        // Ids that are not positive return -1 at once. The search is linear, skips rows that are
        // not CommentItemViewModel and returns the first match.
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
            int upper = pos + count;
            for (int i = pos; i < upper; i++) {
                Object item = getItem(i);
                if (item instanceof CommentItemViewModel) {
                    CommentItemViewModel vm = (CommentItemViewModel) item;
                    // The matching row is expanded and every other comment row is collapsed. For
                    // example, with selectedId 7, a full change over reply rows 0 to 2 where row 1
                    // has rpId 7 expands row 1 and collapses rows 0 and 2.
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
