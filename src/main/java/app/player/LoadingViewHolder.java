/*
 * Holds a list footer that shows a progress bar with a loading, no-more or error message, or hides
 * itself.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingViewHolder extends CallbackViewHolder{

    ProgressBar progressBar;
    TextView textView;

    public LoadingViewHolder(View itemView, ItemAdapter2 callback) {
        super(itemView, callback);
        // Starts hidden until a state is set.
        itemView.setVisibility(View.GONE);
        progressBar = (ProgressBar) itemView.findViewById(Res.IdRes2.loading);
        textView = (TextView) itemView.findViewById(Res.IdRes2.text1);
    }

    public static LoadingViewHolder create(ViewGroup parent, ItemAdapter2 callback) {
        View view = LayoutInflater.from(parent.getContext()).inflate(Res.LayoutIds.bili_app_layout_loading_view, parent,
                false);
        return new LoadingViewHolder(view,callback);
    }


    // 0 = loading, 1 = no more, 2 = error, anything else hides the footer
    public void setState(int state){
        // Has no effect when the holder has no adapter callback.
        if (getCallback() != null) {
            if (state == 1) {
                showNoMore();
            } else if (state == 0) {
                showLoading();
            } else if (state == 2) {
                showError();
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each visible state sets the item's visibility, the progress bar and the text together.
     */
    public void showLoading() {
        itemView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        textView.setText(Res.StringRes2.footer_loading);
        itemView.setClickable(false);
    }

    public void showError() {
        itemView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        textView.setText(Res.StringRes2.footer_error);
        // Only the error state makes the footer clickable.
        itemView.setClickable(true);
    }


    public void showNoMore() {
        itemView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        textView.setText(Res.StringRes2.footer_no_more);
        itemView.setClickable(false);
    }
}
