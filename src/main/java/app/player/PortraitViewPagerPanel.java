/*
 * Shows the adapter's ad items as swipeable pages in a portrait panel that slides up from below,
 * with custom dot colours. setView finds the indicator, pager and toolbar and then colours the
 * indicator; show binds the pager through ViewPagerPanel, animates the view in and jumps to the
 * current position. Back and close report the position to the adapter, then hide or finish the
 * holder.
 */
package app.player;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.ad.adview.widget.AdCircleIndicator;
import com.bilibili.ad.adview.widget.AdViewPager;
import com.bilibili.ad.adview.widget.PanelToolbar;
import com.bilibili.adcommon.commercial.AdItem;

public class PortraitViewPagerPanel<T extends AdItem> extends ViewPagerPanel<T>
    implements PanelToolbar.OnBackClickListener, PanelToolbar.OnCloseClickListener {

    private AdViewPager viewPager;
    private AdCircleIndicator indicator;
    private PanelToolbar toolbar;

    public PortraitViewPagerPanel(Context context, int width, int height) {
        super(context, 2, width, height);
    }

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        return inflater.inflate(R2.layout.bili_ad_dm_panel_portrait_viewpager, root, false);
    }

    @Override
    public void setView(@NonNull View view) {
        super.setView(view);
        indicator = view.findViewById(R2.id.ll_indicator);
        viewPager = view.findViewById(R2.id.view_pager);
        toolbar = view.findViewById(R2.id.toolbar);
        toolbar.setOnCloseClickListener(this);
        toolbar.setOnBackClickListener(this);
        // Runs after indicator is looked up, so the colours apply to the indicator just found.
        setupIndicatorColors();
    }

    @Override
    public void show() {
        super.show();
        if (toolbar != null) {
            // The back icon is hidden when isVisible() is true and shown otherwise.
            toolbar.setBackIconVisibility(isVisible() ? View.GONE : View.VISIBLE);
        }
        bindPager(viewPager, indicator);

        // translate in
        ObjectAnimator translateAnim =
            ObjectAnimator.ofFloat(getView(), "translationY", DimensionUtils.dpToPx(418), 0);
        translateAnim.setDuration(300);
        translateAnim.start();
        if (viewPager != null) {
            // Comes after bindPager and moves to the page at getPosition() without animating.
            viewPager.setCurrentItem(getPosition(), false);
        }
    }

    /**
     * Sets fixed selected and unselected dot colours; does nothing when the layout has no
     * indicator, and subclasses may override it.
     */
    protected void setupIndicatorColors() {
        if (null != indicator) {
            indicator.setSelectedColor(Color.parseColor("#f8f8ff"));
            indicator.setUnSelectedColor(Color.parseColor("#4D000000"));
        }
    }

    @Override
    public void onBackClick(View v) {
        if (panel != null) {
            if (listener != null) {
                // Back calls unbindItem with an empty URL and then hideAll; with a null panel
                // nothing happens.
                listener.unbindItem(getPosition(), "");
            }
            panel.hideAll();
        }
    }

    @Override
    public void onCloseClick(View v) {
        if (panel != null) {
            if (listener != null) {
                // Close calls bindItem, the reverse of back, then onFinish.
                listener.bindItem(getPosition(), "");
            }
            panel.onFinish();
        }
    }
}
