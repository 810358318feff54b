/*
 * Base class for view factories whose views react to theme changes. It stores a
 * ThemeChangeListener that subclasses call from their own theme callbacks, and it makes
 * onSizeChanged do nothing by default.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;

public abstract class BaseViewFactory implements ViewCreator {

    ThemeChangeListener themeListener;

    /**
     * 设置主题变化的监听
     * @param listener listener
     */
    public void setThemeListener(ThemeChangeListener listener) {
        this.themeListener = listener;
    }

    @Override
    public void onSizeChanged(@NonNull ViewBean bean, int w, int h) {

    }
}
