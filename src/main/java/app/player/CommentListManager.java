/*
 * Builds one sectioned list from three parts in order: the top comment items, the ordinary items,
 * both mapped through itemMap, and a load-more footer gated by loadMoreState. SectionList sends
 * its change events to forwardingListener. That listener passes them to the downstream listener
 * only while the list is not both loaded and successfully refreshed. readyCallback sends a full
 * onChanged when loaded turns false after a successful refresh. Position lookups and the rpid
 * search read through the combined adapter.
 */
package app.player;

import android.databinding.Observable;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentListViewModel;

public final class CommentListManager {
    private SectionList adapter;
    private MappedList topList;
    private MappedList bottomList;
    private CommentListViewModel viewModel;
    private CommentVisibilityPolicy host;
    private Converter<com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel, CommentItemViewModel> itemMap;
    private SectionList.Listener downstreamListener;
    /**
     * Every SectionList notification passes through here, and the isAttached check decides whether
     * it reaches the downstream listener.
     */
    private SectionList.Listener forwardingListener = new SectionList.Listener() {

        @Override
        public void onItemRangeInserted(int startPosition, int itemCount) {
            if (!isAttached()) {
                CommentListManager.this.downstreamListener.onItemRangeInserted(startPosition, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int startPosition, int itemCount) {
            if (!isAttached()) {
                CommentListManager.this.downstreamListener.onItemRangeRemoved(startPosition, itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int startPosition, int itemCount) {
            if (!isAttached()) {
                CommentListManager.this.downstreamListener.onItemRangeChanged(startPosition, itemCount);
            }
        }

        @Override
        public void onChanged() {
            if (!isAttached()) {
                CommentListManager.this.downstreamListener.onChanged();
            }
        }
    };
    private Observable.OnPropertyChangedCallback readyCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // ObservableUtils.getBoolean reads the loaded value from the sender; at this point
            // loaded is false, so the forwarded onChanged passes the isAttached check.
            if (!ObservableUtils.getBoolean(sender) && viewModel.refreshState.isSucceeded()) {
                forwardingListener.onChanged();
            }
        }
    };

    public CommentListManager(CommentListViewModel viewModel, CommentVisibilityPolicy host, SectionList.Listener listener) {
        this.viewModel = viewModel;
        this.host = host;
        this.downstreamListener = listener;
        // Maps each library item to this package's CommentItemViewModel, with the host as policy.
        this.itemMap = CommentPresenters.createPresenter(CommentPresenters.replyCountMapper(), host);
        // The callback is registered before the SectionList exists; it only touches
        // forwardingListener, which is already set.
        viewModel.loaded.addOnPropertyChangedCallback(readyCallback);
        this.adapter = new SectionList(forwardingListener);
        bindAdapters();
    }

    private void bindAdapters() {
        // The order of the adds fixes the positions: top items first, then ordinary items, then
        // the footer last.
        adapter.add(topList = new MappedList(this.viewModel.topItems, itemMap));
        adapter.add(bottomList = new MappedList(this.viewModel.items, itemMap));
        adapter.add(new BoolGatedItem(new BoolGatedItem.ViewModelPair(this.viewModel.loadMoreState, this.viewModel.loadMoreCommand)));
    }

    public int indexOfComment(long rpid) {
        // Zero and negative ids return -1 without scanning.
        if (rpid <= 0) {
            return -1;
        }
        int size = itemCount();
        for (int i = 0; i < size; i++) {
            // Linear scan over every section; entries that are not comment rows, such as the
            // footer, are skipped, and the first match wins.
            Object o = getItem(i);
            if (o instanceof CommentItemViewModel && rpid == ((CommentItemViewModel) o).getViewModel().state.rpId) {
                return i;
            }
        }
        return -1;
    }

    public int itemCount() {
        return this.adapter.getCount();
    }

    public Object getItem(int position) {
        return this.adapter.getItem(position);
    }

    // Change notifications are held back while the list is loaded and its refresh state is ready.
    private boolean isAttached() {
        return this.viewModel.loaded.get() && this.viewModel.refreshState.isSucceeded();
    }
}
