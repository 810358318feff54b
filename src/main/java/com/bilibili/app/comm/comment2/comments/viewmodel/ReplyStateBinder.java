/*
 * Forwards changes on a CommentReplyViewModel's observable flags and load states to a
 * ReplyStateListener. The constructor registers its callbacks at once, and unbind must be called
 * to remove them, since the view model's observables otherwise keep this binder and its listener
 * alive. It also watches the first item of rootItems and asks for a refresh when that item's
 * state.isEnabled turns false.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.databinding.Observable;
import android.databinding.ObservableList;

import app.player.ObservableUtils;

public class ReplyStateBinder {

    private ReplyStateListener listener;

    private CommentReplyViewModel viewModel;

    /**
     * At most one item is watched at a time; it is replaced whenever items are inserted into
     * rootItems.
     */
    private CommentItemViewModel foldItem;

    public ReplyStateBinder(CommentReplyViewModel viewModel, ReplyStateListener listener) {
        this.viewModel = viewModel;
        this.listener = listener;
        // One shared callback serves every flag and tells them apart by sender identity.
        this.viewModel.rootReplies.loading.addOnPropertyChangedCallback(viewModelCallback);
        this.viewModel.upState.loading.addOnPropertyChangedCallback(viewModelCallback);
        this.viewModel.downState.loading.addOnPropertyChangedCallback(viewModelCallback);
        this.viewModel.idleState.loading.addOnPropertyChangedCallback(viewModelCallback);
        this.viewModel.hasPrevious.addOnPropertyChangedCallback(viewModelCallback);
        this.viewModel.rootItems.addOnListChangedCallback(listCallback);
        this.viewModel.contentHidden.addOnPropertyChangedCallback(viewModelCallback);
        this.viewModel.networkError.addOnPropertyChangedCallback(viewModelCallback);
    }

    /**
     * Removes every callback the constructor added, plus the fold callback on the watched item, if
     * any.
     */
    public void unbind() {
        this.viewModel.rootReplies.loading.removeOnPropertyChangedCallback(viewModelCallback);
        this.viewModel.upState.loading.removeOnPropertyChangedCallback(viewModelCallback);
        this.viewModel.downState.loading.removeOnPropertyChangedCallback(viewModelCallback);
        this.viewModel.idleState.loading.removeOnPropertyChangedCallback(viewModelCallback);
        this.viewModel.hasPrevious.removeOnPropertyChangedCallback(viewModelCallback);
        this.viewModel.rootItems.removeOnListChangedCallback(listCallback);
        this.viewModel.contentHidden.removeOnPropertyChangedCallback(viewModelCallback);
        this.viewModel.networkError.removeOnPropertyChangedCallback(viewModelCallback);
        if (foldItem != null) {
            foldItem.state.isEnabled.removeOnPropertyChangedCallback(foldCallback);
            foldItem = null;
        }
    }

    /**
     * ReplyStateAdapter gives a no-op base for implementations that need only a few of these.
     */
    public interface ReplyStateListener {

        void onRefresh();

        void onEmptyChanged(boolean empty);

        void onContentHidden();

        void onUpChanged(boolean up);

        void onDownChanged(boolean down);

        void onIdleChanged(boolean idle);

        void onNetworkErrorChanged(boolean networkError);

        void onHasPreviousChanged(boolean hasPre);

    }

    private Observable.OnPropertyChangedCallback viewModelCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            boolean value = ObservableUtils.getBoolean(sender);
            if (sender == viewModel.rootReplies.loading) {
                listener.onEmptyChanged(value);
            } else if (sender == viewModel.upState.loading) {
                listener.onUpChanged(value);
            } else if (sender == viewModel.downState.loading) {
                listener.onDownChanged(value);
            } else if (sender == viewModel.idleState.loading) {
                listener.onIdleChanged(value);
            } else if (sender == viewModel.hasPrevious) {
                listener.onHasPreviousChanged(value);
            } else if (sender == viewModel.contentHidden) {
                listener.onContentHidden();
            } else if (sender == viewModel.networkError) {
                listener.onNetworkErrorChanged(value);
            }
        }
    };

    private Observable.OnPropertyChangedCallback foldCallback = new Observable.OnPropertyChangedCallback() {
        // Only a change to false triggers onRefresh; a change to true is ignored.
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            boolean value = ObservableUtils.getBoolean(sender);
            if (!value && listener != null) {
                listener.onRefresh();
            }
        }
    };

    private ObservableList.OnListChangedCallback<ObservableList<CommentItemViewModel>> listCallback = new ObservableList.OnListChangedCallback<ObservableList<CommentItemViewModel>>() {
        @Override
        public void onChanged(ObservableList<CommentItemViewModel> sender) {

        }

        @Override
        public void onItemRangeChanged(ObservableList<CommentItemViewModel> sender, int start, int count) {

        }

        // On any insertion, the watch moves to whatever is now at index 0, after being removed
        // from the old item. Example: a full reload clears rootItems and then adds the root, so
        // the new root item is watched. Removals do not detach it.
        @Override
        public void onItemRangeInserted(ObservableList<CommentItemViewModel> sender, int start, int count) {
            if (sender.size() != 0) {
                CommentItemViewModel itemViewModel = sender.get(0);
                if (foldItem != null) {
                    foldItem.state.isEnabled.removeOnPropertyChangedCallback(foldCallback);
                }
                foldItem = itemViewModel;
                itemViewModel.state.isEnabled.addOnPropertyChangedCallback(foldCallback);
            }
        }

        @Override
        public void onItemRangeMoved(ObservableList<CommentItemViewModel> sender, int fromPosition, int toPosition, int itemCount) {

        }

        @Override
        public void onItemRangeRemoved(ObservableList<CommentItemViewModel> sender, int start, int count) {

        }
    };

    /**
     * Every method is empty, so a subclass overrides only the events it needs.
     */
    public static class ReplyStateAdapter implements ReplyStateListener {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onEmptyChanged(boolean empty) {
        }

        @Override
        public void onContentHidden() {
        }

        @Override
        public void onUpChanged(boolean up) {

        }

        @Override
        public void onDownChanged(boolean down) {

        }

        @Override
        public void onIdleChanged(boolean idle) {

        }

        @Override
        public void onNetworkErrorChanged(boolean networkError) {

        }

        @Override
        public void onHasPreviousChanged(boolean hasPre) {

        }
    }


}
