/*
 * Defines a source of one Android View, returned by getView.
 */
package com.bilibili.ad.adview.basic;

import android.view.View;

public interface ViewProvider {
    View getView();
}
