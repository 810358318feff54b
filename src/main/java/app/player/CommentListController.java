/*
 * Assembles a reply list from up to six sections in one SectionList and forwards that list's
 * change events to the caller's listener. The constructor chooses which sections to add from
 * showPinnedItems and pinnedOnly. While the view model is loading after rootReplies has succeeded,
 * every forwarded event is dropped, and refreshCallback later sends one full onChanged instead.
 * Insert and full-change events also re-apply the selected reply id, expanding the matching row
 * until the user collapses it.
 */
package app.player;

import android.databinding.Observable;
import android.databinding.ObservableBoolean;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentReplyViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentViewModel;

public final class CommentListController {

    /**
     * Wraps root items with pinnedMapper states and the resolved defaultFilter; secondaryPresenter
     * wraps reply items with timeMapper states and the constructor's filter argument.
     */
    private Converter<com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel, CommentItemViewModel> primaryPresenter;
    private Converter<com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel, CommentItemViewModel> secondaryPresenter;
    private SectionList.Listener adapterListener;
    private CommentReplyViewModel viewModel;
    private CommentVisibilityPolicy defaultFilter;
    private SectionList.Listener listener;
    private Observable.OnPropertyChangedCallback refreshCallback;
    private Observable.OnPropertyChangedCallback selectionCallback;
    private SectionList adapter;

    /**
     * Id of the reply to expand; values of zero or below mean none, and selectionCallback resets
     * it to -1 once the expanded row collapses.
     */
    private long selectedId = -1;

    // Expands the item whose id matches the selected id and watches it until it collapses.
    private void updateSelection(int pos, int count) {
        if (selectedId > 0) {
            int upper = pos + count;
            for (int i = pos; i < upper; i++) {
                Object item = getItem(i);
                if (item instanceof CommentItemViewModel) {
                    CommentItemViewModel vm = (CommentItemViewModel) item;
                    // Every CommentItemViewModel in the range is set, so rows that do not match
                    // are collapsed. For example, selectedId 42 with an insert at pos 3 and count
                    // 2 checks rows 3 and 4 and expands only the one whose rpId is 42.
                    boolean expanded = selectedId == vm.getViewModel().state.rpId;
                    vm.setExpanded(expanded);
                    if (expanded) vm.isExpanded.addOnPropertyChangedCallback(selectionCallback);
                }
            }
        }
    }

    public int findPositionById(long id) {
        // Ids of zero or below return -1 without scanning. Otherwise the scan is linear, skips
        // rows that are not comments and returns the first match, so duplicate ids resolve to the
        // lowest position.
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

    /**
     * Takes effect on the next insert or full change; rows already shown are not updated by this
     * call.
     */
    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    public int getCount() {
        return adapter.getCount();
    }

    public Object getItem(int pos) {
        return adapter.getItem(pos);
    }

    public CommentListController(CommentReplyViewModel viewModel,
                                 SectionList.Listener listener,
                                 CommentVisibilityPolicy defaultFilter,
                                 CommentVisibilityPolicy filter,
                                 boolean showPinnedItems,
                                 boolean pinnedOnly) {
        this.adapterListener = new SectionList.Listener() {
            @Override
            public void onItemRangeInserted(int pos, int count) {
                // Dropped events are not queued; the later full onChanged from refreshCallback
                // covers them.
                if (shouldSkipUpdates()) {
                    return;
                }
                updateSelection(pos, count);
                CommentListController.this.listener.onItemRangeInserted(pos, count);
            }

            @Override
            public void onItemRangeRemoved(int pos, int count) {
                if (shouldSkipUpdates()) {
                    return;
                }
                CommentListController.this.listener.onItemRangeRemoved(pos, count);
            }

            @Override
            public void onItemRangeChanged(int pos, int count) {
                if (shouldSkipUpdates()) {
                    return;
                }
                CommentListController.this.listener.onItemRangeChanged(pos, count);
            }

            @Override
            public void onChanged() {
                if (shouldSkipUpdates()) {
                    return;
                }
                updateSelection(0, getCount());
                CommentListController.this.listener.onChanged();
            }
        };

        // When loading ends, the whole list is announced as changed.
        this.refreshCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable prop, int propertyId) {
                // When getBoolean reports true, or rootReplies has not succeeded, nothing is sent.
                if (!ObservableUtils.getBoolean(prop) && CommentListController.this.viewModel.rootReplies.isSucceeded()) {
                    adapterListener.onChanged();
                }
            }
        };

        // A fallback policy that takes over every share, so the default share flow never runs. It
        // is replaced by the defaultFilter argument when that argument is not null.
        this.defaultFilter = new NoOpCommentFilter() {
            @Override
            public boolean interceptShare(CommentViewModel item) {
                return true;
            }
        };

        this.selectionCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable prop, int propertyId) {
                ObservableBoolean boolVal = (ObservableBoolean) prop;
                if (!boolVal.get()) {
                    // Removing itself on collapse means one collapse clears the selection, and
                    // later inserts leave that row collapsed.
                    boolVal.removeOnPropertyChangedCallback(this);
                    selectedId = -1;
                }
            }
        };

        this.viewModel = viewModel;
        this.listener = listener;
        this.defaultFilter = defaultFilter == null ? this.defaultFilter : defaultFilter;

        // The presenters must exist before the sections below are added, since the MappedList
        // sections receive them.
        primaryPresenter = CommentPresenters.createPresenter(CommentPresenters.pinnedMapper(), this.defaultFilter);
        secondaryPresenter = CommentPresenters.createPresenter(CommentPresenters.timeMapper(), filter);

        // The loading callback is registered before the SectionList exists. adapterListener was
        // created first because SectionList takes it in its constructor.
        viewModel.isLoading.addOnPropertyChangedCallback(refreshCallback);

        adapter = new SectionList(adapterListener);

        // Both flags true gives root items and ReplyTipItem only. showPinnedItems alone gives
        // CountGatedItem, replies, PrimaryFoldedItem and BoolGatedItem. False gives all six
        // sections.
        if (showPinnedItems) {
            if (pinnedOnly) {
                this.setupPinnedItems();
            } else {
                this.setupFilteredItems(filter);
            }
        } else {
            this.setupItems(filter);
        }
    }

    private void setupItems(CommentVisibilityPolicy filter) {
        // Section order is list order: root items, ReplyTipItem, CountGatedItem, replies,
        // PrimaryFoldedItem, then BoolGatedItem last.
        adapter.add(new MappedList<>(viewModel.rootItems, primaryPresenter));
        adapter.add(new ReplyTipItem(viewModel.secondaryFolded));
        adapter.add(new CountGatedItem(viewModel.replyCount, viewModel.isBeginReached));
        adapter.add(new MappedList<>(viewModel.replyItems, secondaryPresenter));
        adapter.add(new PrimaryFoldedItem(viewModel.primaryFolded, filter));
        BoolGatedItem.ViewModelPair pair = new BoolGatedItem.ViewModelPair(viewModel.downState, viewModel.canLoadNext);
        adapter.add(new BoolGatedItem(pair));
    }

    private void setupPinnedItems() {
        adapter.add(new MappedList<>(viewModel.rootItems, primaryPresenter));
        adapter.add(new ReplyTipItem(viewModel.secondaryFolded));
    }

    private void setupFilteredItems(CommentVisibilityPolicy filter) {
        adapter.add(new CountGatedItem(viewModel.replyCount, viewModel.isBeginReached));
        adapter.add(new MappedList<>(viewModel.replyItems, secondaryPresenter));
        adapter.add(new PrimaryFoldedItem(viewModel.primaryFolded, filter));
        BoolGatedItem.ViewModelPair pair = new BoolGatedItem.ViewModelPair(viewModel.downState, viewModel.canLoadNext);
        adapter.add(new BoolGatedItem(pair));
    }

    private boolean shouldSkipUpdates() {
        return viewModel.isLoading.get() && viewModel.rootReplies.isSucceeded();
    }
}
