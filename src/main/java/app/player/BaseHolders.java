package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The live lists' row holders. */
public final class BaseHolders {
    private BaseHolders() {
    }

    /** A row that shows one item of its list. */
    public abstract static class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(Object item);
    }
}
