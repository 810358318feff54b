/*
 * Stand-in for preference-v7's PreferenceViewHolder (see Preference): a settings row's views, looked
 * up once, and whether a divider may be drawn above and below it.
 */
package android.support.v7.preference;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class PreferenceViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private boolean dividerAllowedAbove = true;
    private boolean dividerAllowedBelow = true;

    PreferenceViewHolder(View itemView) {
        super(itemView);
    }

    public View findViewById(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        return view;
    }

    public boolean isDividerAllowedAbove() {
        return dividerAllowedAbove;
    }

    public boolean isDividerAllowedBelow() {
        return dividerAllowedBelow;
    }

    public void setDividerAllowedAbove(boolean allowed) {
        dividerAllowedAbove = allowed;
    }

    public void setDividerAllowedBelow(boolean allowed) {
        dividerAllowedBelow = allowed;
    }

    void setDividersAllowed(boolean above, boolean below) {
        dividerAllowedAbove = above;
        dividerAllowedBelow = below;
    }
}
