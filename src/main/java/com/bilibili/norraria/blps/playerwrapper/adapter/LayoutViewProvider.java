/*
 * Inflates one layout lazily and serves views from it by id, caching each view it finds so later
 * lookups skip the tree search.
 */
package com.bilibili.norraria.blps.playerwrapper.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.IdRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutViewProvider implements ViewProvider {
    private int layoutId;
    private int flags;
    private Context context;
    private SparseArray<View> viewCache;
    private ViewGroup rootView;

    public LayoutViewProvider(Context context, int layoutId) {
        this(context, layoutId, 0);
    }

    public LayoutViewProvider(Context context, int layoutId, int flags) {
        this.viewCache = new SparseArray<>();
        this.context = context;
        this.layoutId = layoutId;
        this.flags = flags;
    }

    @Override
    public final ViewGroup inflateRootView(ViewGroup container) {
        if (rootView == null) {
            // Inflated once with attachToRoot false; later calls return the cached root and ignore
            // their container.
            rootView = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, container, false);
        }
        return rootView;
    }

    @Override
    public final synchronized View findView(@IdRes int id) {
        View resultView = viewCache.get(id);
        if (resultView == null) {
            resultView = inflateRootView(null).findViewById(id);
            // Falls back to the Activity's window when the layout lacks the id, but only if the
            // context is an Activity.
            if (resultView == null && context != null && Activity.class.isInstance(context)) {
                resultView = ((Activity) context).findViewById(id);
            }
            // Only hits are cached, so a missing id is searched again on every call.
            if (resultView != null) {
                viewCache.put(id, resultView);
            }
        }
        return resultView;
    }

}
