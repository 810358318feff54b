/*
 * Searches games by keyword one page at a time and shows the results in a four-column grid inside
 * a NestedScrollView, with a footer view for the loading, error and end states. search starts a
 * new query, and requestSearch fetches the current page; on success it fills or extends the
 * adapter, advances page and sets loadState. The scroll listener reads loadState when the bottom
 * is reached to decide whether to fetch the next page or only update the footer. Tapping a result
 * hands the game to the host GameSelectActivity, and clearSearch cancels the request and resets
 * paging and the keyword.
 */
package com.bilibili.biligame.ui.attention;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.ApiCall;
import app.player.ApiServiceFactory;
import app.player.AppResources6;
import app.player.ItemAdapter2;
import app.player.ListUtils;
import app.player.PreferenceResources;
import app.player.SafeClickListener;
import app.player.CallbackViewHolder;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.biligame.api.BiligamePage;
import com.bilibili.biligame.widget.SafeFragment;
import com.bilibili.okretro.OkRetroGeneralCallback;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

public class SearchGameFragment extends SafeFragment implements View.OnTouchListener, ItemAdapter2.ItemListener {

    /**
     * Bundle key for the keyword, the only search state saved across recreation.
     */
    private static final String KEY_KEYWORD = "key_keyword";

    // paging state of the search
    private static final int LOAD_STATE_NORMAL = 0;
    private static final int LOAD_STATE_NO_MORE = 1;
    private static final int LOAD_STATE_ERROR = 2;
    private static final int LOAD_STATE_LOAD_MORE = 3;

    // states accepted by setFooterState
    private static final int FOOTER_STATE_LOADING = 0;
    private static final int FOOTER_STATE_NO_MORE = 1;
    private static final int FOOTER_STATE_ERROR = 2;
    private static final int FOOTER_STATE_NORMAL = 3;

    private NestedScrollView scrollView;
    private View loadingView;
    private ProgressBar loadingProgress;
    private TextView loadingText;
    private RecyclerView recyclerView;

    private SelectedGameAdapter2 adapter;
    private ApiCall request;
    /**
     * Next page to request, starting at 1; it advances after each non-empty result.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Decides what reaching the bottom does; LOAD_STATE_LOAD_MORE is the only value that lets
     * scrolling fire another request.
     */
    private int loadState = LOAD_STATE_NORMAL;

    private String keyword;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources6.LayoutIds.biligame_fragment_search_game, container, false);
        // The root view consumes every touch; see onTouch.
        view.setOnTouchListener(this);
        return view;
    }

    @Override
    protected void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        scrollView = (NestedScrollView) view.findViewById(AppResources6.IdRes2.nest);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // True only at the very bottom, because child height minus viewport height is the
                // largest scrollY the view can reach.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    if (loadState == LOAD_STATE_LOAD_MORE) {
                        setFooterState(FOOTER_STATE_LOADING);
                        requestSearch(keyword);
                        // Reset right after the request so further scroll events at the bottom
                        // only show the loading footer instead of requesting again; the response
                        // sets the next state.
                        loadState = LOAD_STATE_NORMAL;
                    } else if (loadState == LOAD_STATE_ERROR) {
                        setFooterState(FOOTER_STATE_ERROR);
                    } else if (loadState == LOAD_STATE_NO_MORE) {
                        setFooterState(FOOTER_STATE_NO_MORE);
                    } else if (loadState == LOAD_STATE_NORMAL) {
                        setFooterState(FOOTER_STATE_LOADING);
                    }
                }
            }
        });

        loadingView = view.findViewById(AppResources6.IdRes2.loading_view);
        loadingView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The footer works as a retry button only after an error, and setFooterState makes
                // it clickable only in the error state.
                if (loadState == LOAD_STATE_ERROR) {
                    setFooterState(FOOTER_STATE_LOADING);
                    loadState = LOAD_STATE_NORMAL;
                    requestSearch(keyword);
                }
            }
        });
        loadingProgress = (ProgressBar) loadingView.findViewById(PreferenceResources.IdRes2.loading);
        loadingText = (TextView) loadingView.findViewById(PreferenceResources.IdRes2.text1);

        recyclerView = (RecyclerView) view.findViewById(AppResources6.IdRes2.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new SelectedGameAdapter2();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NotNull Rect outRect,
                          @NotNull View view, @NotNull RecyclerView parent,
                          @NotNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int i = parent.getChildAdapterPosition(view) % 4;
                // The space is the width left after 12dp of padding on each side and four 74dp
                // cells, divided by 12, and a cell in column i gets a left offset of i × space.
                // Example: on a 1080 px screen where 12dp is 36 px and 74dp is 222 px, 1080 − 72 −
                // 888 = 120, so space is 10 and columns 0 to 3 get offsets 0, 10, 20 and 30.
                int space = (ListUtils.getScreenWidth() - ListUtils.dpToPx(12.0) * 2 - ListUtils.dpToPx(74.0) * 4) / 12;
                if (i != 0) {
                    outRect.left = i * space;
                }
            }
        });

        // Only the keyword is restored; no request is started here.
        if (savedInstanceState != null) {
            keyword = savedInstanceState.getString(KEY_KEYWORD);
            BLog.e("AttentionSearchFragment", "onViewCreated savedInstanceState mKeyword " + keyword);
        }
    }

    @Override
    protected boolean isReportEnabled() {
        return false;
    }

    @Override
    public void onSafeSaveInstanceState(@NonNull Bundle outState) {
        super.onSafeSaveInstanceState(outState);
        outState.putString(KEY_KEYWORD, keyword);
        BLog.e("AttentionSearchFragment", "onSaveInstanceState mKeyword " + keyword);
    }

    public void search(String keyword) {
        // A keyword equal to the current one, ignoring case, changes nothing; otherwise the
        // results are cleared and paging restarts at page 1. A null current keyword always starts
        // a search.
        if (this.keyword == null || !this.keyword.equalsIgnoreCase(keyword)) {
            this.keyword = keyword;
            setFooterState(FOOTER_STATE_LOADING);
            adapter.clearGames();
            page = 1;
            requestSearch(keyword);
        }
    }

    private void requestSearch(@NonNull String keyword) {
        // A call still in flight is cancelled first, so an older page request does not keep
        // running next to the new one; the new call is kept in request for the next cancel.
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }

        ApiCall<BiligameApiResponse<BiligamePage<BiligameMainGame>>> call = ApiServiceFactory.createService(BiligameApiService.class).getSearchGameByKeyword(keyword, page, pageSize);
        call.enqueue(new OkRetroGeneralCallback<BiligameApiResponse<BiligamePage<BiligameMainGame>>>() {
            @Override
            public void onSuccess(BiligameApiResponse<BiligamePage<BiligameMainGame>> response) {
                // A response arriving while the fragment is not visible is dropped without
                // changing the paging state.
                if (isVisible()) {
                    setFooterState(FOOTER_STATE_NORMAL);
                    if (response.data != null && response.data.list != null) {
                        // An empty page ends paging, and page is not advanced.
                        if (response.data.list.isEmpty()) {
                            setFooterState(FOOTER_STATE_NO_MORE);
                            loadState = LOAD_STATE_NO_MORE;
                        } else {
                            // Page 1 replaces the adapter's games, and later pages are appended.
                            if (page == 1) {
                                adapter.setGames(response.data.list);
                            } else {
                                adapter.appendGames(response.data.list);
                            }
                            // A page shorter than the server's pageSize is treated as the last
                            // one: 12 results with pageSize 20 end paging, while 20 results allow
                            // another load.
                            if (response.data.list.size() < response.data.pageSize) {
                                setFooterState(FOOTER_STATE_NO_MORE);
                                loadState = LOAD_STATE_NO_MORE;
                            } else {
                                setFooterState(FOOTER_STATE_NORMAL);
                                loadState = LOAD_STATE_LOAD_MORE;
                            }
                            page++;
                            // When the content does not yet fill the viewport, the user cannot
                            // scroll to the bottom, so the next page is fetched at once.
                            if (scrollView.getChildAt(0).getMeasuredHeight() < scrollView.getMeasuredHeight()) {
                                setFooterState(FOOTER_STATE_LOADING);
                                requestSearch(SearchGameFragment.this.keyword);
                                loadState = LOAD_STATE_NORMAL;
                            }
                        }
                    } else {
                        setFooterState(FOOTER_STATE_ERROR);
                        loadState = LOAD_STATE_ERROR;
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                setFooterState(FOOTER_STATE_ERROR);
                loadState = LOAD_STATE_ERROR;
            }
        });
        request = call;
    }

    /**
     * Undoes everything search sets, so searching the old keyword again afterwards runs a fresh
     * query.
     */
    public void clearSearch() {
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        setFooterState(FOOTER_STATE_NORMAL);
        adapter.clearGames();
        page = 1;
        keyword = null;
    }

    @Override
    public void onViewHolderCreated(final CallbackViewHolder holder) {
        if (holder instanceof SelectedGameAdapter2.SelectedGameHolder) {
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameMainGame item = (BiligameMainGame) holder.itemView.getTag();
                    if (getActivity() != null && getActivity() instanceof GameSelectActivity) {
                        ((GameSelectActivity) getActivity()).addGame(item);
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * The normal state only hides the footer with INVISIBLE, which keeps its space and leaves its
     * progress and text unchanged; only the error state makes it clickable, which is what lets the
     * retry listener fire. Any other value leaves the footer unchanged.
     */
    public void setFooterState(int state) {
        if (state == FOOTER_STATE_LOADING) {
            loadingView.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
            loadingText.setText(PreferenceResources.StringRes2.footer_loading);
            loadingView.setClickable(false);
        } else if (state == FOOTER_STATE_ERROR) {
            loadingView.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            loadingText.setText(PreferenceResources.StringRes2.footer_error);
            loadingView.setClickable(true);
        } else if (state == FOOTER_STATE_NO_MORE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            loadingText.setText(PreferenceResources.StringRes2.footer_no_more);
            loadingView.setClickable(false);
        } else if (state == FOOTER_STATE_NORMAL) {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

}
