/*
 * Creates a placeholder holder whose full-width, zero-height view is GONE, so it takes no space in
 * the list.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class EmptyHolder2 extends CallbackViewHolder {

    public static EmptyHolder2 create(ViewGroup parent, ItemAdapter2 adapter) {
        View view = new View(parent.getContext());
        if(parent != null && parent instanceof RecyclerView) {
            // It fills the width with a height of 0.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }

        return new EmptyHolder2(view, adapter);
    }

    public EmptyHolder2(View itemView, ItemAdapter2 adapter) {
        super(itemView, adapter);
        // The view is hidden at construction, so even a view passed in directly stays GONE and
        // takes no space.
        itemView.setVisibility(View.GONE);
    }
}
