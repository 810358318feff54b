/*
 * Binds a swap control for a home-page section: a view that spins while the item is loading and,
 * when tapped, reports a statistic and asks the home view to handle the section's position and id.
 * SwapSectionItem holds the loading flag, the statistic key and the ids. It keeps only a weak
 * reference to the home view, so the item doesn't stop that view from being garbage collected.
 */
package app.player;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.ui.home.MusicHomeContract;

import java.lang.ref.WeakReference;

/**
 * Swap current section object
 */
public class SwapSectionViewHolder extends ItemViewHolder2<SwapSectionViewHolder.SwapSectionItem> {

    public static final int layoutRes = R.layout.music_item_home_swap_section;
    private final View cycleView;
    private final RotateAnimation rotateAnimation;

    public SwapSectionViewHolder(View itemView) {
        super(itemView);
        cycleView = itemView.findViewById(R.id.cycle);
        // Rotates from 360 to 0 degrees around the view's centre, so it turns counter-clockwise,
        // one turn every 500 ms at constant speed, repeating until cleared.
        rotateAnimation = new RotateAnimation(360f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }

    @Override
    public void bindItem(SwapSectionItem item) {
        if (item.loading) {
            cycleView.startAnimation(rotateAnimation);
        } else {
            // Clearing matters on rebind: without it, a recycled holder that spun for a loading
            // item would keep spinning for an idle one.
            cycleView.clearAnimation();
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The statistic is reported on every tap, even when the home view is gone and no
                // action follows.
                DataStatistics.getInstance().reportSwap(item.statKey);
                MusicHomeContract.HomeView homeView = item.contextRef.get();
                if (homeView != null) {
                    homeView.handleAction(item.position, item.sectionId);
                }
            }
        });
    }

    public static class SwapSectionItem implements ViewTyped {

        public boolean loading;
        final WeakReference<MusicHomeContract.HomeView> contextRef;
        public int position;
        int sectionId;
        String statKey;

        public SwapSectionItem(boolean loading,
                               MusicHomeContract.HomeView contextRef,
                               int position,
                               int sectionId,
                               final String statKey) {
            this.loading = loading;
            this.contextRef = new WeakReference<>(contextRef);
            this.position = position;
            this.sectionId = sectionId;
            this.statKey = statKey;
        }

        @Override
        public int getViewType() {
            return layoutRes;
        }
    }
}
