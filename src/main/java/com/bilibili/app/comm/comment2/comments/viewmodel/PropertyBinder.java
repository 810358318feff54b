/*
 * Forwards the loading flags of CommentDialogueViewModel's four LoadState objects, plus its isEnd
 * and error flags, to a BinderCallback. The constructor registers one shared listener on all six
 * observables, and unbind removes it from the same six; until unbind runs, callbacks keep
 * arriving. The listener reads the new boolean from the sender and picks the callback method by
 * comparing the sender with each observable by identity. NoOpCallback lets a caller override only
 * the events it needs.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.databinding.Observable;

import app.player.ObservableUtils;

public class PropertyBinder {

    public interface BinderCallback {
        void onHeadChanged(boolean loading);

        void onUpChanged(boolean loading);

        void onDownChanged(boolean loading);

        void onFullChanged(boolean loading);

        void onEndChanged(boolean loading);

        void onErrorChanged(boolean loading);
    }

    /**
     * Empty implementations, so a subclass can override just the events it cares about.
     */
    public static class NoOpCallback implements BinderCallback {
        @Override
        public void onHeadChanged(boolean loading) {}

        @Override
        public void onUpChanged(boolean loading) {}

        @Override
        public void onDownChanged(boolean loading) {}

        @Override
        public void onFullChanged(boolean loading) {}

        @Override
        public void onEndChanged(boolean loading) {}

        @Override
        public void onErrorChanged(boolean loading) {}
    }

    private BinderCallback callback;
    private CommentDialogueViewModel viewModel;

    /**
     * Registration happens here, so callbacks can fire as soon as the constructor returns.
     */
    public PropertyBinder(CommentDialogueViewModel viewModel, BinderCallback callback) {
        this.viewModel = viewModel;
        this.callback = callback;

        viewModel.headState.loading.addOnPropertyChangedCallback(propertyListener);
        viewModel.upState.loading.addOnPropertyChangedCallback(propertyListener);
        viewModel.downState.loading.addOnPropertyChangedCallback(propertyListener);
        viewModel.fullState.loading.addOnPropertyChangedCallback(propertyListener);
        viewModel.isEnd.addOnPropertyChangedCallback(propertyListener);
        viewModel.error.addOnPropertyChangedCallback(propertyListener);
    }

    /**
     * Removes the listener from exactly the six observables registered in the constructor.
     */
    public void unbind() {
        viewModel.headState.loading.removeOnPropertyChangedCallback(propertyListener);
        viewModel.upState.loading.removeOnPropertyChangedCallback(propertyListener);
        viewModel.downState.loading.removeOnPropertyChangedCallback(propertyListener);
        viewModel.fullState.loading.removeOnPropertyChangedCallback(propertyListener);
        viewModel.isEnd.removeOnPropertyChangedCallback(propertyListener);
        viewModel.error.removeOnPropertyChangedCallback(propertyListener);
    }

    /**
     * One listener serves all six observables. The value is read before dispatch, and senders
     * matching none of them are ignored. The loading parameter also carries the isEnd and error
     * values.
     */
    private Observable.OnPropertyChangedCallback propertyListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            boolean loading = ObservableUtils.getBoolean(sender);
            if (sender == viewModel.headState.loading) {
                callback.onHeadChanged(loading);
            } else if (sender == viewModel.upState.loading) {
                callback.onUpChanged(loading);
            } else if (sender == viewModel.downState.loading) {
                callback.onDownChanged(loading);
            } else if (sender == viewModel.fullState.loading) {
                callback.onFullChanged(loading);
            } else if (sender == viewModel.isEnd) {
                callback.onEndChanged(loading);
            } else if (sender == viewModel.error) {
                callback.onErrorChanged(loading);
            }
        }
    };
}
