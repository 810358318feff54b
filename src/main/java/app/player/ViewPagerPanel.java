/*
 * Base for panels that show ad items in an AdViewPager with a dot indicator, delegating page
 * binding to an AdBannerAdapter. setListener stores the adapter and hands it the holder's
 * listener; bindPager does nothing until an adapter is set.
 */
package app.player;

import android.content.Context;

import com.bilibili.ad.adview.widget.AdCircleIndicator;
import com.bilibili.ad.adview.widget.AdViewPager;
import com.bilibili.adcommon.commercial.AdItem;

/**
 * 包含 ViewPager 的弹窗基类。在弹窗中使用  {@link com.bilibili.ad.adview.widget.AdViewPager} 时继承此类。
 *
 */
public abstract class ViewPagerPanel<T extends AdItem> extends PanelHolder<T> {

    protected AdBannerAdapter<T> listener;

    public ViewPagerPanel(Context context, int layoutType, int width, int height) {
        super(context, layoutType, width, height);
    }

    public void bindPager(AdViewPager pager, AdCircleIndicator indicator) {
        if (listener != null) {
            // Passes this panel with the pager and indicator so the adapter can fill and link
            // them.
            listener.bindViews(this, pager, indicator);
        }
    }

    public void setListener(AdBannerAdapter<T> listener) {
        this.listener = listener;
        if (this.listener != null) {
            // Runs only for a non-null adapter, so a null argument just clears the field.
            this.listener.setListener(getListener());
        }
    }
}
