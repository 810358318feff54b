/*
 * Inflates a fixed menu layout resource for a ViewBean. attachToRoot is false, so the parent only
 * supplies layout params and the caller must add the view itself. Size changes are ignored.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;

/**
 * 创建菜单View
 */

public class MenuViewFactory implements ViewCreator{

    @Override
    public View createView(@NonNull Context context, @NonNull ViewGroup parent, @NonNull ViewBean bean) {
        //单独加载布局
        View view = LayoutInflater.from(context).inflate(ResourceIds13.Layout2.bili_ad_menu_view,parent,false);
        return view;
    }

    @Override
    public void onSizeChanged(@NonNull ViewBean bean, int w, int h) {

    }
}
