/*
 * Assembles the main comment list as one section list with a fixed section order. The order is
 * notice header, related panel, top items, hot items, reply header, replies, folded entry and a
 * final item gated by the loading flag. Change events go to an outside listener through an
 * offset-based index mapping. While a refresh runs after a successful root load, events are held
 * back; one onChanged is sent when refreshing ends. A selected reply id set from outside expands
 * the matching reply as items arrive, and it is cleared once that reply collapses.
 */
package app.player;

import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentListViewModel2;

public final class CommentsBinder {
    private ReplyFooterItem headerItem;
    private RelatedPanelItem replyPanel;
    private ReplyHeaderItem fansBadge;
    private MappedList topTagItem;
    private MappedList bottomTagItem;
    private MappedList rightItem;

    private CommentListViewModel2 viewModel;
    private Converter<Integer, Integer> positionMapper;
    private SectionList sectionList;
    private CommentVisibilityPolicy callback;
    private SectionList.Listener listener;
    private Converter<com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel, CommentItemViewModel> itemConverter;
    private ObservableInt offset;
    /**
     * True when the list is neither empty nor loading. It gates the last section, and
     * loadingCallback recomputes it.
     */
    private ObservableBoolean loading = new ObservableBoolean();
    /**
     * -1 means nothing is selected; updateSelection and findPositionById only act on positive ids.
     */
    private long selectedId = -1;

    public CommentsBinder(CommentListViewModel2 viewModel, CommentVisibilityPolicy callback,
                          SectionList.Listener listener, ObservableInt offset) {
        this.viewModel = viewModel;
        this.callback = callback;
        this.listener = listener;
        // A caller without an offset still gets one shared ObservableInt, starting at 0, for both
        // converters.
        if (offset == null) {
            offset = new ObservableInt();
        }
        this.offset = offset;
        this.itemConverter = CommentPresenters.createPresenter(CommentPresenters.replyCountMapper(),
                callback);
        // Only changes to refreshing reach stateCallback; it replays a full change once a refresh
        // finishes.
        viewModel.refreshing.addOnPropertyChangedCallback(stateCallback);
        this.positionMapper = CommentPresenters.forwardConverter(offset);
        Converter<Integer, Integer> listMapper = CommentPresenters.reverseConverter(offset);
        // Section events go through an IndexMappingListener built from sectionListener and the
        // reverse converter. The forward converter is kept for lookups by outside position.
        this.sectionList = new SectionList(new IndexMappingListener(sectionListener, listMapper));
        // Must run after sectionList is created, because it adds every section to it.
        bindItems();
    }

    public int getItemCount() {
        return sectionList.getCount();
    }

    public Object getItem(int index) {
        // Outside positions are translated by the offset converter first. getItemAt skips that
        // step and takes raw section positions.
        int offsetPosition = positionMapper.convert(index);
        return getItemAt(offsetPosition);
    }
    public Object getItemAt(int position) {
        return sectionList.getItem(position);
    }

    public boolean isSelectedPosition(int position) {
        // The related panel is never selectable. When the reply header sits past index 0, the
        // header and the item just before it are excluded too. For example, a header at 5 rules
        // out positions 4 and 5.
        position = positionMapper.convert(position);
        if (position == replyPanel.getIndex()) {
            return false;
        }
        int badgeIndex = fansBadge.getIndex();
        if (badgeIndex > 0) {
            return position != badgeIndex && position != --badgeIndex;
        }
        return true;
    }

    private void bindItems() {
        // Same rule as loadingCallback, so the flag starts false when the list is empty or
        // loading.
        loading.set(!isFoldedState());
        viewModel.isEmptyState.addOnPropertyChangedCallback(loadingCallback);
        viewModel.loading.addOnPropertyChangedCallback(loadingCallback);
        headerItem = new ReplyFooterItem(viewModel.noticeVm);
        // The order of these add calls fixes the section order. The index checks in
        // isSelectedPosition depend on it.
        sectionList.add(headerItem);
        sectionList.add(replyPanel = new RelatedPanelItem(viewModel.configVm, callback));
        sectionList.add(topTagItem = new MappedList(viewModel.topItems, itemConverter));
        sectionList.add(bottomTagItem = new MappedList(viewModel.hotItems, itemConverter));
        sectionList.add(fansBadge = new ReplyHeaderItem(viewModel, callback));
        sectionList.add(rightItem = new MappedList(viewModel.replyItems, itemConverter));
        sectionList.add(new PrimaryFoldedItem(viewModel.foldVm, callback));
        BoolGatedItem.ViewModelPair pair = new BoolGatedItem.ViewModelPair(viewModel.nextState, viewModel.topLoadable);
        sectionList.add(new BoolGatedItem(pair, loading));
    }

    private boolean isFoldedState() {
        return viewModel.isEmpty() || viewModel.isLoading();
    }

    private SectionList.Listener sectionListener = new SectionList.Listener() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // During a refresh that follows a successful root load, inserts are dropped. The
            // onChanged sent when refreshing ends covers them.
            if (!isLoadingState()) {
                updateSelection(positionStart, itemCount);
                listener.onItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (!isLoadingState()) {
                listener.onItemRangeRemoved(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (!isLoadingState()) {
                listener.onItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onChanged() {
            if (!isLoadingState()) {
                // Re-applies the selection over the whole list, starting at the current offset.
                updateSelection(offset.get(), getItemCount());
                listener.onChanged();
            }
        }
    };

    private boolean isLoadingState() {
        // True only while refreshing after the root state has succeeded. Events during a first
        // load are therefore still forwarded.
        return viewModel.refreshing.get() && viewModel.rootState.isSucceeded();
    }

    private Observable.OnPropertyChangedCallback stateCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // The sender is the refreshing flag; its new value is read through ObservableUtils.
            boolean loading = ObservableUtils.getBoolean(sender);
            if (!loading && viewModel.rootState.isSucceeded()) {
                sectionListener.onChanged();
            }
        }
    };

    private Observable.OnPropertyChangedCallback loadingCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            loading.set(!isFoldedState());
        }
    };

    private Observable.OnPropertyChangedCallback selectionCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Fires on the selected reply's isExpanded. When it turns false, the callback removes
            // itself and clears the selection, so later inserts no longer expand that reply.
            ObservableBoolean poster = (ObservableBoolean) sender;
            if (!poster.get()) {
                poster.removeOnPropertyChangedCallback(this);
                selectedId = -1;
            }
        }
    };

    private void updateSelection(int start, int count) {
        // In range, each CommentItemViewModel whose rpId equals selectedId is expanded and every
        // other one collapsed. Only the match gets selectionCallback.
        if (selectedId > 0) {
            for (int pos = start, end = pos + count; pos < end; ++pos) {
                Object item = getItem(pos);
                if (item instanceof CommentItemViewModel) {
                    CommentItemViewModel model = (CommentItemViewModel) item;
                    boolean selected = selectedId == model.getViewModel().state.rpId;
                    model.setExpanded(selected);
                    if (selected) {
                        model.isExpanded.addOnPropertyChangedCallback(selectionCallback);
                    }
                }
            }
        }
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    public int findPositionById(long id) {
        // Scans raw positions and returns the first match shifted by the offset. For example,
        // offset 2 and a match at 3 gives 5. Ids of 0 or below, or no match, give -1.
        if (id > 0) {
            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                Object item = getItemAt(i);
                if (item instanceof CommentItemViewModel
                        && id == ((CommentItemViewModel) item).getViewModel().state.rpId) {
                    return offset.get() + i;
                }
            }
        }
        return -1;
    }
}
