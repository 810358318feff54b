/*
 * Runs the main screen's navigation drawer: it builds a NavigationView with a profile header,
 * notice bar, statistics row and pinned footer, fills the menu from menu groups, and shows the
 * current account's profile. Account data comes from MineInfoManager.loadMine in onActivityCreated
 * and later from mineListener. While the fragment is stopped, updates are held in the pending
 * flags and replayed in onResume; otherwise they render at once. Both paths end in
 * notifyMineLoaded on MainActivityV2. onShown/onHidden and onResume/onPause bracket page-view
 * reports to ForegroundMonitor2. Theme changes arrive through CallbackRegistry.onEvent and sign-in
 * or sign-out through onChange.
 */
package tv.danmaku.bili.ui.main2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import app.player.ClockSync;
import app.player.CallbackRegistry;
import app.player.CrashReporter;
import app.player.DeviceIdStore;
import app.player.DrawerPage;
import app.player.DrawerPageManager;
import app.player.EventReporter2;
import app.player.FreeDataStats;
import app.player.ImageUrlProcessor;
import app.player.LoginChecker2;
import app.player.MyInfoReporter;
import app.player.StatusBarHelper;
import app.player.ForegroundMonitor2;
import app.player.TeenagerModeManager;
import app.player.ThemeUtils;
import app.player.UrlBuilder;
import app.player.WalletLauncher;

import com.bilibili.app.preferences.BiliPreferencesActivity;
import com.bilibili.app.vip.router.VipRouter;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.OfficialVerify;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.SimpleImageLoadingListener;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.magicasakura.widgets.Tintable;
import com.bilibili.magicasakura.widgets.TintConstraintLayout;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintLinearLayout;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.pegasus.api.NoticeApi;
import com.bilibili.pegasus.api.model.BiliNotice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.MainActivityV2;
import tv.danmaku.bili.router.AccountActions;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.ui.answer.AnswerActivity;
import tv.danmaku.bili.ui.answer.AnswerCountStore;
import tv.danmaku.bili.ui.author.AuthorSpaceIntents;
import tv.danmaku.bili.ui.login.LoginActivity;
import tv.danmaku.bili.ui.main2.api.AccountMine;
import tv.danmaku.bili.ui.main2.api.MenuGroup;
import tv.danmaku.bili.ui.notice.CommonNoticeBar;
import tv.danmaku.bili.ui.personinfo.view.BannedItemView;
import tv.danmaku.bili.ui.theme.ThemeManager;
import tv.danmaku.bili.utils.CountAnimator;
import tv.danmaku.bili.utils.CountFormatter;
import tv.danmaku.bili.utils.ThemeTipsBubble;
import tv.danmaku.bili.widget.AutoNightImageLayout;
import tv.danmaku.bili.widget.PendantAvatarFrameLayout;

/**
 * One instance handles menu selection, clicks on header and footer views, theme-change callbacks
 * and account topics. The host must be a MainActivityV2, because several methods cast
 * getActivity() to it without checking.
 */
public class NavigationFragmentV2 extends BaseFragment implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, CallbackRegistry.Listener, AccountListener {
    private NavigationView navigationView;
    private NavigationMenuView menuView;
    private DrawerPageManager pageManager;
    private TintLinearLayout headerLayout;
    private TintImageView profileCoverImage;
    private PendantAvatarFrameLayout avatarLayout;
    private TextView coinCountText;
    private TextView bpCountText;
    private NickNameTextView nickNameText;
    private BannedItemView bannedItemView;
    private TextView levelText;
    private TintTextView memberStatusText;
    private TintTextView musicStatusText;
    private TextView vipStatusText;
    private Menu menu;
    private View qrcodeView;
    private CommonNoticeBar noticeBar;
    private CountAnimator countAnimator;
    private View payView;
    private TintConstraintLayout statisticsLayout;
    private TextView followingCountText;
    private TextView attentionCountText;
    private TextView fansCountText;
    private TextView fansBubbleText;
    private View vipEntryView;
    private Space vipSpaceGuider;
    private TextView vipTitleText;
    private TextView vipSubtitleText;
    private TextView vipDescText;
    private View themeStoreView;
    private AutoNightImageLayout vipLabelLayout;
    private AnswerEntryLayout answerEntryLayout;
    private ViewStub answerEntryStub;
    private ImageView switchNightImage;
    /**
     * Start type passed to reportPv in onResume. It is 0 after onCreate and after
     * visibilityListener.onReset, and each onResume sets it to 1 after reporting.
     */
    private int pvStartType = 0;
    /**
     * Set by onShown and cleared by onHidden. It gates page-view reporting in onResume and
     * onPause, re-adding mineListener in onResume, and the fans bubble animation in
     * updateStatistics.
     */
    private boolean isPageShown = false;
    /**
     * Non-null only while a theme tip is waiting to be shown. onShown shows it once and then
     * clears it, and onDestroyView drops it along with the views.
     */
    private ThemeTipsBubble themeTipsBubble;
    private AnswerCountStore answerCountStore;
    /**
     * Set by openMenuPage after it has already reported the end of the page view, so onHidden does
     * not report a second end. onShown clears it.
     */
    private boolean pvEndedByNavigation;
    /**
     * Starts true, so any mine update that arrives before the first onResume is deferred instead
     * of touching the views.
     */
    private boolean isStopped = true;
    // updates that arrive while stopped are applied in onResume
    private boolean hasPendingMine;
    /**
     * Each deferred update overwrites these two flags rather than combining them, so onResume
     * replays only the flags of the latest update, applied to the latest accountMine.
     */
    private boolean pendingLoginChanged;
    private boolean pendingInfoChanged;
    /**
     * Stores every incoming AccountMine, even while stopped, so the field is always the newest
     * data. It renders only when the fragment is not stopped.
     */
    private MineInfoManager.Listener mineListener = new MineInfoManager.Listener() {
        @Override
        public void onMineUpdated(AccountMine accountMine, boolean isLoginIdentityChanged, boolean isInfoChanged) {
            // The update can arrive after the host activity is gone. Rendering touches views and
            // getActivity(), so it returns before storing anything.
            if (activityDie()) {
                return;
            }

            NavigationFragmentV2.this.accountMine = accountMine;

            if (isStopped) {
                hasPendingMine = true;
                pendingLoginChanged = isLoginIdentityChanged;
                pendingInfoChanged = isInfoChanged;
            } else {
                if (isLoginIdentityChanged) {
                    // A mid of 0 is handled as a logged-out account. The logged-out views are
                    // shown, but the VIP section is still filled from that account's vipSectionV2.
                    if (NavigationFragmentV2.this.accountMine.mid == 0) {
                        showLoggedOut();
                        showVipSection(NavigationFragmentV2.this.accountMine.vipSectionV2);
                    } else {
                        showLoggedIn(NavigationFragmentV2.this.accountMine);
                    }
                }
                if (isInfoChanged) {
                    updateMenuBadges(NavigationFragmentV2.this.accountMine);
                }
                // Runs for every update that is not deferred, even when neither flag is set.
                notifyMineLoaded();
            }
        }
    };

    /**
     * Shared by the avatar and the nickname. When logged in, it opens the user's own space page
     * for the account's mid and reports action bar click 2. Otherwise it opens login and reports
     * 1.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            if (BiliAccount.getInstance(context).isLoggedIn()) {
                startActivity(AuthorSpaceIntents.createSpaceIntent(context, BiliAccount.getInstance(context).getMid()));
                MyInfoReporter.reportHeadClick();
                MyInfoReporter.reportActionbarClick(2);
            } else {
                startActivity(LoginActivity.createIntent(context));
                MyInfoReporter.reportLoginClick();
                MyInfoReporter.reportActionbarClick(1);
            }
        }
    };


    /**
     * Newest account data. It is null before the first load, after loadMine returns null, and
     * after sign-out until another update arrives.
     */
    private AccountMine accountMine;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store is created before any view exists because showLoggedIn may increment it on the
        // first render.
        answerCountStore = new AnswerCountStore(getActivity());
        // Only SIGN_IN and SIGN_OUT are subscribed here, and onDestroy unsubscribes the same two
        // topics.
        BiliAccount.getInstance(getActivity()).subscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
        pvStartType = 0;
        // Registered for the whole fragment but removed in onDestroyView.
        ForegroundMonitor2.getInstance().addListener(visibilityListener);
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the container but not attached, so the view gets layout params from the
        // container. fixDrawerWidth later edits those params.
        navigationView = (NavigationView) inflater.inflate(AppResources.LayoutRes2.bili_app_fragment_main_navigation_v2, container, false);
        navigationView.setItemTextColor(ThemeUtils.resolveTint(getContext(), getResources().getColorStateList(AppResources.ColorRes2.selector_navigation_menuitem_text)));
        navigationView.setItemIconTintList(ThemeUtils.resolveTint(getContext(), getResources().getColorStateList(AppResources.ColorRes2.selector_navigation_menuitem_icon)));
        navigationView.setNavigationItemSelectedListener(this);
        menu = navigationView.getMenu();
        // The first child of the NavigationView is its menu list. buildPvBundle reads its layout
        // manager to find the visible items.
        menuView = (NavigationMenuView) navigationView.getChildAt(0);

        // The three header views are inflated in this order and so stack in this order. initFooter
        // then adds the footer as a separate child pinned to the bottom.
        initHeader();
        initNoticeBar();
        initStatistics();
        initFooter();
        return navigationView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Registering here means onEvent restyles the drawer on theme callbacks. This includes the
        // notifyListeners call in initThemeTips, which runs later in onActivityCreated.
        // onDestroyView unregisters it.
        CallbackRegistry.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView because getDrawerWidth reads display metrics from
        // the attached activity.
        fixDrawerWidth(navigationView);

        updateNightModeIcon();

        initThemeTips(getActivity());

        loadNotice();
        // Builds the menu and the page manager before the account loads. The saved state restores
        // what onSaveInstanceState stored through pageManager.saveState.
        initPageManager(MineInfoManager.getMenuGroups(), savedInstanceState);

        // The callback has three outcomes. A null mine shows the logged-out views with no VIP
        // section or badge update. A mid of 0 shows logged-out views plus the VIP section. Any
        // other mine shows the logged-in views. All three end in notifyMineLoaded.
        MineInfoManager.getInstance().loadMine(getContext(), new MineInfoManager.FetchMineCallback() {
            @Override
            public void onFetchReady(AccountMine mine) {
                if (activityDie()) {
                    return;
                }

                if (mine == null) {
                    showLoggedOut();
                } else {
                    accountMine = mine;
                    if (accountMine.mid == 0) {
                        showLoggedOut();
                        showVipSection(accountMine.vipSectionV2);
                    } else {
                        showLoggedIn(accountMine);

                    }
                    updateMenuBadges(accountMine);
                }
                notifyMineLoaded();

                // mineListener is attached only after the first result, so its updates always
                // follow the initial render. onDestroy removes it.
                MineInfoManager.getInstance().addListener(getContext(), mineListener);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared before the replay so later updates render directly instead of being deferred.
        isStopped = false;
        // If sign-out nulled accountMine while the fragment was stopped, hasPendingMine stays set
        // until a later update fills the field in again.
        if (hasPendingMine && accountMine != null) {
            hasPendingMine = false;
            if (pendingLoginChanged) {
                if (accountMine.mid == 0) {
                    showLoggedOut();
                    showVipSection(accountMine.vipSectionV2);
                } else {
                    showLoggedIn(accountMine);
                }
            }
            if (pendingInfoChanged) {
                updateMenuBadges(accountMine);
            }
            notifyMineLoaded();
        }
        if (isPageShown) {
            // The final true marks the start of the page view and onPause sends the matching
            // false. hashCode() identifies this fragment's view session, and pvStartType is 0 on
            // the first resume and 1 after that.
            ForegroundMonitor2.getInstance().reportPv("main.my-information.0.0.pv", String.valueOf(hashCode()), pvStartType, buildPvBundle(), true);
            ForegroundMonitor2.getInstance().setForeground(true);
            // vip
            EventReporter2.reportShow(false, "main.my-information.vip-entrance.0.show");
        }
        // Set even when the page is not shown, so the first report after onShown-then-resume uses
        // 1 unless visibilityListener resets it.
        pvStartType = 1;

        if (isPageShown) {
            MineInfoManager.getInstance().addListener(getContext(), mineListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isPageShown) {
            // Ends the page view that onResume or onShown started, with the menu items visible at
            // this moment.
            ForegroundMonitor2.getInstance().reportPv("main.my-information.0.0.pv", String.valueOf(hashCode()), pvStartType, buildPvBundle(), false);
            ForegroundMonitor2.getInstance().setForeground(false);
        }
    }

    private Bundle buildPvBundle() {
        // Assumes the menu list uses a LinearLayoutManager, which is how NavigationView lays out
        // its menu.
        LinearLayoutManager lm = (LinearLayoutManager) menuView.getLayoutManager();
        final List<Integer> idList = new ArrayList<>();
        // Walks the first to the last visible position inclusive and collects the item ids of menu item views.
        // Subheaders and other views are skipped. The list goes into the bundle as its toString
        // form.
        for (int i = lm.findFirstVisibleItemPosition(); i <= lm.findLastVisibleItemPosition(); i++) {
            View v = lm.findViewByPosition(i);
            if (v instanceof NavigationMenuItemView) {
                int moduleId = ((NavigationMenuItemView) v).getItemData().getItemId();
                idList.add(moduleId);
            }
        }
        Bundle result = new Bundle();
        // Visible items with ids 3, 5 and 7 give "[3, 5, 7]". With nothing visible, both positions
        // are -1, the single pass finds no view, and the value is "[]".
        result.putString("module_id", idList.toString());
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pageManager != null) {
            // The same Bundle comes back as savedInstanceState in onActivityCreated, where
            // initPageManager hands it to the new DrawerPageManager.
            pageManager.saveState(outState);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here on, mineListener only records updates until the next onResume.
        isStopped = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration from onViewCreated, so theme callbacks stop reaching the
        // destroyed views.
        CallbackRegistry.getInstance().unregister(this);
        releasePages();
        ForegroundMonitor2.getInstance().removeListener(visibilityListener);

        if (countAnimator != null) {
            // Stops any running fans count animation, since it drives views that belong to the
            // destroyed hierarchy.
            countAnimator.cancelAnimation();
        }
        // Drops a tip that was never shown, so it is not shown later against a destroyed
        // themeStoreView.
        themeTipsBubble = null;
    }

    /**
     * Pairs with the account subscription made in onCreate. Sign-in and sign-out events arrive for
     * the whole fragment lifetime, and so do mine updates: their listener goes here too.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BiliAccount.getInstance(getContext()).unsubscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
        MineInfoManager.getInstance().removeListener(mineListener);
    }

    private void initThemeTips(Activity activity) {
        // An activity started with this extra never takes the first-start branch.
        boolean isTeenagersClearTask = activity.getIntent().getBooleanExtra("teenagers_mode_clear_task", false);
        // On a first start, the bubble is created, the first-show preference is stored and the
        // theme is switched. notifyListeners then calls onEvent on this fragment, which is already
        // registered, so the drawer picks up the new theme at once.
        if (DeviceIdStore.getInstance().isFirstStart() && !isTeenagersClearTask) {
            themeTipsBubble = new ThemeTipsBubble(getContext());
            BiliPreferences.getInstance(activity).putBoolean("theme_first_show", true);
            ThemeManager.setCurrentTheme(activity, 8);
            CallbackRegistry.getInstance().notifyListeners();
        } else {
            // On later starts, the tip is shown again only while the first-show flag is set and
            // the notify-success flag is still false.
            boolean showNotifySuccess = BiliPreferences.getInstance(activity).getBoolean("theme_notify_success", false);
            boolean showFirst = BiliPreferences.getInstance(activity).getBoolean("theme_first_show", false);
            if (!showNotifySuccess && showFirst) {
                themeTipsBubble = new ThemeTipsBubble(getContext());
            }
        }
    }

    private void initHeader() {
        headerLayout = (TintLinearLayout) navigationView.inflateHeaderView(AppResources.LayoutRes2.bili_app_layout_main_navigation_header_v2);
        // On KitKat and later, the header is padded by the status bar height so its content starts
        // below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarHelper.padViewForStatusBar(getActivity(), headerLayout);
        }

        profileCoverImage = (TintImageView) headerLayout.findViewById(AppResources.AppId.profile_cover_image);
        avatarLayout = (PendantAvatarFrameLayout) headerLayout.findViewById(AppResources.AppId.avatar_layout);
        coinCountText = (TextView) headerLayout.findViewById(AppResources.AppId.user_coin_count);
        bpCountText = (TextView) headerLayout.findViewById(AppResources.AppId.user_bp_count);
        memberStatusText = (TintTextView) headerLayout.findViewById(AppResources.AppId.member_status);
        musicStatusText = (TintTextView) headerLayout.findViewById(AppResources.AppId.music_status);
        vipStatusText = (TextView) headerLayout.findViewById(AppResources.AppId.vip_status);
        // The stub is inflated only when showLoggedIn first needs the answer entry.
        answerEntryStub = (ViewStub) headerLayout.findViewById(AppResources.AppId.vb_answer_entry);
        bannedItemView = (BannedItemView) headerLayout.findViewById(AppResources.AppId.banned_entry);

        nickNameText = (NickNameTextView) headerLayout.findViewById(AppResources.AppId.user_nick_text);
        levelText = (TextView) headerLayout.findViewById(AppResources.AppId.level);
        qrcodeView = headerLayout.findViewById(AppResources.AppId.qrcode);
        payView = headerLayout.findViewById(AppResources.AppId.nav_pay);

        vipEntryView = headerLayout.findViewById(AppResources.AppId.vip_entry);
        vipSpaceGuider = (Space) headerLayout.findViewById(AppResources.AppId.vip_space_guider);
        vipTitleText = (TextView) headerLayout.findViewById(AppResources.AppId.vip_title);
        vipSubtitleText = (TextView) headerLayout.findViewById(AppResources.AppId.vip_subtitle);
        vipDescText = (TextView) headerLayout.findViewById(AppResources.AppId.vip_desc);
        vipLabelLayout = (AutoNightImageLayout) headerLayout.findViewById(AppResources.AppId.vip_label);

        qrcodeView.setOnClickListener(this);
        payView.setOnClickListener(this);
        vipEntryView.setOnClickListener(this);

        avatarLayout.setOnClickListener(avatarClickListener);
        nickNameText.setOnClickListener(avatarClickListener);

        // Checked once, when the header is built. A module state of 0 hides the VIP entry and any
        // other value shows it.
        if (TeenagerModeManager.getInstance().getModuleState("vip") == 0) {
            vipEntryView.setVisibility(View.GONE);
        } else {
            vipEntryView.setVisibility(View.VISIBLE);
        }

    }

    private void initNoticeBar() {
        noticeBar = (CommonNoticeBar) navigationView.inflateHeaderView(AppResources.LayoutRes2.bili_app_layout_common_notice_bar);
    }

    private void initStatistics() {
        statisticsLayout = (TintConstraintLayout) navigationView.inflateHeaderView(AppResources.LayoutRes2.bili_app_layout_main_navigation_header_user_statistics);
        // The field is reassigned to the inner amount layout. From here on, visibility changes in
        // showLoggedIn and showLoggedOut affect only that inner layout.
        statisticsLayout = (TintConstraintLayout) statisticsLayout.findViewById(AppResources.AppId.amount_layout);
        followingCountText = (TextView) statisticsLayout.findViewById(AppResources.AppId.following_count);
        attentionCountText = (TextView) statisticsLayout.findViewById(AppResources.AppId.attention_count);
        fansCountText = (TextView) statisticsLayout.findViewById(AppResources.AppId.fans_count);
        fansBubbleText = (TextView) statisticsLayout.findViewById(AppResources.AppId.navigation_fans_bubble);
        // The animator is bound to the fans count and bubble views only here. If updateStatistics
        // or openFans find it null, they create one without bound views.
        if (countAnimator == null) {
            countAnimator = new CountAnimator(statisticsLayout.getContext());
            countAnimator.bindViews(fansCountText, fansBubbleText);
        }

        followingCountText.setOnClickListener(this);
        attentionCountText.setOnClickListener(this);
        fansCountText.setOnClickListener(this);
    }

    private void initFooter() {
        // Footer height of 50 dp, converted to pixels: at density 3 that is 150 px.
        int snow = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        View contentView = navigationView.getChildAt(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        // The menu list gets a bottom margin equal to the footer height, so the footer pinned at
        // the bottom does not cover the last menu items.
        lp.bottomMargin = snow;
        contentView.setLayoutParams(lp);

        View root = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes2.bili_view_navigation_footer, navigationView, false);
        // The layout params must be FrameLayout params with bottom gravity, because the footer is
        // added straight to the NavigationView.
        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, snow, Gravity.BOTTOM));
        navigationView.addView(root);

        // These ids are found through the NavigationView because the footer was just added as its
        // child.
        navigationView.findViewById(AppResources.AppId.nav_settings).setOnClickListener(this);
        navigationView.findViewById(AppResources.AppId.switch_night).setOnClickListener(this);
        navigationView.findViewById(AppResources.AppId.nav_theme).setOnClickListener(this);
        switchNightImage = (ImageView) navigationView.findViewById(AppResources.AppId.switch_night_imageview);
        themeStoreView = navigationView.findViewById(AppResources.AppId.theme_store_view);
    }

    private void initPageManager(@NonNull List<MenuGroup> groupList, Bundle savedInstance) {
        // Casts the host to MainActivityV2 and passes its result handler to the page manager.
        LoginChecker2 checker = ((MainActivityV2) getActivity()).getActivityResultHandler();
        List<DrawerPage> entryList = addMenuItems(groupList);
        pageManager = new DrawerPageManager(getActivity(), savedInstance, AppResources.AppId.content_layout, checker, entryList);
    }

    private List<DrawerPage> addMenuItems(@NonNull List<MenuGroup> groupList) {
        List<DrawerPage> entryList = new ArrayList<>();
        int size = groupList.size();
        // Group ids start at 1. The item order runs across groups, so groups of 3 and 2 items get
        // orders 1, 2, 3 and then 4, 5.
        int groupId = 0;
        int itemOrder = 0;
        for (int i = 0; i < size; i++) {
            MenuGroup group = groupList.get(i);
            // An empty group still uses up a group id but leaves the running order unchanged.
            groupId++;
            List<MenuGroup.Item> itemList = group.itemList;
            int subSize = itemList.size();
            for (int j = 0; j < subSize; j++) {
                MenuGroup.Item item = itemList.get(j);
                MenuItem menuItem = menu.add(groupId, item.id, itemOrder + 1 + j, item.title);
                loadMenuIcon(menuItem, item);
                // Each DrawerPage keeps its own MenuItem, which openDefaultPage later passes back
                // to openMenuPage.
                DrawerPage entry = new DrawerPage(item.id, item.uri, menuItem, MineInfoManager.createEntry(item));
                entryList.add(entry);
            }
            // only the first group is checkable
            boolean checkable = (i == 0);
            // setGroupCheckable runs after the group's items are added, so it applies to all of
            // them. The exclusive flag makes the first group behave like radio items.
            menu.setGroupCheckable(groupId, checkable, true);
            itemOrder += itemList.size();
        }
        return entryList;
    }

    private void loadMenuIcon(MenuItem menuItem, @NonNull MenuGroup.Item item) {
        // A non-zero resource id wins. Otherwise a non-empty icon URL is loaded remotely, and with
        // neither the item keeps no icon.
        if (item.iconResId != 0) {
            Drawable icon = ResourcesCompat.getDrawable(getResources(), item.iconResId, null);
            DrawableCompat.setTintList(icon, ThemeUtils.resolveTint(getContext(), AppResources.ColorRes2.nav_footer_icon_color));
            menuItem.setIcon(icon);
        } else if (!TextUtils.isEmpty(item.icon)) {
            // The icon is requested as a WebP variant through UrlBuilder.UrlParams.createWebp.
            String url = ImageUrlProcessor.getInstance().buildUrl(UrlBuilder.UrlParams.createWebp(item.icon, 0, 0, false));
            ImageLoader.getInstance().loadImageLegacy(getContext(), url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadFailed(String imageUri, View view, String failReason) {
                    // The load finishes asynchronously, possibly after the host activity is gone,
                    // so it bails out before touching resources.
                    if (activityDie()) {
                        return;
                    }
                    Drawable defIcon = VectorDrawableCompat.create(getActivity().getResources(), AppResources.AppDrawable.vector_navigation_default, null);
                    // The fallback is tinted only when the vector was created, so a failed create
                    // leaves the item with a null icon.
                    if (defIcon != null) {
                        DrawableCompat.setTintList(defIcon, ThemeUtils.resolveTint(getContext(), AppResources.ColorRes2.nav_footer_icon_color));
                    }
                    menuItem.setIcon(defIcon);
                }

                @Override
                public void onLoadCompleted(String imageUri, View view, Bitmap loadedImage) {
                    if (activityDie()) {
                        return;
                    }
                    // The icon wraps a copy of the loaded bitmap, not the loader's own bitmap.
                    Bitmap b = loadedImage.copy(loadedImage.getConfig(), false);
                    if (b != null) {
                        BitmapDrawable icon = new BitmapDrawable(getResources(), b);
                        DrawableCompat.setTintList(icon, ThemeUtils.resolveTint(getContext(), AppResources.ColorRes2.nav_footer_icon_color));
                        menuItem.setIcon(icon);
                    } else {
                        // A failed copy takes the same fallback path as a failed load.
                        onLoadFailed(null, null, null);
                    }
                }
            });
        }
    }

    private void notifyMineLoaded() {
        ((MainActivityV2) getActivity()).onMineLoaded();
    }

    @Override
    public void onClick(View v) {
        // Views are routed by id. The listeners are set in initHeader, initStatistics, initFooter,
        // and in showLoggedIn for the answer entry.
        int id = v.getId();
        if (id == AppResources.AppId.switch_night) {
            switchNightMode(v);
        } else if (id == AppResources.AppId.qrcode) {
            openQrcode();
        } else if (id == AppResources.AppId.answer_entry) {
            openAnswer();
        } else if (id == AppResources.AppId.nav_settings) {
            openSettings();
        } else if (id == AppResources.AppId.nav_pay) {
            openWallet();
        } else if (id == AppResources.AppId.nav_theme) {
            openThemeStore();
        } else if (id == AppResources.AppId.following_count) {
            openDynamic();
        } else if (id == AppResources.AppId.attention_count) {
            openFollowing();
        } else if (id == AppResources.AppId.fans_count) {
            openFans();
        } else if (id == AppResources.AppId.vip_entry) {
            openVipPage();
        }
    }

    private void openVipPage() {
        // The click is reported even when the activity is gone and no page opens.
        EventReporter2.reportClick(false, "main.my-information.vip-entrance.0.click");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String url = "https://vip.example/mobile/home";
            // The URL from the account's VIP section is used only when it is non-empty. Otherwise
            // the fixed default page opens.
            if (accountMine != null && accountMine.vipSectionV2 != null && !TextUtils.isEmpty(accountMine.vipSectionV2.url)) {
                url = accountMine.vipSectionV2.url;
            }
            VipRouter.openVipWeb(activity, url);
        }
    }

    public void switchNightMode(View view) {
        MyInfoReporter.reportNightModeClick();
        ThemeManager.switchTheme(view.getContext());
    }

    public void openQrcode() {
        Router.getGlobal().withFragment(this).getInstance("bilibili://qrcode");
        InfoEyesManager.getInstance().report(false, "000225", "myth_scan_click", "click");
    }

    public void openWallet() {
        MyInfoReporter.reportBcoinsClick();
        WalletLauncher.openWalletPage(getActivity());
    }

    public void openThemeStore() {
        MyInfoReporter.reportThemeClick();
        Router.getGlobal().withFragment(this).getInstance("activity://navigation/theme/");
    }

    public void openAnswer() {
        Map<String, String> params = new HashMap<>();
        // Status 1 sends state "begin" and status 2 sends "on". Any other value reports the click
        // with no params.
        switch (accountMine.answerStatus) {
            case 1:
                params.put("state", "begin");
                break;
            case 2:
                params.put("state", "on");
                break;
        }
        EventReporter2.reportClick(false, "main.my-page.answer.0.click", params);
        // This is reached only through the answer entry, whose click listener is set only by
        // showLoggedIn for statuses 1 and 2 and cleared by showLoggedOut.
        startActivity(AnswerActivity.createIntent(getActivity()));
    }

    public void openSettings() {
        MyInfoReporter.reportSettingClick();
        Intent intent = BiliPreferencesActivity.createIntent(getActivity());
        // The settings screen is opened with a from-code extra that tags where the launch came
        // from.
        intent.putExtra("PreferenceTools.From.Extra.JumpFrom", 18);
        startActivity(intent);
    }


    public void updateNightModeIcon() {
        int iconRes = AppResources.AppDrawable.vector_navigation_night;
        // In night theme the button shows the daylight icon, and otherwise the night icon, so the
        // icon shows the mode a tap switches to.
        if (ThemeManager.isNightTheme((Context) getActivity())) {
            iconRes = AppResources.AppDrawable.vector_navigation_daylight;
        }

        Drawable icon = VectorDrawableCompat.create(getResources(), iconRes, null);
        if (icon != null) {
            // The icon is set only when the vector was created. Otherwise the previous image
            // stays.
            DrawableCompat.setTintList(icon, ThemeUtils.resolveTint(getContext(), AppResources.ColorRes2.nav_footer_icon_color));
            switchNightImage.setImageDrawable(icon);
        }
    }

    private void setProfileCover(boolean login) {
        if(login) {
            profileCoverImage.setImageResource(AppResources.AppDrawable.selector_navigation_logined_bg);
        } else {
            profileCoverImage.setImageResource(AppResources.AppDrawable.bili_drawerbg_not_logined);
        }

        // The cover tint is applied in both states, so both backgrounds follow the theme.
        profileCoverImage.setImageTintList(AppResources.ColorRes2.theme_color_navigation_profilecover_white);
    }

    public void tintHeaderViews() {
        if (navigationView != null) {
            // This walks every header view: the profile header, the notice bar and the statistics
            // header.
            int count = navigationView.getHeaderCount();
            for (int i = 0; i < count; i++) {
                tintView(navigationView.getHeaderView(i));
            }
        }
    }

    /**
     * Depth-first: each Tintable view is tinted before its children, and a null root ends that
     * branch.
     */
    private static void tintView(View root) {
        if (root == null) {
            return;
        }
        if (root instanceof  Tintable) {
            ((Tintable) root).tint();
        }
        if (root instanceof ViewGroup) {
            int count = ((ViewGroup) root).getChildCount();
            for (int i = 0; i < count; i++) {
                tintView(((ViewGroup) root).getChildAt(i));
            }
        }
    }


    private void fixDrawerWidth(View headerView) {
        ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
        // The width from getDrawerWidth replaces whatever width the layout gave the view.
        layoutParams.width = getDrawerWidth();
        headerView.setLayoutParams(layoutParams);
    }

    /**
     * The screen width in dp, minus 94, is clamped to 240..320 and converted back to pixels. At
     * 1080 px and density 3: 360 dp becomes 266, which stays in range, giving 798 px. At 1600 px
     * and density 2: 706 becomes 320, giving 640 px. At 480 px and density 1.5: 226 becomes 240,
     * giving 360 px.
     */
    private int getDrawerWidth() {
        int minWidthDp = 240;
        int widthDp = 280;
        int borderWidth = 94;
        int maxSize = 320;
        float density = 1.5F;

        Activity activity = getActivity();

        // With no activity, the defaults apply: 280 dp at density 1.5, which gives 420 px.
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            try {
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            } catch (Exception e) {
                CrashReporter.INSTANCE.reportException(e);
            }

            density = dm.density;
            widthDp = (int) (dm.widthPixels / dm.density);
            if (widthDp > 0) {
                widthDp -= borderWidth;
            } else {
                widthDp = 280;
            }
        }

        if (widthDp > maxSize) {
            widthDp = maxSize;
        }

        if (widthDp < minWidthDp) {
            widthDp = minWidthDp;
        }

        return (int) (widthDp * density);
    }

    private void setTextOrEmpty(TextView textView, String text) {
        if (textView != null) {
            // A null string clears the text instead of passing null to setText, and a null view is
            // ignored.
            textView.setText(text == null ? "" : text);
        }
    }


    private void updateMenuBadges(AccountMine mine) {
        DrawerPageManager manager = pageManager;
    }

    /**
     * Resets every logged-in element: avatar, nickname prompt, level and status labels, coin
     * texts, pay entry, statistics, ban state, fans counter, answer entry and cover. It leaves the
     * VIP section alone, so callers that have logged-out data call showVipSection themselves.
     */
    private void showLoggedOut() {
        PendantAvatarFrameLayout.AvatarParams avatarParams = new PendantAvatarFrameLayout.Builder()
                .setAvatarRes(AppResources.AppDrawable.bili_default_avatar)
                .setPendantMode(1)
                .setBadgeVisible(false).build();
        avatarLayout.setParams(avatarParams);
        nickNameText.setText(AppResources.StringRes2.nav_login_click_avatar);
        nickNameText.setYearVip(false);

        levelText.setVisibility(View.GONE);
        vipStatusText.setVisibility(View.GONE);
        vipLabelLayout.setVisibility(View.GONE);
        memberStatusText.setVisibility(View.GONE);
        musicStatusText.setVisibility(View.GONE);

        coinCountText.setText("");
        bpCountText.setText("");
        payView.setVisibility(View.GONE);

        statisticsLayout.setVisibility(View.GONE);

        // Type 0 is the value showLoggedIn also uses for an account that is not silenced.
        bannedItemView.setType(0);

        if (countAnimator != null) {
            // Resets the fans counter so a later login does not continue an old increment.
            countAnimator.reset();
        }
        if (answerEntryLayout != null) {
            answerEntryLayout.setVisibility(View.GONE);
            answerEntryLayout.setOnClickListener(null);
        }
        setProfileCover(false);
    }

    private int getVerifyIconRes(OfficialVerify v) {
        // Type 0 gives the personal icon and type 1 the organization icon. Any other type returns
        // -1, and that value goes straight to setBadgeRes.
        int resource = -1;
        switch (v.type) {
            case 0:
                resource = AppResources.AppDrawable.ic_authentication_personal_size_18;
                break;
            case 1:
                resource = AppResources.AppDrawable.ic_authentication_organization_size_18;
                break;
        }
        return resource;
    }

    private void showLoggedIn(@NonNull AccountMine mine) {
        boolean newStyle = AccountActions.isNewStyle();
        PendantAvatarFrameLayout.Builder builder = new PendantAvatarFrameLayout.Builder();
        builder.setBorderWidth(2).setBorderColor(-1);
        builder.setPlaceholderRes(AppResources.AppDrawable.bili_default_avatar);
        builder.setAvatarUrl(mine.face);
        // Badge precedence: an official verification badge first. Then, only in the old style, a
        // VIP badge: the little-VIP icon or the V icon. Otherwise no badge.
        if (mine.officialVerify != null && mine.officialVerify.isAuthority()) {
            builder.setBadgeRes(getVerifyIconRes(mine.officialVerify));
        } else if (!newStyle && BiliAccount.getInstance(getActivity()).isVip()) {
            if (mine.isLittleVip()) {
                builder.setBadgeRes(AppResources.AppDrawable.ic_little_vip_18);
            } else {
                builder.setBadgeRes(AppResources.AppDrawable.ic_vip_v_18);
            }
        } else {
            builder.setBadgeVisible(false);
        }
        // A pendant with a non-empty image uses pendant mode 2 with that image. Without one, mode
        // 1 with the border shown.
        if (mine.pendant != null && !TextUtils.isEmpty(mine.pendant.image)) {
            builder.setPendantMode(2);
            builder.setPendantUrl(mine.pendant.image);
        } else {
            builder.setPendantMode(1);
            builder.setBorderVisible(true);
        }
        avatarLayout.setParams(builder.build());

        setTextOrEmpty(nickNameText, mine.name);
        levelText.setVisibility(View.VISIBLE);
        // Locale.US keeps the digits ASCII whatever the device locale, so level 5 becomes "LV5".
        setTextOrEmpty(levelText, String.format(Locale.US, "LV%d", mine.level));

        // A formal account shows its rank name. Any other account hides the rank and increments
        // the answer count each time showLoggedIn renders it.
        if (mine.isFormalAccount()) {
            memberStatusText.setVisibility(View.VISIBLE);
            memberStatusText.setText(getRankName(mine.rank));
        } else {
            memberStatusText.setText(AppResources.StringRes2.user_rank_5000);
            memberStatusText.setVisibility(View.GONE);

            answerCountStore.incrementCount();
        }
        if (mine.answerStatus == 1 || mine.answerStatus == 2) {
            // The stub is inflated once. After inflation it has no parent, so later calls reuse
            // answerEntryLayout instead of inflating again.
            if (answerEntryLayout == null && answerEntryStub.getParent() != null) {
                answerEntryLayout = (AnswerEntryLayout) answerEntryStub.inflate();
            }
            if (answerEntryLayout != null) {
                switch (mine.answerStatus) {
                    case 1:
                        answerEntryLayout.setVisibility(View.VISIBLE);
                        answerEntryLayout.setStatus(1);
                        answerEntryLayout.setOnClickListener(this);
                        break;
                    case 2:
                        answerEntryLayout.setVisibility(View.VISIBLE);
                        answerEntryLayout.setStatus(2);
                        answerEntryLayout.setOnClickListener(this);
                        break;
                    default:
                        answerEntryLayout.setVisibility(View.GONE);
                        answerEntryLayout.setOnClickListener(null);
                }
            }
        } else {
            if (answerEntryLayout != null) {
                answerEntryLayout.setVisibility(View.GONE);
                answerEntryLayout.setOnClickListener(null);
            }
        }
        // The year-VIP style is cleared first, so only an effective yearly account that is not a
        // little VIP turns it back on below.
        nickNameText.setYearVip(false);
        String labelPath = mine.getLabelPath();
        // The VIP label image is shown only in the new style and only with a non-empty label path.
        if (newStyle && !TextUtils.isEmpty(labelPath)) {
            vipLabelLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(mine.getLabelPath(), vipLabelLayout.getImageView());
        } else {
            vipLabelLayout.setVisibility(View.GONE);
        }
        // Text choice: yearly little VIP gives year_little_vip; yearly otherwise gives year_vip
        // and the year-VIP nickname style; non-yearly little VIP gives little_vip; the rest give
        // month_vip. The text is set even when the new style hides the view.
        if (mine.isEffectiveVip()) {
            if (newStyle) {
                vipStatusText.setVisibility(View.GONE);
            } else {
                vipStatusText.setVisibility(View.VISIBLE);
            }

            String vipText;
            if (mine.isEffectiveYearVip()) {
                boolean littleVip = mine.isLittleVip();
                vipText = littleVip ? getString(AppResources.StringRes2.year_little_vip) : getString(AppResources.StringRes2.year_vip);
                if (!littleVip) {
                    nickNameText.setYearVip(true);
                }
            } else {
                vipText = mine.isLittleVip() ? getString(AppResources.StringRes2.little_vip) : getString(AppResources.StringRes2.month_vip);
            }

            vipStatusText.setText(vipText);
            // For an effective VIP, this overrides the formal-account choice above. Rank 10000
            // hides the rank label and rank 20000 or higher shows it.
            if (mine.rank >= 20000) {
                memberStatusText.setVisibility(View.VISIBLE);
            } else {
                memberStatusText.setVisibility(View.GONE);
            }
        } else {
            vipStatusText.setVisibility(View.GONE);
        }
        if (mine.audioType == 1) {
            musicStatusText.setVisibility(View.VISIBLE);
        } else {
            musicStatusText.setVisibility(View.GONE);
        }
        // The coin count is formatted into the mycenter_coin_text resource. The B-coin text comes
        // from the account's bCoinStr.
        setTextOrEmpty(coinCountText, getResources().getString(AppResources.StringRes2.mycenter_coin_text, String.valueOf(mine.coin)));
        setTextOrEmpty(bpCountText, getResources().getString(AppResources.StringRes2.mycenter_bp_text, mine.bCoinStr(getActivity())));
        // Like the VIP entry, the pay entry is hidden when the module state for "pay" is 0. Here
        // it is checked on every logged-in render.
        if (TeenagerModeManager.getInstance().getModuleState("pay") == 0) {
            payView.setVisibility(View.GONE);
        } else {
            payView.setVisibility(View.VISIBLE);
        }

        statisticsLayout.setVisibility(View.VISIBLE);
        // Statistics are rebuilt from accountMine, not from the mine argument. Every caller passes
        // accountMine, so the two match.
        updateStatistics();
        setProfileCover(true);
        if (mine.silence == 1) {
            // Server time is converted to seconds so it can be compared with end_time.
            long now = ClockSync.getServerTimeOrLocal() / 1000L;
            boolean isBlock = false;
            // A silenced account shows type 1, or type 2 once now has reached end_time. With
            // end_time 1000 and now 1500 the type is 2. An end_time of 0 always gives type 1.
            if (mine.end_time != 0) {
                isBlock = now >= mine.end_time;
            }
            int type = isBlock ? 2 : 1;
            bannedItemView.setType(type);
        } else {
            bannedItemView.setType(0);
        }
        showVipSection(mine.vipSectionV2);
    }

    private void showVipSection(AccountMine.VipSectionV2 sectionVip) {
        // Without a section, the default title is shown and the subtitle, description and spacer
        // are hidden.
        if (sectionVip == null) {
            vipSubtitleText.setVisibility(View.GONE);
            vipDescText.setVisibility(View.GONE);
            vipSpaceGuider.setVisibility(View.GONE);
            vipTitleText.setText(AppResources.StringRes2.my_vip);
        } else {
            // An empty server title falls back to the default title string.
            vipTitleText.setText(TextUtils.isEmpty(sectionVip.title) ? getString(AppResources.StringRes2.my_vip) : sectionVip.title);
            if (!TextUtils.isEmpty(sectionVip.subtitle)) {
                vipSubtitleText.setVisibility(View.VISIBLE);
                vipSubtitleText.setText(sectionVip.subtitle);
            } else {
                vipSubtitleText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(sectionVip.desc)) {
                // The spacer is shown and hidden together with the description.
                vipSpaceGuider.setVisibility(View.VISIBLE);
                vipDescText.setVisibility(View.VISIBLE);
                vipDescText.setText(sectionVip.desc);
            } else {
                vipDescText.setVisibility(View.GONE);
                vipSpaceGuider.setVisibility(View.GONE);
            }
        }
    }

    public String getRankName(int rank) {
        int resId = AppResources.StringRes2.user_rank_default;
        // Only the five listed exact values have their own names. Any other rank, including values
        // between them such as 26000, gets the default name.
        switch (rank) {
            case 20000:
                resId = AppResources.StringRes2.user_rank_20000;
                break;
            case 25000:
                resId = AppResources.StringRes2.user_rank_25000;
                break;
            case 30000:
                resId = AppResources.StringRes2.user_rank_30000;
                break;
            case 31000:
                resId = AppResources.StringRes2.user_rank_31000;
                break;
            case 10000:
                resId = AppResources.StringRes2.user_rank_10000;
                break;
        }
        return getString(resId);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem menuItem) {
        final MainActivityV2 activity = (MainActivityV2) getActivity();
        if (activity != null) {
            // The page opens 250 ms later, and only if the activity is not stopped by then, so
            // leaving the app during that delay cancels the page switch.
            navigationView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isStopped()) {
                        openMenuPage(menuItem);
                    }
                }
            }, 250L);
            activity.openDrawer();
        }
        // Returning false tells NavigationView not to mark the item as selected itself. Page
        // selection is left to the page manager.
        return false;
    }

    public void onShown() {
        if (getActivity() != null) {
            // isPageShown is set only when an activity exists, so onResume and onPause report page
            // views only after a successful onShown.
            isPageShown = true;
            if (themeTipsBubble != null && themeStoreView != null) {
                // The tip is shown once, anchored on the theme store button, and then dropped.
                themeTipsBubble.showThemeTips(themeStoreView);
                themeTipsBubble = null;
            }
            if(BiliAccount.getInstance(getActivity()) != null) {
                MineInfoManager.getInstance().addListener(getContext(), mineListener);
                loadNotice();
                FreeDataStats.reportStatusWithTarget(1, "", "", "");
                ForegroundMonitor2.getInstance().setTracking(false);
                // Starts the drawer page view with start type 0 and turns ForegroundMonitor2
                // tracking off. onHidden turns tracking back on when it ends the view.
                ForegroundMonitor2.getInstance().reportPv("main.my-information.0.0.pv", String.valueOf(hashCode()), 0, buildPvBundle(), true);
                pvEndedByNavigation = false;

                // vip
                EventReporter2.reportShow(false, "main.my-information.vip-entrance.0.show");
            }
        }
    }

    public void onHidden() {
        isPageShown = false;
        if (countAnimator != null) {
            countAnimator.cancelAnimation();
        }
        // When a menu page was opened, openMenuPage has already ended the page view, so the end is
        // not sent twice.
        if (!pvEndedByNavigation) {
            ForegroundMonitor2.getInstance().reportPv("main.my-information.0.0.pv", String.valueOf(hashCode()), 0, buildPvBundle(), false);
            ForegroundMonitor2.getInstance().setTracking(true);
        }
    }

    private void loadNotice() {
        // Runs from onActivityCreated and from every onShown. Success sets the notice, and any
        // error hides the notice bar.
        NoticeApi.fetchNotice(new OkRetroGeneralCallback() {

            @Override
            public void onSuccess(Object obj) {
                showNotice((BiliNotice) obj);
            }

            public void showNotice(BiliNotice biliNotice) {
                noticeBar.setNotice(biliNotice);
            }

            @Override
            public void onError(Throwable t) {
                noticeBar.setVisibility(View.GONE);
            }
        }, 0, null);
    }

    @Override
    public void onChange(Topic topic) {
        switch (topic) {
            // Sign-in only refreshes pages. The profile redraws when mineListener delivers the new
            // account.
            case SIGN_IN:
                refreshPages();
                MineInfoManager.getInstance().addListener(getContext(), mineListener);
                break;
            case SIGN_OUT:
                // Clears the stored account before showing the logged-out views, so a pending
                // update or a VIP link does not use the previous user's data.
                accountMine = null;
                showLoggedOut();
                // Resets the shared mine data, then refreshes the pages and clears the page
                // manager's cache.
                MineInfoManager.getInstance().reset();
                refreshPages();
                if (pageManager != null) {
                    pageManager.clearCache();
                }
                MineInfoManager.getInstance().addListener(getContext(), mineListener);
                break;
            case ACCOUNT_INFO_UPDATE:
                MineInfoManager.getInstance().addListener(getContext(), mineListener);
                break;
        }
    }

    @Override
    public void onEvent() {
        // Colour lists and the background are resolved from resources again on each call so they
        // reflect the theme now in effect. Then every header view is retinted and the night-mode
        // icon is swapped.
        navigationView.setItemTextColor(ThemeUtils.resolveTint(getContext(), ResourcesCompat.getColorStateList(getResources(), AppResources.ColorRes2.selector_navigation_menuitem_text, null)));
        navigationView.setItemIconTintList(ThemeUtils.resolveTint(getContext(), ResourcesCompat.getColorStateList(getResources(), AppResources.ColorRes2.selector_navigation_menuitem_icon, null)));
        navigationView.setBackgroundColor(ResourcesCompat.getColor(getResources(), AppResources.ColorRes2.theme_color_view_background, null));
        tintHeaderViews();
        updateNightModeIcon();
    }

    private void openMenuPage(MenuItem menuItem) {
        if (pageManager != null) {
            // A null pageManager skips the page switch but still ends the page view below.
            pageManager.openPage(menuItem);
        }
        // Opening a page ends the drawer page view at once and marks the page as not in the
        // foreground. pvEndedByNavigation then stops onHidden from ending it again.
        ForegroundMonitor2.getInstance().reportPv("main.my-information.0.0.pv", String.valueOf(hashCode()), 0, buildPvBundle(), false);
        ForegroundMonitor2.getInstance().setForeground(false);
        pvEndedByNavigation = true;
    }

    public void openDefaultPage() {
        if (menu != null && pageManager != null) {
            // The default page is selected before it is opened, so the menu state matches the page
            // that opens.
            DrawerPage entry = pageManager.getDefaultPage();
            pageManager.selectPage(entry);
            openMenuPage(entry.menuItem);
        }
    }

    public void refreshPages() {
        if (pageManager != null) {
            pageManager.refresh();
        }
    }

    public void releasePages() {
        if (pageManager != null) {
            pageManager.release();
        }
    }

    public DrawerPageManager getPageManager() {
        return pageManager;
    }


    /**
     * With no account, all three counts show "-" and the fans animator is reset. Otherwise new
     * followers are added to the animator and its count is read back as the increment. Example:
     * 1000 followers with a count of 5 show 995, and when the page is shown the bubble announces 5
     * and animates toward the total.
     */
    private void updateStatistics() {
        Context context = getContext();
        if (context != null) {
            if (countAnimator == null) {
                countAnimator = new CountAnimator(context);
            }
            String followingLabel = getString(AppResources.StringRes2.mine_following);
            String attentionLabel = getString(AppResources.StringRes2.mine_attention);
            String fansLabel = getString(AppResources.StringRes2.mine_fans);
            String dynamicCount;
            String attentionCount;
            String fansCount;

            if (accountMine == null) {
                dynamicCount = "-";
                countAnimator.reset();
                attentionCount = "-";
                fansCount = "-";
                fansCountText.setText(fansCount);
            } else {
                dynamicCount = CountFormatter.formatCount(accountMine.dynamic, "0");
                attentionCount = CountFormatter.formatCount(accountMine.following, "0");
                int newIncrement = accountMine.newFollowers;
                long followerCount = accountMine.follower;

                if (newIncrement > 0) {
                    countAnimator.addCount(newIncrement);
                }
                int increment = countAnimator.getCount();
                // If the increment exceeds the follower count (3 followers, increment 5), the
                // difference is negative. The full count is then shown and no animation runs.
                long originFansCount = followerCount - increment;
                fansCount = increment > 0 && originFansCount >= 0 ? CountFormatter.formatCount(originFansCount, "0") : CountFormatter.formatCount(followerCount, "0");
                fansCountText.setText(countAnimator.buildText(fansCount, fansLabel));
                if (increment > 0 && originFansCount >= 0 && isPageShown) {
                    countAnimator.setOffset(increment);
                    String incrStr = CountFormatter.formatCount(increment, "0");
                    fansBubbleText.setText(String.format(getString(AppResources.StringRes2.mine_fans_increase), incrStr));
                    final long finalOriginFansCount = originFansCount;
                    // Runs once, at the bubble's next layout after its new text, and removes
                    // itself first. Each update that has an increment therefore triggers at most
                    // one report and one animation.
                    fansBubbleText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            fansBubbleText.removeOnLayoutChangeListener(this);
                            MyInfoReporter.reportFansToastShow();
                            countAnimator.animateCount(finalOriginFansCount, fansLabel);
                        }
                    });
                }
            }

            followingCountText.setText(countAnimator.buildText(dynamicCount, followingLabel));
            attentionCountText.setText(countAnimator.buildText(attentionCount, attentionLabel));
        }
    }

    private void openFans() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (countAnimator == null) {
                countAnimator = new CountAnimator(activity);
            }
            // The animator's offset is passed as the "newfans" extra and then zeroed, so the next
            // opening of the fans page does not report the same new fans again.
            BiliRouter.route(activity, (Uri) Router.getGlobal().withFragment(this).withExtra("mid", BiliAccount.getInstance(activity).getMid()).withExtra("newfans", countAnimator.getOffset()).open("action://relation/h5-fans"));
            countAnimator.setOffset(0);
            // The three statistics clicks report 1 for dynamics, 2 for following and 3 for fans.
            InfoEyesManager.getInstance().report(false, "000225", "myth_data_click", "click", String.valueOf(3));
        }
    }

    private void openFollowing() {
        // Uses the logged-in account's mid from BiliAccount, not accountMine.
        Uri uri = (Uri)Router.getGlobal().withFragment(this).withExtra("mid", BiliAccount.getInstance(getActivity()).getMid()).open("action://relation/h5-follow");
        BiliRouter.route(getActivity(), uri);
        InfoEyesManager.getInstance().report(false, "000225", "myth_data_click", "click", String.valueOf(2));
    }

    private void openDynamic() {
        Context context = getContext();
        // When logged in, opens the user's space page on the "dynamic" tab, with the name passed
        // only if accountMine is loaded. Otherwise it opens login.
        if (BiliAccount.getInstance(context).isLoggedIn()) {
            startActivity(AuthorSpaceIntents.createSpaceIntentWithTab(context,
                    BiliAccount.getInstance(context).getMid(),
                    accountMine == null ? null : accountMine.name, "dynamic"));
            InfoEyesManager.getInstance().report(false, "000225", "myth_data_click", "click", String.valueOf(1));
        } else {
            startActivity(LoginActivity.createIntent(context));
        }
    }

    private ForegroundMonitor2.ObservableScrollListener visibilityListener = new ForegroundMonitor2.ObservableScrollListener() {

        @Override
        public void onReset() {
            // Sets the next onResume page view back to start type 0, the same as after onCreate.
            pvStartType = 0;
        }
    };
}
