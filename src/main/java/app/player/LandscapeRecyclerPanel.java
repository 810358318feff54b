/*
 * Presents the adapter's ad list in a landscape panel with a titled toolbar. setView finds the
 * list and toolbar, show hands the list to the adapter through bindRecycler, and the close button
 * ends the panel through onFinish.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.ad.adview.widget.PanelToolbar;
import com.bilibili.adcommon.commercial.AdItem;

public class LandscapeRecyclerPanel<T extends AdItem> extends RecyclerPanel<T> implements PanelToolbar.OnCloseClickListener {

    private RecyclerView recycler;
    private PanelToolbar toolbar;

    public LandscapeRecyclerPanel(Context context, int width, int height) {
        // Landscape panels pass layout type 1 to PanelHolder, with width and height unchanged.
        super(context, 1, width, height);
    }

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        return inflater.inflate(R2.layout.bili_ad_dm_panel_landscape_recycler, root, false);
    }

    @Override
    public void setView(@NonNull View view) {
        super.setView(view);
        recycler = view.findViewById(R2.id.recycler_view);
        toolbar = view.findViewById(R2.id.toolbar);
        toolbar.setOnCloseClickListener(this);
        toolbar.setBackIconVisibility(View.GONE);
        // The title comes from the adapter, so it only appears if setListener ran before setView;
        // with no adapter the toolbar title is left as the layout has it.
        if (getTitle() != null) {
            toolbar.setTitleText(getTitle());
        }
    }

    @Override
    public void show() {
        super.show();
        bindRecycler(recycler);
    }

    @Override
    public void onCloseClick(View v) {
        if (panel != null) {
            panel.onFinish();
        }
    }
}
