/*
 * Inflates a layout lazily and serves views from it through ViewProvider, caching each lookup by
 * id. The root is inflated once, on the first getRootView call, and the container argument
 * supplies layout params only, without attaching the root. getControllerContainer reads rootView
 * directly, so getRootView must run before it. The other container getters return null here.
 */
package tv.danmaku.biliplayer.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.danmaku.biliplayer.basic.adapter.ViewProvider;

public abstract class LayoutHolder implements ViewProvider {

    private Context context;
    private int layoutId, contentId;
    private SparseArray<View> viewCache = new SparseArray<>();
    private ViewGroup rootView, contentView;

    public LayoutHolder(Context context, int layoutId, int contentId) {
        this.context = context;
        this.layoutId = layoutId;
        this.contentId = contentId;
    }

    @Override
    public final ViewGroup getRootView(@Nullable ViewGroup container) {
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, container, false);
        }
        return rootView;
    }

    @Override
    public ViewGroup getControllerContainer() {
        // A contentId of 0 or less means there is no controller container, and null is returned.
        if (contentView == null && contentId > 0) {
            contentView = (ViewGroup) this.rootView.findViewById(contentId);
        }
        return contentView;
    }

    @Override
    public final synchronized android.view.View findViewById2(@IdRes int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = getRootView(null).findViewById(id);
            if (view == null && context instanceof Activity) {
                view = ((Activity) context).findViewById(id);
            }
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public ViewGroup getPlayerContainer() {
        return null;
    }

    @Override
    public ViewGroup getOverlayContainer() {
        return null;
    }

    @Override
    public GestureView getGestureView() {
        return null;
    }

    @Override
    public ViewGroup getBottomContainer() {
        return null;
    }

    @Override
    public BufferingIndicator getBufferingView() {
        return null;
    }
}
