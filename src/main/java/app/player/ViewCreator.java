/*
 * Contract for per-type view builders: createView builds a bean's view, and onSizeChanged later
 * receives its width and height after layout.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;

public interface ViewCreator {

    View createView(@NonNull Context context, @NonNull ViewGroup rootView, @NonNull final ViewBean bean);

    /**
     * 尺寸确定后回调
     */
    void onSizeChanged(@NonNull ViewBean bean, int width, int height);
}
