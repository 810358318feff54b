/*
 * Creates an empty RelativeLayout container for a ViewBean. The bean and parent are not read, and
 * size changes are ignored.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;

public class RelativeLayoutViewFactory implements ViewCreator {
    @Override
    public View createView(@NonNull Context context, @NonNull ViewGroup parent, @NonNull ViewBean bean) {
        return new RelativeLayout(context);
    }

    @Override
    public void onSizeChanged(@NonNull ViewBean bean, int w, int h) {

    }
}
