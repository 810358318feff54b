/*
 * Exposes a view and lets callers bind it to a variable argument list.
 */
package com.bilibili.lib.ui;

import android.view.View;

public interface AdMarkWidget {
    View getView();
    void bind(Object...args);
}
