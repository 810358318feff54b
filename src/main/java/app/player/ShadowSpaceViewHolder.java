/*
 * A list row that shows only the shadow-space layout and binds no data.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ShadowSpaceViewHolder extends CallbackViewHolder {
    public ShadowSpaceViewHolder(View itemView, ItemAdapter2 callback) {
        super(itemView, callback);
    }

    public ShadowSpaceViewHolder(ViewGroup parent, ItemAdapter2 callback) {
        this(LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.LayoutIds.bangumi_item_shadow_space, parent, false),
                callback);
    }
}
