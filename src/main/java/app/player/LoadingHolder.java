/*
 * Footer row that shows the list's load state: a spinner while loading, a failure message that
 * accepts taps, a no-data message, or nothing. It observes three fields of the bound view model
 * (loading, hasMore and succeeded) and redraws on each change through updateState. bindModel must
 * run before the holder is attached, because onAttached and onDetached use the model to add and
 * remove the callbacks.
 */
package app.player;

import android.databinding.Observable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.BoolGatedItem.ViewModelPair;

public final class LoadingHolder extends BaseCommentHolder {
    /**
     * Pair whose viewModel supplies the load state and whose extra receives taps; null until
     * bindModel is called.
     */
    private ViewModelPair model;
    private ProgressBar progressBar;
    private TextView textView;

    public LoadingHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.loading);
        textView = (TextView) itemView.findViewById(R.id.text1);
        // New rows start hidden until a model is bound.
        hideView();
        itemView.setOnClickListener(v -> {
            // A tap calls model.extra.map with null; of the four states, only the failed one sets
            // clickable to true.
            model.extra.map(null);
        });
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Each attach registers the state callback on all three fields, and onDetached removes
        // them again, so changes are followed only while the row is attached.
        model.viewModel.loading.addOnPropertyChangedCallback(stateCallback);
        model.viewModel.hasMore.addOnPropertyChangedCallback(stateCallback);
        model.viewModel.succeeded.addOnPropertyChangedCallback(stateCallback);
    }

    @Override
    public void onDetached() {
        super.onDetached();
        model.viewModel.loading.removeOnPropertyChangedCallback(stateCallback);
        model.viewModel.hasMore.removeOnPropertyChangedCallback(stateCallback);
        model.viewModel.succeeded.removeOnPropertyChangedCallback(stateCallback);
    }

    public void bindModel(ViewModelPair model) {
        this.model = model;
        // Watches loading from the moment of binding, then draws the current state at once rather
        // than waiting for a change.
        this.model.viewModel.loading.addOnPropertyChangedCallback(stateCallback);
        updateState();
    }

    private Observable.OnPropertyChangedCallback stateCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            updateState();
        }
    };

    /**
     * Loading takes priority over everything, then failure, then the end of data. Example: loading
     * false, succeeded true and hasMore false shows the no-data text; succeeded true with hasMore
     * true hides the row.
     */
    private void updateState() {
        if (model.viewModel.isLoading()) {
            showLoading();
        } else {
            boolean success = model.viewModel.isSucceeded();
            boolean hasData = model.viewModel.isHasMore();
            if (!success) {
                showFailed();
            } else if (!hasData) {
                showNoData();
            } else {
                hideView();
            }
        }
    }

    private void showLoading() {
        itemView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        textView.setText(R.string.br_loading);
        // Not clickable while loading, so taps cannot trigger another request mid-load.
        itemView.setClickable(false);
    }

    private void showFailed() {
        itemView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        textView.setText(R.string.br_load_failed_with_click);
        // Clickable only here, so taps reach the click listener in the failed state.
        itemView.setClickable(true);
    }

    private void showNoData() {
        itemView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        textView.setText(R.string.br_no_data_tips);
        itemView.setClickable(false);
    }

    private void hideView() {
        itemView.setVisibility(View.GONE);
        itemView.setClickable(false);
    }

    public static LoadingHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_layout_loading_view,
                parent, false);
        return new LoadingHolder(view);
    }
}
