/*
 * Generic contract for an end page view over item type T. A caller attaches it to a parent
 * ViewGroup, shows or hides it, gives it items or updates one by position, and can show an
 * interact node. Clicks, menu selections, scrolling and dismissal come back through the nested
 * listener interfaces, which pass the view itself so one listener can serve several views.
 */
package tv.danmaku.biliplayer.features.endpage;

import android.view.ViewGroup;

import java.util.List;

import tv.danmaku.biliplayer.api.model.InteractNode;

public interface EndPageView<T> {

    public interface DismissListener {
        /**
         * isAutoDismiss tells the listener whether the dismissal was automatic.
         */
        void onDismiss(EndPageView view, boolean isAutoDismiss);
    }

    public interface MenuClickListener {
        void onClick(EndPageView view, int menuId, Object... params);
    }

    public interface VideoClickListener<T> {
        void onClick(EndPageView view, T item);
    }

    public interface VideoScrollListener<T> {
        /**
         * Reports the last position reached together with its item.
         */
        void onScrolled(int lastPosition, T item);
    }

    void attachTo(ViewGroup parent);

    void setShown(boolean shown);

    void setItems(List<T> items);

    void updateItem(int position, Object item);

    void clear();

    void showNode(InteractNode node, int firstVisibleItemSize);

    void setOnDismissListener(DismissListener listener);

    void setOnMenuClickListener(MenuClickListener listener);

    void setOnVideoClickListener(VideoClickListener<T> videoClickListener);

    void setOnVideoScrollListener(VideoScrollListener<T> videoScrollListener);
}
