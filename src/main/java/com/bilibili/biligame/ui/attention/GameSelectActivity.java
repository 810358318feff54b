/*
 * Lets the user build and order a short list of games, then saves that order through the
 * sortPlayedGame API. The starting games come from the intent, and a second grid fills from the
 * follow-game list. The activity registers as item listener on both grid adapters, so tapping a
 * game in the lower grid appends it to the upper selected grid. Long-press drag reorders the upper
 * grid, and each item's delete control removes it. A search mode swaps the toolbar for an input
 * that drives a tagged SearchGameFragment. Back or addGame leave search mode and restore the
 * toolbar.
 */
package com.bilibili.biligame.ui.attention;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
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

import app.player.AppResources6.id;
import app.player.AppResources6.layout;
import app.player.AppResources6.string;
import app.player.ItemAdapter2;
import app.player.ItemOffsetHelper;
import app.player.ItemTouchHelper;
import app.player.ListUtils;
import app.player.CallbackViewHolder;
import app.player.SafeClickListener;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.biligame.api.FollowGameResult;
import com.bilibili.biligame.api.call.GameListCallback;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.api.call.ResultCallback;
import com.bilibili.biligame.widget.BaseTranslucentActivity;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.bili.widget.RecyclerView;

/**
 * TextWatcher and OnKeyListener serve the search EditText. ItemAdapter2.ItemListener receives
 * holder creation from both grid adapters through onViewHolderCreated.
 */
public class GameSelectActivity extends BaseTranslucentActivity implements TextWatcher, View.OnKeyListener, ItemAdapter2.ItemListener {
    private TextView toolbarTitle;
    private TextView finishButton;
    //search layout
    private ConstraintLayout searchLayout;
    private EditText searchEdit;
    private ImageView clearButton;
    private ImageView searchIcon;
    private View searchView;
    private TextView searchText;


    private RecyclerView selectedGamesList;
    /**
     * Its selectedGames list is the single ordered list that the finish button sends. Drag, delete
     * and every add path all change this list.
     */
    private SelectedGameAdapter selectedAdapter;
    private ItemTouchHelper dragHelper;

    private RecyclerView watchGamesList;
    /**
     * Holds the followed or recommended games that can be tapped to add to the selected grid.
     */
    private SelectedGameAdapter2 watchAdapter;

    private TextView tipsText;
    private TextView watchGamesTitle;

    @Override
    protected boolean shouldReport() {
        return false;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // The callbacks in ensureTipsView write to watchAdapter and watchGamesTitle. Those are
        // created in applyTipsLayout, so the layout setup must run first.
        setContentView(layout.biligame_activity_game_select);
        applyTipsLayout();
        ensureTipsView();
    }

    private void applyTipsLayout() {
        final Toolbar toolbar = findViewById(id.nav_top_bar);
        setSupportActionBar(toolbar);

        toolbarTitle = toolbar.findViewById(id.biligame_toolbar_title);
        finishButton = toolbar.findViewById(id.biligame_toolbar_finish);
        finishButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // An empty selection sends nothing and shows the minimum-selection toast instead.
                if (selectedAdapter.selectedGames != null && selectedAdapter.selectedGames.size() != 0) {
                    // Clicks stay disabled until the sort request succeeds or fails, so repeated
                    // taps cannot queue extra requests.
                    finishButton.setClickable(false);
                    String sortedGames = "";
                    if (selectedAdapter.selectedGames != null && selectedAdapter.selectedGames.size() > 0) {
                        StringBuilder builder = new StringBuilder();
                        // Joins each gameBaseId in current list order with a trailing comma, for
                        // example ids 3, 7, 9 give "3,7,9,".
                        for (BiligameMainGame game : selectedAdapter.selectedGames) {
                            builder.append(game.gameBaseId).append(",");
                        }
                        // Removes the trailing comma, so "3,7,9," becomes "3,7,9". The list is
                        // non-empty here, so the builder holds at least one id and one comma.
                        builder.delete(builder.length() - 1, builder.length());
                        sortedGames = builder.toString();
                    }
                    //排序
                    addDisposable(getApiService().sortPlayedGame(1, sortedGames)).enqueue(new ResultCallback<BiligameApiResponse<JSONObject>>() {
                        @Override
                        public void onSuccess(@NonNull BiligameApiResponse<JSONObject> response) {
                            finishButton.setClickable(true);
                            // Result code 101 is set only after the server accepts the order. On
                            // failure the screen stays open and a toast is shown.
                            setResult(101);
                            finish();
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            finishButton.setClickable(true);
                            ToastHelper.showLong(GameSelectActivity.this, getString(string.biligame_follow_fail));
                        }
                    });
                } else {
                    ToastHelper.showLong(GameSelectActivity.this,getString(string.biligame_add_selected_min_tips));
                }
            }
        });
        //search view
        searchLayout = findViewById(id.cl_search);
        searchView = findViewById(id.search_view);
        searchView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Enters search mode by hiding the title, finish button and search entry and
                // showing the input layout with focus and the keyboard. commitNow attaches
                // SearchGameFragment at once, under its class name as tag. Every later lookup by
                // that tag depends on this.
                if (!isFinishing()) {
                    toolbarTitle.setVisibility(View.GONE);
                    finishButton.setVisibility(View.GONE);
                    searchView.setVisibility(View.GONE);
                    searchText.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    searchEdit.requestFocus();
                    ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEdit, 0);
                    getSupportFragmentManager().beginTransaction().add(id.fl_content,new SearchGameFragment(),SearchGameFragment.class.getName()).commitNow();
                }
            }
        });
        searchText = (TextView) findViewById(id.search_text);
        searchEdit = (EditText) findViewById(id.et_search);
        clearButton = findViewById(id.iv_clear);
        clearButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // setText("") also fires afterTextChanged, which takes its empty-text branch.
                searchEdit.setText("");
                clearButton.setVisibility(View.INVISIBLE);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(SearchGameFragment.class.getName());
                if (fragment != null && fragment.isAdded() && fragment instanceof SearchGameFragment) {
                    ((SearchGameFragment) fragment).clearSearch();
                }
            }
        });
        // Each text change runs a live search through afterTextChanged. The key listener catches
        // Enter.
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnKeyListener(this);
        //search icon
        searchIcon = (ImageView) findViewById(id.iv_search);
        searchIcon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                performSearch();
            }
        });

        //content
        tipsText = findViewById(id.tips);
        selectedGamesList = findViewById(id.selected_games);
        watchGamesList = findViewById(id.watch_games);
        watchGamesTitle = findViewById(id.watch_game_tv);
        //可拖拽列表
        selectedAdapter = new SelectedGameAdapter();
        // Routes holder creation to onViewHolderCreated, where the delete handlers are attached.
        selectedAdapter.setListener(this);

        // The grid has four columns, and vertical scrolling is switched off so it never scrolls by
        // itself.
        GridLayoutManager layoutManager1 = new GridLayoutManager(this, 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        selectedGamesList.setLayoutManager(layoutManager1);
        selectedGamesList.addItemDecoration(new android.support.v7.widget.RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull android.support.v7.widget.RecyclerView parent, @NotNull android.support.v7.widget.RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Uses the same column count and spacing values as the watch grid below.
                if(selectedAdapter != null){
                    ItemOffsetHelper.applyGridItemOffset(outRect,view,parent,4, ListUtils.dpToPx(12.0),ListUtils.dpToPx(12.0),ListUtils.dpToPx(74.0));
                }
            }
        });
        selectedGamesList.setAdapter(selectedAdapter);
        selectedGamesList.setNestedScrollingEnabled(false);
        selectedGamesList.setHasFixedSize(true); selectedGamesList.setFocusable(false);
        // The starting intent must carry a serializable List under "extra_list". If it is absent,
        // the loop below throws on the null list.
        List<BiligameMainGame> list = (List<BiligameMainGame>) getIntent().getSerializableExtra("extra_list");
        for (BiligameMainGame game : list) {
            selectedAdapter.selectedGames.add(game);
        }
        selectedAdapter.refresh();
        // Runs after the starting games are in place, so the tips text reflects the initial
        // selection.
        updateTipsText();
        dragHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull android.support.v7.widget.RecyclerView recyclerView, @NonNull android.support.v7.widget.RecyclerView.ViewHolder holder) {
                // drag in all four directions, no swipe
                int dragFlags = 15;
                // Swiping is off here and again in isItemViewSwipeEnabled, so items can only be
                // dragged.
                int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public boolean onMove(@NonNull android.support.v7.widget.RecyclerView recyclerView, @NonNull android.support.v7.widget.RecyclerView.ViewHolder viewHolder, @NonNull android.support.v7.widget.RecyclerView.ViewHolder target) {
                // The finish button sends the order of selectedGames, so moving the data here is
                // what makes a drag persist.
                selectedAdapter.selectedGames.add(target.getAdapterPosition(), selectedAdapter.selectedGames.remove(viewHolder.getAdapterPosition()));
                // Example of the move above: with [A,B,C,D], dragging A from 0 onto C at 2 removes
                // A, then inserts it at 2, giving [B,C,A,D].
                selectedAdapter.rebuild(false);
                // Both positions are read from the holders, which still report their pre-move
                // positions at this point.
                selectedAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                // Returning true accepts the move, so the helper keeps tracking the drag from the
                // new slot.
                return true;
            }

            @Override
            public void onSwiped(@NonNull android.support.v7.widget.RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, int actionState) {
                // For any state other than 0, shows the drag background on the held item.
                // clearView hides it again.
                if (actionState != 0) {
                    if (viewHolder instanceof SelectedGameAdapter.SelectedGameHolder) {
                        ((SelectedGameAdapter.SelectedGameHolder) viewHolder).backgroundDrag.setVisibility(View.VISIBLE);
                    }
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(android.support.v7.widget.RecyclerView recyclerView, android.support.v7.widget.RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof SelectedGameAdapter.SelectedGameHolder) {
                    ((SelectedGameAdapter.SelectedGameHolder) viewHolder).backgroundDrag.setVisibility(View.GONE);
                }
                super.clearView(recyclerView, viewHolder);
            }
        });
        // The adapter receives dragHelper for its long-click handling. attachToRecyclerView then
        // binds the callback above to the selected grid.
        selectedAdapter.setLongClickListener(dragHelper);
        dragHelper.attachToRecyclerView(selectedGamesList);

        //关注页面游戏
        watchAdapter = new SelectedGameAdapter2();
        // Shares the same onViewHolderCreated, which tells the two holder types apart by class.
        watchAdapter.setListener(this);
        GridLayoutManager layoutManager2 = new GridLayoutManager(this, 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        watchGamesList.setLayoutManager(layoutManager2);
        watchGamesList.addItemDecoration(new android.support.v7.widget.RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull android.support.v7.widget.RecyclerView parent, @NotNull android.support.v7.widget.RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Applies the same spacing as the selected grid.
                if(watchAdapter != null){
                    ItemOffsetHelper.applyGridItemOffset(outRect,view,parent,4, ListUtils.dpToPx(12.0),ListUtils.dpToPx(12.0),ListUtils.dpToPx(74.0));
                }
            }
        });
        watchGamesList.setAdapter(watchAdapter);
        watchGamesList.setNestedScrollingEnabled(false);
        watchGamesList.setHasFixedSize(true); watchGamesList.setFocusable(false);
    }

    /**
     * Loads the follow-game list with cache reading and retries disabled. Followed games are shown
     * when there are any; otherwise recommended games are shown. When both lists are empty or
     * null, the grid and its title are left unchanged.
     */
    private void ensureTipsView(){
        GiftInfosCall<BiligameApiResponse<FollowGameResult>> followGameListCall = addDisposable(getApiService().getFollowGameList());
        followGameListCall.setCacheReadable(false);
        followGameListCall.setRetryEnabled(false);
        followGameListCall.enqueue(new GameListCallback<FollowGameResult>() {
            @Override
            public void onCacheSuccess(@NonNull FollowGameResult data) {
                if (data.followedGames != null && data.followedGames.size() > 0) {
                    // The cache path assigns the list and refreshes. The network path uses
                    // setGames.
                    watchAdapter.games = data.followedGames;
                    watchAdapter.refresh();
                    watchGamesTitle.setText(GameSelectActivity.this.getString(string.biligame_watch_game));
                }else if (data.recommendGames != null && data.recommendGames.size() > 0){
                    watchAdapter.games = data.recommendGames;
                    watchAdapter.refresh();
                    watchGamesTitle.setText(GameSelectActivity.this.getString(string.biligame_recommend_game));
                }
            }

            @Override
            public void onSuccess(@NonNull FollowGameResult followGameResult) {
                // Followed games take precedence, and recommended games are only the fallback.
                if (followGameResult.followedGames != null && followGameResult.followedGames.size() > 0) {
                    watchAdapter.setGames(followGameResult.followedGames);
                    watchGamesTitle.setText(GameSelectActivity.this.getString(string.biligame_watch_game));
                }else if (followGameResult.recommendGames != null && followGameResult.recommendGames.size() > 0){
                    watchAdapter.setGames(followGameResult.recommendGames);
                    watchGamesTitle.setText(GameSelectActivity.this.getString(string.biligame_recommend_game));
                }
            }

            // Failures are ignored, so the watch grid simply stays as it was.
            @Override
            public void onFailure(Throwable t) {

            }

            @Override
            public void onHandlerError(Throwable t) {

            }
        });
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        if (holder instanceof SelectedGameAdapter2.SelectedGameHolder) {
            SelectedGameAdapter2.SelectedGameHolder watchHolder = (SelectedGameAdapter2.SelectedGameHolder) holder;
            watchHolder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    super.onThrottledClick(v);
                    // The game comes from the item view's tag rather than from a captured
                    // position.
                    BiligameMainGame game = (BiligameMainGame) watchHolder.itemView.getTag();
                    selectedAdapter.addGame(GameSelectActivity.this, game, true);
                    updateTipsText();
                    // A remainder of 1 means the added game opened a new row of the four-column
                    // grid. For example, going from 4 to 5 games adds a second row, so the grid
                    // needs a new layout pass.
                    if(selectedAdapter.selectedGames.size()%4 == 1){
                        selectedGamesList.requestLayout();
                    }
                }
            });
        } else if (holder instanceof SelectedGameAdapter.SelectedGameHolder) {
            SelectedGameAdapter.SelectedGameHolder selectedHolder = (SelectedGameAdapter.SelectedGameHolder) holder;
            selectedHolder.delete.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    super.onThrottledClick(v);
                    // The position is read at click time, so it matches the list after earlier
                    // drags or removals.
                    selectedAdapter.removeAt(GameSelectActivity.this, selectedHolder.getAdapterPosition());
                    // A remainder of 0 means a row just emptied, for example going from 5 to 4
                    // games. The relayout is posted 300 ms later on the main thread.
                    if(selectedAdapter.selectedGames.size()%4 == 0){
                        new Handler(Looper.getMainLooper()).postDelayed(()-> selectedGamesList.requestLayout(),300);
                    }
                }
            });
        }
    }

    /**
     * Because && binds tighter than ||, the drag-sort text is chosen when the list is non-empty or
     * the tips already show the no-game text. Otherwise the no-game text is set. The inner check
     * avoids resetting identical text.
     */
    private void updateTipsText() {
        if (selectedAdapter.selectedGames != null && selectedAdapter.selectedGames.size() != 0 || tipsText.getText().toString().equals(getString(string.biligame_add_no_game))) {
            if (!tipsText.getText().toString().equals(getString(string.biligame_drag_sort))) {
                tipsText.setText(getString(string.biligame_drag_sort));
            }
        } else {
            tipsText.setText(getString(string.biligame_add_no_game));
        }
    }

    /**
     * Public path for adding a game from outside this class. It also leaves search mode when
     * SearchGameFragment is attached, restoring the same views that onBackPressed restores.
     */
    public void addGame(BiligameMainGame game) {
        if (selectedAdapter != null) {
            selectedAdapter.addGame(this, game, true);
            updateTipsText();
            if(selectedAdapter.selectedGames.size()%4 == 1){
                selectedGamesList.requestLayout();
            }
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SearchGameFragment.class.getName());
        if (fragment != null && fragment.isAdded()) {
            // The fragment is removed before setText(""), so the afterTextChanged that follows
            // finds no fragment and makes no search call.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            toolbarTitle.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
            searchText.setVisibility(View.VISIBLE);
            searchEdit.setText("");
            searchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Blank or whitespace-only input is ignored. Otherwise the trimmed text goes to the attached
     * search fragment, if there is one.
     */
    private void performSearch() {
        CharSequence proposalSearch = searchEdit.getText();
        if (proposalSearch != null && proposalSearch.toString().trim().length() != 0) {
            clearButton.setVisibility(View.VISIBLE);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(SearchGameFragment.class.getName());
            if (fragment != null && fragment.isAdded() && fragment instanceof SearchGameFragment) {
                ((SearchGameFragment) fragment).search(proposalSearch.toString().trim());
            }
        }
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the search field's window token, which works even when another
        // view has focus.
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Compares the event's x and y against the view's location in the window and its size. The
     * inequalities are strict, so a touch exactly on an edge counts as outside. For example, a
     * field at x=100 with width 200 is inside only for 100 < x < 300. A null or non-EditText view
     * returns false.
     */
    private boolean isTouchOutsideEditText(android.view.View view, android.view.MotionEvent event) {
        if (view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int x = location[0];
            int y = location[1];
            int bottom = y + view.getHeight();
            int right = x + view.getWidth();
            return !(event.getX() > x && event.getX() < right && event.getY() > y && event.getY() < bottom);
        }
        return false;
    }

    //search
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable e) {
        // Empty or whitespace-only text hides the clear button and clears results. Any other text
        // searches with its trimmed value on every change.
        if (TextUtils.isEmpty(e) || e.toString().trim().length() == 0) {
            clearButton.setVisibility(View.INVISIBLE);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(SearchGameFragment.class.getName());
            if (fragment != null && fragment.isAdded() && fragment instanceof SearchGameFragment) {
                ((SearchGameFragment) fragment).clearSearch();
            }
        } else {
            clearButton.setVisibility(View.VISIBLE);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(SearchGameFragment.class.getName());
            if (fragment != null && fragment.isAdded() && fragment instanceof SearchGameFragment) {
                ((SearchGameFragment) fragment).search(e.toString().trim());
            }
        }
    }

    //搜索键盘点击事件processor
    @Override
    public boolean onKey(android.view.View v, int keyCode, android.view.KeyEvent event) {
        // Only Enter is consumed. Other keys return false, so the EditText still handles them.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            hideKeyboard();
            performSearch();
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent event) {
        // Any error in the hit test is swallowed, so the event always reaches
        // super.dispatchTouchEvent.
        try {
            // Only the first touch down is checked, so moves and ups never hide the keyboard.
            if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                android.view.View v = getCurrentFocus();
                if (isTouchOutsideEditText(v, event)) {
                    hideKeyboard();
                }
            }
        } catch (Throwable t) {

        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // While searching, back leaves search mode instead of closing the screen. Only outside
        // search mode does it fall through to the default behavior.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SearchGameFragment.class.getName());
        if (fragment != null && fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            hideKeyboard();
            toolbarTitle.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
            searchText.setVisibility(View.VISIBLE);
            // As in addGame, the fragment is gone before the text is cleared, so no search is
            // triggered.
            searchEdit.setText("");
            searchLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
