/*
 * Stores the application context of the given context instead of the context itself.
 */
package com.bilibili.column.ui.report;

import android.content.Context;

public class ContextHolder {
    private Context context;

    public ContextHolder(Context context) {
        this.context = context.getApplicationContext();
    }
}
