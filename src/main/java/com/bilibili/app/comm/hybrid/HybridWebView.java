/*
 * Deprecated WebView subclass whose only addition is a nullable HybridInterceptor slot with a
 * setter and getter; both constructors defer straight to WebView.
 */
package com.bilibili.app.comm.hybrid;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.webkit.WebView;

@Deprecated
public class HybridWebView extends WebView {
    /**
     * Starts null and stays null until setInterceptor is called, so getInterceptor callers must
     * handle null.
     */
    private @Nullable HybridInterceptor interceptor;

    public HybridWebView(Context context) {
        super(context);
    }

    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDebuggable(boolean isDebuggable) {
    }

    public void setInterceptor(@Nullable HybridInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public @Nullable HybridInterceptor getInterceptor() {
        return interceptor;
    }
}
