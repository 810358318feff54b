/*
 * Creates an empty LinearLayout for a ViewBean. No orientation is set, so the LinearLayout
 * default, horizontal, applies, and size changes are ignored.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;

/**
 * 创建LinearLayout
 */

public class LinearLayoutViewFactory implements ViewCreator {

    @Override
    public View createView(@NonNull Context context, @NonNull ViewGroup parent, @NonNull ViewBean bean) {
        LinearLayout linearLayout = new LinearLayout(context);
        return linearLayout;
    }

    @Override
    public void onSizeChanged(@NonNull ViewBean bean, int w, int h) {

    }
}
