package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layout-only row with no bind method; it shows whatever the inflated spacer layout draws.
 */
public class ShadowSpaceViewHolder extends ColumnViewHolder {
    public ShadowSpaceViewHolder(View itemView, ColumnAdapterCallback callback) {
        super(itemView, callback);
    }

    public ShadowSpaceViewHolder(ViewGroup parent, ColumnAdapterCallback callback) {
        this(LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.LayoutIds.bangumi_item_shadow_space, parent, false),
                callback);
    }
}
