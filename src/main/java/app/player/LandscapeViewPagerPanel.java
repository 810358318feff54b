/*
 * Shows the adapter's ad items as swipeable pages in a landscape panel that slides in from the
 * right. setView wires the pager, dot indicator and toolbar, show binds them through
 * ViewPagerPanel, animates the panel in and jumps to the current position. The back and close
 * buttons report the position to the adapter before hiding or finishing the holder.
 */
package app.player;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.ad.adview.widget.AdCircleIndicator;
import com.bilibili.ad.adview.widget.AdViewPager;
import com.bilibili.ad.adview.widget.PanelToolbar;
import com.bilibili.adcommon.commercial.AdItem;

public class LandscapeViewPagerPanel<T extends AdItem> extends ViewPagerPanel<T>
    implements PanelToolbar.OnBackClickListener, PanelToolbar.OnCloseClickListener {

    private AdViewPager viewPager;
    private AdCircleIndicator indicator;
    private PanelToolbar toolbar;

    public LandscapeViewPagerPanel(Context context, int width, int height) {
        super(context, 1, width, height);
    }

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        return inflater.inflate(R2.layout.bili_ad_dm_panel_landscape_viewpager, root, false);
    }

    @Override
    public void setView(@NonNull View view) {
        super.setView(view);
        viewPager = view.findViewById(R2.id.view_pager);
        indicator = view.findViewById(R2.id.ll_indicator);
        toolbar = view.findViewById(R2.id.toolbar);
        toolbar.setOnBackClickListener(this);
        // The layout must contain the toolbar, since listeners are set on it with no null check.
        toolbar.setOnCloseClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        if (toolbar != null) {
            // The back icon is hidden when isVisible() is true and shown otherwise.
            toolbar.setBackIconVisibility(isVisible() ? View.GONE : View.VISIBLE);
        }
        bindPager(viewPager, indicator);
        // Starts the view 320 dp to the right and moves it to translationX 0 over 300 ms.
        ObjectAnimator translateAnim =
            ObjectAnimator.ofFloat(getView(), "translationX", DimensionUtils.dpToPx(320), 0);
        translateAnim.setDuration(300);
        translateAnim.start();
        if (viewPager != null) {
            // Runs after bindPager and jumps straight to the page at getPosition(), with no scroll
            // animation.
            viewPager.setCurrentItem(getPosition(), false);
        }
    }

    @Override
    public void onBackClick(View v) {
        if (panel != null) {
            if (listener != null) {
                // Back calls unbindItem with an empty URL, then hideAll; nothing happens when
                // panel is null, even if an adapter is set.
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
