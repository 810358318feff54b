/*
 * Manages the banner carousel, using views found in the activity's root layout. bindBanners wraps
 * each banner bean in a carousel item, starts scrolling, and routes clicks to the activity's
 * openSchema with a click report. showBanners, hideBanners and setNightMode toggle the carousel,
 * the night cover and the container background. The activity calls setNightMode from applyTheme,
 * then from showPanel either bindBanners with showBanners, or hideBanners.
 */
package com.bilibili.lib.biliwallet.ui.walletv2;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.ImageHelper;
import app.player.ItemViewHolder;
import app.R;

import com.alibaba.fastjson.JSON;
import app.player.ThemeManager;
import com.bilibili.lib.bilipay.utils.ReportUtils;
import com.bilibili.lib.biliwallet.domain.bean.walletv2.MineWalletBannersBean;
import com.bilibili.lib.biliwallet.ui.widget.banner.AutoScrollBannerV2;
import com.bilibili.lib.biliwallet.ui.widget.banner.BannerItems;
import com.bilibili.lib.image.ScalableImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 「钱包 banner Holder」
 *
 */
public class MineWalletBannerHolder extends ItemViewHolder
{
    private final AutoScrollBannerV2            banner;
    private final View                          coverView;
    private final FrameLayout                   container;
    private ArrayList<BannerItems.Item>         bannerItems;
    private MineWalletActivity                  activity;


    public MineWalletBannerHolder(@NonNull MineWalletActivity activity, @NonNull View rootView)
    {
        super(rootView);
        banner = (AutoScrollBannerV2) rootView.findViewById(R.id.wallet_banner);
        coverView = rootView.findViewById(R.id.wallet_banner_night_cover);
        container = (FrameLayout) rootView.findViewById(R.id.banners_container);
        this.activity = activity;
    }

    public void bindBanners(List<MineWalletBannersBean> bindList)
    {
        // An empty list hides the container and returns early, leaving any earlier bannerItems and
        // carousel state untouched.
        if (bindList == null || bindList.size() == 0)
        {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        // A fresh list is built on each call, and each item keeps its bean and its index in
        // bindList.
        bannerItems = new ArrayList<>();
        for (int i = 0; i < bindList.size(); i++)
        {
            MineWalletBannersBean bean = bindList.get(i);
            bannerItems.add(new BannerItem(bean, i));
        }
        banner.setBannerItems(bannerItems);
        banner.setIndicatorVisiable(View.VISIBLE);
        // Auto-scroll and the indicator are turned on for every list, then undone below for a
        // single banner. For example, three banners keep scrolling with 4000 passed to
        // startAutoScroll, while one banner does not scroll.
        banner.startAutoScroll(4000);
        banner.setAllowGesture(true);
        // The cast holds because every item given to the carousel is a BannerItem built above.
        banner.setOnBannerClickListener(item -> {
            MineWalletBannersBean realBean = ((BannerItem) item).bean;
            activity.openSchema(realBean.link);
            Map<String, String> map = new HashMap<>(1);
            map.put("url", realBean.link);
            ReportUtils.reportClick("app_mine_wallet_banner", JSON.toJSONString(map));
        });
        if (bindList.size() == 1)
        {
            banner.setIndicatorVisiable(View.GONE);
            banner.stopAutoScroll();
        }
    }

    public void hideBanners()
    {
        // Only the banner and its cover are hidden; the activity hides the container itself before
        // calling this.
        if (banner != null)
        {
            banner.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }
    }

    public void showBanners()
    {
        if (banner != null)
        {
            banner.setVisibility(View.VISIBLE);
            // The cover follows the current theme, not the flag last passed to setNightMode.
            coverView.setVisibility(ThemeManager.isNightMode() ? View.VISIBLE : View.GONE);
        }
    }

    public void setNightMode(boolean nightMode)
    {
        // applyTheme calls this before any data arrives, so the cover can become visible here;
        // showBanners or hideBanners later sets it for the actual data.
        if (banner != null && coverView != null && container != null)
        {
            coverView.setVisibility(nightMode ? View.VISIBLE : View.GONE);
            container.setBackgroundResource(nightMode ? R.drawable.bilipay_mine_wallet_banner_bg_night
                    : R.drawable.bilipay_mine_wallet_banner_bg);
        }
    }

    class BannerItem implements BannerItems.Item
    {
        MineWalletBannersBean bean;
        int                   position;

        BannerItem(MineWalletBannersBean bean, int position)
        {
            this.bean = bean;
            this.position = position;
        }

        @Override
        public View createView(ViewGroup parent)
        {
            View bannersItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                    bilipay_mine_wallet_banners_item, parent, false);
            ScalableImageView imageView = (ScalableImageView)bannersItem.findViewById(R.id.banners_item);
            // A missing bean or logo leaves the image view without a loaded image, but the item
            // view is still returned.
            if (bean != null && !TextUtils.isEmpty(bean.logo))
            {
                ImageHelper.loadImage(bean.logo, imageView);
            }
            return bannersItem;
        }
    }
}
