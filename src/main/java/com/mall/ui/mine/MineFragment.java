/*
 * Builds the mall's personal page: a user header, a notice strip, a horizontal row of order icons,
 * one banner and a four-column grid of function icons. A MinePresenterImpl created in
 * onViewCreated holds the data. hideLoading pulls getMineData and getUserInfo from it and rebinds
 * every section, while onUserInfoLoaded redraws only the header. Pull-to-refresh, onResume and a
 * successful login return all reach the presenter through setRefreshEnabled. setRefreshing and
 * onRefreshDone toggle the pull gesture and stop the spinner. Header taps while logged out start
 * login with request code 290, which onActivityResult matches.
 */
package com.mall.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.ThemePreferences;
import app.player.ThemeUtils;
import app.player.AccountServiceImpl;
import app.player.ResourceIds10.ColorRes2;
import app.player.ResourceIds10.DimenRes2;
import app.player.ResourceIds10.DrawableRes2;
import app.player.ResourceIds10.IdRes2;
import app.player.ResourceIds10.LayoutRes2;
import app.player.ResourceIds10.StringRes2;
import app.player.MallStatisticsReporter;
import app.player.StatisticsReporter;
import app.player.UiUtils;

import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.ui.UiResources;
import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode;
import com.bilibili.lib.ui.CircleImageView;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallUrlBuilder;
import com.mall.base.ImageLoader;
import com.mall.domain.mine.MineDataBean;
import com.mall.domain.mine.MineDataVoBean;
import com.mall.domain.mine.MineIconListBean;
import com.mall.domain.mine.UserInfo;
import com.mall.ui.base.MallBaseFragment;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineFragment extends MallBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MineContract.MineView {

    private BilipayImageView vipLabelView;
    private View userNameContainer;
    private View nightCover;
    /**
     * Created and attached in onViewCreated before any other setup, because initUserViews and
     * hideLoading read from it; showData can replace it.
     */
    private MineContract.MinePresenter presenter;
    private RecyclerView orderInfoRecycler;
    private RecyclerView funRecycler;
    private MineFunAdapter funAdapter;
    private MineIconListAdapter orderAdapter;
    private TextView userName;
    private TextView userSign;
    private CircleImageView portrait;
    private View bannerArea;
    private ScalableImageView bannerImage;
    private TextView noticeText;
    private ImageView noticeImage;
    private View noticeArea;
    /**
     * This is noticeImage's drawable cast to Animatable. It starts when a notice is shown and
     * stops in onDestroyView.
     */
    private Animatable noticeAnim;
    private LinearLayout headArea;
    private View vipBadge;
    private ImageView vipLevelIcon;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Looked up from the router under the name account in initUserViews, then used to start login.
     */
    private AccountServiceImpl accountService;
    /**
     * Indexed directly by UserInfo.level, so only levels 0 to 6 have an icon; any other level
     * makes onUserInfoLoaded throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] VIP_LEVEL_ICONS = {
            DrawableRes2.mall_mine_vip_level_0,
            DrawableRes2.mall_mine_vip_level_1,
            DrawableRes2.mall_mine_vip_level_2,
            DrawableRes2.mall_mine_vip_level_3,
            DrawableRes2.mall_mine_vip_level_4,
            DrawableRes2.mall_mine_vip_level_5,
            DrawableRes2.mall_mine_vip_level_6
    };

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Because the two-argument inflate gets a non-null parent, it attaches the layout to
        // parent and returns parent.
        return inflater.inflate(LayoutRes2.mall_mine_fragment, parent);
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(StringRes2.mall_mine_title);
    }

    @Override
    protected boolean isOverlayTitle() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must exist before initUserViews and hideLoading below, since both read
        // user and page data from it.
        presenter = new MinePresenterImpl(this);
        presenter.attach();
        refreshLayout = (SwipeRefreshLayout) view.findViewById(IdRes2.swiperefresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(ThemeUtils.getThemeColor(getContext(), ColorRes2.theme_color_secondary));
        refreshLayout.setEnabled(true);

        orderInfoRecycler = (RecyclerView) view.findViewById(IdRes2.mine_order_info_recy);
        orderAdapter = new MineIconListAdapter(getActivity());
        orderInfoRecycler.setAdapter(orderAdapter);
        // Order icons scroll in a single horizontal row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        orderInfoRecycler.setLayoutManager(linearLayoutManager);
        if (isNightTheme()) {
            orderInfoRecycler.setBackgroundDrawable(UiUtils.getDrawable(DrawableRes2.mall_home_card_bg_night));
        }

        noticeArea = view.findViewById(IdRes2.mine_notice_area);
        noticeText = (TextView) view.findViewById(IdRes2.mine_notice);
        noticeImage = (ImageView) view.findViewById(IdRes2.mine_notice_imageView);
        noticeImage.setImageResource(DrawableRes2.mall_mine_notice_anim);
        // The notice resource must be an animated drawable, because its drawable is cast to
        // Animatable here.
        noticeAnim = ((Animatable) noticeImage.getDrawable());
        initUserViews(view);

        bannerArea = view.findViewById(IdRes2.mine_banner_area);
        bannerImage = (ScalableImageView) view.findViewById(IdRes2.mine_banner);
        nightCover = view.findViewById(IdRes2.mine_banner_night_cover);
        bannerArea.setOnClickListener(this);

        // When ThemePreferences reports the light theme, the toolbar takes the theme's primary
        // color, the banner shows its night cover and night background, and the back icon and
        // title switch to their night variants. Otherwise, the banner gets the feeds card
        // background, the cover is hidden and the toolbar uses its own drawable.
        if (ThemePreferences.isLightTheme(MallContext.getInstance().getApplication())){
            toolbar.setBackgroundColor(ThemeUtils.getAttrColor(getActivity(), UiResources.Attr.colorPrimary));
            nightCover.setVisibility(View.VISIBLE);
            bannerImage.setBackgroundDrawable(MallContext.getInstance().getApplication()
                    .getResources().getDrawable(DrawableRes2.mall_home_img_common_bg_night));
            toolbar.setNavigationIcon(DrawableRes2.mall_icon_back_night);
            if (titleView != null) {
                titleView.setTextColor(UiUtils.getColor(ColorRes2.mall_home_toolbar_default_title_color_night));
            }
        } else {
            bannerImage.setBackgroundDrawable(UiUtils.getDrawable(DrawableRes2.mall_home_feeds_ad_card_bg));
            nightCover.setVisibility(View.GONE);
            toolbar.setBackgroundResource(DrawableRes2.mall_tool_bar_bg);
            toolbar.setNavigationIcon(DrawableRes2.mall_icon_back);
        }
        // Whichever branch ran, the title text ends up white.
        TextView view_titletext = (TextView) toolbar.findViewById(IdRes2.view_titletext);
        view_titletext.setTextColor(UiUtils.getColor(ColorRes2.white));

        funRecycler = (RecyclerView) view.findViewById(IdRes2.mine_most_fun_recy);
        funAdapter = new MineFunAdapter(this);
        funRecycler.setAdapter(funAdapter);
        // Function icons are laid out four per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        funRecycler.setLayoutManager(gridLayoutManager);
        // Binds the presenter's current data right away, so every section is filled before any
        // refresh.
        hideLoading();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 290 is the request code that initUserViews passes to startLogin. After a successful
        // login, the data is reloaded, the header is redrawn from the presenter's user info and
        // refreshing is switched off.
        if (resultCode == Activity.RESULT_OK && requestCode == 290) {
            presenter.refreshData();
            onUserInfoLoaded(presenter.getUserInfo());
            presenter.setRefreshEnabled(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initUserViews(View view) {
        portrait = (CircleImageView) view.findViewById(IdRes2.mine_user_portrait);
        userSign = (TextView) view.findViewById(IdRes2.mine_user_sign);
        userName = (TextView) view.findViewById(IdRes2.mine_user_name);
        vipBadge = view.findViewById(IdRes2.mine_is_vip);
        vipLabelView = (BilipayImageView) view.findViewById(IdRes2.mine_vip_label_v2);
        vipLevelIcon = (ImageView) view.findViewById(IdRes2.mine_user_level);
        headArea = (LinearLayout) view.findViewById(IdRes2.mine_head_area);
        userNameContainer = view.findViewById(IdRes2.mine_user_name_container);
        // Each click listener below closes over this UserInfo object, so its login check reads
        // this object's isLogin rather than asking the presenter again.
        final UserInfo userInfo = presenter.getUserInfo();

        accountService = (AccountServiceImpl) MallContext.getInstance().createRouter().getService("account");
        // The name, the name container and the portrait share one rule: while logged out a tap
        // starts login for request code 290, and once logged in a tap does nothing.
        userName.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!userInfo.isLogin){
                    accountService.startLogin(getContext(), null, 290);
                }
            }
        });

        userNameContainer.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!userInfo.isLogin){
                    accountService.startLogin(getContext(), null, 290);
                }
            }
        });

        portrait.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!userInfo.isLogin){
                    accountService.startLogin(getContext(), null, 290);
                }
            }
        });

        // The header is filled from the same object the listeners check.
        onUserInfoLoaded(userInfo);
    }

    @Override
    public void onUserInfoLoaded(UserInfo userInfo) {
        // A logged-in user gets their avatar, name and signature, with a stock string standing in
        // for an empty signature.
        if (userInfo.isLogin){
            ImageLoader.loadImage(userInfo.avtarUrl, portrait);
            userName.setText(userInfo.userName);
            String sign = null;
            if (TextUtils.isEmpty(userInfo.userSign)){
                sign = getString(StringRes2.mall_mine_login_sign_null);
            } else {
                sign = userInfo.userSign;
            }
            userSign.setText(sign);
            // isHideCornerMark decides between badge and label. A VIP whose mark is not hidden
            // gets vipBadge. A VIP whose mark is hidden and who has a non-empty vipLabelUrl gets
            // the label image instead. A non-VIP gets neither.
            vipBadge.setVisibility(userInfo.isVip && !userInfo.isHideCornerMark ? View.VISIBLE : View.GONE);
            vipLevelIcon.setVisibility(View.VISIBLE);
            vipLevelIcon.setImageResource(VIP_LEVEL_ICONS[userInfo.level]);
            if (!TextUtils.isEmpty(userInfo.vipLabelUrl) && userInfo.isHideCornerMark && userInfo.isVip){
                vipLabelView.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(userInfo.vipLabelUrl,vipLabelView);
                vipLabelView.setFitNightMode(isNightTheme());
            } else {
                vipLabelView.setVisibility(View.GONE);
            }
        } else {
            ImageLoader.loadImage(null, portrait); //使用默认头像
            // When logged out, login prompts replace the name and signature, and the VIP badge,
            // level icon and label are all hidden.
            vipBadge.setVisibility(View.GONE);
            vipLevelIcon.setVisibility(View.GONE);
            userSign.setText(StringRes2.mall_mine_login_tips_sign);
            userName.setText(StringRes2.mall_mine_login_tips);
            vipLabelView.setVisibility(View.GONE);
        }
    }

    @Override
    protected List<View> createHeaderViews() {
        List<View> viewList = new ArrayList<>();
        viewList.add(createShortcutIcon());
        return viewList;
    }

    private View createShortcutIcon() {
        ImageView imageView = new ImageView(getActivity());
        // The icon is 22 dp square, while the right margin of 12 is in raw pixels because it does
        // not go through dp2px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                UiUtils.dp2px(getActivity(), 22), UiUtils.dp2px(getActivity(), 22));
        layoutParams.rightMargin = 12;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(layoutParams);
        imageView.setImageDrawable(UiUtils.getDrawable(DrawableRes2.mall_mine_icon_home));
        // When the icon is tapped, this from entry is passed to
        // MallUrlBuilder.buildBilibiliRootUrl.
        Map<String, String> bundle = new HashMap<>(4);
        bundle.put("from", "mall_mine_homeicon");

        imageView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is reported through both statistics reporters before the root URL opens.
                StatisticsReporter.reportEvent(getPageName(), StringRes2.mall_statistics_mine_homepage, null);
                // 我的页-点击-首页
                MallStatisticsReporter.INSTANCE.trackPageClick(
                        StringRes2.mall_statistics_mine_homepage_v3, StringRes2.mall_statistics_mine_pv_v3);
                openUrl(MallUrlBuilder.buildBilibiliRootUrl(bundle));
            }
        });
        return imageView;
    }

    @Override
    public void showToast(String text) {
        // Hands the text to openUrl; this is how the banner and notice taps open their jump URLs.
        openUrl(text);
    }

    @Override
    public void showLoadingMessage(String msg) {
        // Loading messages appear as a toast.
        UiUtils.showToast(msg);
    }

    @Override
    public String getPageName() {
        return getString(StringRes2.mall_statistics_mine_page_name);
    }

    @Override
    public void hideLoading() {
        // Expects getMineData() and its vo to be non-null, since both are dereferenced without
        // checks. The notice, order, banner and function sections are each rebound from vo.
        MineDataBean mineDataBean = presenter.getMineData();

        onUserInfoLoaded(presenter.getUserInfo());
        updateNotice(mineDataBean.vo.noticeList);
        MineIconListBean orderBean = mineDataBean.vo.orderList;
        // The order adapter also receives the presenter and the night-theme flag.
        orderAdapter.setData(presenter, orderBean, isNightTheme());
        orderAdapter.notifyDataSetChanged();
        updateBanner(mineDataBean.vo.adList);
        MineIconListBean funBean = mineDataBean.vo.funcList;
        funAdapter.setFunList(funBean);
        funAdapter.notifyDataSetChanged();
    }

    @Override
    public void showData(MineContract.MinePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRefresh() {
        // A pull gesture only asks the presenter to refresh; the spinner stops later through
        // onRefreshDone.
        presenter.setRefreshEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // The banner tap is reported before the data checks, so it counts even when there is no ad
        // to open. When data exists, the first ad's jumpUrl is opened.
        if (v == bannerArea) { //获取点击事件首个banner的跳转url
            StatisticsReporter.reportEvent(getPageName(), StringRes2.mall_statistics_mine_ad, null);
            // 我的页-点击-banner
            MallStatisticsReporter.INSTANCE.trackPageClick(
                    StringRes2.mall_statistics_mine_ad, StringRes2.mall_statistics_mine_pv_v3);
            if (presenter.getMineData() == null || presenter.getMineData().vo == null)
                return;
            MineDataVoBean voBean = presenter.getMineData().vo;
            if (voBean.adList == null || voBean.adList.lists == null || voBean.adList.lists.size() <= 0)
                return;
            showToast(voBean.adList.lists.get(0).jumpUrl);
        }

    }

    @Override
    public void onBackPressedAction() {
        super.onBackPressedAction();
        StatisticsReporter.reportEvent(getPageName(), StringRes2.mall_statistics_mine_back, null);
        // 我的页-点击-返回
        MallStatisticsReporter.INSTANCE.trackPageClick(
                StringRes2.mall_statistics_mine_back_v3, StringRes2.mall_statistics_mine_pv_v3);
    }

    @Override
    protected void initStatusBar(View contentView) {
        // The status bar is put in immersive, fully transparent mode.
        setStatusBarMode(StatusBarMode.IMMERSIVE_FULL_TRANSPARENT);
    }

    @Override
    public void showEmpty() {
        showEmptyView((String) null,(String) null);
    }

    @Override
    public void showRetry() {
        showErrorView();
    }

    @Override
    public void showLoading() {
        showLoadingView();
    }

    @Override
    public void showNetworkError() {
        showErrorTips();
    }

    @Override
    public void onRefreshDone() {
        stopRefreshing();
    }

    /**
     * Runs through refreshLayout.post, so the spinner is turned off on the UI thread after pending
     * work.
     */
    Runnable hideRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    private void updateNotice(MineIconListBean noticeList) {
        // A notice counts only when the first entry has a non-empty name. Without one, the head
        // takes the no-notice background and height and the strip is hidden.
        if (noticeList == null || noticeList.lists == null || noticeList.lists.size() <= 0 || TextUtils.isEmpty(noticeList.lists.get(0).name)){
            // 无数据
            headArea.setBackgroundResource(DrawableRes2.mall_mine_head_no_notice_bg);
            setHeadHeight((int) getResources().getDimension(DimenRes2.mall_mine_head_no_notice_heigth));
            noticeArea.setVisibility(View.GONE);
        } else {
            headArea.setBackgroundResource(DrawableRes2.mall_mine_head_bg);
            // When a notice exists, the head grows to the taller height and shows only the first
            // entry's name.
            setHeadHeight((int) getResources().getDimension(DimenRes2.mall_mine_head_has_notice_heigth));
            noticeArea.setVisibility(View.VISIBLE);
            noticeText.setText(noticeList.lists.get(0).name);
            // Starting only when the animation is not running avoids restarting it on each rebind.
            if (!noticeAnim.isRunning()){
                noticeAnim.start();
            }
            // Each bind replaces this listener, and it captures the noticeList it was given, so a
            // tap opens the first entry's jumpUrl from the latest data.
            noticeArea.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsReporter.reportEvent(getPageName(), StringRes2.mall_statistics_mine_notice, null);
                    // 我的页-点击-推文
                    MallStatisticsReporter.INSTANCE.trackPageClick(
                            StringRes2.mall_statistics_mine_notice, StringRes2.mall_statistics_mine_pv_v3);
                    showToast(noticeList.lists.get(0).jumpUrl);
                }
            });
        }

    }

    private void updateBanner(MineIconListBean adList) {
        // Only the first ad is shown, using its night image under the night theme and its day
        // image otherwise; with no ads the area is hidden.
        if (adList != null && adList.lists != null && adList.lists.size() > 0){
            bannerArea.setVisibility(View.VISIBLE);
            String url = isNightTheme() ? adList.lists.get(0).nightImageUrl : adList.lists.get(0).imageUrl;
            ImageLoader.loadImage(url, bannerImage);
        } else {
            bannerArea.setVisibility(View.GONE);
        }
    }

    private void setHeadHeight(int height) {
        // Assumes headArea's parent is a RelativeLayout, because its params are cast to
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headArea.getLayoutParams();
        layoutParams.height = height;
        headArea.setLayoutParams(layoutParams);
    }

    @Override
    public void setRefreshing(boolean refresh) {
        // Toggles whether the pull gesture is allowed, not the spinner; stopRefreshing handles the
        // spinner.
        refreshLayout.setEnabled(refresh);
    }

    public final void stopRefreshing() {
        refreshLayout.post(hideRefreshRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume switches refreshing off on the presenter.
        presenter.setRefreshEnabled(false);
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached and the notice animation stopped before the view is torn down.
        presenter.detach();
        if (noticeAnim.isRunning()) {
            noticeAnim.stop();
        }
        super.onDestroyView();
    }

    @Override
    public String getStatsKey() {
        return UiUtils.getString(StringRes2.mall_statistics_mine_page_name_v3);
    }

    @Override
    public Bundle getPvExtra() {
        return null;
    }

}
