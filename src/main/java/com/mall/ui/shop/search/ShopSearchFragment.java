/*
 * Runs a keyword search scoped to one shop. onCreate takes shopId, keyword and sourceType from the
 * launch URI's query and lets saved state fill or replace them. onViewCreated then builds a
 * presenter set to search type 3 for that shop and wires up the toolbar's search box. While the
 * box is empty the list shows the default adapter, filled from presenter.loadHistory. Once the box
 * has text, the suggestion adapter is filled from presenter.search, and the presenter hands
 * results back through showGoodsSugs and showExhibitionSugs. A typed submit or a chosen item ends
 * in onSearchResult, which reports the choice, acts on sourceType and closes the page.
 */
package com.mall.ui.shop.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.FormatUtils;
import com.mall.ui.base.HeaderFooterAdapter;
import app.player.ResourceIds3.ColorRes2;
import app.player.ResourceIds3.DrawableRes;
import app.player.ResourceIds3.IdRes2;
import app.player.ResourceIds3.LayoutRes2;
import app.player.ResourceIds3.StringRes2;
import app.player.RuntimeTypeMarker;
import app.player.StatisticsReporter;
import app.player.ThemePreferences;
import app.player.UiUtils;

import com.mall.base.context.MallUrlBuilder;
import com.mall.domain.search.sug.SearchSugBean;
import com.mall.ui.base.MallSwiperRefreshFragment;
import com.mall.ui.search.SearchContract;
import com.mall.ui.search.SearchPresenterImpl;
import com.mall.ui.search.SearchResultAdapter;
import com.mall.ui.search.SearchSugAdapter;
import com.mall.ui.search.SearchTipsHolder;

import java.util.List;

@RuntimeTypeMarker
public class ShopSearchFragment extends MallSwiperRefreshFragment implements SearchContract.SearchView2 {
    /**
     * Created in onViewCreated and replaceable through showData. The text listener calls it, so it
     * must exist before initToolbar attaches that listener.
     */
    private SearchContract.SearchPresenter presenter;
    /**
     * Stays zero until the URI or saved state gives a value; onCreate reads saved state only while
     * it is still zero.
     */
    private long shopId;
    private ImageView clearButton;

    private EditText searchEdit;
    private TextView cancelButton;

    private ImageView searchIcon;

    private SearchTipsHolder tipsHolder;

    private String sourceType = "";
    /**
     * keyword holds the last submitted or selected search, set in onSearchResult, not the live
     * text of the box. It and sourceType become null when the launch URI lacks that parameter,
     * because getQueryParameter returns null for a missing key.
     */
    private String keyword = "";

    /**
     * Bound to the looper of the thread that creates the fragment; used only for the delayed
     * keyboard request in onResume.
     */
    private Handler handler = new Handler();
    /**
     * defaultAdapter shows history entries and suggestionAdapter shows live matches. Each is
     * created once and reused, and replaceAdapter swaps between them on the same list.
     */
    private SearchSugAdapter defaultAdapter;
    private SearchResultAdapter suggestionAdapter;
    private View searchBarContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // URI values are read first. Saved state then fills shopId only if it is still zero, and
        // overrides sourceType and keyword only when its stored string is non-empty. Example: URI
        // keyword "a" with saved keyword "b" ends as "b", while saved keyword "" keeps "a".
        if (getActivity().getIntent() != null && getActivity().getIntent().getData() != null) {
            Uri uri = getActivity().getIntent().getData();
            shopId = FormatUtils.parseLong(uri.getQueryParameter("shopId"));
            keyword = uri.getQueryParameter("keyword");
            sourceType = uri.getQueryParameter("sourceType");
        }
        if (savedInstanceState != null) {
            if (shopId == 0) {
                shopId = savedInstanceState.getLong("shopId");
            }
            if (!TextUtils.isEmpty(savedInstanceState.getString("sourceType"))) {
                sourceType = savedInstanceState.getString("sourceType");
            }

            if (!TextUtils.isEmpty(savedInstanceState.getString("keyword"))) {
                keyword = savedInstanceState.getString("keyword");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saves keyword, so a restore brings back the last submitted search rather than any
            // unsubmitted text in the box.
            outState.putString("keyword", keyword);
            outState.putString("sourceType", sourceType);
            outState.putLong("shopId", shopId);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here: presenter and tipsHolder must exist before initToolbar. Setting a
        // pre-filled keyword there fires the text listener, which calls hideTips2 and
        // presenter.search.
        presenter = new SearchPresenterImpl(this);
        presenter.setSearchType(3);
        presenter.setRequestId(shopId);
        // Paired with setActive in onDestroyView.
        presenter.setInactive();
        View root = view.findViewById(IdRes2.search_tips_views);
        tipsHolder = new SearchTipsHolder(root);
        initToolbar();
        initBaseViews();
        // Trace with keyword "shoe" from the URI: initToolbar's setText switches to the suggestion
        // list and searches "shoe". This call then swaps back to the default adapter and loads
        // history, so the history list is what shows first.
        showDefaultList();
        // Runs after initToolbar so these colours replace the ones it set. It dereferences views
        // that initToolbar assigns only when toolbar is non-null.
        if (ThemePreferences.isLightTheme(getActivity())) {
            if (getSwipeRefreshLayout() != null) {
                getSwipeRefreshLayout().setBackgroundColor(UiUtils.getColor(ColorRes2.mall_base_view_bg_night));
            }
            toolbar.setBackgroundColor(UiUtils.getColor(ColorRes2.mall_home_search_item_night));
            searchEdit.setHintTextColor(UiUtils.getColor(ColorRes2.mall_home_search_hint_text_night));
            searchEdit.setTextColor(UiUtils.getColor(ColorRes2.mall_home_search_text_night));
            searchBarContainer.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), DrawableRes.mall_search_bar_night_bg));
            cancelButton.setTextColor(UiUtils.getColor(ColorRes2.mall_home_search_cancel_btn_text_night));
        }
    }

    private void initToolbar() {
        // Without a toolbar none of the search views are found and no listeners are attached.
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);
            toolbar.setNavigationOnClickListener(null);
            toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes2.white));
            searchBarContainer = toolbar.findViewById(IdRes2.search_bar_container);
            searchEdit = (EditText) toolbar.findViewById(IdRes2.search_edit);
            searchEdit.setHint(UiUtils.getString(StringRes2.mall_shop_search_hint));
            clearButton = (ImageView) toolbar.findViewById(IdRes2.search_clear_btn);
            cancelButton = (TextView) toolbar.findViewById(IdRes2.search_cancel);
            searchIcon = (ImageView) toolbar.findViewById(IdRes2.search_icon);

            // Day styling is set here; onViewCreated overwrites it afterwards when
            // ThemePreferences.isLightTheme is true.
            searchBarContainer.setBackgroundResource(DrawableRes.mall_search_bar_gray_bg);
            searchEdit.setHintTextColor(UiUtils.getColor(ColorRes2.mall_home_search_hint_color));
            searchIcon.setImageResource(DrawableRes.home_search_icon);
            cancelButton.setTextColor(UiUtils.getColor(ColorRes2.gray_light_6));
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty text hides the clear button and returns to history; any other text
                    // searches its trimmed form. Example: " shoe " searches "shoe", while a lone
                    // space is not empty and so searches "".
                    if (TextUtils.isEmpty(s.toString())) {
                        clearButton.setVisibility(View.GONE);
                        showDefaultList();
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        showSugList(s.toString().trim());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Accepts the four listed IME actions, or the release of a hardware Enter key;
                    // Enter's key-down event falls through and returns false.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || actionId == EditorInfo.IME_ACTION_SEND
                            || actionId == EditorInfo.IME_ACTION_GO
                            || actionId == EditorInfo.IME_ACTION_DONE
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_UP)) {
                        String keyword = searchEdit.getText().toString().trim();
                        // Returning true for blank input consumes the action so nothing is
                        // submitted. A real search returns false below, which leaves the editor's
                        // default handling in place.
                        if (TextUtils.isEmpty(keyword)) {
                            return true;
                        }

                        StatisticsReporter.reportEvent(StringRes2.mall_statistics_shop_search_shop_search_go, null);

                        // Wraps typed text as a type 3 bean with an empty url, so it takes the
                        // same path as a picked suggestion. In onSearchResult the empty url makes
                        // the shopMain case build its own URL from the keyword and shopId.
                        SearchSugBean searchSugBean = new SearchSugBean();
                        searchSugBean.name = keyword;
                        searchSugBean.type = 3;
                        searchSugBean.url = "";
                        onSearchResult("", searchSugBean);
                        UiUtils.hideView(searchEdit);
                    }
                    return false;
                }
            });

            // Clearing the text fires onTextChanged with empty text, which hides this button and
            // reloads history.
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchEdit != null) {
                        searchEdit.setText("");
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishPage();
                }
            });
            // Pre-fills the box with the launch or restored keyword and puts the cursor at its
            // end. setText triggers onTextChanged, so the suggestion list is requested
            // immediately.
            if (!TextUtils.isEmpty(keyword)) {
                searchEdit.setText(keyword);
                searchEdit.setSelection(keyword.length());
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected HeaderFooterAdapter createAdapter() {
        // Also stored in defaultAdapter, so showDefaultList reuses this adapter instead of
        // creating a second one.
        defaultAdapter = new SearchSugAdapter(getActivity(), 2);
        return defaultAdapter;
    }

    public void showSugList(String name) {
        hideTips2();
        // Created lazily on the first typed text and kept for later swaps.
        if (suggestionAdapter == null) {
            suggestionAdapter = new SearchResultAdapter(getActivity(), 2);
        }
        replaceAdapter(suggestionAdapter);
        presenter.search(name);
    }

    public void showDefaultList() {
        hideTips2();
        if (defaultAdapter == null) {
            defaultAdapter = new SearchSugAdapter(getActivity(), 2);
        }
        replaceAdapter(defaultAdapter);
        presenter.loadHistory();
    }

    /**
     * Together with the overrides below, turns off the footer, pull-to-refresh and load-more, so
     * each query shows a single page of results.
     */
    protected boolean isFooterEnabled() {
        return false;
    }

    public void hideTips2() {
        tipsHolder.hide();
    }

    @Override
    protected void onLoadMore() {

    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean hasMoreData() {
        return false;
    }

    protected String getSearchHint() {
        return "";
    }

    @Override
    public void onDestroyView() {
        presenter.setActive();
        super.onDestroyView();
    }

    @Override
    public void showData(SearchContract.SearchPresenter presenter) {
        // Replaces the presenter built in onViewCreated; later searches and adapter bindings use
        // the new one.
        this.presenter = presenter;
    }


    @Override
    public void onSearchResult(String keyword, SearchSugBean sugBean) {
        reportSug(sugBean);
        this.keyword = sugBean.name;
        if ("shopCategory".equals(sourceType)) {
            Intent intent = new Intent();
            intent.putExtra("keyword", this.keyword);
            getActivity().setResult(1, intent);
        } else if ("shopMain".equals(sourceType)) {
            if (!TextUtils.isEmpty(sugBean.url)) {
                showToast(sugBean.url);
            } else {
                String url = MallUrlBuilder.buildShopCategoryUrl(this.keyword, shopId);
                showToast(url);
            }
        }

        // searchEdit is null when no toolbar was available.
        if (searchEdit != null) {
            UiUtils.hideView(searchEdit);
        }
        finishSearchPage();
    }

    public void reportSug(SearchSugBean sugBean) {
        presenter.selectSug(sugBean);
    }

    @Override
    public void showLoadingMessage(String message) {
        UiUtils.showToast(this.toString());
    }

    @Override
    public void showGoodsSugs(List<SearchSugBean> sugList2) {
        // Results that arrive before any text was typed are dropped, because suggestionAdapter
        // does not exist yet.
        if (suggestionAdapter != null) {
            suggestionAdapter.setData(sugList2, presenter);
            suggestionAdapter.notifyChanged();
        }
    }

    @Override
    public void showExhibitionSugs(List<SearchSugBean> sugList) {
        // Fills the default list that is shown while the box is empty.
        if (defaultAdapter != null) {
            defaultAdapter.setData(sugList, presenter);
            defaultAdapter.notifyChanged();
        }

    }

    @Override
    public void showEmpty() {
        tipsHolder.showEmpty();
    }

    @Override
    public void showRetry() {

    }

    @Override
    public void showLoading() {
        tipsHolder.showLoading();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showNetworkError() {
        // A network error only hides the tips view; no retry prompt appears, as showRetry does
        // nothing.
        hideTips2();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the keyboard for the search box 500 ms after each resume.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UiUtils.showView(searchEdit);
            }
        };
        handler.postDelayed(runnable, 500l);
    }

    @Override
    public void showToast(String message) {
        showToastMessage(message);
    }

    @Override
    public int getToolbarLayoutId() {
        return LayoutRes2.mall_search_toolbar_view;
    }

    @Override
    public String getPageName() {
        return getString(StringRes2.mall_statistics_shop_search);
    }

    @Override
    public void onDestroy() {
        // Removes the pending keyboard runnable so it cannot run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public String getPageTag() {
        return null;
    }

    @Override
    public Bundle getPageViewExtras() {
        return null;
    }
}
