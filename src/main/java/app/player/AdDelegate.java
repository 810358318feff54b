/*
 * Shows one advertisement banner as a row in the home feed. When bound, it loads the banner's
 * poster, sets its title, and shows the description and tag only when they are present. Each click
 * sends statistics when the row has a valid adapter position, then routes the banner's schema
 * through openAd. When the row is attached, reportExposure reports it to HomeFeedManager using the
 * item at the holder's adapter position.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.music.app.base.statistic.HomeFeedManager;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.domain.home.bean.BannerBean;
import com.bilibili.music.app.domain.home.v2.AdBannerItem;
import com.bilibili.music.app.domain.home.v2.ViewItem;
import com.bilibili.music.app.ui.home.HomeContract;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.facebook.drawee.view.SimpleDraweeView;

public class AdDelegate extends BaseDelegate<AdBannerItem, AdDelegate.AdViewHolder> {

    public AdDelegate(HomeContract.HomeView homeView) {
        super(homeView);
    }

    @NonNull
    @Override
    protected AdViewHolder createViewHolder(@NonNull LayoutInflater layoutInflater,
                                        @NonNull ViewGroup parent) {
        return new AdViewHolder(
                layoutInflater.inflate(R.layout.music_item_home_ad, parent, false));
    }

    @Override
    protected void bindViewHolder(@NonNull AdViewHolder holder, @NonNull AdBannerItem item) {
        bindAd(holder, item);
    }

    /**
     * Layout depends on the description. An empty description gives a two-line title and hides
     * both the label and the subtitle layout. A non-empty description gives a one-line title and
     * shows the subtitle row, and the label inside it appears only when the tag is non-empty. For
     * example, a description "new" with an empty tag gives a one-line title, a hidden label and a
     * visible subtitle "new".
     */
    protected void bindAd(@NonNull AdViewHolder holder, @NonNull AdBannerItem item) {
        BannerBean banner = item.banner;
        // The raw image URL is converted with toXXLargeImageUrl for this context before it is
        // loaded into the poster view.
        ImageLoader.INSTANCE.load(
                ImageUrlUtils.toXXLargeImageUrl(holder.itemView.getContext(), banner.bannerImgUrl),
                holder.posterView);
        holder.titleView.setText(banner.bannerTitle);
        if (TextUtils.isEmpty(banner.bannerDesc)) {
            holder.titleView.setMaxLines(2);
            holder.labelView.setVisibility(View.GONE);
            holder.subTitleLayout.setVisibility(View.GONE);
        } else {
            holder.subTitleLayout.setVisibility(View.VISIBLE);
            holder.titleView.setMaxLines(1);
            if (TextUtils.isEmpty(banner.bannerTag)) {
                holder.labelView.setVisibility(View.GONE);
            } else {
                holder.labelView.setVisibility(View.VISIBLE);
                holder.labelView.setText(banner.bannerTag);
            }
            holder.subTitleView.setVisibility(View.VISIBLE);
            holder.subTitleView.setText(banner.bannerDesc);
        }
        // The listener is replaced on every bind so it captures the current banner. Statistics are
        // sent only when getAdapterPosition() is valid, but the ad still opens either way.
        holder.itemView.setOnClickListener((v) -> {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                sendStatistics(holder.getAdapterPosition());
            }
            // getHomeView().get() can return null; openAd checks for that and then does nothing.
            openAd(banner, (PageRouter) getHomeView().get());
        });
    }

    @Override
    protected void onViewAttached(@NonNull AdViewHolder holder) {
        // Exposure logic lives in reportExposure, so this override just forwards to it.
        reportExposure(holder);
    }

    /**
     * Calls super.onViewAttached first, then reports the exposure only when getAdapterPosition() is not
     * NO_POSITION.
     */
    protected void reportExposure(@NonNull AdViewHolder holder) {
        super.onViewAttached(holder);
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            // The adapter position indexes the adapter's item list, and the item there is cast to
            // ViewItem.
            ViewItem item = (ViewItem) getAdapter().getItems().get(holder.getAdapterPosition());
            HomeFeedManager.INSTANCE.reportModuleExposed(item);
        }
    }

    private void openAd(BannerBean banner, PageRouter router) {
        if (router != null) {
            Uri uri = Uri.parse(banner.schema);
            if (uri != null) {
                if ("music".equals(uri.getHost())) {
                    router.openUrl(banner.schema);
                } else {
                    MusicRouter.open(router.getContext(), uri, false);
                }
            }
        }
    }

    /**
     * The five subviews are looked up once per holder, so bindAd only sets values on them.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout subTitleLayout;
        TextView subTitleView;
        TintTextView labelView;
        TextView titleView;
        SimpleDraweeView posterView;
        public AdViewHolder(View itemView) {
            super(itemView);
            subTitleLayout = (LinearLayout) itemView.findViewById(R.id.cl_home_ad_sub_title);
            subTitleView = (TextView) itemView.findViewById(R.id.tv_home_ad_sub_title);
            labelView = (TintTextView) itemView.findViewById(R.id.tv_home_ad_label);
            titleView = (TextView) itemView.findViewById(R.id.tv_home_ad_title);
            posterView = (SimpleDraweeView) itemView.findViewById(R.id.poster_home_ad);
        }
    }
}
