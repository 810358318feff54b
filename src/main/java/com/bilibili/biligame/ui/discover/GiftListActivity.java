/*
 * Runs the discover gift screen: a paged list of game rows with five gift slots each, plus a
 * search overlay hosted in GiftSearchFragment. onInit wires every view in applyTipsLayout, then
 * calls ensureTipsView, which fetches page `page` and moves page and loadState from the response.
 * The endless-scroll listener and the loading row read loadState to decide whether to fetch again.
 * Clicks that leave for another screen set needsRefresh, and a login prompt from redeeming sets
 * pendingLoginRefresh; onResumed reads both to reload from page 1. The search input, its clear and
 * search buttons, Enter and Back all act on the search fragment found by its class-name tag.
 */
package com.bilibili.biligame.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources6;
import app.player.CaptchaResultListener;
import app.player.DownloadUtils;
import app.player.EndlessScrollListener;
import app.player.ExceptionLogger;
import app.player.GameNavigator;
import app.player.GiftActionListener;
import app.player.ItemAdapter2;
import app.player.CallbackViewHolder;
import app.player.LoadingViewHolder;
import app.player.NetworkMonitor;
import tv.danmaku.android.util.StringParseUtils;
import app.player.SafeClickListener;
import app.player.ToastHelper;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameGift;
import com.bilibili.biligame.api.BiligameGiftGame;
import com.bilibili.biligame.api.BiligameGiftList;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.report.ReportParams;
import com.bilibili.biligame.widget.BaseTranslucentActivity;
import com.bilibili.biligame.widget.dialog.GiftDialogLauncher;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.OkRetroGeneralCallback;

public class GiftListActivity extends BaseTranslucentActivity implements TextWatcher, View.OnKeyListener, CaptchaResultListener, ItemAdapter2.ItemListener {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * The toolbar title, gift button, searchView and searchText are hidden when the search overlay
     * opens and shown again in onBackPressed, while searchLayout does the opposite.
     */
    private View searchView;
    private TextView searchText;
    private ImageView giftButton;
    private ImageView emptyView;
    private ConstraintLayout searchLayout;
    private EditText searchInput;
    private ImageView clearButton;
    private ImageView searchButton;
    private RecyclerView recyclerView;
    /**
     * Holds the gift groups and a load state that the paging code switches with showLoading,
     * showNoMore, showError and hideLoading.
     */
    private GiftGroupAdapter adapter;
    /**
     * Set by clicks that open a game, gift list or gift detail; onResumed then reloads from page 1
     * and clears it.
     */
    private boolean needsRefresh;
    /**
     * Set when redeeming needs a login; onResumed uses it to reload only if the user is logged in
     * afterwards.
     */
    private boolean pendingLoginRefresh;
    /**
     * Server time (response.ts) of the latest successful response; redeemGift passes it to
     * isCodeBeginAfter to choose between the early toast and the redeem dialog.
     */
    private long lastTimestamp;
    /**
     * The next page to request. It starts at 1, advances only after a full page arrives, and is
     * set back to 1 by onResumed and onBackPressed.
     */
    private int page = 1;
    /**
     * Sent with every gift request; the end-of-list test reads data.pageSize from the response
     * instead.
     */
    private final int pageSize = 5;
    // 0 = loading, 1 = no more data, 2 = error, 3 = more pages available
    private int loadState = 0;
    /**
     * Only the latest redeem dialog is kept, so onDestroyed can dismiss it.
     */
    private GiftDialogLauncher giftDialog;

    @Override
    protected boolean shouldReport() {
        return true;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(AppResources6.LayoutIds.biligame_activity_discover_gift);
        applyTipsLayout();
        // Must follow applyTipsLayout, because the load callbacks write into adapter and
        // emptyView.
        this.ensureTipsView();
    }

    @Override
    public void onRetry() {

    }

    /**
     * Finds every view and wires the click, text and key listeners. It also sets up the
     * RecyclerView with the adapter, spacing decoration and endless scroll listener.
     */
    private void applyTipsLayout() {
        this.toolbar = (Toolbar) findViewById(AppResources6.IdRes2.nav_top_bar);
        setSupportActionBar(this.toolbar);
        this.toolbarTitle = (TextView) findViewById(AppResources6.IdRes2.biligame_toolbar_title);
        this.giftButton = (ImageView) findViewById(AppResources6.IdRes2.biligame_toolbar_gift);
        this.giftButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Logged-in users get a click report and the gift web page; everyone else is sent
                // to login with request code 100.
                if (BiliAccount.getInstance(GiftListActivity.this).isLoggedIn()) {
                    ReportHelper.getInstance(GiftListActivity.this.getApplicationContext()).setGaData("1260601").setModule("").reportClick();
                    GameNavigator.openGiftWeb(GiftListActivity.this);
                } else {
                    GameNavigator.openLogin(GiftListActivity.this, 100);
                }
            }
        });
        this.emptyView = (ImageView) findViewById(AppResources6.IdRes2.empty_iv);
        this.searchLayout = (ConstraintLayout) findViewById(AppResources6.IdRes2.cl_search);
        this.searchView = findViewById(AppResources6.IdRes2.search_view);
        this.searchView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Opens the search overlay. It swaps the toolbar pieces for the search bar,
                // focuses the input and raises the keyboard, then adds GiftSearchFragment to
                // fl_content under its class name, the tag every later lookup uses.
                if (!GiftListActivity.this.isFinishing()) {
                    GiftListActivity.this.toolbarTitle.setVisibility(View.GONE);
                    GiftListActivity.this.giftButton.setVisibility(View.GONE);
                    GiftListActivity.this.searchView.setVisibility(View.GONE);
                    GiftListActivity.this.searchText.setVisibility(View.GONE);
                    GiftListActivity.this.searchLayout.setVisibility(View.VISIBLE);
                    GiftListActivity.this.searchInput.requestFocus();
                    ((InputMethodManager) GiftListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(GiftListActivity.this.searchInput, 0);
                    // commitNow adds the fragment synchronously, so afterTextChanged and
                    // performSearch can find it by tag right away.
                    GiftListActivity.this.getSupportFragmentManager()
                            .beginTransaction()
                            .add(AppResources6.IdRes2.fl_content, new GiftSearchFragment(), GiftSearchFragment.class.getName())
                            .commitNow();
                }
            }
        });
        this.searchText = (TextView) findViewById(AppResources6.IdRes2.search_text);
        this.searchInput = (EditText) findViewById(AppResources6.IdRes2.et_search);
        this.clearButton = (ImageView) findViewById(AppResources6.IdRes2.iv_clear);
        this.clearButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                GiftListActivity.this.searchInput.setText("");
                GiftListActivity.this.clearButton.setVisibility(View.INVISIBLE);
                Fragment f = GiftListActivity.this.getSupportFragmentManager().findFragmentByTag(GiftSearchFragment.class.getName());
                // The fragment exists only while the search overlay is open; when it is absent,
                // only the input and clear button change.
                if (f != null && f.isAdded() && (f instanceof GiftSearchFragment)) {
                    ((GiftSearchFragment) f).reset();
                }
            }
        });
        // The activity itself is the TextWatcher and key listener, so typing reaches
        // afterTextChanged and Enter reaches onKey.
        this.searchInput.addTextChangedListener(this);
        this.searchInput.setOnKeyListener(this);
        this.searchButton = (ImageView) findViewById(AppResources6.IdRes2.iv_search);
        this.searchButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                CharSequence text = GiftListActivity.this.searchInput.getText();
                // The keyword report needs only non-empty text, but performSearch drops
                // whitespace. For input "  " a click is reported yet no search runs.
                if (!TextUtils.isEmpty(text)) {
                    ReportHelper.getInstance(GiftListActivity.this.getApplicationContext())
                            .setGaData("1260501")
                            .setModule("")
                            .setValue("")
                            .setExtraSource(ReportParams.of("keyword", text.toString()))
                            .reportClick();
                }
                GiftListActivity.this.performSearch();
            }
        });
        this.recyclerView = (RecyclerView) findViewById(AppResources6.IdRes2.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new GiftGroupAdapter();
        this.adapter.setListener(this);
        // The loading state shows before the first request, matching the initial loadState of 0.
        this.adapter.showLoading();
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Items whose position differs from state.getItemCount() - 1 get a biligame_dip_12 top gap.
                // The item at that position gets none.
                if (parent.getChildAdapterPosition(view) != state.getItemCount() - 1) {
                    outRect.top = GiftListActivity.this.getResources().getDimensionPixelSize(AppResources6.DimenIds.biligame_dip_12);
                }
            }
        });
        // Change animations are off, so an in-place item update redraws without a cross-fade.
        if (this.recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        this.recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            protected void onLoadMoreAt(int lastCompletelyVisible) {
                // States 3 and 2 both start a request for the current page. After a full page,
                // page is already advanced, so state 3 fetches the next one; after a failure page
                // was not moved, so state 2 retries the same one. In state 0 a request is in
                // flight and only the loading view is shown again. In state 1 only the no-more
                // view is shown again.
                if (GiftListActivity.this.loadState == 3) {
                    GiftListActivity.this.adapter.showLoading();
                    GiftListActivity.this.loadState = 0;
                    GiftListActivity.this.ensureTipsView();
                } else if (GiftListActivity.this.loadState == 2) {
                    GiftListActivity.this.adapter.showLoading();
                    GiftListActivity.this.loadState = 0;
                    GiftListActivity.this.ensureTipsView();
                } else if (GiftListActivity.this.loadState == 1) {
                    GiftListActivity.this.adapter.showNoMore();
                } else if (GiftListActivity.this.loadState == 0) {
                    GiftListActivity.this.adapter.showLoading();
                }
            }
        });
    }

    /**
     * Requests page `page` and applies the result to the adapter, emptyView and loadState.
     * hideTips runs first and emptyView is hidden, so the views left by an earlier empty or
     * offline result are cleared before the new one arrives.
     */
    private void ensureTipsView() {
        hideTips();
        emptyView.setVisibility(View.GONE);
        // Offline, only page 1 falls back to the network-error view. Later pages still send the
        // request, and a failure there reaches onError as the error state.
        if (NetworkMonitor.getInstance().isOnlineNetwork() || page != 1) {
            addDisposable(getApiService().getDiscoverGift(page, pageSize)).enqueue(new OkRetroGeneralCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResponse((BiligameApiResponse) result);
                }

                public void handleResponse(BiligameApiResponse<BiligameGiftList> response) {
                    // Any exception while applying the result is logged, and loadState keeps
                    // whatever value it had before.
                    try {
                        BiligameGiftList data = response.data;
                        if (response.isSuccess()) {
                            // ts is saved before data is checked, so even a response without a
                            // list updates the time redeemGift compares against.
                            lastTimestamp = response.ts;
                            if (data != null) {
                                // A missing list, missing data or an unsuccessful response all end
                                // in the error state 2 with page unchanged.
                                if (data.list == null) {
                                    adapter.showError();
                                    loadState = 2;
                                } else if (data.list.isEmpty()) {
                                    // An empty first page replaces any old groups with the empty
                                    // list and shows emptyView. An empty later page only marks the
                                    // end.
                                    if (page == 1) {
                                        adapter.setGroups(data.list);
                                        emptyView.setVisibility(View.VISIBLE);
                                        adapter.hideLoading();
                                        loadState = 1;
                                    } else {
                                        adapter.showNoMore();
                                        loadState = 1;
                                    }
                                } else {
                                    if (page == 1) {
                                        // Page 1 replaces the groups, so reloads from onResumed
                                        // and onBackPressed drop the rows of earlier pages; later
                                        // pages append.
                                        adapter.setGroups(data.list);
                                    } else {
                                        adapter.addGroups(data.list);
                                    }
                                    // A short page ends paging. With data.pageSize 5, a page of 3
                                    // items gives state 1 and page stays put. A page of 5 items
                                    // moves page from 1 to 2 and gives state 3, so the next scroll
                                    // asks for page 2.
                                    if (data.list.size() < data.pageSize) {
                                        adapter.showNoMore();
                                        loadState = 1;
                                    } else {
                                        page++;
                                        adapter.hideLoading();
                                        loadState = 3;
                                    }
                                }
                            } else {
                                adapter.showError();
                                loadState = 2;
                            }
                        } else {
                            adapter.showError();
                            loadState = 2;
                        }
                    } catch (Throwable t) {
                        ExceptionLogger.logError(GiftListActivity.this, "", t);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    // Failures leave page as it was, so a retry from state 2 asks for the same
                    // page again.
                    adapter.showError();
                    loadState = 2;
                }
            });
        } else {
            showNetworkError();
        }
    }

    /**
     * Listeners are attached once per holder. Each reads its game from itemView's tag, or its gift
     * from a slot's tag, only when clicked.
     */
    @Override
    public void onViewHolderCreated(CallbackViewHolder viewHolder) {
        if (viewHolder instanceof GiftGroupAdapter.GroupViewHolder) {
            GiftGroupAdapter.GroupViewHolder groupHolder = (GiftGroupAdapter.GroupViewHolder) viewHolder;
            // Reports the click and opens the game's full gift list, marking needsRefresh so the
            // list reloads on return.
            groupHolder.moreView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameGiftGame game = (BiligameGiftGame) groupHolder.itemView.getTag();
                    ReportHelper.getInstance(GiftListActivity.this.getApplicationContext()).setGaData("1260201").setModule("").setValue(game.gameBaseId).reportClick();
                    GameNavigator.openGiftList(GiftListActivity.this, game.gameBaseId);
                    needsRefresh = true;
                }
            });
            // gameBaseId is a string here; StringParseUtils.parseInt turns it into the int id the
            // game detail screen takes.
            groupHolder.root.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameGiftGame game = (BiligameGiftGame) groupHolder.itemView.getTag();
                    ReportHelper.getInstance(GiftListActivity.this.getApplicationContext()).setGaData("1260401").setModule("").setValue(game.gameBaseId).reportClick();
                    GameNavigator.openGameDetail(GiftListActivity.this, StringParseUtils.parseInt(game.gameBaseId));
                    GiftListActivity.this.needsRefresh = true;
                }
            });
            // All five gift slots share one pattern: tapping the slot opens that gift's detail and
            // marks needsRefresh, and its Get button passes the row's game and that slot's gift to
            // redeemGift.
            groupHolder.detail1.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameGift gift = (BiligameGift) groupHolder.detail1.getTag();
                    GameNavigator.openGiftDetail(GiftListActivity.this, gift.giftInfoId);
                    GiftListActivity.this.needsRefresh = true;
                }
            });
            groupHolder.detail1Get.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameGiftGame game = (BiligameGiftGame) groupHolder.itemView.getTag();
                    BiligameGift gift = (BiligameGift) groupHolder.detail1.getTag();
                    GiftListActivity.this.redeemGift(game, gift);
                }
            });
            groupHolder.detail2.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameGift gift = (BiligameGift) groupHolder.detail2.getTag();
                    GameNavigator.openGiftDetail(GiftListActivity.this, gift.giftInfoId);
                    GiftListActivity.this.needsRefresh = true;
                }
            });
            groupHolder.detail2Get.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameGiftGame game = (BiligameGiftGame) groupHolder.itemView.getTag();
                    BiligameGift gift = (BiligameGift) groupHolder.detail2.getTag();
                    GiftListActivity.this.redeemGift(game, gift);
                }
            });
            groupHolder.detail3.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameGift gift = (BiligameGift) groupHolder.detail3.getTag();
                    GameNavigator.openGiftDetail(GiftListActivity.this, gift.giftInfoId);
                    GiftListActivity.this.needsRefresh = true;
                }
            });
            groupHolder.detail3Get.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameGiftGame game = (BiligameGiftGame) groupHolder.itemView.getTag();
                    BiligameGift gift = (BiligameGift) groupHolder.detail3.getTag();
                    GiftListActivity.this.redeemGift(game, gift);
                }
            });
            groupHolder.detail4.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameGift gift = (BiligameGift) groupHolder.detail4.getTag();
                    GameNavigator.openGiftDetail(GiftListActivity.this, gift.giftInfoId);
                    GiftListActivity.this.needsRefresh = true;
                }
            });
            groupHolder.detail4Get.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameGiftGame game = (BiligameGiftGame) groupHolder.itemView.getTag();
                    BiligameGift gift = (BiligameGift) groupHolder.detail4.getTag();
                    GiftListActivity.this.redeemGift(game, gift);
                }
            });
            groupHolder.detail5.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameGift gift = (BiligameGift) groupHolder.detail5.getTag();
                    GameNavigator.openGiftDetail(GiftListActivity.this, gift.giftInfoId);
                    GiftListActivity.this.needsRefresh = true;
                }
            });
            groupHolder.detail5Get.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameGiftGame game = (BiligameGiftGame) groupHolder.itemView.getTag();
                    BiligameGift gift = (BiligameGift) groupHolder.detail5.getTag();
                    GiftListActivity.this.redeemGift(game, gift);
                }
            });
        } else if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Tapping the loading row retries only in the error state 2; in any other
                    // state the tap does nothing.
                    if (GiftListActivity.this.loadState == 2) {
                        GiftListActivity.this.adapter.showLoading();
                        GiftListActivity.this.loadState = 0;
                        GiftListActivity.this.ensureTipsView();
                    }
                }
            });
        }
    }

    /**
     * Logged out, it opens login with code 100 and sets pendingLoginRefresh, so onResumed reloads
     * if the login succeeds. Logged in, it reports the click, then either shows the early toast
     * when isCodeBeginAfter(lastTimestamp) is true or opens the redeem dialog.
     */
    private void redeemGift(BiligameGiftGame game, BiligameGift gift) {
        if (BiliAccount.getInstance(getApplicationContext()).isLoggedIn()) {
            ReportHelper.getInstance(getApplicationContext()).setGaData("1260301").setModule("").setValue(game.gameBaseId).reportClick();
            if (gift.isCodeBeginAfter(lastTimestamp)) {
                ToastHelper.showShort(this, getString(AppResources6.StringIds.biligame_gift_early));
            } else {
                // Whether the game's package is installed is checked at this moment and passed to
                // the dialog, and this activity is passed both as context and as a listener. Each
                // new dialog replaces the one held in giftDialog.
                this.giftDialog = new GiftDialogLauncher(this, gift.giftInfoId, game.gameBaseId, game.gameName, game.androidPkgName, DownloadUtils.isOtherPackageInstalled(this, game.androidPkgName), this, new GiftActionListener() {
                    @Override
                    public void onGiftDownloadRequested(String giftId) {
                        // Only the download request is reported, with the gift id as value.
                        ReportHelper.getInstance(GiftListActivity.this.getApplicationContext()).setGaData("1260302").setModule("").setValue(giftId).reportClick();
                    }

                    @Override
                    public void onGiftCodeCopied(String giftId) {
                    }
                });
                this.giftDialog.show();
            }
        } else {
            GameNavigator.openLogin(this, 100);
            pendingLoginRefresh = true;
        }
    }

    /**
     * Passes both strings straight to adapter.markReceived. The null check covers a call made
     * before applyTipsLayout has built the adapter.
     */
    @Override
    public void updateText(String s, String s2) {
        if (adapter != null) {
            adapter.markReceived(s, s2);
        }
    }

    @Override
    protected void onRetry2() {
        // Runs ensureTipsView again with page and loadState as they stand.
        ensureTipsView();
    }

    @Override
    protected void onResumed() {
        super.onResumed();
        // needsRefresh always triggers a reload. pendingLoginRefresh alone is cleared and reloads
        // only if the user is now logged in; when both flags are set, that branch is skipped and
        // pendingLoginRefresh stays set.
        if (this.needsRefresh || this.pendingLoginRefresh) {
            if (this.pendingLoginRefresh && !this.needsRefresh) {
                this.pendingLoginRefresh = false;
                if (!BiliAccount.getInstance(this).isLoggedIn()) {
                    return;
                }
            }
            // A reload starts over at page 1 with loadState 0 and scrolls to the top; setGroups on
            // the first page then replaces the old rows.
            this.page = 1;
            this.loadState = 0;
            ensureTipsView();
            recyclerView.scrollToPosition(0);
            needsRefresh = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Searches as the user types. Trimmed non-blank text goes to the open search fragment,
        // while empty or whitespace-only text such as "  " hides the clear button and resets the
        // fragment. Without the fragment added, only the clear button changes.
        if (!TextUtils.isEmpty(s) && s.toString().trim().length() != 0) {
            this.clearButton.setVisibility(View.VISIBLE);
            Fragment f = getSupportFragmentManager().findFragmentByTag(GiftSearchFragment.class.getName());
            if (f != null && f.isAdded() && (f instanceof GiftSearchFragment)) {
                ((GiftSearchFragment) f).search(s.toString().trim());
            }
        } else {
            this.clearButton.setVisibility(View.INVISIBLE);
            Fragment f = getSupportFragmentManager().findFragmentByTag(GiftSearchFragment.class.getName());
            if (f != null && f.isAdded() && (f instanceof GiftSearchFragment)) {
                ((GiftSearchFragment) f).reset();
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        // The Enter key is read from the event rather than the keyCode argument.
        // Returning true consumes Enter, so the EditText does not handle it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // The search runs on ACTION_DOWN only, so one key press searches once even though both
            // the down and up events are consumed.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                hideKeyboard();
                performSearch();
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // On ACTION_DOWN outside the focused EditText, the keyboard is hidden. Any
            // exception in this check is swallowed, so the event still reaches
            // super.dispatchTouchEvent.
            if (ev.getAction() == MotionEvent.ACTION_DOWN && isOutsideEditText(getCurrentFocus(), ev)) {
                hideKeyboard();
            }
        } catch (Throwable th) {
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // While the search fragment is added, Back closes the overlay instead of leaving the
        // activity.
        Fragment f = getSupportFragmentManager().findFragmentByTag(GiftSearchFragment.class.getName());
        if (f == null || !f.isAdded()) {
            super.onBackPressed();
            return;
        }
        getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        hideKeyboard();
        this.toolbarTitle.setVisibility(View.VISIBLE);
        this.giftButton.setVisibility(View.VISIBLE);
        this.searchView.setVisibility(View.VISIBLE);
        this.searchText.setVisibility(View.VISIBLE);
        // setText("") fires afterTextChanged, but the fragment is already removed, so only the
        // clear button is hidden.
        this.searchInput.setText("");
        this.searchLayout.setVisibility(View.GONE);
        // page goes back to 1, so ensureTipsView refetches the first page and setGroups replaces
        // the list.
        this.page = 1;
        ensureTipsView();
        recyclerView.scrollToPosition(0);
    }

    /**
     * Shows the clear button and passes trimmed non-blank input to the open search fragment; blank
     * input does nothing.
     */
    private void performSearch() {
        CharSequence text = this.searchInput.getText();
        if (text != null && text.toString().trim().length() != 0) {
            this.clearButton.setVisibility(View.VISIBLE);
            Fragment f = getSupportFragmentManager().findFragmentByTag(GiftSearchFragment.class.getName());
            if (f != null && f.isAdded() && (f instanceof GiftSearchFragment)) {
                ((GiftSearchFragment) f).search(text.toString().trim());
            }
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the hide call is guarded.
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
        }
    }

    private boolean isOutsideEditText(View view, MotionEvent event) {
        // A null focus or a focused view that is not an EditText returns false, so the keyboard is
        // left alone.
        if (view == null || !(view instanceof EditText)) {
            return false;
        }
        int[] leftTop = new int[]{0, 0};
        view.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = view.getHeight() + top;
        int right = left + view.getWidth();
        // The edges count as outside because the tests use <= and >=. For a view at left 0 with
        // width 100, x = 0 and x = 100 are outside and x = 50 is inside.
        if (event.getX() <= ((float) left) || event.getX() >= ((float) right) || event.getY() <= ((float) top) || event.getY() >= ((float) bottom)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroyed() {
        super.onDestroyed();
        if (giftDialog != null) {
            // Dismisses the latest redeem dialog so it does not outlive the activity.
            giftDialog.dismiss();
        }
    }
}
