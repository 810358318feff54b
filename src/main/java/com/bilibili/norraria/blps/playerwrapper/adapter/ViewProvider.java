/*
 * Contract for inflating a player's root layout and finding views by resource id.
 */
package com.bilibili.norraria.blps.playerwrapper.adapter;

import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;

public interface ViewProvider {
    ViewGroup inflateRootView(ViewGroup container);

    View findView(@IdRes int id);
}
