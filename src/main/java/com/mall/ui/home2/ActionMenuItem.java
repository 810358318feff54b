/*
 * A FrameLayout that inflates the mall home menu layout into itself when it is constructed. It
 * keeps a reference to that layout's icon view, so callers set the picture through getIconView().
 * @Keep stops code shrinking from removing the class, which lets it be inflated by name.
 */
package com.mall.ui.home2;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.player.ResourceIds10;

import com.bilibili.lib.image.ScalableImageView;

@Keep
public class ActionMenuItem extends FrameLayout {
    public ActionMenuItem(Context context) {
        this(context, null);
    }

    public ActionMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(ResourceIds10.LayoutRes2.mall_home_menu_layout, this, true);
        mIcon = (ScalableImageView) findViewById(ResourceIds10.IdRes2.icon);
    }

    private ScalableImageView mIcon;

    public ScalableImageView getIconView() {
        return mIcon;
    }
}
