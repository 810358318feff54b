/*
 * Builds the holder for a row of three action entries in a discover list, and lets the owner
 * attach one click listener to each entry.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ActionHolder extends CallbackViewHolder {

    /**
     * Inflates with attachToRoot false, so attaching is left to the RecyclerView and parent only
     * supplies layout params.
     */
    public static ActionHolder create(ViewGroup parent, ItemAdapter2 callback) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                AppResources6.LayoutIds.biligame_item_discover_action_list,
                parent,
                false);
        return new ActionHolder(view, callback);
    }

    public ActionHolder(View view, ItemAdapter2 callback) {
        super(view, callback);
    }

    /**
     * The owner must call this after creation to wire the entries; each listener is wrapped in a
     * SafeClickListener before it is set on its entry view.
     */
    public void bindListeners(View.OnClickListener rankListener,
                              View.OnClickListener categoryListener,
                              View.OnClickListener giftListener) {
        itemView.findViewById(AppResources6.Ids.layout_action_rank).setOnClickListener(new SafeClickListener(rankListener));
        itemView.findViewById(AppResources6.Ids.layout_action_category).setOnClickListener(new SafeClickListener(categoryListener));
        itemView.findViewById(AppResources6.Ids.layout_action_gift).setOnClickListener(new SafeClickListener(giftListener));
    }
}
