/*
 * Callbacks a dynamic ad view uses to bind its data, intercept or handle clicks, and report
 * readiness.
 */
package app.player;

import android.view.View;

import com.bilibili.ad.dynamiclayout.v1.bean.DynamicViewBean;

public interface DynamicViewCallback {
    void onBind(DynamicViewBean dynamicViewBean);

    boolean shouldIntercept(View view);

    void onClick(View view);

    void onViewReady();

}
