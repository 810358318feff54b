/*
 * Renders the shop home ad area in one of two forms: a single static image when there is exactly
 * one ad, or an auto-scrolling banner for two or more. The constructor reads the screen width once
 * and sizes the banner, the single image and its night cover to a fixed aspect ratio before any
 * binding. A tap on either form reports a statistics event with the ad's index and passes the ad's
 * url to the presenter. In night theme, dark backgrounds and a cover view are shown over the
 * images.
 */
package com.mall.ui.shop.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mall.ui.base.BaseViewHolder;
import app.player.DensityUtils2;
import app.player.ResourceIds10;
import app.player.StatisticsReporter;
import app.player.ThemePreferences;

import com.bilibili.lib.image.ScalableImageView;
import com.mall.base.ImageLoader;
import com.mall.base.adv.AdvExposer;
import com.mall.base.context.MallContext;
import com.mall.domain.shop.home.ShopHomeAdvBean;
import com.mall.ui.widget.AutoScrollBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.bili.widget.Banner;

public class ShopHomeBannerHolder extends BaseViewHolder {

    private int screenWidth = -1;
    private int bannerHeight = 0;
    private AutoScrollBanner banner;
    private ScalableImageView singleBannerImage;
    private View singleBannerView;
    private View nightCover;
    private ShopHomeContract.Presenter presenter;

    public ShopHomeBannerHolder(View itemView, ShopHomeContract.Presenter presenter) {
        super(itemView);
        this.presenter = presenter;
        // The width comes from the application's default display, not from the holder's parent,
        // and it is read before adjustSize, which needs it.
        final WindowManager manager = (WindowManager) MallContext.getInstance().getApplication().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(localDisplayMetrics);
        screenWidth = localDisplayMetrics.widthPixels;

        banner = (AutoScrollBanner) itemView.findViewById(ResourceIds10.IdRes2.shop_banner);
        setupIndicator();
        adjustSize(banner);

        singleBannerImage = itemView.findViewById(ResourceIds10.IdRes2.shop_banner_one);
        adjustSize(singleBannerImage);

        singleBannerView = itemView.findViewById(ResourceIds10.IdRes2.one_banner_view);
        nightCover = itemView.findViewById(ResourceIds10.IdRes2.one_banner_night_cover);
        adjustSize(nightCover);
    }

    public void bind(final List<ShopHomeAdvBean> advBeanList) {
        // A null or empty list passes null to both exposers and returns without changing any
        // visibility.
        if (advBeanList == null || advBeanList.size() < 1) {
            AdvExposer.expose(null);
            AdvExposer.exposeMma(null);
        } else {
            // An earlier bind with a null single ad may have hidden this recycled item, so it is
            // made visible again first.
            itemView.setVisibility(View.VISIBLE);
            if (ThemePreferences.isNightTheme(MallContext.getInstance().getApplication())) {
                nightCover.setVisibility(View.VISIBLE);
                singleBannerImage.setBackgroundDrawable(DensityUtils2.getDrawable(ResourceIds10.DrawableRes.mall_home_card_bg_night));
            } else {
                nightCover.setVisibility(View.GONE);
            }
            // Exactly one ad: the scrolling banner is hidden, the static image view is shown, and
            // the night cover is set again to match the theme.
            if (advBeanList.size() == 1) {
                banner.setVisibility(View.GONE);
                singleBannerView.setVisibility(View.VISIBLE);
                if (ThemePreferences.isNightTheme(MallContext.getInstance().getApplication())) {
                    nightCover.setVisibility(View.VISIBLE);
                } else {
                    nightCover.setVisibility(View.GONE);
                }
                final ShopHomeAdvBean advBean = advBeanList.get(0);
                // A null sole entry hides the whole item, which undoes the visibility set above.
                if (advBean == null) {
                    itemView.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(advBean.img)) {
                        ImageLoader.loadImage(advBean.img, singleBannerImage);
                    } else {
                        // An empty image url is passed as null, so the loader gets no url for this
                        // view.
                        ImageLoader.loadImage(null, singleBannerImage);
                    }
                    singleBannerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The single image is always reported as index 0.
                            Map<String, String> params = new HashMap<>(4);
                            params.put("index", "0");
                            StatisticsReporter.reportEvent(ResourceIds10.StringRes.mall_statistics_shop_detail_shop_index_banner, params);
                            presenter.onTextSelected(advBean.url);
                        }
                    });
                }
            } else {
                // Two or more ads: the banner is shown, and the static view and its cover are
                // hidden. Each ad is wrapped with its list index, so three ads become items at
                // positions 0, 1 and 2.
                banner.setVisibility(View.VISIBLE);
                singleBannerView.setVisibility(View.GONE);
                nightCover.setVisibility(View.GONE);
                final List<Banner.BannerItem> list = new ArrayList<>();
                for (int i = 0; i < advBeanList.size(); i++) {
                    final ShopHomeAdvBean arg = advBeanList.get(i);
                    final BannerItem2 item = new BannerItem2(arg, i);
                    list.add(item);
                }

                banner.setBannerItems(list);
                banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
                    @Override
                    public void onClick(Banner.BannerItem banner) {
                        // Every item given to setBannerItems is a BannerItem2, so this cast holds.
                        // A null ad still reports its index but opens nothing.
                        ShopHomeAdvBean adv = ((BannerItem2) banner).bean;
                        Map params = new HashMap(4);
                        params.put("index", "" + ((BannerItem2) banner).position);
                        StatisticsReporter.reportEvent(ResourceIds10.StringRes.mall_statistics_shop_detail_shop_index_banner, params);
                        if (adv != null) {
                            presenter.onTextSelected(adv.url);
                        }
                    }
                });
                banner.startAutoScroll(5000);
            }
        }
    }

    /**
     * Width is the screen width minus the left-margin dimension taken twice. Height is screen
     * width times 110 divided by 351, truncated: a 1080-pixel screen gives 118800 / 351, about
     * 338.46, stored as 338. The view must sit in a FrameLayout, since its params are cast to that
     * class.
     */
    private void adjustSize(View view) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = screenWidth - DensityUtils2.getDimensionPixelSize(ResourceIds10.DimenRes.mall_shop_home_adv_marginleft)
                - DensityUtils2.getDimensionPixelSize(ResourceIds10.DimenRes.mall_shop_home_adv_marginleft);
        // height follows a 351:110 ratio of the screen width
        layoutParams.height = (int) (screenWidth * 110 * 1.0 / 351);
        // Each call overwrites this, and all three views get the same height.
        bannerHeight = layoutParams.height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Centers the page indicator at the bottom of the banner, raised by a dimension resource. It
     * does nothing when the banner or its indicator params are null.
     */
    private void setupIndicator() {
        if (banner != null) {
            FrameLayout.LayoutParams indicatorParams = banner.getIndicatorParams();
            if (indicatorParams != null) {
                indicatorParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                indicatorParams.bottomMargin = DensityUtils2.getDimensionPixelSize(ResourceIds10.DimenRes.mall_shop_home_adv_indicator_margin_bottom);
                banner.setIndicatorParams(indicatorParams);
            }
        }
    }


    /**
     * Banner item that keeps the ad and its list position, so the click listener can report the
     * index and open the ad's url.
     */
    static class BannerItem2 extends Banner.BannerItem {

        ShopHomeAdvBean bean;
        int position;

        BannerItem2(ShopHomeAdvBean bean, int position) {
            this.bean = bean;
            this.position = position;
        }

        @Override
        public View createView(ViewGroup parent) {
            // A new view is inflated on every call and the theme is checked at that moment, so the
            // night styling follows the theme at creation time.
            final View root = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds10.LayoutRes2.mall_home_banner_item, parent, false);
            final ScalableImageView bannerIv = root.findViewById(ResourceIds10.IdRes2.banner_adv);
            final View nightCover = root.findViewById(ResourceIds10.IdRes2.banner_multi_night_cover);
            if (ThemePreferences.isNightTheme(MallContext.getInstance().getApplication())) {
                nightCover.setVisibility(View.VISIBLE);
                bannerIv.setBackgroundDrawable(DensityUtils2.getDrawable(ResourceIds10.DrawableRes.mall_home_img_no_radius_bg_night));
            } else {
                nightCover.setVisibility(View.GONE);
            }
            if (bean != null) {
                ImageLoader.loadImage(bean.img, bannerIv);
            }
            return root;
        }
    }
}
