package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.databinding.Observable;

import app.player.ObservableUtils;

/**
 * Same routing pattern as ActionStateBinder, but over CommentStatesViewModel. showEmpty is
 * forwarded to setPinned and hasError to setTopped.
 */
public class ActionGroupBinder {
    private com.bilibili.app.comm.comment2.comments.viewmodel.CommentStatesViewModel model;
    private ActionGroupListener listener;

    public interface ActionGroupListener {
        void setLiked(boolean value);

        void setDisliked(boolean value);

        void setFavorited(boolean value);

        void setFollowed(boolean value);

        void setTopped(boolean value);

        void setPinned(boolean value);
    }

    /**
     * No-op defaults, so implementers override only the callbacks they use.
     */
    public static class ActionGroupListenerAdapter implements ActionGroupListener {

        @Override
        public void setLiked(boolean value) {

        }

        @Override
        public void setDisliked(boolean value) {

        }

        @Override
        public void setFavorited(boolean value) {

        }

        @Override
        public void setFollowed(boolean value) {

        }

        @Override
        public void setPinned(boolean value) {

        }

        @Override
        public void setTopped(boolean value) {

        }
    }

    /**
     * Senders are matched by identity against the model's current fields. A sender outside this
     * list is ignored.
     */
    private Observable.OnPropertyChangedCallback changeCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int i) {
            boolean value = ObservableUtils.getBoolean(sender);
            if (sender == model.refreshState.value) {
                listener.setLiked(value);
            } else if (sender == model.loadMoreState.value) {
                listener.setDisliked(value);
            } else if (sender == model.topState.value) {
                listener.setFavorited(value);
            } else if (sender == model.upperState.value) {
                listener.setFollowed(value);
            } else if (sender == model.showEmpty) {
                listener.setPinned(value);
            } else if (sender == model.hasError) {
                listener.setTopped(value);
            }
        }
    };

    /**
     * Callbacks fire straight into the listener, so it must be non-null. Pair every binder with a
     * call to unbind().
     */
    public ActionGroupBinder(com.bilibili.app.comm.comment2.comments.viewmodel.CommentStatesViewModel model, ActionGroupListener listener) {
        this.model = model;
        this.listener = listener;

        model.refreshState.value.addOnPropertyChangedCallback(changeCallback);
        model.loadMoreState.value.addOnPropertyChangedCallback(changeCallback);
        model.topState.value.addOnPropertyChangedCallback(changeCallback);
        model.upperState.value.addOnPropertyChangedCallback(changeCallback);
        model.showEmpty.addOnPropertyChangedCallback(changeCallback);
        model.hasError.addOnPropertyChangedCallback(changeCallback);
    }

    /**
     * Removes exactly the instance registered in the constructor, from the same six sources.
     */
    public void unbind() {
        model.refreshState.value.removeOnPropertyChangedCallback(changeCallback);
        model.loadMoreState.value.removeOnPropertyChangedCallback(changeCallback);
        model.topState.value.removeOnPropertyChangedCallback(changeCallback);
        model.upperState.value.removeOnPropertyChangedCallback(changeCallback);
        model.showEmpty.removeOnPropertyChangedCallback(changeCallback);
        model.hasError.removeOnPropertyChangedCallback(changeCallback);
    }
}
