/*
 * Base for panels that show a RecyclerView of ad items, handing the list, title and the holder's
 * listener to an AdRecyclerAdapter. Without an adapter, bindRecycler does nothing and getTitle
 * returns null.
 */
package app.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.bilibili.adcommon.commercial.AdItem;

/**
 * 包含 RecyclerView 的弹窗基类。
 */
public abstract class RecyclerPanel<T extends AdItem> extends PanelHolder<T> {

    /**
     * The adapter for this panel; subclasses read it for the title and for list binding.
     */
    protected AdRecyclerAdapter<T> listener;

    public RecyclerPanel(Context context, int layoutType, int width, int height) {
        super(context, layoutType, width, height);
    }

    public void bindRecycler(RecyclerView recycler) {
        if (listener != null) {
            listener.bindRecycler(this, recycler);
        }
    }

    public void setListener(AdRecyclerAdapter<T> listener) {
        this.listener = listener;
        if (listener != null) {
            // Passes the holder's own listener into the adapter; clearing with null leaves the old
            // adapter untouched.
            this.listener.setListener(getListener());
        }
    }

    /**
     * Null when no adapter is set, which subclasses treat as leaving the toolbar title alone.
     */
    public String getTitle() {
        if (listener != null) {
            return listener.getTitle();
        } else {
            return null;
        }
    }
}
