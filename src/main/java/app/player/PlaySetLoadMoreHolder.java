/*
 * Shows the footer row of a paged group in one of three looks set by its shared PlaySetType state.
 * In load more, the dividers and tip show and the row is clickable; in loading, only the progress
 * bar shows; in end, everything is hidden. The adapter writes playSetState.type before calling the
 * matching show method, and bind restores the look from that same object on rebind. A click
 * forwards the bound group and this holder to the listener.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bilibili.playset.api.PlaySetGroup;
import com.bilibili.playset.api.PlaySetType;

public class PlaySetLoadMoreHolder extends BaseViewHolder2 {

    public View leftDivider;
    public View rightDivider;
    public TextView tipView;
    public ProgressBar progressBar;

    /**
     * A reference to the list item itself, so type changes made by the adapter persist across
     * recycling.
     */
    public PlaySetType playSetState;
    private PlaySetActionListener listener;
    private PlaySetGroup group;

    private PlaySetLoadMoreHolder(PlaySetActionListener listener, View itemView) {
        super(itemView);
        this.listener = listener;
        leftDivider = itemView.findViewById(R.id.left_divider);
        rightDivider = itemView.findViewById(R.id.right_divider);
        tipView = (TextView) itemView.findViewById(R.id.tip);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
    }

    public void bind(PlaySetGroup playSetGroup, PlaySetType type) {

        this.group = playSetGroup;
        this.playSetState = type;
        // 1: load more, 2: loading, 3: end
        if (type.type == 1) {
            showLoadMore();
        } else if (type.type == 2) {
            showLoading();
        } else if (type.type == 3) {
            showEnd();
        } else {
            // Any type other than 1, 2 or 3 throws.
            throw new IllegalStateException("unknown state");
        }
    }


    public void showLoading() {

        leftDivider.setVisibility(View.GONE);
        rightDivider.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Dropping the click listener while loading keeps extra taps from reaching
        // onLoadMoreClick.
        itemView.setOnClickListener(null);
    }

    public void showLoadMore() {

        leftDivider.setVisibility(View.VISIBLE);
        rightDivider.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        itemView.setOnClickListener(clickListener);
    }

    public void showEnd() {

        leftDivider.setVisibility(View.GONE);
        rightDivider.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        itemView.setOnClickListener(null);
    }

    /**
     * Field initializers run before the constructor body, so this listener exists before any show
     * call. group is read at click time, so it always follows the latest bind.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onLoadMoreClick(group, PlaySetLoadMoreHolder.this);
        }
    };


    public static PlaySetLoadMoreHolder create(PlaySetActionListener listener, ViewGroup parent) {
        // The row is inflated with the parent for layout params but not attached, because
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playset_list_item_load_more, parent, false);
        return new PlaySetLoadMoreHolder(listener, view);
    }
}
