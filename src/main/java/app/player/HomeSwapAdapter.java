/*
 * Shows a swap row in the home list whose cycle icon spins while the bound SharkItem has shark
 * set. Each holder builds its own endless rotation once. bindItem starts or clears that rotation
 * from the flag and installs a click listener that sets the flag, reports a swap with the item
 * title and passes the item to the home view's showBanner.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.domain.home.v2.SharkItem;
import com.bilibili.music.app.ui.home.HomeContract;

public class HomeSwapAdapter extends BaseDelegate<SharkItem, HomeSwapAdapter.HomeSwapViewHolder> {
    public HomeSwapAdapter(HomeContract.HomeView weakRef) {
        super(weakRef);
    }

    @NonNull
    @Override
    protected HomeSwapViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.music_item_home_swap, parent, false);
        HomeSwapViewHolder holder = new HomeSwapViewHolder(view);
        return holder;
    }

    @Override
    protected void bindViewHolder(@NonNull HomeSwapViewHolder holder, @NonNull SharkItem item) {
        bindItem(holder, item);
    }

    protected void bindItem(@NonNull HomeSwapViewHolder holder, @NonNull SharkItem item) {
        if (item.shark) {
            holder.cycleView.startAnimation(holder.rotateAnimation);
        } else {
            holder.cycleView.clearAnimation();
        }

        // Replaced on every bind so it captures the current item. Setting shark changes that item,
        // and bindItem only starts the spin when the row is next bound.
        holder.itemView.setOnClickListener(v -> {
            if (getHomeView().get() != null) {
                item.shark = true;
                DataStatistics.getInstance().reportSwap(item.title);
                getHomeView().get().showBanner(item);
            }
        });
    }

    static class HomeSwapViewHolder extends RecyclerView.ViewHolder {
        private final View cycleView;
        private final RotateAnimation rotateAnimation;

        public HomeSwapViewHolder(View itemView) {
            super(itemView);
            cycleView = itemView.findViewById(R.id.cycle);
            // Rotates from 360 to 0 degrees about the view's center, so the icon turns
            // counterclockwise. With a linear interpolator and a 500 ms duration that is one full
            // turn every half second, restarted forever.
            rotateAnimation = new RotateAnimation(360f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(500L);
            rotateAnimation.setRepeatMode(Animation.RESTART);
        }
    }
}
