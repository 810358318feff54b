/*
 * A list section that shows one spacer row from a fixed layout, or no row, with one view type for
 * every position and no data to bind. setShadowVisible switches the count returned by getCount5
 * between 1 and 0, and that switch is how the spacer is shown or hidden.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ShadowSpaceAdapter extends RenderableSection {

    private int viewType;
    private int shadowVisible = 1;

    public ShadowSpaceAdapter(int type) {
        viewType = type;
    }

    @Override
    public int getItemViewType(int position) {
        // The type passed to the constructor is returned for every position.
        return viewType;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        return new SpaceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(AppResources5.LayoutResources.bili_app_vip_list_item_shadow_space, parent, false));
    }

    @Override
    public Object getItem2(int position) {
        return null;
    }

    public void setShadowVisible(boolean visible) {
        if(visible) shadowVisible = 1;
        else shadowVisible = 0;
    }

    @Override
    public int getCount5() {
        return shadowVisible;
    }

    static class SpaceViewHolder extends RecyclerAdapterBase.ViewHolderBase {
        SpaceViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object object) {
        }
    }
}
