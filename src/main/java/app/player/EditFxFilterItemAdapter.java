/*
 * Binds each filter item of the panel to a list cell, showing its name, cover image, download and
 * loading indicators and a selection mask. The adapter keeps no data of its own. On every call it
 * reads the count, the items and the current selection from the FilterPanelView. Clicks go back to
 * that same view together with whether the item was already selected.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.studio.videoeditor.EditorResources;

import tv.danmaku.android.log.BLog;

public class EditFxFilterItemAdapter extends RecyclerView.Adapter<EditFxFilterItemViewHolder> {

    public EditFxFilterItemAdapter(
        @NonNull Context context,
        @NonNull FilterPanel.FilterPanelView view) {
        this.context = context;
        listener = view;
    }

    @Override
    public EditFxFilterItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
            .inflate(EditorResources.LayoutRes2.bili_app_list_item_upper_filter, parent, false);
        return new EditFxFilterItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return listener.getFilterCount();
    }

    @Override
    public void onBindViewHolder(@NonNull EditFxFilterItemViewHolder holder, int position) {
        final FilterItem item = listener.getFilterAt(position);
        // A missing item is logged, and the recycled cell keeps whatever it showed last.
        if (item == null) {
            BLog.e(LOG_TAG, "onBindViewHolder get item null at position " + position);
            return;
        }

        holder.nameView.setText(item.getName());
        ImageSpec spec = item.cover;
        // Covers come either from a bundled resource id or from a URL loaded through ImageLoader.
        if (spec.isResource()) {
            holder.coverView.setImageResource(spec.getResourceId());
        } else {
            ImageLoader.getInstance().loadImage(spec.getUrl(), holder.coverView);
        }

        int downloadIconVisible = FileStatusUtils.needsDownload(item.origin) ? View.VISIBLE : View.GONE;
        holder.downloadIcon.setVisibility(downloadIconVisible);

        // This check runs after the download icon is set, so when it holds the loading bar shows
        // and the icon is hidden whatever needsDownload returned.
        if (DownloadStatus2.isCompleted(item.status)) {
            holder.loadingBar.setVisibility(View.VISIBLE);
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            holder.loadingBar.setVisibility(View.GONE);
        }

        boolean isSelected = item.equals(listener.getSelectedFilter());
        holder.itemView.setSelected(isSelected);
        int visibleValue = isSelected ? View.VISIBLE : View.GONE;
        // The none filter never shows the mask, even while it is the selection.
        visibleValue = FilterProvider.isNoneFilter(item) ? View.GONE : visibleValue;
        holder.selectMask.setVisibility(visibleValue);

        holder.itemView.setOnClickListener(v -> {
            // Selection is read again at click time rather than captured at bind time, so the flag
            // reflects changes made since the cell was bound.
            boolean isSelected2 = item.equals(listener.getSelectedFilter());
            listener.onClick(item, isSelected2);
        });
    }

    private static final String LOG_TAG = "EditFxFilterItemAdapter";

    private Context context;
    private FilterPanel.FilterPanelView listener;
}
