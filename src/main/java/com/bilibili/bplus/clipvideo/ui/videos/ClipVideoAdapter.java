/*
 * Feeds a two-column staggered grid whose top rows are fixed headers and the rest video cards.
 * Position alone decides the view type: with banners, 0 is the banner carousel and 1 the ranking
 * entrance; without them, 0 is the ranking entrance. Cards read videoList by the same adapter
 * position, so the caller puts a placeholder entry at the head of the list for each header row,
 * and getItemCount is simply the list size. setBannerList has to run before the grid lays out,
 * because getItemViewType calls isEmpty on the banner list for every position.
 */
package com.bilibili.bplus.clipvideo.ui.videos;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.player.AppResources7;
import app.player.ClipNavigation;
import app.player.DensityUtils2;
import app.player.EventTracker2;
import app.player.ErrorLogger2;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipBannerModel;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipUser;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideo;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.clipvideo.ui.widget.card.ClipVideoCardViewHolder;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import tv.danmaku.bili.widget.Banner;

public class ClipVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<ClipVideoItem> videoList;
    private List<ClipBannerModel> bannerList;
    /**
     * Full screen width, handed to each card holder when it is created.
     */
    private int cardWidth;

    private ClipVideoCardViewHolder.ClipCardActionListener cardListener;

    public ClipVideoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        cardWidth = DensityUtils2.getScreenWidth(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder = null;
        if (i == 0) {
            // Banner and ranking rows span both columns; cards take one.
            holder = new BannerViewHolder(inflater.inflate(AppResources7.LayoutIds.item_clip_video_banner, viewGroup, false));
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        } else if (1 == i) {
            holder = ClipVideoCardViewHolder.create(context, viewGroup, cardWidth);
        } else if (2 == i) {
            holder = new HotViewHolder(inflater.inflate(AppResources7.LayoutIds.item_clip_video_hot, viewGroup, false));
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }

        return holder;
    }

    // 0: banner, 1: video card, 2: ranking entrance
    @Override
    public int getItemViewType(int position) {
        // Example: with banners, positions 0, 1, 2 give types 0, 2, 1; without banners they give
        // 2, 1, 1.
        if (bannerList.isEmpty()) {
            return position == 0 ? 2 : 1;
        } else {
            return position == 0 ? 0 : position == 1 ? 2 : 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The ranking holder only wires its click; it has no data to bind.
        if (holder instanceof HotViewHolder) {
            ((HotViewHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker2.track("homepage_ranking_entrance_click");
                    ClipNavigation.openClipTop(context);
                }
            });
        } else if (holder instanceof BannerViewHolder) {
            final BannerViewHolder bannerHolder = (BannerViewHolder) holder;
            if (!bannerList.isEmpty()) {
                final List<Banner.BannerItem> items = new ArrayList<>();
                // Converts every banner model to a BannerItem2 and collects them; with no
                // scheduler applied the chain runs synchronously during binding, so onCompleted
                // fills the carousel before this method returns.
                Observable.from(bannerList)
                        .map(new Func1<ClipBannerModel, BannerItem2>() {
                            @Override
                            public BannerItem2 call(ClipBannerModel clipBannerModel) {
                                return toBannerItem(clipBannerModel);
                            }

                            public BannerItem2 toBannerItem(ClipBannerModel banner) {
                                return new BannerItem2(banner);
                            }
                        })
                        .subscribe(new Subscriber<BannerItem2>() {
                            public void addItem(BannerItem2 item) {
                                items.add(item);
                            }

                            @Override
                            public void onCompleted() {
                                bannerHolder.banner.setBannerItems(items);
                                bannerHolder.banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
                                    @Override
                                    public void onClick(Banner.BannerItem bannerItem) {
                                        EventTracker2.track("homepage_banner_click");
                                        // Only BannerItem2 carries a model, so other items are
                                        // ignored on click.
                                        if (bannerItem instanceof BannerItem2) {
                                            openBannerLink(((BannerItem2) bannerItem).getBanner());
                                        }
                                    }
                                });
                                // Starts the carousel at the first slide when there is at least
                                // one.
                                if (items.size() > 0) {
                                    bannerHolder.banner.setCurrentItem(0);
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onNext(BannerItem2 bannerItem) {
                                addItem(bannerItem);
                            }
                        });
            }
        } else if (holder instanceof ClipVideoCardViewHolder) {
            // Position indexes videoList directly; header positions hold null placeholders, which
            // the null check below skips, as does any item missing its video or user.
            ClipVideoItem item = videoList.get(position);
            if (item != null) {
                ClipVideo mClipVideo = item.mClipVideo;
                ClipUser mClipUser = item.mClipUser;
                if (mClipVideo != null && mClipUser != null) {
                    ((ClipVideoCardViewHolder) holder).bind((ClipVideoCardViewHolder) holder, item, position);
                    ((ClipVideoCardViewHolder) holder).setListener(cardListener);
                }
            }
        }

    }

    public void setCardListener(ClipVideoCardViewHolder.ClipCardActionListener cardListener) {
        this.cardListener = cardListener;
    }

    @Override
    public int getItemCount() {
        // Counts every entry, placeholders included; a null list means an empty grid.
        return videoList == null ? 0 : videoList.size();
    }

    /**
     * Keeps the caller's list reference rather than a copy, so items the caller later appends to
     * that list show up on the next bind.
     */
    public void setVideoList(List<ClipVideoItem> update) {
        this.videoList = update;
        int size = videoList == null ? 0 : videoList.size();
        if (getItemCount() < size) {
            final int index = size - 1;
            notifyItemChanged(index);
        } else {
            notifyDataSetChanged();
        }
    }

    public void setBannerList(List<ClipBannerModel> bannerList) {
        this.bannerList = bannerList;
    }

    private void openBannerLink(ClipBannerModel banner) {
        if (banner != null && banner.link != null) {
            if (banner.link.startsWith("http://") || banner.link.startsWith("https://")) {
                EventTracker2.track("homepage_h5_click");
                ClipNavigation.openUri(context, banner.link);
            } else if (banner.link.startsWith("clipapp://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(banner.link));
                    context.startActivity(intent);
                } catch (Exception e) {
                    ErrorLogger2.log(e);
                }
            }
        }
    }

    /**
     * Wraps a banner model so the carousel can build its slide from it and hand the model back on
     * click.
     */
    private class BannerItem2 extends Banner.BannerItem {
        ClipBannerModel banner;

        private BannerItem2(ClipBannerModel banner) {
            this.banner = banner;
        }

        @Override
        public View createItemView(ViewGroup container) {
            final StaticImageView view = new StaticImageView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Requests a 960 by 300 thumbnail of the cover for the full-size image view.
            view.setThumbWidth(960);
            view.setThumbHeight(300);
            ImageLoader.getInstance().loadImage(banner.cover, view);
            return view;
        }

        public ClipBannerModel getBanner() {
            return banner;
        }
    }

    private static class BannerViewHolder extends RecyclerView.ViewHolder {
        Banner banner;

        private BannerViewHolder(View v) {
            super(v);
            banner = (Banner) v.findViewById(AppResources7.ViewIds.banner);
        }
    }

    private static class HotViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;

        public HotViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(AppResources7.ViewIds.root);
        }
    }

}
