package app.player;

import com.bilibili.opd.app.bizcommon.context.PageRouter;

import java.lang.ref.WeakReference;

/** A list item's data with the page that shows it (held weakly), for the item's clicks to open links. */
public class ContextItem<T> implements ViewTyped {
    public final T data;
    public final WeakReference<PageRouter> contextRef;
    private final int viewType;

    public ContextItem(T data, int viewType, PageRouter context) {
        this.data = data;
        this.viewType = viewType;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public int getViewType() {
        return viewType;
    }
}
