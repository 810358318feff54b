/*
 * Base for panels that show an ad web page, delegating layer creation and container setup to an
 * AdLayoutAdapter. setListener stores the adapter and gives it the holder's listener;
 * createWebLayer and bindGroup forward to it, returning null or doing nothing when none is set.
 * Subclasses must provide initViews.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.bilibili.ad.adview.web.layout.BaseWebLayout;
import com.bilibili.adcommon.commercial.AdItem;

/**
 * 包含 WebView 的弹窗基类。
 */
public abstract class WebPanel<T extends AdItem> extends PanelHolder<T> {

    @Nullable
    protected AdLayoutAdapter<T> listener;

    public WebPanel(Context context, int layoutType, int width, int height) {
        super(context, layoutType, width, height);
    }

    public void setListener(@Nullable AdLayoutAdapter<T> listener) {
        this.listener = listener;
        if (this.listener != null) {
            // Only a non-null adapter is given the holder's listener.
            this.listener.setListener(getListener());
        }
    }


    public BaseWebLayout createWebLayer(int position) {
        if (listener != null) {
            // The adapter builds the web layer from this panel, its Context and the item position.
            return listener.createView(this, getContext(), position);
        } else {
            return null;
        }
    }

    public void bindGroup(@Nullable ViewGroup group) {
        if (listener != null) {
            // The group may be null, and is forwarded as is.
            listener.attachTo(group);
        }
    }

    /**
     * Called by subclasses' owners to attach the adapter to their web container; each subclass
     * here calls bindGroup.
     */
    public abstract void initViews();

}
