/*
 * Shows hot strategy entries as a section without an arrow. setupViews sets the title, attaches a
 * HotStrategyAdapter that shares the outer callback's listener, and hides the arrow.
 * bindStrategies passes the list on. Each HotStrategyItemHolder shows a cover, a title and the
 * game name, then either a play icon (video entries) or up and view counts over a gradient (all
 * other entries).
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameHotStrategy;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.List;

public class HotStrategyHolder extends BaseSectionHolder {
    private HotStrategyAdapter strategyAdapter;

    @Override
    public void bind(Object data) {
        bindStrategies((List<BiligameHotStrategy>) data);
    }

    public HotStrategyHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
                             @NonNull ItemAdapter2 callback) {
        super(inflater, parent, callback);
    }

    @Override
    protected void setupViews(@NonNull LayoutInflater inflater) {
        super.setupViews(inflater);
        groupTitle.setText(AppResources6.StringIds.biligame_featured_hot_stragtegy_text);
        strategyAdapter = new HotStrategyAdapter(inflater);
        strategyAdapter.setListener(getCallback().listener);
        recyclerView.setAdapter(strategyAdapter);
        // Called after the adapter is attached, so the section arrow stays hidden for this holder.
        setArrowVisible(false);
    }

    public void bindStrategies(List<BiligameHotStrategy> items) {
        strategyAdapter.setItems(items);
    }

    private static class HotStrategyAdapter extends BaseItemAdapter<BiligameHotStrategy> {

        private HotStrategyAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            return HotStrategyItemHolder.create(inflater, parent, this);
        }
    }


    public static class HotStrategyItemHolder extends CallbackViewHolder implements Bindable {
        /**
         * These views are package-private, so other classes in app.player can reach them directly.
         */
        StaticImageView coverImage;
        TextView titleView;
        TextView subtitleView;
        TextView upCountView;
        TextView viewCountView;
        ImageView videoPlayIcon;
        View gradientView;

        @Override
        public void bind(Object data) {
            bindStrategy((BiligameHotStrategy) data);
        }

        private static HotStrategyItemHolder create(LayoutInflater inflater, ViewGroup parent,
                                                    ItemAdapter2 callback) {
            View itemView = inflater.inflate(AppResources6.LayoutIds.biligame_item_featured_hot_strategy, parent, false);
            return new HotStrategyItemHolder(itemView, callback);
        }

        private HotStrategyItemHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
            coverImage = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.image);
            titleView = (TextView) itemView.findViewById(AppResources6.IdRes2.title);
            subtitleView = (TextView) itemView.findViewById(AppResources6.IdRes2.title2);
            upCountView = (TextView) itemView.findViewById(AppResources6.IdRes2.up_count);
            viewCountView = (TextView) itemView.findViewById(AppResources6.IdRes2.view_count);
            videoPlayIcon = (ImageView) itemView.findViewById(AppResources6.IdRes2.video_play);
            gradientView = itemView.findViewById(AppResources6.IdRes2.ll_gradient);
        }

        public void bindStrategy(BiligameHotStrategy item) {
            GameImageLoader.loadImage(item.coverImage, coverImage);
            titleView.setText(item.title);
            subtitleView.setText(GameStatusUtils.joinNonEmpty(
                item.gameName,item.expandedName));
            // The video case only swaps the visibility of the gradient and the play icon; the up
            // and view count texts are written only in the other branch.
            if (item.contentType == BiligameHotStrategy.STRATEGY_TYPE_VIDEO) {
                gradientView.setVisibility(View.GONE);
                videoPlayIcon.setVisibility(View.VISIBLE);
            } else {
                // The counts go through String.valueOf, so they appear as raw numbers with no
                // short formatting.
                upCountView.setText(String.valueOf(item.upCount));
                viewCountView.setText(String.valueOf(item.viewCount));
                gradientView.setVisibility(View.VISIBLE);
                videoPlayIcon.setVisibility(View.GONE);
            }
            itemView.setTag(item);
        }
    }

}
