/*
 * Shows every game strategy in a list grouped under letter headers, with a side letter index and
 * an inline search mode. Each resume, retry or successful login calls applyTipsLayout. That method
 * loads the list, hands it to StrategyCategoryAdapter, and builds letterGroups, which feeds both
 * the index and the jump lookup. Tapping the outer search box calls setSearchMode(1); after that,
 * each edit of the search field goes through afterTextChanged into the adapter's keyword filter.
 * Picking an index letter shows a bubble, scrolls the list to that group's header, and posts this
 * activity as a Runnable that hides the bubble one second after the last pick. Row clicks open a
 * strategy or toggle its subscription, reading the item from view tags the adapter sets while
 * binding.
 */
package com.bilibili.biligame.ui.strategy.category;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.player.ItemAdapter2;
import app.player.CallbackViewHolder;
import app.player.ErrorLogger;
import app.player.GameNavigator;
import app.player.ListUtils;
import app.player.NetworkMonitor;
import common.R;
import app.player.SafeClickListener;
import app.player.ToastUtils;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameStrategy;
import com.bilibili.biligame.api.call.GameListCallback;
import com.bilibili.biligame.helper.GameConfigHelper;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.widget.BaseTranslucentActivity;
import com.bilibili.biligame.widget.IndexLayout;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.RecyclerView;

public class StrategyCategoryActivity extends BaseTranslucentActivity
        implements TextWatcher, View.OnClickListener, ItemAdapter2.ItemListener,
        IndexLayout.OnItemSelectedListener, Runnable {
    private RecyclerView recyclerView;
    private StrategyCategoryAdapter adapter;
    private IndexLayout indexLayout;
    /**
     * Adapter of the side IndexLayout, filled with letterGroups after each load.
     */
    private StrategyCategoryAdapter2 indexAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Runs this activity's run() to hide the letter bubble after a delay.
     */
    private Handler handler;
    private Toolbar toolbar;

    private TextView titleView;
    private View searchOutside;
    private View searchInside;
    private EditText searchEdit;
    private TextView searchOutsideText;
    private TextView indexPopupText;
    private PopupWindow indexPopup;
    private View popupView;
    /**
     * Horizontal gap in pixels between the letter bubble and the index entry it points at.
     */
    private int popupMargin;
    /**
     * Index entry picked last; run() clears its selected state.
     */
    private View selectedView;
    private InputMethodManager inputMethodManager;

    /**
     * Request code passed to the login screen; onActivityResult matches it to reload the list
     * after a successful login.
     */
    private final int loginRequestCode = 3;
    /**
     * Distinct letter groups in list order. IndexLayout entry k maps to element k - 1 here, and
     * element k matches the adapter's k-th IndexEntry, because both are built by the same
     * adjacent-change rule.
     */
    private List<String> letterGroups = new ArrayList<>();

    @Override
    protected boolean shouldReport() {
        return true;
    }

    @Override
    protected void onInit(Bundle bundle) {
        super.onInit(bundle);
        setContentView(R.layout.biligame_activity_strategy_category);
        // Placed after setContentView because ensureTipsView looks every view up by id.
        ensureTipsView();
        handler = new Handler();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    // mode 1 shows the inline search box, mode 0 restores the category list
    private void setSearchMode(int mode) {
        if (mode == 1) {
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }

            this.searchOutside.setVisibility(View.GONE);
            this.searchOutsideText.setVisibility(View.GONE);
            this.indexLayout.setVisibility(View.GONE);
            this.titleView.setVisibility(View.GONE);
            this.searchInside.setVisibility(View.VISIBLE);
            // Clearing the text fires afterTextChanged while the adapter is still in mode 0, so
            // setSearchKeyword ignores it. The adapter's keyword is already empty or unset from
            // earlier, so search opens with an empty result list.
            this.searchEdit.setText("");
            this.searchEdit.requestFocus();

            if (inputMethodManager != null) {
                this.inputMethodManager.showSoftInput(this.searchEdit, 0);
            }

            // swallow the enter key so the search field stays single-line
            this.searchEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_ENTER;
                }
            });
        } else if (mode == 0) {
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            this.searchOutside.setVisibility(View.VISIBLE);
            this.searchOutsideText.setVisibility(View.VISIBLE);
            this.indexLayout.setVisibility(View.VISIBLE);
            this.titleView.setVisibility(View.VISIBLE);
            this.searchInside.setVisibility(View.GONE);

            if (this.inputMethodManager != null) {
                this.inputMethodManager.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
            }
        }

        // Both modes dismiss a bubble still showing from the index, ahead of the handler's delayed
        // hide.
        if (this.indexPopup != null && this.indexPopup.isShowing()) {
            this.indexPopup.dismiss();
        }

        // The adapter mode is switched last; setMode(0) also clears the adapter's keyword, and
        // both modes rebuild the list.
        this.adapter.setMode(mode);
    }

    /**
     * Loads all strategies through getTotalStrategy, registered with addDisposable and queued, so
     * results arrive only on this callback; cached and fresh results take the same rebuild path.
     */
    private void applyTipsLayout() {
        GameListCallback<List<BiligameStrategy>> callback = new GameListCallback<List<BiligameStrategy>>() {
            @Override
            public void onCacheSuccess(List<BiligameStrategy> list) {
                adapter.setStrategies(list);

                List<String> letterGroups = new ArrayList<>();
                String letterGroupTemp = "";
                // A letter is added only when it differs from the previous non-empty group, so
                // equal groups are expected to be adjacent: groups A,A,B,C,C give A,B,C, and a
                // letter that reappears later gets a second entry.
                for (BiligameStrategy strategy : list) {
                    String letterGroup = strategy.letterGroup;
                    if (!TextUtils.isEmpty(letterGroup) && !TextUtils.equals(letterGroup, letterGroupTemp)) {
                        letterGroups.add(letterGroup);
                        letterGroupTemp = letterGroup;
                    }
                }

                StrategyCategoryActivity.this.letterGroups.clear();
                StrategyCategoryActivity.this.letterGroups.addAll(letterGroups);
                indexAdapter.setItems(StrategyCategoryActivity.this.letterGroups);
                hideTips();
            }

            @Override
            public void onSuccess(List<BiligameStrategy> list) {
                adapter.setStrategies(list);

                List<String> letterGroups = new ArrayList<>();
                String letterGroupTemp = "";

                for (BiligameStrategy strategy : list) {
                    String letterGroup = strategy.letterGroup;
                    if (!TextUtils.isEmpty(letterGroup) && !TextUtils.equals(letterGroup, letterGroupTemp)) {
                        letterGroups.add(letterGroup);
                        letterGroupTemp = letterGroup;
                    }
                }

                StrategyCategoryActivity.this.letterGroups.clear();
                StrategyCategoryActivity.this.letterGroups.addAll(letterGroups);
                indexAdapter.setItems(StrategyCategoryActivity.this.letterGroups);
                hideTips();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Nothing is shown for a canceled call. A no-network failure gets its own message;
                // any other failure shows the generic network error.
                if (!isCanceled()) {
                    if (ListUtils.isNoNetworkException(throwable)) {
                        showErrorTip(R.string.biligame_network_none);
                    } else {
                        showNetworkError();
                    }
                }
            }

            @Override
            public void onHandlerError(Throwable throwable) {

            }
        };
        addDisposable(getApiService().getTotalStrategy()).enqueue(callback);
    }

    /**
     * Wires the toolbar, list and index first, then the search views; the outer box, the cancel
     * text and the delete button all route to onClick.
     */
    private void ensureTipsView() {
        initToolbar();
        initRecyclerView();
        initIndexView();
        searchOutside = findViewById(R.id.biligame_strategy_category_searchbox_outside);
        searchOutsideText = (TextView) findViewById(R.id.biligame_strategy_category_searchbox_outside_text);
        searchOutside.setOnClickListener(this);
        searchInside = findViewById(R.id.biligame_strategy_category_searchbox_inside);
        searchEdit = (EditText) findViewById(R.id.biligame_strategy_category_searchbox_inside_edit);
        View cancel = findViewById(R.id.biligame_strategy_category_searchbox_inside_cancel_text);
        cancel.setOnClickListener(this);
        findViewById(R.id.biligame_strategy_category_searchbox_inside_del).setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
    }

    private void initIndexView() {
        indexLayout = (IndexLayout) findViewById(R.id.biligame_strategy_category_index);
        if (indexAdapter == null) {
            indexAdapter = new StrategyCategoryAdapter2();
        }
        indexLayout.setAdapter(indexAdapter);

        popupView = LayoutInflater.from(this).inflate(R.layout.biligame_item_strategy_category_index_popup_item, null);
        indexPopupText = ((TextView) popupView.findViewById(R.id.biligame_strategy_category_index_ic_text));
        indexPopup = new PopupWindow(this);
        indexPopup.setContentView(popupView);
        indexPopup.setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
        indexPopup.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        indexPopup.setBackgroundDrawable(colorDrawable);
        popupMargin = getResources().getDimensionPixelSize(R.dimen.biligame_dip_14);
        // Measured once up front so onItemSelected can read the bubble's measured width and height
        // for placement before it has ever been shown.
        popupView.measure(toMeasureSpec(indexPopup.getWidth()), toMeasureSpec(indexPopup.getHeight()));
        indexLayout.setOnItemSelectedListener(this);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.biligame_strategy_category_recyclerview);
        layoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StrategyCategoryAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.nav_top_bar);
        titleView = (TextView) findViewById(R.id.biligame_toolbar_title);
        setSupportActionBar(toolbar);
    }

    // wrap_content is measured unspecified, anything else exactly
    private int toMeasureSpec(int size) {
        int mode = size == -2 ? 0 : 1073741824;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), mode);
    }

    @Override
    public void onClick(View view) {
        try {
            // Clicks are ignored unless ListUtils.allowCall() returns true; any exception thrown
            // while handling one is logged, not rethrown.
            if (ListUtils.allowCall()) {

                int id = view.getId();

                if (id == R.id.nav_top_bar) {
                    this.onBackPressed();
                    return;
                }

                if (id == R.id.biligame_strategy_category_searchbox_outside) {
                    ReportHelper.getInstance(this).setGaData("1140101")
                            .setModule("track-search").reportClick();

                    this.setSearchMode(1);
                } else if (id == R.id.biligame_strategy_category_searchbox_inside_cancel_text) {
                    this.setSearchMode(0);
                } else if (id == R.id.biligame_strategy_category_searchbox_inside_del) {
                    // Clearing the field goes through afterTextChanged, emptying the results while
                    // staying in search mode.
                    this.searchEdit.setText("");
                    return;
                }

                return;
            }
        } catch (Throwable e) {
            ErrorLogger.logError("onClick", e);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit is forwarded; the adapter applies it only while in search mode.
        adapter.setSearchKeyword(editable.toString());
    }

    @Override
    public void onItemSelected(ViewGroup group, int index) {
        // Index entry k maps to letterGroups[k - 1], so a pick of index 0, or any pick before
        // groups are loaded, returns early.
        if (index <= 0 || letterGroups.size() <= 0) {
            return;
        }
        String letter = letterGroups.get(index - 1);
        indexPopupText.setText(letter);
        // The child at the same index is the anchor for the bubble and is kept for run() to
        // deselect.
        selectedView = group.getChildAt(index);
        int viewHeight = selectedView.getHeight();
        int viewMHeight = popupView.getMeasuredHeight();
        int viewMWidth = popupView.getMeasuredWidth();

        if (indexPopup.isShowing()) {
            indexPopup.dismiss();
        }
        // showAsDropDown anchors at the entry's bottom-left. For a bubble 40px wide and 40px tall,
        // a margin of 42px and an entry 30px tall, the offsets are x = -(40 + 42) = -82 and y =
        // -(15 + 20) = -35, which puts the bubble left of the entry and centered on it.
        int popupWidth = viewMWidth;

        // show the letter bubble left of the index entry, vertically centered on it
        indexPopup.showAsDropDown(selectedView, -(popupWidth + popupMargin), -(viewHeight / 2 + viewMHeight / 2));

        // Adapter position of that letter's header, or -1 if the adapter has no such group.
        int groupPMainIndex = adapter.positionOfGroup(letter);

        if (groupPMainIndex >= 0) {
            // Any gesture the list is still tracking is ended first, so it does not act against
            // the jump.
            cancelRecyclerTouch(recyclerView);
            // Offset 0 puts the group's header at the top of the list.
            layoutManager.scrollToPositionWithOffset(groupPMainIndex, 0);
        }
        // Dropping pending callbacks restarts the one-second timer, so the bubble stays up while
        // picks keep coming.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this, 1000);
    }

    /**
     * Sends a synthetic ACTION_CANCEL at (0, 0) with the current uptime as both down and event
     * time, which makes the list drop its current touch sequence.
     */
    public void cancelRecyclerTouch(RecyclerView recyclerView) {
        long now = SystemClock.uptimeMillis();
        MotionEvent cancelTouche = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        recyclerView.dispatchTouchEvent(cancelTouche);
    }

    @Override
    public void run() {
        // Runs on handler one second after the last index pick; selectedView has been set by then
        // because only onItemSelected posts this.
        selectedView.setSelected(false);
        indexPopup.dismiss();
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        // Listeners are made once per holder and read the tags at click time, so a recycled holder
        // acts on whatever item it currently shows.
        SafeClickListener strategyShowListener = new SafeClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // The item view's tag is the strategy id string set by the holder's bind.
                String strategyId = (String) view.getTag();
                GameNavigator.openGameStrategy(StrategyCategoryActivity.this, strategyId);
            }
        };
        SafeClickListener subscribeClickListener = new SafeClickListener() {
            @Override
            public void onThrottledClick(View view) {
                ReportHelper.getInstance(StrategyCategoryActivity.this).setGaData("1140201").setModule("track-game-list").reportClick();
                toggleSubscribe(view);
            }
        };
        // Header holders get no click listeners.
        if (holder instanceof StrategyCategoryAdapter.StrategyItemHolder) {
            StrategyCategoryAdapter.StrategyItemHolder itemHolder = (StrategyCategoryAdapter.StrategyItemHolder) holder;
            itemHolder.itemView.setOnClickListener(strategyShowListener);
            itemHolder.subscribeView.setOnClickListener(subscribeClickListener);
        } else if (holder instanceof StrategyCategoryAdapter.SearchResultHolder) {
            StrategyCategoryAdapter.SearchResultHolder resultHolder = (StrategyCategoryAdapter.SearchResultHolder) holder;
            resultHolder.itemView.setOnClickListener(strategyShowListener);
            resultHolder.subscribeView.setOnClickListener(subscribeClickListener);
        }
    }

    /**
     * Reads the full strategy from the subscribe button's tag. A logged-out user is sent to login
     * with loginRequestCode, and when offline only a toast is shown. Otherwise the flipped status
     * is sent to the server.
     */
    private void toggleSubscribe(View toggleView) {
        BiligameStrategy strategy = (BiligameStrategy) toggleView.getTag();

        if (!BiliAccount.getInstance(this).isLoggedIn()) {
            GameNavigator.openLogin(this, loginRequestCode);
            return;
        }

        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            ToastUtils.showShort(this, getString(R.string.biligame_text_network_error));
            return;
        }

        String subscribeStatus = strategy.subscribeStatus;
        final String newStatus;

        // A status of "0" becomes "1"; any other value, null included, becomes "0".
        if (TextUtils.equals(subscribeStatus, "0")) {
            newStatus = "1";
        } else {
            newStatus = "0";
        }

        int subscribeStatusInt = Integer.valueOf(newStatus);
        addDisposable(getApiService().updateSubscribeStatus(strategy.strategyId, subscribeStatusInt))
                .enqueue(new OkRetroGeneralCallback() {
                    @Override
                    public void onError(Throwable t) {
                        // do nothing
                    }

                    @Override
                    public void onSuccess(Object object) {
                        onResponse((BiligameApiResponse) object);
                    }

                    public void onResponse(BiligameApiResponse response) {
                        // The model and the button change only after the server reports success;
                        // errors leave both as they were.
                        if (response.isSuccess()) {
                            TextView view = (TextView) toggleView;
                            // Updating the model keeps later rebinds of this row consistent with
                            // the button restyled here.
                            strategy.subscribeStatus = newStatus;
                            // The styling matches the adapter's bind for the same status: "0"
                            // shows the off text in blue, anything else the on text in gray.
                            if (TextUtils.equals(newStatus, "0")) {
                                view.setBackgroundResource(R.drawable.biligame_btn_blue_30);
                                view.setText(R.string.biligame_strategy_category_subscribe_off_text);
                                view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.bottom_tab_background));
                            } else {
                                view.setBackgroundResource(R.drawable.biligame_btn_gray);
                                view.setText(R.string.biligame_strategy_category_subscribe_on_text);
                                view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.biligame_black_99));
                            }

                            hideTips();
                            GameConfigHelper.enabledFlag = true;
                        }
                    }
                });
    }

    @Override
    protected void onRetry2() {
        applyTipsLayout();
    }

    @Override
    protected void onResumed() {
        super.onResumed();
        // Reloads on every resume, so changes made on other screens show up on return.
        applyTipsLayout();
    }

    @Override
    protected void onDestroyed() {
        super.onDestroyed();
        // Pending hide callbacks are removed so run() does not touch views after destruction; a
        // bubble still showing is dismissed so its window does not outlive the activity.
        handler.removeCallbacksAndMessages(null);
        if (indexPopup != null && indexPopup.isShowing()) {
            indexPopup.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only for this request code and RESULT_OK, so the list's subscribe states reflect
        // the logged-in account.
        if (requestCode == loginRequestCode && resultCode == RESULT_OK) {
            applyTipsLayout();
        }
    }
}
