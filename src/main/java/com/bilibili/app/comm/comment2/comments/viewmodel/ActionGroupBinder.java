/*
 * Relays six boolean observables of a CommentStatesViewModel to an ActionGroupListener. The
 * constructor registers one shared callback on each observable. When one changes, the callback
 * reads the new boolean and picks the listener method by which observable sent it, comparing by
 * identity. unbind removes that same callback from the same six observables, and it must be called
 * to stop the forwarding.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.databinding.Observable;

import app.player.ObservableUtils;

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
     * No-op implementation of every listener method, so a caller can subclass it and override only
     * the setters it needs.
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
     * One callback instance serves all six observables, so unbind can remove this exact object by
     * reference. It reads the model field on every event, so the model must be assigned before any
     * registration.
     */
    private Observable.OnPropertyChangedCallback changeCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int i) {
            // The value is read before the sender is matched. A sender that matches none of the
            // branches calls no listener method.
            boolean value = ObservableUtils.getBoolean(sender);
            // Senders are matched by reference against the model's fields in this fixed order, and
            // the first match wins.
            if (sender == model.refreshState.loading) {
                listener.setLiked(value);
            } else if (sender == model.loadMoreState.loading) {
                listener.setDisliked(value);
            } else if (sender == model.topState.loading) {
                listener.setFavorited(value);
            } else if (sender == model.upperState.loading) {
                listener.setFollowed(value);
            } else if (sender == model.showEmpty) {
                listener.setPinned(value);
            } else if (sender == model.hasError) {
                listener.setTopped(value);
            }
        }
    };

    public ActionGroupBinder(com.bilibili.app.comm.comment2.comments.viewmodel.CommentStatesViewModel model, ActionGroupListener listener) {
        this.model = model;
        this.listener = listener;

        // Adding a callback does not replay the current value, so the listener only hears changes
        // made after this point and gets no initial values from the binder.
        model.refreshState.loading.addOnPropertyChangedCallback(changeCallback);
        model.loadMoreState.loading.addOnPropertyChangedCallback(changeCallback);
        model.topState.loading.addOnPropertyChangedCallback(changeCallback);
        model.upperState.loading.addOnPropertyChangedCallback(changeCallback);
        model.showEmpty.addOnPropertyChangedCallback(changeCallback);
        model.hasError.addOnPropertyChangedCallback(changeCallback);
    }

    /**
     * Detaches from exactly the observables registered in the constructor. After it runs the
     * listener is no longer called, and nothing here registers again.
     */
    public void unbind() {
        model.refreshState.loading.removeOnPropertyChangedCallback(changeCallback);
        model.loadMoreState.loading.removeOnPropertyChangedCallback(changeCallback);
        model.topState.loading.removeOnPropertyChangedCallback(changeCallback);
        model.upperState.loading.removeOnPropertyChangedCallback(changeCallback);
        model.showEmpty.removeOnPropertyChangedCallback(changeCallback);
        model.hasError.removeOnPropertyChangedCallback(changeCallback);
    }
}
