/*
 * Banner row for region recommendations that turns a list of banner entries into slides, reports
 * ad and content events, and opens the banner target. createItem wraps each list entry in an
 * AdBannerItem, which shows an ad label chosen from the entry's mark value. Each slide shown sends
 * three expose reports through AdRouter; a click sends click tracking and three click reports,
 * then opens the link either through the ad web route or through PegasusRouter. categoryTid feeds
 * the event reporter and the category name used in tracking.
 */
package com.bilibili.pegasus.category;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.player.AppResources4;
import app.player.BannerEventReporter;
import app.player.SpmidParamsKt;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.AppHolder;
import com.bilibili.lib.router.Router;
import com.bilibili.pegasus.category.api.RegionRecommendVideo;
import com.bilibili.pegasus.router.AdRouter;
import com.bilibili.pegasus.router.PegasusRouter;

import java.util.List;

import tv.danmaku.bili.category.CategoryHelper;
import tv.danmaku.bili.category.CategoryMeta;
import tv.danmaku.bili.widget.Banner;

class CategoryBannerHolder extends CategoryFragmentBase.CategoryBannerHolder<RegionRecommendVideo.Banner> {
    /**
     * Package-visible and 0 until assigned; createBannerAdapter and the category lookup in onClick
     * both read it.
     */
    int categoryTid;

    private CategoryBannerHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected BannerEventReporter createBannerAdapter() {
        return BannerEventReporter.create(3, categoryTid);
    }

    static CategoryBannerHolder create(ViewGroup parent) {
        // The corner radius uses the system display metrics rather than the parent's context; at
        // density 3.0, 4 dp becomes 12 px.
        Banner banner = (Banner) LayoutInflater.from(parent.getContext())
                .inflate(AppResources4.LayoutIds.bili_app_layout_banner, parent, false);
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, Resources.getSystem().getDisplayMetrics());
        banner.setRadius(radius);
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
        }
        return new CategoryBannerHolder(banner);
    }

    @Override
    protected CategoryFragmentBase.CategoryBannerHolder.CategoryBannerItem<RegionRecommendVideo.Banner> createItem(Object dataSource, int position) {
        // Unchecked cast: dataSource must be a list of RegionRecommendVideo.Banner, and position
        // must be within it.
        List<RegionRecommendVideo.Banner> list = (List<RegionRecommendVideo.Banner>) dataSource;
        return new AdBannerItem(list.get(position));
    }

    @Override
    protected void onClick(CategoryBannerItem<RegionRecommendVideo.Banner> holder) {
        // A click on an item no longer in bannerItems gives -1 and is ignored.
        int position = bannerItems.indexOf(holder);
        if (position >= 0) {
            CategoryMeta category = CategoryHelper.getCategory(AppHolder.getApplication(), categoryTid);
            // Tracking and all three reports read data.uri before the next step rewrites it.
            CategoryTracker.trackHomeBannerClick(category == null ? null : category.mTypeName, holder.data.uri);
            AdRouter.reportClick(holder.data.isAdLoc, holder.data.isAd, holder.data.adCb, holder.data.srcId,
                    holder.data.index, holder.data.ip, holder.data.serverType,
                    holder.data.resourceId,
                    holder.data.id, false,
                    holder.data.cardIndex, null);
            AdRouter.reportMmaClick(holder.data.isAdLoc, holder.data.clickUrl, holder.data.srcId, holder.data.ip, holder.data.requestId, holder.data.extra);
            AdRouter.reportContentClick(holder.data.isAdLoc, holder.data.isAd, holder.data.adCb,
                    holder.data.srcId,
                    holder.data.index, holder.data.ip,
                    holder.data.serverType, holder.data.resourceId,
                    holder.data.id);
            // Rewrites uri on the shared data object, so later getLinkUrl calls and the JSON below
            // both carry the appended parameter.
            holder.data.uri = CategoryRouter.appendFromParam(holder.data.uri, "activity");
            // Ad banners open through the ad web route: a link that is not already the redirect
            // address is wrapped in it, with the link and the whole banner serialized to JSON,
            // both Base64-encoded as query parameters.
            if (holder.data.isAdLoc) {
                Uri uri = Uri.parse(holder.data.uri);
                if (!holder.data.uri.startsWith("http://cm.example/app/redirect") && !holder.data.uri.startsWith("https://cm.example/app/redirect")) {
                    Uri.Builder ubuilder = Uri.parse("http://cm.example/app/redirect").buildUpon();
                    if (uri != null) {
                        ubuilder.appendQueryParameter("jump_url", encodeBase64(holder.data.uri));
                        ubuilder.appendQueryParameter("data", encodeBase64(JSON.toJSONString(holder.data)));
                        uri = ubuilder.build();
                    }
                } else {
                    // A link that already is the redirect keeps its parameters and only gains the
                    // encoded banner data.
                    uri = uri.buildUpon().appendQueryParameter("data", encodeBase64(JSON.toJSONString(holder.data))).build();
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("uri", uri);
                Router.getGlobal().withExtras(bundle).open("action://ad/banner/use_ad_web");
            } else {
                // Non-ad banners get the spmid parameter and open through PegasusRouter.
                Uri uri = Uri.parse(holder.data.uri);
                uri = SpmidParamsKt.appendFromSpmid(uri, "traffic.area-rec.0.0");
                PegasusRouter.openUri(itemView.getContext(), uri, null, null, null, 0, false);
            }
        }
    }

    /**
     * Null or empty input gives "". Base64.DEFAULT wraps lines and ends with a newline, so "abc"
     * becomes "YWJj\n".
     */
    private String encodeBase64(String str) {
        return TextUtils.isEmpty(str) ? "" : new String(Base64.encode(str.getBytes(), Base64.DEFAULT));
    }

    @Override
    public void onSlideTo(Banner.BannerItem item) {
        super.onSlideTo(item);
        CategoryBannerItem<RegionRecommendVideo.Banner> bannerItem = (CategoryBannerItem<RegionRecommendVideo.Banner>) item;
        AdRouter.reportExpose(bannerItem.data.isAdLoc, bannerItem.data.isAd, bannerItem.data.adCb,
                bannerItem.data.srcId,
                bannerItem.data.index, bannerItem.data.ip,
                bannerItem.data.serverType, bannerItem.data.resourceId, bannerItem.data.id
                , bannerItem.data.requestId, bannerItem.data.creativeId,
                false, bannerItem.data.cardIndex, null);
        AdRouter.reportMmaExpose(bannerItem.data.isAdLoc,
                bannerItem.data.showUrl, bannerItem.data.srcId, bannerItem.data.ip, bannerItem.data.requestId,
                bannerItem.data.creativeId, bannerItem.data.extra);
        AdRouter.reportContentExpose(bannerItem.data.isAdLoc, bannerItem.data.isAd, bannerItem.data.adCb,
                bannerItem.data.srcId, bannerItem.data.index,
                bannerItem.data.ip, bannerItem.data.serverType, bannerItem.data.resourceId, bannerItem.data.id
                , bannerItem.data.requestId);
    }

    private static class AdBannerItem extends CategoryFragmentBase.CategoryBannerHolder.CategoryBannerItem<RegionRecommendVideo.Banner> {
        AdBannerItem(RegionRecommendVideo.Banner data) {
            super(data);
        }

        @Override
        public View createView(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(AppResources4.LayoutIds.bili_app_layout_banner_item_ad, parent, false);
            loadImage(view);
            return view;
        }

        @Override
        public String getImageUrl() {
            return data.image;
        }

        @Override
        public String getLinkUrl() {
            return data.uri;
        }

        @Override
        public void loadImage(View view) {
            ImageView adMark = (ImageView) view.findViewById(AppResources4.IdRes2.ad_label);
            bindAdLabel(adMark, data.cmMark);
            super.loadImage(view);
        }

        /**
         * A null view is skipped. Mark 1 or 3 shows ic_ad, 5 or 6 shows ic_ad_game, 7 or 8 shows
         * ic_ad_vip, and any other value, such as 0 or 2, hides the label.
         */
        private void bindAdLabel(ImageView adLabel, long cmMarkMask) {
            if (adLabel != null) {
                adLabel.setVisibility(View.VISIBLE);
                if (cmMarkMask == 1L || cmMarkMask == 3L) {
                    adLabel.setImageResource(AppResources4.DrawableIds.ic_ad);
                } else if (cmMarkMask == 5L || cmMarkMask == 6L) {
                    adLabel.setImageResource(AppResources4.DrawableIds.ic_ad_game);
                } else if (cmMarkMask == 7L || cmMarkMask == 8L) {
                    adLabel.setImageResource(AppResources4.DrawableIds.ic_ad_vip);
                } else {
                    adLabel.setVisibility(View.GONE);
                }
            }
        }
    }
}
