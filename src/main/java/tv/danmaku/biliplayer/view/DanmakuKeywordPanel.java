/*
 * Shows a popup panel where the user blocks danmaku by plain keyword, regular expression or user,
 * and keeps three lists in sync with local storage and the server. The constructor inflates a
 * layout chosen by screen mode, finds its views and posts a load of stored keywords; show() opens
 * the popup, starts a legacy-keyword upload and refreshes the tabs. Keywords are split by
 * keywordType into three lists (0 plain, 1 regex, 2 user), each shown by its own
 * DanmakuKeywordView page in a ViewPager. Add, delete, upload and server-sync actions go through
 * KeywordBlockManager or KeywordMigrationHelper, and their callbacks update the lists, toasts and
 * pages.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import app.player.AppResources14;
import app.player.HandlerFactory;
import app.player.KeyboardUtils2;
import app.player.KeywordMigrationHelper;
import app.player.ScreenUtils2;

import com.bilibili.lib.account.BiliAccount;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.PagerSlidingTabStrip;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.features.danmaku.filter.KeywordBlockManager;
import tv.danmaku.biliplayer.features.danmaku.filter.KeywordPrefs;
import tv.danmaku.biliplayer.features.danmaku.filter.api.BaseKeywordList;
import tv.danmaku.biliplayer.features.danmaku.filter.api.UserKeywordItem;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;

/**
 * 弹幕关键词屏蔽面板
 * 管理关键词列表、正则表达式和用户屏蔽的展示与交互
 */
public class DanmakuKeywordPanel implements View.OnClickListener, PopupWindow.OnDismissListener, DanmakuKeywordView.KeywordListener {


    /**
     * Inflated root view, and the content of the popup. It stays null when the screen mode is
     * neither LANDSCAPE nor VERTICAL_FULLSCREEN or the context is null, and then show,
     * reloadKeywords and the delete/upload callbacks do nothing.
     */
    private ViewGroup container;
    private View confirmButton;
    private EditText keywordInput;
    private View closeButton;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Created lazily on the first show and reused afterwards; it stays null until then, so every
     * use checks for null first.
     */
    private PopupWindow popupWindow;
    private PopupWindow.OnDismissListener dismissListener;
    private KeywordBlockManager filterService;
    private KeywordsSyncView syncView;
    private PlayerAdapter playerAdapter;
    private PlayerScreenMode screenMode = null;
    /**
     * Items with keywordType 0, filled by distributeKeywords. The list object is created once in
     * init and then cleared and refilled in place, so pages that were handed it keep seeing the
     * current contents.
     */
    private List<UserKeywordItem> keywordItems;
    /**
     * Items with keywordType 1 (regular expressions), kept the same way as keywordItems.
     */
    private List<UserKeywordItem> regexItems;
    /**
     * Items with keywordType 2 (blocked users); the duplicate check does not search this list.
     */
    private List<UserKeywordItem> userItems;
    /**
     * Tab descriptors built once in setupViewPager and reused when a new adapter is created.
     */
    private CloseableTabPanel.TabItem keywordsTab;
    private CloseableTabPanel.TabItem regexTab;
    private CloseableTabPanel.TabItem userTab;
    /**
     * Pages created lazily by the create*Tab methods; they stay null until the pager asks for
     * their views, so every caller checks for null.
     */
    private DanmakuKeywordView keywordsPage;
    private DanmakuKeywordView regexPage;
    private DanmakuKeywordView userPage;

    /**
     * initView runs before playerAdapter is assigned. The pages that read playerAdapter are built
     * in refreshAdapters, which initView reaches only through Runnables posted by loadKeywords.
     */
    public DanmakuKeywordPanel(Context context, PlayerAdapter playerAdapter, PlayerScreenMode screenMode) {
        this.screenMode = screenMode;
        initView(context);
        this.playerAdapter = playerAdapter;
    }

    @Override
    public void onClick(View v) {
        // Dispatch works by identity against the views stored by findViews, so a click from any
        // other view is ignored.
        if (v == confirmButton) {
            submitKeyword();
        } else if (v == closeButton) {
            if (popupWindow != null && popupWindow.isShowing()) {
                try {
                    // Failures while hiding the soft keyboard are swallowed so that the popup is
                    // still dismissed.
                    KeyboardUtils2.hideSoftInput(v.getContext(), keywordInput, 0);
                } catch (Exception e) {
                }
                popupWindow.dismiss();
            }
        } else if (v == syncView) {
            syncFromServer(v.getContext());
        }
    }

    @Override
    public void removeKeyword(int position, UserKeywordItem item, KeywordBlockManager.DeleteCallback callback) {
        // A negative position or a null item is ignored. Despite the method name, the request
        // becomes a server delete in addKeywordChecked, which also needs a logged-in account.
        if (position >= 0 && item != null) {
            ViewGroup view = this.container;
            if (view != null) {
                addKeywordChecked(view.getContext(), item, callback);
            }
        }
    }

    @Override
    public void syncKeyword(int position, UserKeywordItem item, KeywordBlockManager.ItemAddCallback callback) {
        if (position >= 0 && item != null) {
            ViewGroup view = this.container;
            if (view != null) {
                Context context = view.getContext();
                // The single item is wrapped in a one-element list so that it can go through the
                // same upload call used for batches.
                List<UserKeywordItem> items = new ArrayList<>();
                items.add(item);
                KeywordMigrationHelper.uploadKeywords(context, items, callback);
            }
        }
    }

    @Override
    public void syncKeywords(final List<UserKeywordItem> items, final KeywordBlockManager.BatchAddCallback callback) {
        // An empty or null batch is ignored and the callback is never called.
        if (items != null && !items.isEmpty()) {
            ViewGroup view = this.container;
            if (view != null) {
                final Context context = view.getContext();
                // setLoading(false) disables the sync view for the length of the upload;
                // onBatchDone turns it back on before it forwards the counts.
                setLoading(false);
                KeywordMigrationHelper.uploadKeywords(context, items, new KeywordBlockManager.BatchAddCallback() {
                    @Override
                    public void onBatchDone(int added, int failed) {
                        setLoading(true);
                        if (callback != null) {
                            callback.onBatchDone(added, failed);
                        }
                    }

                    @Override
                    public void onAddSucceeded(UserKeywordItem item) {
                        if (callback != null) {
                            callback.onAddSucceeded(item);
                        }
                    }

                    @Override
                    public void onAddFailed(int errorCode, String errorMessage, UserKeywordItem item) {
                        if (callback != null) {
                            callback.onAddFailed(errorCode, errorMessage, item);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDismiss() {
        // The lists are refreshed before the external listener runs, so the pages already show the
        // latest data when it fires.
        refreshAdapters();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Nothing happens without an anchor. With a screen mode other than the two handled, no popup
     * is shown, but the legacy upload and the refresh still run.
     */
    public void show(View anchor) {
        ViewGroup view = this.container;
        if (view != null) {
            if (anchor != null) {
                if (this.screenMode == PlayerScreenMode.LANDSCAPE) {
                    showLandscapePopup(view, anchor);
                } else if (this.screenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
                    showVerticalPopup(view, anchor);
                }
                uploadLocalKeywords(view.getContext());
                refreshAdapters();
            }
        }
    }

    /**
     * The popup is created once and reused, and its size is reset to the full screen on every
     * show.
     */
    private void showLandscapePopup(View view, View anchor) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setAnimationStyle(AppResources14.Styles.BPlayer_Animation_PopPannel);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(this);
        }
        // The popup is created with WRAP_CONTENT by MATCH_PARENT, then sized to the full screen on
        // each show; update() applies the new size.
        popupWindow.setWidth(ScreenUtils2.getScreenWidth(this.container.getContext()));
        popupWindow.setHeight(ScreenUtils2.getScreenHeight(this.container.getContext()));
        popupWindow.update();
        popupWindow.setFocusable(true);
        // This overrides the outside-touchable setting made at creation, so touches outside the
        // popup do not dismiss it while it is shown.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setContentView(this.container);
        // ADJUST_PAN shifts the window rather than resizing it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // NO_GRAVITY with offset 0,0 places the popup at the window's top-left.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Unlike landscape, the popup is created without a content view and keeps its MATCH_PARENT
     * size; the container is attached through setContentView on every show.
     */
    private void showVerticalPopup(View view, View anchor) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setAnimationStyle(AppResources14.Styles.BPlayer_Animation_PopPannel);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(this);
        }
        popupWindow.update();
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setContentView(this.container);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // ADJUST_RESIZE: in vertical mode the window shrinks to make room for the
        // keyboard.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        PopupWindow popup = this.popupWindow;
        // Dismissing triggers onDismiss, which refreshes the pages and notifies the external
        // listener.
        if (popup != null && popup.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    /**
     * Reads the stored lists again and redistributes them; nothing happens if the container was
     * never inflated.
     */
    public void reloadKeywords() {
        ViewGroup view = this.container;
        if (view != null) {
            loadKeywords(view.getContext());
        }
    }

    /**
     * The argument sets the sync view's enabled state, and the shared ObservableBoolean2 flag gets
     * the opposite value. For example, setLoading(false) at the start of a sync disables the
     * button and sets the flag to true, and setLoading(true) when the sync ends restores both.
     */
    public void setLoading(boolean enabled) {
        KeywordsSyncView syncView2 = this.syncView;
        if (syncView2 != null) {
            syncView2.setEnabled(enabled);
        }
        KeywordMigrationHelper.ObservableBoolean2.getInstance().setEnabled(!enabled);
    }

    private void initLandscapeView(Context context) {
        if (context != null) {
            // The container is inflated only once; the lists and the manager are created anew on
            // each call.
            if (this.container == null) {
                this.container = (ViewGroup) LayoutInflater.from(context).inflate(AppResources14.Layouts.bili_app_layout_danmaku_keywords_block, null, false);
            }
            this.filterService = new KeywordBlockManager();
            this.keywordItems = new ArrayList<>();
            this.regexItems = new ArrayList<>();
            // Only the initial capacity differs from the other two lists; it has no effect on
            // behaviour.
            this.userItems = new ArrayList<>(2);
            findViews();
            bindClickListeners();
            loadKeywords(context);
        }
    }

    private void initView(Context context) {
        if (this.screenMode == PlayerScreenMode.LANDSCAPE) {
            initLandscapeView(context);
        } else if (this.screenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
            initVerticalView(context);
        }
    }

    private void initVerticalView(Context context) {
        if (context != null) {
            if (this.container == null) {
                this.container = (ViewGroup) LayoutInflater.from(context).inflate(AppResources14.Layouts.bili_app_layout_danmaku_keywords_block_vertical, null, false);
            }
            this.filterService = new KeywordBlockManager();
            this.keywordItems = new ArrayList<>();
            this.regexItems = new ArrayList<>();
            this.userItems = new ArrayList<>(2);
            findViews();
            bindClickListeners();
            loadKeywords(context);
        }
    }

    /**
     * Checks run in this order: empty input, then login, then duplicate, then a non-negative
     * account id; only the first failing check shows its toast. For example, "  foo  " is trimmed
     * to "foo" and, if it is not already blocked, is sent as type 0 unless
     * UserKeywordItem.isRegexKeyword accepts it.
     */
    private void submitKeyword() {
        if (keywordInput != null) {
            String text = keywordInput.getText().toString().trim();
            Context context = keywordInput.getContext();
            if (TextUtils.isEmpty(text)) {
                PlayerToastFactory.postShow(playerAdapter, PlayerToastFactory.createTopToastFromRes(AppResources14.Strings.Player_danmaku_keyword_empty_input));
            } else if (!BiliAccount.getInstance(context).isLoggedIn()) {
                PlayerToastFactory.postShow(playerAdapter, PlayerToastFactory.createTopToastFromRes(AppResources14.Strings.Player_danmaku_keyword_not_login));
            } else if (isKeywordDuplicate(text)) {
                PlayerToastFactory.postShow(playerAdapter, PlayerToastFactory.createTopToastFromRes(AppResources14.Strings.Player_danmaku_keyword_already_blocked));
            } else {
                long userId = BiliAccount.getInstance(context).getMid();
                if (userId >= 0) {
                    UserKeywordItem item = UserKeywordItem.isRegexKeyword(text)
                            ? new UserKeywordItem(userId, 1, text)
                            : new UserKeywordItem(userId, 0, text);
                    // The confirm button stays disabled until addKeyword's callback enables it
                    // again, which blocks a second submit while the request is pending.
                    if (confirmButton != null) {
                        confirmButton.setEnabled(false);
                    }
                    addKeyword(context, item);
                }
            }
        }
    }

    /**
     * The fetch runs first with setLoading(false); its callback calls setLoading(true). A second
     * call, filterService.syncKeywords, follows at once with the same argument 3.
     */
    private void syncFromServer(final Context context) {
        if (filterService == null) {
            filterService = new KeywordBlockManager();
        }
        setLoading(false);
        filterService.fetchUserKeywords(context, new KeywordBlockManager.UserKeywordsCallback() {
            @Override
            public void onUserKeywordsLoaded(boolean success, BaseKeywordList<UserKeywordItem> result) {
                DanmakuKeywordPanel.this.setLoading(true);
                if (success) {
                    // The success toast counts only plain and regex items. For example, a result
                    // with three type-0, one type-1 and two type-2 items reports 4.
                    int count = 0;
                    if (result != null && result.mKeywordItems != null && !result.mKeywordItems.isEmpty()) {
                        for (UserKeywordItem item : result.mKeywordItems) {
                            if (item.keywordType != 2) {
                                count++;
                            }
                        }
                    }
                    PlayerToastFactory.postShow(playerAdapter, PlayerToastFactory.createTopToast(context.getResources().getString(AppResources14.Strings.Player_danmaku_keyword_sync_success, count)));
                    // Server data replaces the lists except for the items kept by
                    // mergeServerKeywords, and the pages are refreshed after that.
                    mergeServerKeywords(result);
                    refreshAdapters();
                } else {
                    PlayerToastFactory.postShow(playerAdapter, PlayerToastFactory.createTopToastFromRes(AppResources14.Strings.Player_danmaku_keyword_sync_failed));
                }
                // The keyword page is told to sync whether or not the fetch succeeded.
                if (keywordsPage != null) {
                    keywordsPage.syncKeywords(context);
                }
            }
        }, 3);
        filterService.syncKeywords(context, 3);
    }

    /**
     * Each listener is attached only if findViews found the view, so a layout without one of these
     * ids does not fail here.
     */
    private void bindClickListeners() {
        View view = confirmButton;
        if (view != null) {
            view.setOnClickListener(this);
        }
        KeywordsSyncView keywordsSyncView = syncView;
        if (keywordsSyncView != null) {
            keywordsSyncView.setOnClickListener(this);
        }
        View closeButton2 = closeButton;
        if (closeButton2 != null) {
            closeButton2.setOnClickListener(this);
        }
    }

    /**
     * A new adapter is built on each call, but the three tab descriptors are cached. Tabs always
     * appear in the order plain keywords, regex, users.
     */
    private void setupViewPager() {
        if (viewPager != null) {
            final Context context = viewPager.getContext();
            TabPagerAdapter adapter = new TabPagerAdapter();
            if (keywordsTab == null) {
                keywordsTab = new CloseableTabPanel.TabItem() {
                    @Override
                    public View createView() {
                        // The page view is built only when the pager asks for it, with the context
                        // captured when setupViewPager ran.
                        return createKeywordsTab(context, null);
                    }

                    @Override
                    public CharSequence getTitle() {
                        return context.getResources().getString(AppResources14.Strings.keywords);
                    }
                };
            }
            if (regexTab == null) {
                regexTab = new CloseableTabPanel.TabItem() {
                    @Override
                    public View createView() {
                        return createRegexTab(context, null);
                    }

                    @Override
                    public CharSequence getTitle() {
                        return context.getResources().getString(AppResources14.Strings.regular_expression);
                    }
                };
            }
            if (userTab == null) {
                userTab = new CloseableTabPanel.TabItem() {
                    @Override
                    public View createView() {
                        return createUserTab(context, null);
                    }

                    @Override
                    public CharSequence getTitle() {
                        return context.getResources().getString(AppResources14.Strings.user);
                    }
                };
            }
            adapter.addItem(keywordsTab);
            adapter.addItem(regexTab);
            adapter.addItem(userTab);
            ViewPager viewPager2 = this.viewPager;
            if (viewPager2 != null) {
                viewPager2.setAdapter(adapter);
            }
            PagerSlidingTabStrip tabStrip2 = this.tabStrip;
            if (tabStrip2 != null) {
                // The tab strip is bound after the adapter is set, so that it can read the tab
                // titles from it.
                tabStrip2.setViewPager(this.viewPager);
            }
        }
    }

    /**
     * Each lookup fills only a null field, so calling this again keeps the references already
     * found.
     */
    private void findViews() {
        ViewGroup container2 = this.container;
        if (container2 != null) {
            if (this.closeButton == null) {
                this.closeButton = container2.findViewById(AppResources14.Ids.close);
            }
            if (this.keywordInput == null) {
                this.keywordInput = (EditText) this.container.findViewById(AppResources14.Ids.input);
            }
            if (this.confirmButton == null) {
                this.confirmButton = this.container.findViewById(AppResources14.Ids.confirm);
            }
            if (this.syncView == null) {
                this.syncView = (KeywordsSyncView) this.container.findViewById(AppResources14.Ids.sync);
            }
            if (this.tabStrip == null) {
                this.tabStrip = (PagerSlidingTabStrip) this.container.findViewById(AppResources14.Ids.tabs);
            }
            if (this.viewPager == null) {
                this.viewPager = (ViewPager) this.container.findViewById(AppResources14.Ids.pager);
            }
        }
    }

    /**
     * The page is reused across calls but is handed the current userItems list each time. The user
     * tab is the only one given a custom empty-list text.
     */
    private View createUserTab(Context context, ViewGroup parent) {
        if (this.userPage == null) {
            this.userPage = new DanmakuKeywordView(context, parent, this, this.playerAdapter);
        }
        this.userPage.setEmptyText(AppResources14.Strings.Player_danmaku_user_empty_list);
        return this.userPage.setKeywords(this.userItems);
    }

    private View createRegexTab(Context context, ViewGroup parent) {
        if (this.regexPage == null) {
            this.regexPage = new DanmakuKeywordView(context, parent, this, this.playerAdapter);
        }
        return this.regexPage.setKeywords(this.regexItems);
    }

    private View createKeywordsTab(Context context, ViewGroup parent) {
        if (this.keywordsPage == null) {
            this.keywordsPage = new DanmakuKeywordView(context, parent, this, this.playerAdapter);
        }
        return this.keywordsPage.setKeywords(this.keywordItems);
    }

    private void addKeyword(Context context, final UserKeywordItem item) {
        // A type-2 item that succeeds is not added to any page here; it appears only after a later
        // reload or refresh.
        this.filterService.addKeyword(context, item, new KeywordBlockManager.ItemAddCallback() {
            @Override
            public void onAddSucceeded(UserKeywordItem item) {
                if (confirmButton != null) {
                    confirmButton.setEnabled(true);
                }
                if (keywordInput != null) {
                    keywordInput.setText("");
                }
                if (item.keywordType == 0 && keywordsPage != null) {
                    keywordsPage.addKeyword(item);
                } else if (item.keywordType == 1 && regexPage != null) {
                    regexPage.addKeyword(item);
                }
                PlayerToastFactory.postShow(playerAdapter, PlayerToastFactory.createTopToastFromRes(AppResources14.Strings.Player_danmaku_keyword_add_success));
            }

            @Override
            public void onAddFailed(int errorCode, String errorMessage, UserKeywordItem item) {
                if (confirmButton != null) {
                    confirmButton.setEnabled(true);
                }
                // With no server message, the generic sync-failed text is shown instead; the pages
                // are then refreshed so they show the unchanged lists.
                if (TextUtils.isEmpty(errorMessage)) {
                    PlayerToastFactory.postShow(playerAdapter, PlayerToastFactory.createTopToastFromRes(AppResources14.Strings.Player_danmaku_keyword_sync_failed));
                } else {
                    PlayerToastFactory.postShow(playerAdapter, PlayerToastFactory.createTopToast(errorMessage));
                }
                refreshAdapters();
            }
        });
    }

    private void loadKeywords(final Context context) {
        // Both stored lists are read in a Runnable posted to the handler from getHandler(2). The
        // merged result is handed to the handler from getHandler(0), which then distributes it and
        // refreshes the pages.
        HandlerFactory.getHandler(2).post(new Runnable() {
            @Override
            public void run() {
                BaseKeywordList<UserKeywordItem> localList = KeywordPrefs.readLoggedInKeywordList(context);
                BaseKeywordList<UserKeywordItem> serverList = KeywordPrefs.readAccountKeywordList(context);
                // The account list comes first and the logged-in list after it; duplicates across
                // the two are not removed.
                final List<UserKeywordItem> mergedList = new ArrayList<>();
                if (serverList != null && serverList.mKeywordItems != null && !serverList.mKeywordItems.isEmpty()) {
                    mergedList.addAll(serverList.mKeywordItems);
                }
                if (localList != null && localList.mKeywordItems != null && !localList.mKeywordItems.isEmpty()) {
                    mergedList.addAll(localList.mKeywordItems);
                }
                HandlerFactory.getHandler(0).post(new Runnable() {
                    @Override
                    public void run() {
                        distributeKeywords(mergedList);
                        refreshAdapters();
                    }
                });
            }
        });
    }

    private void addKeywordChecked(Context context, UserKeywordItem item, KeywordBlockManager.DeleteCallback callback) {
        // The delete goes ahead only when the account id is not -1; otherwise the callback is
        // never called.
        if (BiliAccount.getInstance(context).getMid() != -1 && item != null) {
            filterService.deleteKeyword(context, item, callback);
        }
    }

    /**
     * Matching is exact and case-sensitive against plain and regex items only. Empty text counts
     * as a duplicate, though submitKeyword rejects empty input before it reaches this check.
     */
    private boolean isKeywordDuplicate(String text) {
        if (!TextUtils.isEmpty(text)) {
            boolean isDuplicate = false;
            if (keywordItems != null && !keywordItems.isEmpty()) {
                for (UserKeywordItem item : keywordItems) {
                    if (text.equals(item.keywordText)) {
                        isDuplicate = true;
                        break;
                    }
                }
            }
            if (!isDuplicate && regexItems != null && !regexItems.isEmpty()) {
                for (UserKeywordItem item2 : regexItems) {
                    if (text.equals(item2.keywordText)) {
                        isDuplicate = true;
                        break;
                    }
                }
            }
            return isDuplicate;
        }
        return true;
    }

    /**
     * The three lists are cleared even when newItems is null or empty, so such input empties every
     * tab. Items with a type other than 0, 1 or 2 are dropped.
     */
    private void distributeKeywords(List<UserKeywordItem> newItems) {
        keywordItems.clear();
        regexItems.clear();
        userItems.clear();
        if (newItems != null && !newItems.isEmpty()) {
            for (UserKeywordItem item : newItems) {
                if (item.keywordType == 0) {
                    keywordItems.add(item);
                } else if (1 == item.keywordType) {
                    regexItems.add(item);
                } else if (2 == item.keywordType) {
                    userItems.add(item);
                }
            }
        }
    }

    /**
     * For example, if keywordItems holds [A (id -2024), B (id 5)] and the server sends [C] of type
     * 0, the result is [A, C]. A null serverList leaves every list untouched.
     */
    private void mergeServerKeywords(BaseKeywordList<UserKeywordItem> serverList) {
        if (serverList != null) {
            // items with id -2024 survive the refresh and are put back in front
            List<UserKeywordItem> keepKeyword = new ArrayList<>();
            List<UserKeywordItem> keepRegex = new ArrayList<>();
            List<UserKeywordItem> keepUser = new ArrayList<>();
            for (UserKeywordItem item : keywordItems) {
                if (item.keywordId == -2024) {
                    keepKeyword.add(item);
                }
            }
            for (UserKeywordItem item2 : regexItems) {
                if (item2.keywordId == -2024) {
                    keepRegex.add(item2);
                }
            }
            for (UserKeywordItem item3 : userItems) {
                if (item3.keywordId == -2024) {
                    keepUser.add(item3);
                }
            }
            distributeKeywords(serverList.mKeywordItems);
            keywordItems.addAll(0, keepKeyword);
            regexItems.addAll(0, keepRegex);
            userItems.addAll(0, keepUser);
        }
    }

    /**
     * The pager is set up lazily on the first refresh, and the pages exist only once it has asked
     * for their views. Each page is refreshed before the adapter is notified.
     */
    private void refreshAdapters() {
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter == null) {
                setupViewPager();
                adapter = viewPager.getAdapter();
            }
            if (keywordsPage != null) {
                keywordsPage.refresh();
            }
            if (regexPage != null) {
                regexPage.refresh();
            }
            if (userPage != null) {
                userPage.refresh();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void uploadLocalKeywords(final Context context) {
        // An item from the legacy upload is put at the front of the plain list only while the
        // popup is showing and only if its type is 0. Its callbacks set the shared flag to true
        // for each item and to false when the batch ends.
        KeywordMigrationHelper.checkLegacyKeywords(context, new KeywordBlockManager.BatchAddCallback() {
            @Override
            public void onAddFailed(int errorCode, String errorMessage, UserKeywordItem item) {
                KeywordMigrationHelper.ObservableBoolean2.getInstance().setEnabled(true);
                if (popupWindow != null && popupWindow.isShowing() && item != null && item.keywordType == 0 && keywordItems != null) {
                    keywordItems.add(0, item);
                }
            }

            @Override
            public void onAddSucceeded(UserKeywordItem item) {
                KeywordMigrationHelper.ObservableBoolean2.getInstance().setEnabled(true);
                if (popupWindow != null && popupWindow.isShowing() && item != null && item.keywordType == 0 && keywordItems != null) {
                    keywordItems.add(0, item);
                }
            }

            @Override
            public void onBatchDone(int successCount, int failureCount) {
                KeywordMigrationHelper.ObservableBoolean2.getInstance().setEnabled(false);
                // The toast reports both success and failure counts, and the pages are refreshed
                // so that any items added to the front appear.
                PlayerToastFactory.postShow(playerAdapter, PlayerToastFactory.createTopToast(context.getResources().getString(AppResources14.Strings.Player_danmaku_old_keywords_upload_success, successCount, failureCount)));
                refreshAdapters();
            }
        });
    }

    public PlayerScreenMode getScreenMode() {
        return screenMode;
    }

}
