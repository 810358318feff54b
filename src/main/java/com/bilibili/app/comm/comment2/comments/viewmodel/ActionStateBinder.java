/*
 * Relays nine observables of a CommentListViewModel2 to an ActionStateListener. Eight boolean
 * observables share changeCallback, which reads the new boolean and picks the listener method by
 * the identity of the sender. The integer totalCount has its own countCallback, which reads an int
 * and calls setCount. The constructor registers both callbacks, and unbind removes each one from
 * the same observable it was added to, so the two lists have to stay in step.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.databinding.Observable;

import app.player.ObservableUtils;

public class ActionStateBinder {
    private CommentListViewModel2 model;
    private ActionStateListener listener;

    public interface ActionStateListener {
        void setLiked(boolean value);

        void setDisliked(boolean value);

        void setFavorited(boolean value);

        void setFollowed(boolean value);

        void setTopped(boolean value);

        void setPinned(boolean value);

        void setDeleted(boolean value);

        void setCount(int value);

        void setReported(boolean value);
    }

    /**
     * No-op implementation of all nine listener methods, so a subclass overrides only the ones it
     * cares about.
     */
    public static class ActionStateListenerAdapter implements ActionStateListener {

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
        public void setTopped(boolean value) {

        }

        @Override
        public void setPinned(boolean value) {

        }

        @Override
        public void setDeleted(boolean value) {

        }

        @Override
        public void setCount(int value) {

        }

        @Override
        public void setReported(boolean value) {

        }
    }

    /**
     * A single instance is registered on eight observables and removed by reference in unbind. The
     * model field is read on every event, so it is assigned before registration.
     */
    private Observable.OnPropertyChangedCallback changeCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int i) {
            // Read before matching, and only boolean senders reach this callback. totalCount is
            // routed to countCallback, which reads it with getInt instead.
            boolean value = ObservableUtils.getBoolean(sender);
            if (sender == model.rootState.loading) {
                listener.setLiked(value);
            } else if (sender == model.prevState.loading) {
                listener.setDisliked(value);
            } else if (sender == model.nextState.loading) {
                listener.setFavorited(value);
            } else if (sender == model.subState.loading) {
                listener.setFollowed(value);
            } else if (sender == model.isEmptyState) {
                listener.setTopped(value);
            } else if (sender == model.loading) {
                listener.setPinned(value);
            } else if (sender == model.hasMore) {
                listener.setDeleted(value);
            } else if (sender == model.forbidden) {
                listener.setReported(value);
            }
        }
    };

    /**
     * Separate callback because the count is an int. It acts only when the sender is the model's
     * totalCount, so registering it on any other observable would have no effect.
     */
    private Observable.OnPropertyChangedCallback countCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int i) {
            int count = ObservableUtils.getInt(sender);
            if (sender == model.totalCount) {
                listener.setCount(count);
            }
        }
    };

    /**
     * Initial values are not pushed to the listener; only changes after registration are
     * delivered.
     */
    public ActionStateBinder(CommentListViewModel2 model, ActionStateListener listener) {
        this.model = model;
        this.listener = listener;

        model.rootState.loading.addOnPropertyChangedCallback(changeCallback);
        model.prevState.loading.addOnPropertyChangedCallback(changeCallback);
        model.nextState.loading.addOnPropertyChangedCallback(changeCallback);
        model.subState.loading.addOnPropertyChangedCallback(changeCallback);
        model.isEmptyState.addOnPropertyChangedCallback(changeCallback);
        model.loading.addOnPropertyChangedCallback(changeCallback);
        model.hasMore.addOnPropertyChangedCallback(changeCallback);
        // totalCount gets countCallback, not changeCallback, and unbind mirrors this pairing.
        // Removing a callback that was never added does nothing, so a mismatch would leave the
        // registration in place.
        model.totalCount.addOnPropertyChangedCallback(countCallback);
        model.forbidden.addOnPropertyChangedCallback(changeCallback);
    }

    /**
     * Removes both callbacks from the same nine observables, after which the listener is no longer
     * called.
     */
    public void unbind() {
        model.rootState.loading.removeOnPropertyChangedCallback(changeCallback);
        model.prevState.loading.removeOnPropertyChangedCallback(changeCallback);
        model.nextState.loading.removeOnPropertyChangedCallback(changeCallback);
        model.subState.loading.removeOnPropertyChangedCallback(changeCallback);
        model.isEmptyState.removeOnPropertyChangedCallback(changeCallback);
        model.loading.removeOnPropertyChangedCallback(changeCallback);
        model.hasMore.removeOnPropertyChangedCallback(changeCallback);
        model.totalCount.removeOnPropertyChangedCallback(countCallback);
        model.forbidden.removeOnPropertyChangedCallback(changeCallback);
    }
}
