/*
 * Lists the filters supplied by a FilterPanel.FilterPanelView, reading the count, each item and
 * the current selection from that source on every bind. Each row shows the name, a cover and
 * either a download icon or a loading bar, chosen from the filter's origin and status. A tap hands
 * the filter back to the source's onClick. The adapter keeps no copy of the data and calls no
 * notify method, so rows change only when something else triggers a rebind.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.studio.videoeditor.R;
import com.bilibili.lib.image.ImageLoader;

import tv.danmaku.android.log.BLog;

public class FilterItemAdapter extends RecyclerView.Adapter {

    /**
     * Supplies all item data and the selection state, and receives taps.
     */
    private FilterPanel.FilterPanelView filterSource;
    private Context context;

    /**
     * The context is used only to get the inflater in createFilterItemViewHolder.
     */
    public FilterItemAdapter(@NonNull Context context,
                             @NonNull FilterPanel.FilterPanelView filterSource) {
        this.context = context;
        this.filterSource = filterSource;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        // The cast holds because onCreateViewHolder always builds holders through
        // createFilterItemViewHolder, whatever the view type.
        EditFxFilterItemViewHolder filterHolder =
                (EditFxFilterItemViewHolder) holder;
        bindFilterItem(filterHolder, position);
    }

    @Override
    public int getItemCount() {
        return filterSource.getFilterCount();
    }

    public EditFxFilterItemViewHolder createFilterItemViewHolder(
            ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View filterItemView = inflater.inflate(R.layout.bili_app_list_item_upper_filter, parent, false);
        return new EditFxFilterItemViewHolder(filterItemView);
    }

    public void bindFilterItem(final EditFxFilterItemViewHolder holder,
                               int position) {
        final FilterItem filter =
                filterSource.getFilterAt(position);
        // A null filter leaves the recycled row showing whatever it was last bound to, including
        // its old click listener.
        if (filter == null) {
            BLog.e("FilterItemAdapter", "onBindViewHolder get item null at position " + position);
            return;
        }

        holder.nameView.setText(filter.getName());

        // Resource covers go through setPlaceholder with the resource id. All other covers are
        // loaded from getUrl().
        ImageSpec coverSpec = filter.cover;
        if (coverSpec.isResource()) {
            ImageLoader.getInstance().setPlaceholder(coverSpec.getResourceId(), holder.coverView);
        } else {
            ImageLoader.getInstance().loadImage(coverSpec.getUrl(), holder.coverView);
        }

        if (FileStatusUtils.needsDownload(filter.origin)) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadIcon.setVisibility(View.GONE);
        }

        // This check comes after the download-icon step so that, when it is true, it hides the
        // icon whatever the origin decided.
        if (DownloadStatus2.isCompleted(filter.status)) {
            holder.loadingBar.setVisibility(View.VISIBLE);
            holder.downloadIcon.setVisibility(View.GONE);

        } else {
            holder.loadingBar.setVisibility(View.GONE);
        }

        // Selection is matched with equals, so a filter equal to the selected one counts as
        // selected even if it is a different instance.
        boolean isSelected = (filter.equals(filterSource.getSelectedFilter()));
        holder.itemView.setSelected(isSelected);
        //滤镜Click
        holder.itemView.setOnClickListener((v) -> {
            // Reads the selection again at tap time instead of using isSelected, because the
            // selection may have changed since binding. Tapping the filter that is already
            // selected does nothing.
            if (!filter.equals(filterSource.getSelectedFilter())) {
                filterSource.onClick(filter);
            }
        });
    }
}
