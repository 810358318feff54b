package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A child row of an ExpandableAdapter2. */
public abstract class BaseViewHolder2 extends RecyclerView.ViewHolder {

    public BaseViewHolder2(View itemView) {
        super(itemView);
    }
}
