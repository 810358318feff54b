/*
 * Hosts the game center home screen: four tabs, each backed by a fragment whose tag is the tab's
 * localized title, under a toolbar whose buttons change with the selected tab. onInit reads the
 * intent flags, builds the toolbar, the titles (which at once show tab 0 through switchFragment)
 * and the tabs, then sets needsLoad so that the first onVisible sends the network requests:
 * shortcut config, home ad followed by the booking notice, clearing the message point, and the
 * teenager config. currentPosition and tabTitles link the tab positions, fragment tags and toolbar
 * state, so initTabTitles must run before initTabs and switchFragment. initToolbar must run before
 * initTabs, because tab setup changes the notification views.
 */
package com.bilibili.biligame.ui;

import android.view.View;

// Game center home activity.
public class GameCenterHomeActivity extends com.bilibili.biligame.widget.BaseTranslucentActivity implements com.bilibili.biligame.helper.GameSwitchManager.ForceRefreshMarker, com.bilibili.biligame.helper.GameSwitchManager.StateChangeListener, com.bilibili.biligame.helper.StringListCallback {

    /**
     * Bound and inflated only when ensureTipsView decides to show the shortcut banner; each banner
     * action later hides it through this reference, because a stub that has been inflated passes
     * setVisibility on to the inflated view.
     */
    public android.view.ViewStub shortcutStub;

    /**
     * Localized titles in tab order, 0 featured, 1 rank, 2 discover, 3 mine; each title is also
     * the fragment tag, so a title's index is both its tab position and its fragment.
     */
    private String[] tabTitles;

    /**
     * Index of the fragment now shown, -1 until the first switchFragment; it is set before the
     * transaction commits.
     */
    private int currentPosition = -1;

    /**
     * Sentinel for currentPosition; isTargetTab treats it as position 0.
     */
    private final int noPosition = -1;

    /**
     * Guards switchFragment so that a tab change and a programmatic switch cannot build
     * transactions from a half-updated currentPosition.
     */
    private final java.lang.Object switchLock = new java.lang.Object();

    private android.support.design.widget.TabLayout tabLayout;

    private android.widget.ImageView backButton;

    private android.widget.ImageView notificationIcon;

    private android.widget.TextView notificationCount;

    private android.view.View notificationDot;

    private android.widget.ImageView searchButton;

    private android.widget.ImageView downloadButton;

    public android.view.View downloadDot;

    private android.widget.ImageView categoryButton;

    /**
     * Tip indicator inside the last tab's custom view; onItemsLoaded toggles it through
     * setTipVisible.
     */
    private android.view.View tipView;

    /**
     * True from the moment the shortcut banner is inflated until any add or dismiss path hides it.
     */
    public boolean shortcutShowing;



    /**
     * Becomes true once, on the first onVisible in which the account is logged in; it gates the
     * one-time download refresh and message count and, if already true when needsLoad is handled,
     * the home report request.
     */
    private boolean accountReady = false;

    /**
     * Set by onInit and cleared by the first onVisible, so the batch of startup requests runs once
     * per activity instance.
     */
    private boolean needsLoad = false;

    /**
     * Intent extra that decides whether tab 1 is built as RankTabFragment or RankFragment in
     * createFragment.
     */
    private boolean rankSwitch = false;

    /**
     * Remembers a dot-style unread notice from loadMessageCount even while the icon is hidden, so
     * that returning to tab 0 can show the dot again; cleared when the notification icon is
     * clicked while the dot shows.
     */
    private boolean hasUnreadMessage = false;

    /**
     * Written only by loadTeenagersConfig: true only for a successful response whose data is
     * exactly "1".
     */
    public boolean teenagerProtected = false;

    /**
     * Set from the shortcut config: true only when its showMine value is 1.
     */
    public boolean showMine = false;

    /**
     * Makes onWindowFocusChanged end the render-time measurement on the first focus gain only.
     */
    private boolean firstRender = true;

    /**
     * Launched from the desktop shortcut; this changes the perf report, the source value, back
     * handling and the shortcut-config check.
     */
    private boolean fromShortcut = false;

    /**
     * Raw desktop icon URL from the shortcut config, kept before normalization.
     */
    public String desktopIcon;
    
    @java.lang.Override
    protected boolean shouldReport() {
        // The base activity asks this to decide whether it reports; this screen answers no.
        return false;
    }

    @java.lang.Override
    protected void onInit(android.os.Bundle savedInstanceState) {
        // The order below matters: the layout must be set before the toolbar and tabs look up
        // views, titles must exist before tabs are built, and the listener registration here is
        // undone in onDestroyed.
        super.onInit(savedInstanceState);
        if (getIntent() != null) {
            rankSwitch = getIntent().getBooleanExtra("rank_switch", false);
            fromShortcut = getIntent().getBooleanExtra("shortcut", false);
        }
        // Router time is closed only for normal navigation, since a shortcut launch did not come
        // through the router; render time starts here and ends on the first window focus in
        // onWindowFocusChanged.
        if (!fromShortcut)
            com.bilibili.biligame.report.ReportHelper.getInstance(this).endPerformance("RouterTime", app.player.FeaturedFragment.class.getName());
        com.bilibili.biligame.report.ReportHelper.getInstance(this).beginPerformance("RenderTime", app.player.FeaturedFragment.class.getName());
        setContentView(app.player.AppResources6.LayoutIds.biligame_activity_gamecenter_home);
        initToolbar();
        initTabTitles();
        initTabs();
        com.bilibili.biligame.helper.GameDownloadManager.getInstance(this).registerListener(this);
        // A shortcut launch uses the fixed source value "332" for both the default text and the
        // report app id; otherwise both come from the sourceBundle's "sourceFrom", and with no
        // bundle the default text becomes empty and the app id is left unchanged.
        if (fromShortcut) {
            com.bilibili.biligame.helper.GameConfigHelper.defaultText = "332";
            com.bilibili.biligame.report.ReportHelper.getInstance(this).setAppId("332");
        } else {
            android.os.Bundle extras = getIntent().getBundleExtra("sourceBundle");
            if (extras != null) {
                com.bilibili.biligame.helper.GameConfigHelper.defaultText = extras.getString("sourceFrom");
                com.bilibili.biligame.report.ReportHelper.getInstance(this).setAppId(extras.getString("sourceFrom"));
            } else
                com.bilibili.biligame.helper.GameConfigHelper.defaultText = "";
        }
        // Network work is deferred to onVisible rather than done here.
        needsLoad = true;
    }

    /**
     * Sends the clear-message-point request and ignores its outcome: the success handler is empty
     * and errors are dropped.
     */
    private void applyTipsLayout() {
        addDisposable(getApiService().clearMessagePoint()).enqueue(new com.bilibili.okretro.OkRetroGeneralCallback() {
            @java.lang.Override
            public void onSuccess(java.lang.Object value) {
                handleResponse(((com.bilibili.biligame.api.BiligameApiResponse) (value)));
            }

            public void handleResponse(com.bilibili.biligame.api.BiligameApiResponse<com.alibaba.fastjson.JSONObject> response) {
            }

            @java.lang.Override
            public void onError(java.lang.Throwable t) {
            }
        });
    }

    /**
     * Fetches the shortcut config. A shortcut launch whose config has openGameCenter 0 shows a
     * toast and closes the screen. Otherwise it records showMine, the icon and the shortcut name,
     * and may show the add-shortcut banner. All three ways out of the banner (add button, dialog
     * add, dialog later) hide it, store false under the preference key and clear shortcutShowing,
     * so after any of them it is not shown again.
     */
    private void ensureTipsView() {
        addDisposable(app.player.ApiServiceFactory.createService(app.player.CaptchaApi.class).getShortcutConfig()).enqueue(new com.bilibili.biligame.api.call.ResultCallback() {
            @java.lang.Override
            public void onSuccess(java.lang.Object value) {
                handleResponse(((com.bilibili.biligame.api.BiligameApiResponse) (value)));
            }

            public void handleResponse(com.bilibili.biligame.api.BiligameApiResponse<com.bilibili.biligame.api.BiligameShortcut> response) {
                // A response with no data changes nothing; onFailure is also empty.
                if (response.data != null) {
                    com.bilibili.biligame.api.BiligameShortcut shortcut = response.data;
                    if ((shortcut.openGameCenter == 0) && fromShortcut) {
                        app.player.ToastHelper.showShort(GameCenterHomeActivity.this, getString(app.player.AppResources6.StringIds.biligame_system_fix));
                        finish();
                    } else {
                        showMine = shortcut.showMine == 1;
                        desktopIcon = response.data.desktopIcon;
                        // The shortcut name given to GameHelper is the icon URL after
                        // normalizeUrl, not the raw value kept in desktopIcon.
                        com.bilibili.biligame.helper.GameHelper.INSTANCE.setShortcutName(app.player.ListUtils.getInstance().normalizeUrl(shortcut.desktopIcon));
                        // Final so the click handlers below can capture it; the preference
                        // defaults to true, so the banner can show until the user acts on it once.
                        final android.content.SharedPreferences prefs = com.bilibili.xpref.XprefManager.getSharedPreferences(GameCenterHomeActivity.this, "pref_key_gamecenter");
                        // Both must hold: the server asks for the banner with showIndex 1, and the
                        // user has not yet dismissed it through any of the paths that write false.
                        if ((shortcut.showIndex == 1) && prefs.getBoolean("pref_key_game_center_shortcut", true)) {
                            shortcutShowing = true;
                            shortcutStub = ((android.view.ViewStub) (findViewById(app.player.AppResources6.IdRes2.biligame_viewstub_shortcut)));
                            // A ViewStub can be inflated only once; this runs at most once per
                            // instance because needsLoad gates ensureTipsView.
                            shortcutStub.inflate();
                            android.widget.ImageView closeButton = ((android.widget.ImageView) (findViewById(app.player.AppResources6.IdRes2.biligame_shortcut_close)));
                            com.bilibili.lib.image.drawee.StaticImageView icon = ((com.bilibili.lib.image.drawee.StaticImageView) (findViewById(app.player.AppResources6.IdRes2.biligame_shortcut_icon)));
                            // The icon image is loaded only when the URL is non-empty, leaving the
                            // layout's default otherwise.
                            if ((icon != null) && (!android.text.TextUtils.isEmpty(response.data.desktopIcon)))
                                app.player.GameImageLoader.loadImage(response.data.desktopIcon, icon);
                            android.widget.TextView tips = ((android.widget.TextView) (findViewById(app.player.AppResources6.IdRes2.tv_shortcut_content)));
                            // Text comes from the ErrorMessages entry "shortcut_tips", with the
                            // bundled string used when that entry is absent.
                            if (tips != null)
                                tips.setText(com.bilibili.biligame.helper.ErrorMessages.getInstance(getApplicationContext()).getMessageOrFallback("shortcut_tips", getString(app.player.AppResources6.StringIds.biligame_shortcut_text)));
                            // Closing does not hide the banner directly; it opens a confirm dialog
                            // whose two buttons both dismiss it, and only the first also creates
                            // the shortcut.
                            closeButton.setOnClickListener(new app.player.SafeClickListener() {
                                @java.lang.Override
                                public void onThrottledClick(android.view.View v) {
                                    super.onThrottledClick(v);
                                    if ((GameCenterHomeActivity.this != null) && (!GameCenterHomeActivity.this.isFinishing())) {
                                        com.bilibili.biligame.report.ReportHelper.getInstance(GameCenterHomeActivity.this).setModule("track-detail").setGaData("1580101").reportClick();
                                        // The listeners follow the button order: the first goes
                                        // with the add-now string and creates the shortcut, the
                                        // second goes with add-later and only dismisses.
                                        com.bilibili.biligame.helper.GameDialogHelper.showTwoButtonDialogByRes(GameCenterHomeActivity.this, app.player.AppResources6.StringIds.biligame_shortcut_dialog_text, app.player.AppResources6.StringIds.biligame_add_now, app.player.AppResources6.StringIds.biligame_add_later, new android.view.View.OnClickListener() {
                                            @java.lang.Override
                                            public void onClick(android.view.View v) {
                                                com.bilibili.biligame.report.ReportHelper.getInstance(GameCenterHomeActivity.this).setModule("track-detail").setGaData("1580103").reportClick();
                                                com.bilibili.biligame.helper.GameHelper.INSTANCE.createShortcut(GameCenterHomeActivity.this, true);
                                                shortcutStub.setVisibility(View.GONE);
                                                prefs.edit().putBoolean("pref_key_game_center_shortcut", false).apply();
                                                shortcutShowing = false;
                                            }

                                        }, new android.view.View.OnClickListener() {
                                            @java.lang.Override
                                            public void onClick(android.view.View v) {
                                                com.bilibili.biligame.report.ReportHelper.getInstance(GameCenterHomeActivity.this).setModule("track-detail").setGaData("1580102").reportClick();
                                                shortcutStub.setVisibility(View.GONE);
                                                prefs.edit().putBoolean("pref_key_game_center_shortcut", false).apply();
                                                shortcutShowing = false;
                                            }
                                        });
                                    }
                                }
                            });
                            // Direct add path: creates the shortcut without a dialog and dismisses
                            // the banner like the dialog buttons do.
                            android.widget.TextView add = ((android.widget.TextView) (findViewById(app.player.AppResources6.IdRes2.biligame_shortcut_add)));
                            add.setOnClickListener(new app.player.SafeClickListener() {
                                @java.lang.Override
                                public void onThrottledClick(android.view.View v) {
                                    super.onThrottledClick(v);
                                    com.bilibili.biligame.report.ReportHelper.getInstance(GameCenterHomeActivity.this).setModule("track-detail").setGaData("1580104").reportClick();
                                    com.bilibili.biligame.helper.GameHelper.INSTANCE.createShortcut(GameCenterHomeActivity.this, true);
                                    shortcutStub.setVisibility(View.GONE);
                                    prefs.edit().putBoolean("pref_key_game_center_shortcut", false).apply();
                                    shortcutShowing = false;
                                }
                            });
                        }
                    }
                }
            }

            @java.lang.Override
            public void onFailure(java.lang.Throwable t) {
            }
        });
    }

    /**
     * teenagerProtected stays unchanged on error; for example data "0", data "" or a failed
     * response all give false, and only "1" gives true.
     */
    private void loadTeenagersConfig() {
        addDisposable(app.player.ApiServiceFactory.createService(app.player.CaptchaApi.class).getTeenagersProtectConfig()).enqueue(new com.bilibili.okretro.OkRetroGeneralCallback() {
            @java.lang.Override
            public void onSuccess(java.lang.Object value) {
                handleResponse(((com.bilibili.biligame.api.BiligameApiResponse) (value)));
            }

            public void handleResponse(com.bilibili.biligame.api.BiligameApiResponse<java.lang.String> response) {
                teenagerProtected = (response.isSuccess() && (!android.text.TextUtils.isEmpty(response.data))) && response.data.equals("1");
            }

            @java.lang.Override
            public void onError(java.lang.Throwable t) {
            }
        });
    }

    /**
     * Finds the first title equal to the given one and selects that tab; the tab listener then
     * does the fragment switch and toolbar update. An empty title, a null tabLayout or an unknown
     * title does nothing, and exceptions are logged rather than thrown.
     */
    public void switchTab(java.lang.String title) {
        try {
            if ((tabLayout != null) && (!android.text.TextUtils.isEmpty(title))) {
                for (int i = 0; i < tabTitles.length; i++) {
                    java.lang.String tTitle = tabTitles[i];
                    if (android.text.TextUtils.equals(title, tTitle)) {
                        android.support.design.widget.TabLayout.Tab tab = tabLayout.getTabAt(i);
                        if (tab != null) {
                            tab.select();
                            break;
                        }
                    }
                }
            }
        } catch (java.lang.Throwable t) {
            app.player.ExceptionLogger.logError(GameCenterHomeActivity.this, "switchTab", t);
        }
    }

    /**
     * Compares the title with the current tab's title, reading position -1 as 0; so before any
     * switch, passing the featured title returns true. An empty title or any exception returns
     * false.
     */
    public boolean isTargetTab(java.lang.String title) {
        boolean isCurrTab = false;
        try {
            if (!android.text.TextUtils.isEmpty(title)) {
                isCurrTab = android.text.TextUtils.equals(tabTitles[currentPosition == noPosition ? 0 : currentPosition], title);
            }
        } catch (java.lang.Throwable t) {
            app.player.ExceptionLogger.logError(GameCenterHomeActivity.this, "isTargetFragment", t);
        }
        return isCurrTab;
    }

    /**
     * Shows the fragment for switchToPosition, creating it on first use, and either removes every
     * other fragment (clearAll) or hides only the current one. A call for the position already
     * shown, or for an index at or past tabTitles.length, does nothing; exceptions are logged.
     */
    public void switchFragment(int switchToPosition, boolean clearAll) {
        try {
            synchronized(switchLock) {
                android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
                if ((currentPosition != switchToPosition) && (switchToPosition < tabTitles.length)) {
                    android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction();
                    if (clearAll) {
                        // remove all exist fragments.
                        for (int i = 0; i < tabTitles.length; i++) {
                            // The target is skipped so that an existing instance survives the
                            // clear and is shown again instead of being recreated.
                            if (i == switchToPosition)
                                continue;

                            java.lang.String tag = tabTitles[i];
                            android.support.v4.app.Fragment fragment = manager.findFragmentByTag(tag);
                            if ((fragment != null) && fragment.isAdded())
                                transaction.remove(fragment);
                        }
                    } else // hide exist fragment if it is not detached, make sure only one exist in the screen.
                    if ((currentPosition >= 0) && (currentPosition < tabTitles.length)) {
                        java.lang.String currTag = tabTitles[currentPosition];
                        android.support.v4.app.Fragment currFragment = manager.findFragmentByTag(currTag);
                        if ((currFragment != null) && (!currFragment.isDetached())) {
                            // The outgoing fragment is only hidden, keeping its state for the next
                            // switch back; if it implements PageStateListener, its onLoadError is
                            // called as it leaves.
                            transaction.hide(currFragment);
                            if (currFragment instanceof com.bilibili.biligame.ui.PageStateListener)
                                ((com.bilibili.biligame.ui.PageStateListener) (currFragment)).onLoadError();

                        }
                    }
                    java.lang.String tag = tabTitles[switchToPosition];
                    android.support.v4.app.Fragment fragment = manager.findFragmentByTag(tag);
                    // First visit to this tab: build the fragment from its title tag.
                    if (fragment == null)
                        fragment = createFragment(tag);

                    if (!fragment.isAdded())
                        transaction.add(app.player.AppResources6.IdRes2.content, fragment, tag);

                    currentPosition = switchToPosition;
                    // commitAllowingStateLoss lets the switch go through even after state has been
                    // saved, instead of throwing.
                    transaction.show(fragment).commitAllowingStateLoss();
                    // The commit is asynchronous, so a fragment created just above is not yet
                    // added and gets no onLoadStart; only a fragment that was already added and
                    // resumed gets it.
                    if ((fragment instanceof com.bilibili.biligame.ui.PageStateListener) && fragment.isAdded() && fragment.isResumed()) {
                        ((com.bilibili.biligame.ui.PageStateListener) (fragment)).onLoadStart();
                    }
                }
            }
        } catch (java.lang.Throwable t) {
            app.player.ExceptionLogger.logError(GameCenterHomeActivity.this, "switchFragmentByPostion", t);
        }
    }

    private android.support.v4.app.Fragment createFragment(java.lang.String tag) {
        // Maps a tag back to its fragment by comparing it with the titles; for example the tag
        // equal to tabTitles[2] gives a DiscoverFragment. A tag matching no title gives an empty
        // plain Fragment.
        if (android.text.TextUtils.equals(tag, tabTitles[0]))
            return new app.player.FeaturedFragment();
        else if (android.text.TextUtils.equals(tag, tabTitles[1]))
            return rankSwitch ? new app.player.RankTabFragment() : new app.player.RankFragment();
        else if (android.text.TextUtils.equals(tag, tabTitles[2]))
            return new com.bilibili.biligame.ui.discover.DiscoverFragment();
        else if (android.text.TextUtils.equals(tag, tabTitles[3]))
            return new com.bilibili.biligame.ui.mine.MineFragment2();

        return new android.support.v4.app.Fragment();
    }

    private void initTabTitles() {
        // The array order fixes every position used elsewhere: toolbar layout in onTabSelected,
        // the icons in initTabs and the fragments in createFragment.
        tabTitles = new java.lang.String[]{ getString(app.player.AppResources6.StringIds.biligame_featured_text), getString(app.player.AppResources6.StringIds.biligame_rank_text), getString(app.player.AppResources6.StringIds.biligame_discover_text), getString(app.player.AppResources6.StringIds.biligame_mine_text) };
        // Shows tab 0 at once with clearAll, which also removes any fragments already added under
        // the other title tags.
        switchFragment(0, true);
    }

    @java.lang.Override
    protected void onPaused() {
        super.onPaused();
        // Sends queued exposure events while the screen leaves the foreground.
        com.bilibili.biligame.report.ReportHelper.getInstance(this).flushExposures();
    }

    @java.lang.Override
    public void onBackPressed() {
        try {
            // On the featured tab, back leaves the screen; a shortcut launch first opens the root
            // route so the user does not drop out of the app.
            if (currentPosition == 0) {
                if (fromShortcut)
                    com.bilibili.lib.router.Router.getGlobal().withContext(this).open("bilibili://root");

                finish();
            } else {
                // On any other tab, back selects tab 0, and the tab listener switches the
                // fragment, so back first returns to featured before exiting.
                android.support.design.widget.TabLayout.Tab tab = tabLayout.getTabAt(0);
                if (tab != null)
                    tab.select();

            }
        } catch (java.lang.Throwable t) {
            app.player.ExceptionLogger.logError(GameCenterHomeActivity.this, "onBackPressed", t);
        }
    }

    @java.lang.Override
    protected void onTitleChanged(java.lang.CharSequence title, int color) {
    }

    /**
     * Requests the home ad. With data it inflates the ad overlay, and the booking notice is
     * requested only when the ad is closed. With no data, an error or an exception while building
     * the ad, the booking notice is requested at once, so the notice follows the ad instead of
     * appearing with it.
     */
    private void loadHomeAd() {
        addDisposable(getApiService().getHomeAd()).enqueue(new com.bilibili.okretro.OkRetroGeneralCallback() {
            @java.lang.Override
            public void onSuccess(java.lang.Object value) {
                handleResponse(((com.bilibili.biligame.api.BiligameApiResponse) (value)));
            }

            public void handleResponse(com.bilibili.biligame.api.BiligameApiResponse<com.bilibili.biligame.api.BiligameHomeAd> response) {
                try {
                    if (response.data != null) {
                        final com.bilibili.biligame.api.BiligameHomeAd ad = response.data;
                        final android.view.ViewStub adView = ((android.view.ViewStub) (findViewById(app.player.AppResources6.IdRes2.biligame_viewstub_ad)));
                        adView.inflate();
                        com.bilibili.lib.image.drawee.StaticImageView image = ((com.bilibili.lib.image.drawee.StaticImageView) (findViewById(app.player.AppResources6.IdRes2.biligame_ad_image)));
                        app.player.GameImageLoader.loadDraweeImage(ad.adImage, image);
                        image.setOnClickListener(new app.player.SafeClickListener() {
                            @java.lang.Override
                            public void onThrottledClick(android.view.View v) {
                                com.bilibili.biligame.report.ReportHelper.getInstance(GameCenterHomeActivity.this).setGaData("1010901").setModule("track-fullscreen-ad").reportClick();
                                // A link takes priority; the game detail opens only for a positive
                                // game id, and with neither the click only reports.
                                if (!android.text.TextUtils.isEmpty(ad.adLink))
                                    app.player.GameNavigator.openUrl(GameCenterHomeActivity.this, ad.adLink);
                                else if (ad.baseGameId > 0)
                                    app.player.GameNavigator.openGameDetail(GameCenterHomeActivity.this, ad.baseGameId);

                            }
                        });
                        android.widget.ImageView dismiss = ((android.widget.ImageView) (findViewById(app.player.AppResources6.IdRes2.book_button_close)));
                        dismiss.setOnClickListener(new app.player.SafeClickListener() {
                            @java.lang.Override
                            public void onThrottledClick(android.view.View v) {
                                // Closing the ad hides the inflated overlay and then chains the
                                // booking notice request.
                                adView.setVisibility(View.INVISIBLE);
                                loadBookNotifyInfo();
                            }
                        });
                        // Reports ad exposure keyed by the game id, with the ad name replaced by
                        // an empty string when null.
                        com.bilibili.biligame.report.ReportHelper.getInstance(GameCenterHomeActivity.this).addExposure("new_game", "-2", java.lang.String.valueOf(ad.baseGameId), getString(app.player.AppResources6.StringIds.biligame_expose_ad, ad.name == null ? "" : ad.name), "", "", "");
                    } else {
                        loadBookNotifyInfo();
                    }
                } catch (java.lang.Throwable t) {
                    app.player.ExceptionLogger.logError(this, "loadAd onSuccess", t);
                    loadBookNotifyInfo();
                }
            }

            @java.lang.Override
            public void onError(java.lang.Throwable t) {
                loadBookNotifyInfo();
            }
        });
    }

    /**
     * Updates the notification badge from the count response. Type 2 shows a dot and sets
     * hasUnreadMessage; type 1 shows a number, where 42 prints "42" and 150 prints "99+"; type 0
     * or no data hides both. Any other type leaves the badge unchanged, and an error hides both.
     */
    private void loadMessageCount() {
        addDisposable(getApiService().getMessageCount()).enqueue(new com.bilibili.okretro.OkRetroGeneralCallback() {
            @java.lang.Override
            public void onSuccess(java.lang.Object value) {
                handleResponse(((com.bilibili.biligame.api.BiligameApiResponse) (value)));
            }

            public void handleResponse(com.bilibili.biligame.api.BiligameApiResponse<com.bilibili.biligame.api.MessageCountResponse> response) {
                try {
                    com.bilibili.biligame.api.MessageCountResponse countResponse = response.data;
                    if ((countResponse != null) && (countResponse.type != 0)) {
                        if (countResponse.type == 2) {
                            hasUnreadMessage = true;
                            // Shown only if the icon itself is on screen; on other tabs it stays
                            // hidden, and hasUnreadMessage lets tab 0 restore it later.
                            notificationDot.setVisibility(notificationIcon.isShown() ? View.VISIBLE : View.GONE);
                            notificationCount.setVisibility(View.GONE);
                        } else if (countResponse.type == 1) {
                            notificationDot.setVisibility(View.GONE);
                            notificationCount.setVisibility(notificationIcon.isShown() ? View.VISIBLE : View.GONE);
                            if (countResponse.count > 99) {
                                notificationCount.setText("99+");
                            } else {
                                // The text is set even while hidden, because onTabSelected and
                                // initTabs decide count visibility from whether the text is empty.
                                notificationCount.setText(java.lang.String.valueOf(countResponse.count));
                            }
                        }
                    } else {
                        notificationDot.setVisibility(View.GONE);
                        notificationCount.setVisibility(View.GONE);
                    }
                } catch (java.lang.Throwable t) {
                    app.player.ExceptionLogger.logError(this, "getMessageCount onSuccess", t);
                }
            }

            @java.lang.Override
            public void onError(java.lang.Throwable t) {
                try {
                    notificationDot.setVisibility(View.GONE);
                    notificationCount.setVisibility(View.GONE);
                } catch (java.lang.Throwable t1) {
                    app.player.ExceptionLogger.logError(this, "getMessageCount onError", t1);
                }
            }
        });
    }

    private void loadBookNotifyInfo() {
        // No booking request once the activity is stopped, since the result would open a dialog.
        if (isStopped())
            return;

        addDisposable(getApiService().getBookNotifyInfo()).enqueue(new com.bilibili.okretro.OkRetroGeneralCallback() {
            @java.lang.Override
            public void onSuccess(java.lang.Object value) {
                handleResponse(((com.bilibili.biligame.api.BiligameApiResponse) (value)));
            }

            public void handleResponse(com.bilibili.biligame.api.BiligameApiResponse<com.bilibili.biligame.api.BiligameBookNotifyInfo> response) {
                try {
                    // The dialog needs all four conditions: a successful response, data present,
                    // notifyStatus 1 and a non-empty game list.
                    if (((response.isSuccess() && (response.data != null)) && (response.data.notifyStatus == 1)) && (!app.player.ListUtils.isListEmpty(response.data.gameList))) {
                        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                        // Showing a DialogFragment after state is saved would throw, so a saved or
                        // destroyed manager silently skips the dialog and its exposure.
                        if ((fm != null) && (!fm.isStateSaved()) && (!fm.isDestroyed())) {
                            app.player.BookNotifyDialog dialog = app.player.BookNotifyDialog.newInstance(response.data.gameList, response.data.count);
                            dialog.show(fm, "book_notify");
                            java.lang.String appendGames = "";
                            java.lang.String appendGameIds = "";
                            // Builds comma-joined ids and titles; for ids 12 and 34 this gives
                            // "12,34". Empty titles are skipped, so the two lists can differ in
                            // length.
                            for (com.bilibili.biligame.api.BiligameBookNotifyGame app : response.data.gameList) {
                                appendGameIds = (appendGameIds + app.gameBaseId) + ",";
                                if (!android.text.TextUtils.isEmpty(app.title))
                                    appendGames = (appendGames + app.title) + ",";

                            }
                            // Drops the trailing comma left by the loop; an empty string is left
                            // untouched.
                            if (appendGames.length() > 0)
                                appendGames = appendGames.substring(0, appendGames.length() - 1);

                            if (appendGameIds.length() > 0)
                                appendGameIds = appendGameIds.substring(0, appendGameIds.length() - 1);

                            com.bilibili.biligame.report.ReportHelper.getInstance(GameCenterHomeActivity.this).addExposure("new_game", "-1", appendGameIds, getString(app.player.AppResources6.StringIds.biligame_expose_book, appendGames), "", "", "");
                        }
                    }
                } catch (java.lang.Throwable t) {
                    app.player.ExceptionLogger.logError(this, "getMessageCount onSuccess", t);
                }
            }

            @java.lang.Override
            public void onError(java.lang.Throwable t) {
            }
        });
    }

    private void refreshDownloads() {
        // Asks the download manager to reload the played-games data; called once from onVisible
        // after login is seen.
        com.bilibili.biligame.helper.GameDownloadManager.getInstance(this).reloadMinePlayGames();
    }

    private void initToolbar() {
        android.support.v7.widget.Toolbar toolbar = ((android.support.v7.widget.Toolbar) (findViewById(app.player.AppResources6.IdRes2.app_bar)));
        // The toolbar becomes the support action bar, but the visible title is the custom title
        // view that setActionBarTitle writes.
        setSupportActionBar(toolbar);
        setActionBarTitle(getString(app.player.AppResources6.StringIds.biligame_home_text));
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        backButton = ((android.widget.ImageView) (toolbar.findViewById(app.player.AppResources6.IdRes2.biligame_actionbar_back)));
        // Routed through onBackPressed so the toolbar arrow follows the same
        // go-to-featured-then-exit rule as the system back key.
        backButton.setOnClickListener(new app.player.SafeClickListener() {
            @java.lang.Override
            public void onThrottledClick(android.view.View v) {
                onBackPressed();
            }
        });
        notificationIcon = ((android.widget.ImageView) (findViewById(app.player.AppResources6.IdRes2.biligame_actionbar_notification)));
        notificationCount = ((android.widget.TextView) (findViewById(app.player.AppResources6.IdRes2.biligame_actionbar_notification_count)));
        notificationDot = findViewById(app.player.AppResources6.IdRes2.biligame_actionbar_notification_dot);
        searchButton = ((android.widget.ImageView) (findViewById(app.player.AppResources6.IdRes2.biligame_actionbar_search)));
        categoryButton = ((android.widget.ImageView) (findViewById(app.player.AppResources6.IdRes2.biligame_actionbar_category)));
        downloadButton = ((android.widget.ImageView) (findViewById(app.player.AppResources6.IdRes2.biligame_actionbar_download)));
        downloadDot = findViewById(app.player.AppResources6.IdRes2.biligame_actionbar_download_dot);
        categoryButton.setOnClickListener(new app.player.SafeClickListener() {
            @java.lang.Override
            public void onThrottledClick(android.view.View v) {
                com.bilibili.biligame.report.ReportHelper.getInstance(GameCenterHomeActivity.this).setGaData("1090401").setModule("track-subscribe-strategy").reportClick();
                app.player.GameNavigator.openStrategyCategory(GameCenterHomeActivity.this);
            }
        });
        notificationIcon.setOnClickListener(new app.player.SafeClickListener() {
            @java.lang.Override
            public void onThrottledClick(android.view.View v) {
                com.bilibili.biligame.report.ReportHelper.getInstance(GameCenterHomeActivity.this).setGaData("1010501").setModule("track-msg").reportClick();
                // The current badge text is passed on before it is cleared; an empty string is
                // passed when no count was shown.
                app.player.GameNavigator.openMessageNotice(GameCenterHomeActivity.this, notificationCount.getText().toString());
                // Only the badge that is actually showing is cleared, and hasUnreadMessage resets
                // only if the dot was visible.
                if (notificationCount.isShown()) {
                    notificationCount.setVisibility(View.GONE);
                    notificationCount.setText("");
                }
                if (notificationDot.isShown()) {
                    hasUnreadMessage = false;
                    notificationDot.setVisibility(View.GONE);
                }
            }
        });
        searchButton.setOnClickListener(new app.player.SafeClickListener() {
            @java.lang.Override
            public void onThrottledClick(android.view.View v) {
                // Chooses the report code by the selected tab: positions 1 and 2 have their own
                // codes, and every other position uses the default.
                java.lang.String code = "1011501";
                if (tabLayout.getSelectedTabPosition() == 1) {
                    code = "1270107";
                } else if (tabLayout.getSelectedTabPosition() == 2) {
                    code = "1040901";
                }
                com.bilibili.biligame.report.ReportHelper.getInstance(GameCenterHomeActivity.this).setGaData(code).setModule("track-query").reportClick();
                app.player.GameNavigator.openGameSearch(GameCenterHomeActivity.this);
            }
        });
        downloadButton.setOnClickListener(new app.player.SafeClickListener() {
            @java.lang.Override
            public void onThrottledClick(android.view.View v) {
                com.bilibili.biligame.report.ReportHelper.getInstance(GameCenterHomeActivity.this).setGaData("1050204").setModule("track-dl").reportClick();
                app.player.GameNavigator.openDownloadManager(GameCenterHomeActivity.this);
            }
        });
    }

    private void setActionBarTitle(java.lang.String title) {
        ((android.widget.TextView) (findViewById(app.player.AppResources6.IdRes2.biligame_actionbar_title))).setText(title);
    }

    private void initTabs() {
        // Icons are matched to tabTitles by index, so both arrays must keep the same order and
        // length.
        int[] tabIcons = new int[]{ app.player.AppResources6.DrawableRes2.biligame_selector_tab_featured, app.player.AppResources6.DrawableRes2.biligame_selector_tab_rank, app.player.AppResources6.DrawableRes2.biligame_selector_tab_discover, app.player.AppResources6.DrawableRes2.biligame_selector_tab_mine };
        tabLayout = ((android.support.design.widget.TabLayout) (findViewById(app.player.AppResources6.IdRes2.tabhost)));
        int count = tabTitles.length;
        for (int i = 0; i < count; i++) {
            android.support.design.widget.TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(app.player.AppResources6.LayoutIds.biligame_indicator_home_tab);
            android.widget.TextView label = ((android.widget.TextView) (tab.getCustomView().findViewById(app.player.AppResources6.IdRes2.txt_indicator)));
            android.widget.ImageView icon = ((android.widget.ImageView) (tab.getCustomView().findViewById(app.player.AppResources6.IdRes2.image_indicator)));
            icon.setImageResource(tabIcons[i]);
            label.setText(tabTitles[i]);
            // Only the last tab, mine, gets a tip view reference.
            if (i == (count - 1))
                tipView = tab.getCustomView().findViewById(app.player.AppResources6.IdRes2.image_tip);

            tabLayout.addTab(tab);
        }
        // The listener is attached after all tabs are added, so building the tabs triggers no
        // switch; the first fragment was already shown by initTabTitles.
        tabLayout.addOnTabSelectedListener(new android.support.design.widget.TabLayout.OnTabSelectedListener() {
            @java.lang.Override
            public void onTabSelected(android.support.design.widget.TabLayout.Tab tab) {
                try {
                    int position = tab.getPosition();
                    // Switches without clearing, so other tab fragments stay hidden and keep their
                    // state.
                    switchFragment(position, false);
                    if (position == 0) {
                        categoryButton.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.GONE);
                        downloadDot.setVisibility(View.GONE);
                        searchButton.setVisibility(View.VISIBLE);
                        // On featured, the notification icon shows only for a logged-in user, and
                        // the count and dot come back from the stored text and hasUnreadMessage.
                        if (com.bilibili.lib.account.BiliAccount.getInstance(GameCenterHomeActivity.this).isLoggedIn()) {
                            notificationIcon.setVisibility(View.VISIBLE);
                            notificationCount.setVisibility(android.text.TextUtils.isEmpty(notificationCount.getText()) ? View.GONE : View.VISIBLE);
                            notificationDot.setVisibility(hasUnreadMessage ? View.VISIBLE : View.GONE);
                        } else {
                            notificationIcon.setVisibility(View.GONE);
                            notificationCount.setVisibility(View.GONE);
                            notificationDot.setVisibility(View.GONE);
                        }
                    } else if (position == 1) {
                        categoryButton.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.GONE);
                        downloadDot.setVisibility(View.GONE);
                        searchButton.setVisibility(View.VISIBLE);
                        notificationIcon.setVisibility(View.GONE);
                        notificationCount.setVisibility(View.GONE);
                        notificationDot.setVisibility(View.GONE);
                    } else if (position == 2) {
                        categoryButton.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.GONE);
                        downloadDot.setVisibility(View.GONE);
                        searchButton.setVisibility(View.VISIBLE);
                        notificationIcon.setVisibility(View.GONE);
                        notificationCount.setVisibility(View.GONE);
                        notificationDot.setVisibility(View.GONE);
                    } else if (position == 3) {
                        categoryButton.setVisibility(View.GONE);
                        // On mine, the download button shows unless download ban is on; search and
                        // notifications are hidden.
                        downloadButton.setVisibility(com.bilibili.biligame.helper.GameSwitchManager.isDownBanEnabled() ? View.GONE : View.VISIBLE);
                        searchButton.setVisibility(View.GONE);
                        notificationIcon.setVisibility(View.GONE);
                        notificationCount.setVisibility(View.GONE);
                        notificationDot.setVisibility(View.GONE);
                    }
                    // Tab 0 shows the home title; the other tabs show their own tab title.
                    if (position == 0) {
                        setActionBarTitle(getString(app.player.AppResources6.StringIds.biligame_home_text));
                    } else {
                        setActionBarTitle(tabTitles[position]);
                    }
                } catch (java.lang.Throwable t) {
                    app.player.ExceptionLogger.logError(this, "onTabSelected", t);
                }
            }

            @java.lang.Override
            public void onTabUnselected(android.support.design.widget.TabLayout.Tab tab) {
            }

            @java.lang.Override
            public void onTabReselected(android.support.design.widget.TabLayout.Tab tab) {
                try {
                    android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
                    // Reselecting the current tab calls onLoadFinish on its fragment, but only if
                    // it is added and resumed.
                    android.support.v4.app.Fragment fragment = manager.findFragmentByTag(tabTitles[currentPosition]);
                    if (((fragment instanceof com.bilibili.biligame.ui.PageStateListener) && fragment.isAdded()) && fragment.isResumed()) {
                        ((com.bilibili.biligame.ui.PageStateListener) (fragment)).onLoadFinish();
                    }
                } catch (java.lang.Throwable t) {
                    app.player.ExceptionLogger.logError(this, "onTabReselected", t);
                }
            }
        });
        // Initial badge state matches the tab 0 branch above, since featured is shown first and
        // the listener did not run for it.
        if (com.bilibili.lib.account.BiliAccount.getInstance(GameCenterHomeActivity.this).isLoggedIn()) {
            notificationIcon.setVisibility(View.VISIBLE);
            notificationCount.setVisibility(android.text.TextUtils.isEmpty(notificationCount.getText()) ? View.GONE : View.VISIBLE);
            notificationDot.setVisibility(hasUnreadMessage ? View.VISIBLE : View.GONE);
        } else {
            notificationIcon.setVisibility(View.GONE);
            notificationCount.setVisibility(View.GONE);
            notificationDot.setVisibility(View.GONE);
        }
    }

    /**
     * Hidden as INVISIBLE rather than GONE, so the tip keeps its space in the tab's layout; a null
     * tipView is ignored.
     */
    private void setTipVisible(boolean visible) {
        if (tipView != null) {
            if (visible) {
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @java.lang.Override
    protected void onVisible() {
        // Runs two one-time blocks: one on the first visible moment with a logged-in account, and
        // one for the startup loads queued by onInit.
        super.onVisible();
        // Logging in after startup is noticed on a later onVisible, which then refreshes downloads
        // and the message count.
        if ((!accountReady) && com.bilibili.lib.account.BiliAccount.getInstance(GameCenterHomeActivity.this).isLoggedIn()) {
            accountReady = true;
            refreshDownloads();
            loadMessageCount();
            if ((tabLayout != null) && (tabLayout.getSelectedTabPosition() == 0)) {
                if (notificationIcon != null)
                    notificationIcon.setVisibility(View.VISIBLE);

            }
        }
        if (needsLoad) {
            needsLoad = false;
            ensureTipsView();
            loadHomeAd();
            // The home report is sent only if login was already seen by this point; because
            // needsLoad is then false, a later login never sends it.
            if (accountReady)
                addDisposable(getApiService().requestHomeReport()).enqueue();

            applyTipsLayout();
            loadTeenagersConfig();
        }
    }

    @java.lang.Override
    protected void onDestroyed() {
        // Undoes the startup work: clears the shared string list and report helper, unregisters
        // and unbinds from the download manager, and empties the API cache.
        super.onDestroyed();
        com.bilibili.biligame.helper.StringListSingleton.getInstance().clearInstance();
        com.bilibili.biligame.helper.GameDownloadManager.getInstance(this).unregisterListener(this);
        com.bilibili.biligame.helper.GameDownloadManager.getInstance(this).unbind(this);
        com.bilibili.biligame.report.ReportHelper.getInstance(this).clearInstance();
        app.player.ApiCacheManager.getInstance().clear();
    }

    @java.lang.Override
    protected boolean shouldRefreshOnRestart() {
        // Tells the base activity to refresh when the screen restarts.
        return true;
    }

    @java.lang.Override
    public void onItemsLoaded(java.util.List<java.lang.String> names) {
        // The tip shows when the list has entries and is hidden for a null or empty list.
        setTipVisible(!app.player.ListUtils.isListEmpty(names));
    }

    @java.lang.Override
    public void onDownloadPaused(com.bilibili.game.service.bean.DownloadInfo info) {
    }

    @java.lang.Override
    public void onDownloadStopped(com.bilibili.game.service.bean.DownloadInfo info) {
    }

    @java.lang.Override
    public void onDownloadFailed(com.bilibili.game.service.bean.DownloadInfo info) {
    }

    @java.lang.Override
    public void onDownloadRemoved(com.bilibili.game.service.bean.DownloadInfo info) {
    }

    @java.lang.Override
    public void onSwitchChanged(boolean isDownloadBanEnabled, boolean isHybridModeEnabled) {
        // Acts only when the switch reports download ban on while the mine tab is selected; the
        // current ban state is then read again, and the hybrid mode flag is ignored.
        if (isDownloadBanEnabled && (tabLayout.getSelectedTabPosition() == 3)) {
            downloadButton.setVisibility(com.bilibili.biligame.helper.GameSwitchManager.isDownBanEnabled() ? View.GONE : View.VISIBLE);
            if (com.bilibili.biligame.helper.GameSwitchManager.isDownBanEnabled())
                downloadDot.setVisibility(View.GONE);
            else {
                // With the ban now off, the download manager is asked to handle its cache, but
                // only if the shown fragment is MineFragment2.
                android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
                android.support.v4.app.Fragment fragment = manager.findFragmentByTag(tabTitles[currentPosition]);
                if (fragment instanceof com.bilibili.biligame.ui.mine.MineFragment2)
                    com.bilibili.biligame.helper.GameDownloadManager.getInstance(fragment.getContext()).handleCache();

            }
        }
    }

    @java.lang.Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Closes the RenderTime measurement started in onInit at the first window focus, then
        // stops measuring.
        if (hasFocus && firstRender) {
            com.bilibili.biligame.report.ReportHelper.getInstance(this).endPerformance("RenderTime", app.player.FeaturedFragment.class.getName());
            firstRender = false;
        }
    }
}
