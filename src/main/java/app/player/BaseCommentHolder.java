/*
 * Base view holder for comment list rows, with empty attach and detach hooks that subclasses
 * override.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseCommentHolder extends RecyclerView.ViewHolder {
    public BaseCommentHolder(View itemView) {
        super(itemView);
    }

    public void onAttached() {}

    public void onDetached() {}
}
