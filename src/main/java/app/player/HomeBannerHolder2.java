/*
 * Binds an auto-scrolling banner row on the mall home page and reports banner exposures and
 * clicks. bindBanners wraps each bean in a BannerItem2 that keeps its list position and hands the
 * list to AutoScrollBannerV2. It then installs slide and click listeners that cast items back to
 * BannerItem2 to reach the bean and position. Exposure goes through reportBannerShow: once for the
 * first item on the holder's first bind, then on each slide. The nightMode flag set in bindBanners
 * decides whether show() reveals the night cover, while applyNightMode sets the cover and
 * container background from its own argument.
 */
package app.player;

import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.home2.bean.HomeBannerItemBean;
import com.mall.ui.base.AutoScrollBannerV2;
import com.mall.ui.base.MallBaseFragment;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;
import com.mall.ui.base.TipsViewHolder;
import com.mall.ui.base.WrapperItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeBannerHolder2 extends TipsViewHolder {
    private AutoScrollBannerV2  banner;
    private View                bannerContainer;
    private View                nightCover;
    public  boolean             nightMode;
    private ArrayList<WrapperItems.BannerItem>   bannerItems;
    private MallBaseFragment fragment;

    /**
     * Positions whose page view has been created, set in BannerItem2.createView and emptied at the
     * start of each non-empty bindBanners call.
     */
    SparseBooleanArray exposedPositions = new SparseBooleanArray();
    /**
     * Stays true only until the first non-empty bind, so the manual exposure of item 0 below
     * happens once per holder, not on every rebind.
     */
    private boolean       firstBind     = true;

    public HomeBannerHolder2(View itemView, final MallBaseFragment mallBaseFragment) {
        super(itemView);
        fragment = mallBaseFragment;
        banner = (AutoScrollBannerV2) itemView.findViewById(R.id.home_banner_v2);
        bannerContainer = itemView.findViewById(R.id.mall_home_banner_container);
        nightCover = itemView.findViewById(R.id.one_banner_night_cover_v2);
    }

    public void bindBanners(List<HomeBannerItemBean> bannerItemBeans){
        // A null or empty list returns before anything changes, so the previous banners, listeners
        // and scroll state stay as they were.
        if (bannerItemBeans == null || bannerItemBeans.size() == 0) {
            return;
        }
        exposedPositions.clear();
        // Holds the result of isLightTheme; when true, show() makes the night cover visible.
        nightMode = ThemePreferences.isLightTheme(MallContext.getInstance().getApplication());
        bannerItems = new ArrayList<>();
        for(int i = 0 ; i < bannerItemBeans.size() ; i++){
            HomeBannerItemBean bean = bannerItemBeans.get(i);
            // Each wrapper records its index i so the listeners can report the banner's position,
            // e.g. the third bean gets position 2.
            bannerItems.add(new BannerItem2(bean, i));
        }
        banner.setBannerItems(bannerItems);
        banner.setIndicatorVisiable(View.VISIBLE);
        // Passes 4 * 1000 = 4000 to start auto-scrolling; for a single banner this is undone
        // further down, after the listeners are set.
        banner.startAutoScroll(4 * 1000);
        banner.setAllowGesture(true);

        // 给banner添加滑动监听器
        banner.setOnBannerSlideListener(bannerItem ->
                reportBannerShow(((BannerItem2) bannerItem).bean, ((BannerItem2) bannerItem).position));
        // 给banner添加点击监听器
        banner.setOnBannerClickListener(bannerItem -> {
            // Clicks on banners without a bean, picture or URL are ignored, the same guard
            // reportBannerShow applies.
            HomeBannerItemBean bannerBean = ((BannerItem2) bannerItem).bean;
            if (bannerBean == null || bannerBean.getPic() == null || bannerBean.getUrl() == null) {
                return;
            }
            String url = bannerBean.getUrl();
            fragment.openUrl(url);
            Map<String, String> extra = new HashMap<>(8);
            extra.put("url", url);
            extra.put("index", "" + ((BannerItem2) bannerItem).position);
            extra.put("bannerid", "" + bannerBean.getBannerId());
            extra.put("type", "" + bannerBean.getTargetUser());
            MallStatisticsReporter.INSTANCE.trackPageClick(R.string.mall_statistics_home_banner_v3, extra,
                    R.string.mall_statistics_home_pv_v3);
            StatisticsReporter.reportEvent(R.string.mall_statistics_home_banner, extra);
        });

        // 当只有1个banner的时候取消轮播与指示器显示
        if(bannerItemBeans.size() == 1){
            // Runs after the indicator was made visible and scrolling started above, so a
            // one-banner list ends with no indicator and no scrolling.
            banner.setIndicatorVisiable(View.GONE);
            banner.stopAutoScroll();
        }

        // 首次绑定的时候上报首个展示的banner
        if (firstBind) {
            // The slide listener covers later banners; the first one is reported here directly
            // with position 0.
            reportBannerShow(bannerItemBeans.get(0), 0);
            firstBind = false;
        }
    }

    /**
     * Sends one exposure to both statistics reporters with url, index, bannerid and type; items
     * missing a bean, picture or URL are skipped.
     */
    private void reportBannerShow(HomeBannerItemBean bannerBean, int position) {
        if (bannerBean == null || bannerBean.getPic() == null || bannerBean.getUrl() == null) {
            return;
        }

        Map<String, String> extra = new HashMap<>(8);
        extra.put("url", bannerBean.getUrl());
        extra.put("index", "" + position);
        extra.put("bannerid", "" + bannerBean.getBannerId());
        extra.put("type", "" + bannerBean.getTargetUser());
        MallStatisticsReporter.INSTANCE.trackPageExpose(R.string.mall_statistics_home_banner_expose_v3, extra,
                R.string.mall_statistics_home_pv_v3);
        StatisticsReporter.reportEvent(R.string.mall_statistics_home_banner_expose, extra);
        Log.e("BannerShow", "banner " + position + " showed");
    }


    public void hide() {
        if (banner != null) {
            banner.setVisibility(View.GONE);
            // Only banner is null-checked; the night cover is hidden together with it.
            nightCover.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (banner != null) {
            banner.setVisibility(View.VISIBLE);
            nightCover.setVisibility(nightMode ? View.VISIBLE : View.GONE);
        }
    }

    public void stopScroll() {
        if (banner != null) {
            banner.stopAutoScroll();
        }
    }

    public void startScroll(){
        // Resumes only when more than one banner is bound, so a single banner that bindBanners
        // stopped stays still.
        if(banner != null && bannerItems != null && bannerItems.size() > 1){
            banner.resumeAutoScroll();
        }
    }

    /**
     * Here the argument, not the nightMode field, decides: true shows the cover and picks the
     * night fallback background.
     */
    public void applyNightMode(boolean lightTheme){
        if (banner != null && nightCover != null && bannerContainer != null) {
            nightCover.setVisibility(lightTheme ? View.VISIBLE : View.GONE);
            bannerContainer
                    .setBackgroundDrawable(UiUtils.getDrawable(lightTheme ? R.drawable.mall_home_banner_fail_bg_night : R.drawable.mall_home_banner_fail_bg));
        }
    }

    /**
     * Page item pairing a banner bean with its index in the bound list; as an inner class, its
     * createView can update the holder's exposedPositions.
     */
    class BannerItem2 implements WrapperItems.BannerItem {

        HomeBannerItemBean bean;
        int position;

        BannerItem2(HomeBannerItemBean bean, int position) {
            this.bean = bean;
            this.position = position;
        }

        @Override
        public View createView(ViewGroup container) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.mall_home_banner_item_v2, container, false);
            BilipayImageView adv = (BilipayImageView) view.findViewById(R.id.banner_adv);

            String pic = null;
            if (bean != null) {
                pic = bean.getPic();
                if (exposedPositions != null && !exposedPositions.get(position)) {
                    exposedPositions.put(position, true);
                }
            }
            if (pic == null) {
                return view;
            }
            // The type is the text after the last '.', e.g. "a/b.gif" gives "gif" and goes to
            // loadFrescoImage; with no dot, lastIndexOf returns -1 and the whole string is
            // compared. The comparison is case-sensitive.
            String imgType = pic.substring(pic.lastIndexOf(".") + 1);
            if (imgType.equals("gif")) {
                ImageLoader.loadFrescoImage(pic, adv);
            } else {
                ImageLoader.loadImage(pic, adv);
            }

            return view;
        }
    }
}
