package app.player;

import com.bilibili.opd.app.bizcommon.context.PageRouter;

import java.lang.ref.WeakReference;

/**
 * A list row's data (a TypedWrapper, so it sits in the same lists as the other rows) with the page
 * that shows it (held weakly), for the item's clicks to open links.
 */
public class ContextItem<T> extends TypedWrapper<T> {
    public final T data;
    public final WeakReference<PageRouter> contextRef;

    public ContextItem(T data, int viewType, PageRouter context) {
        super(data, viewType);
        this.data = data;
        this.contextRef = new WeakReference<>(context);
    }
}
