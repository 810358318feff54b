package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bilibili.music.app.domain.home.v2.AdBannerItem;
import com.bilibili.music.app.domain.home.v2.HomePageV2;
import com.bilibili.music.app.domain.home.v2.SectionItem;
import com.bilibili.music.app.domain.home.v2.ViewItem;
import com.bilibili.music.app.base.statistic.HomeFeedManager;
import com.bilibili.music.app.ui.home.HomeContract;

import java.lang.ref.WeakReference;

public abstract class BaseDelegate<T, VH extends RecyclerView.ViewHolder> {
    HomeAdapter adapter;
    /**
     * Held weakly so the delegate does not keep the view alive after it is gone.
     */
    private final WeakReference<HomeContract.HomeView> homeView;

    public BaseDelegate(HomeContract.HomeView homeView) {
        this.homeView = new WeakReference<>(homeView);
    }

    /**
     * Does nothing by default.
     *
     * @param holder The ViewHolder which holds the view for this item
     */
    protected void onViewAttached(@NonNull VH holder) {
    }

    /**
     * Creates a new {@link RecyclerView.ViewHolder} for an item.
     *
     * @param inflater The LayoutInflater object that can be used to inflate any views
     * @param parent   The ViewGroup that these ViewHolders are contained within
     * @return A new ViewHolder that can bind the per-item data
     */
    @NonNull
    protected abstract VH createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);

    /**
     * Binds an item to a holder.
     *
     * @param holder The ViewHolder which should be updated to represent the item.
     * @param item   The item to bind.
     */
    protected abstract void bindViewHolder(@NonNull VH holder, @NonNull T item);

    /**
     * Get {@link HomeAdapter}
     *
     * @return {@link HomeAdapter}
     */
    @NonNull
    protected final HomeAdapter getAdapter() {
        // The adapter field is set from outside when the delegate is registered, so this throws
        // until then.
        if (adapter == null) {
            throw new IllegalStateException("ItemViewBinder " + this +
                    " not attached to MultiTypeAdapter. You should not call the method before registering the binder.");
        }
        return adapter;
    }

    /**
     * Get the id of item
     *
     * @param item The item from data set.
     * @return the id of item
     */
    protected long getItemId(@NonNull T item) {
        // Returns -1 unless a subclass supplies a real id.
        return -1;
    }

    /**
     * Reports a click for the item at this position, taking title and index from the item itself
     * or from its section.
     */
    protected void sendStatistics(int position) {
        // -1 is RecyclerView's no-position value, for example a holder that has been removed.
        if (position != -1) {
            // Every adapter item is assumed to be a ViewItem.
            ViewItem item = (ViewItem) getAdapter().getItems().get(position);
            String title = null;
            int index = 0;
            if (item instanceof AdBannerItem) {
                title = ((AdBannerItem) item).title;
                index = ((AdBannerItem) item).index;
            } else {
                // Take title and index from the section the item belongs to.
                for (ViewItem tmp : getAdapter().getItems()) {
                    // A section and its items share an id; the last matching section wins.
                    if (tmp.type == HomePageV2.Type.SECTION && tmp.id == item.id) {
                        title = ((SectionItem) tmp).title;
                        index = ((SectionItem) tmp).index;
                    }
                }
            }
            // Nothing is reported when no section matches or the title is empty.
            if (!TextUtils.isEmpty(title)) {
                HomeFeedManager.INSTANCE.reportItemClick(title, item.type.getName(), index);
            }
        }
    }

    protected final WeakReference<HomeContract.HomeView> getHomeView() {
        return homeView;
    }
}
