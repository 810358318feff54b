/*
 * Shows BgmTab categories in a RecyclerView, each with a name label and a cover image. Until
 * toggleExpanded is called, only the first ten tabs are shown. A tap on an item passes its tab to
 * the registered OnBgmClickListener, and setTabs must be called before the RecyclerView asks for
 * the count.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bgm.BgmTab;

import java.util.List;

public class BgmCategoryAdapter extends RecyclerView.Adapter {

    private List<BgmTab> tabs;
    /**
     * While false, getItemCount caps the visible rows at ten.
     */
    private boolean expanded = false;
    private OnBgmClickListener clickListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createBgmViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createBgmViewHolder is the only source of holders.
        bindBgmTab((BgmItemViewHolder) holder, position);
    }


    public void toggleExpanded() {
        expanded = !expanded;
        notifyDataSetChanged();
    }

    public void setClickListener(OnBgmClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTabs(List<BgmTab> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 25 tabs this gives 10 when collapsed and 25 when expanded, while 7 tabs give 7
        // either way. A null list throws here.
        return expanded || tabs.size() < 10 ? tabs.size() : 10;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @NonNull
    public BgmItemViewHolder createBgmViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BgmItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(EditorResources.LayoutRes2.layout_bgm_category_item_view_holder, parent, false));
    }


    public void bindBgmTab(@NonNull BgmItemViewHolder holder, int position) {
        final BgmTab tab = getTab(position);
        if (tab == null) {
            return;
        }
        holder.labelView.setText(tab.name);
        // The tag records the URL already loaded into this cover view, so rebinding a recycled
        // holder with the same URL skips the reload. An empty URL leaves the old image and tag in
        // place.
        if (!TextUtils.isEmpty(tab.coverUrl) && !tab.coverUrl.equals(holder.coverView.getTag())) {
            holder.coverView.setTag(tab.coverUrl);
            ImageLoader.getInstance().loadImage(tab.coverUrl, holder.coverView);
        }
        // The listener is read at click time, so a listener set later still applies to rows bound
        // earlier. The lambda keeps the tab bound at this position.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(tab);
            }
        });

    }

    private BgmTab getTab(int position) {
        // Gives null for a null or empty list or an out-of-range position, and bindBgmTab then
        // leaves the holder as it was.
        return !EditUtils.isListEmpty(tabs) && position < tabs.size() ? tabs.get(position) : null;
    }

}
