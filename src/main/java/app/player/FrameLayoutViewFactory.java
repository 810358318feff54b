/*
 * Creates an empty FrameLayout container for a ViewBean. The bean and parent are not read, and
 * size changes need no handling.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;

/**
 * 创建FrameLayout
 */

public class FrameLayoutViewFactory implements ViewCreator {

    @Override
    public View createView(@NonNull Context context, @NonNull ViewGroup parent, @NonNull ViewBean bean) {
        FrameLayout frameLayout = new FrameLayout(context);
        return frameLayout;
    }

    @Override
    public void onSizeChanged(@NonNull ViewBean bean, int w, int h) {

    }
}
