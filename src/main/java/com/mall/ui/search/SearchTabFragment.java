/*
 * Hosts the search page: a search bar in the toolbar above a pager of two SearchFragment tabs,
 * goods (type 1) and exhibition (type 2). The current type decides which fragment gets each
 * keystroke and each tab switch. On each keystroke, empty text shows default suggestions and other
 * text runs a search. Submitting from the keyboard fills the encoded word into the URL template
 * for that type and hands the URL to the matching fragment. Templates come from the launch URI's
 * query and fall back to preferences. The fragment registers with EventBus2 in onCreate and
 * unregisters in onDestroy, which also cancels the delayed keyboard task.
 */
package com.mall.ui.search;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.FormatUtils;
import app.player.ResourceIds10;
import app.player.RuntimeTypeMarker;
import app.player.StatisticsReporter;
import app.player.ThemePreferences;
import app.player.ThemeUtils;
import app.player.UiUtils;

import com.bilibili.base.BiliPreferences;
import com.mall.base.EventBus2;
import com.mall.base.context.MallContext;
import com.mall.domain.search.sug.SearchSugBean;
import com.mall.ui.base.FragmentListPagerAdapter;
import com.mall.ui.base.MallBaseFragment;
import com.mall.ui.base.TabItem;
import com.mall.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索页，顶部搜索栏，下方为商品、展览两个搜索 tab
 */
@RuntimeTypeMarker
public class SearchTabFragment extends MallBaseFragment {
    //顶部搜索栏
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView cancelButton;
    private ViewPager viewPager;
    private FragmentListPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Filled by initTabs in tab order, together with tabTitles; list index equals searchType minus
     * 1.
     */
    private ArrayList<SearchFragment> fragments = new ArrayList<>();
    private SearchFragment goodsFragment;
    private SearchFragment exhibitionFragment;

    private List<TabItem> tabItems = new ArrayList<>();
    private ArrayList<String> tabTitles = new ArrayList<>();
    /**
     * 1 means goods and 2 means exhibition; it selects the first pager page, where text changes
     * go, and which URL template a submission uses.
     */
    private int searchType;
    /**
     * Runs the delayed show-keyboard task; onDestroy clears its queue.
     */
    private Handler handler = new Handler();

    /**
     * URL templates in which every literal "param" is replaced by the encoded search word; an
     * empty template makes submission on that tab do nothing.
     */
    private String ticketSearchUrl;
    private String mallSearchUrl;
    private View searchBarContainer;

    public SearchTabFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus2.getInstance().register(this);
        // The type comes from saved state only when the launching intent carries data; otherwise
        // it is always 1.
        if (getActivity().getIntent() != null && getActivity().getIntent().getData() != null) {
            searchType = 1; //默认为1
            if (savedInstanceState != null) {
                searchType = savedInstanceState.getInt("type");
            }
        } else {
            searchType = 1;
        }


        // Query parameters from the launch URI win; an empty or missing one falls back to the
        // preference with the same key, and then to an empty string.
        Uri uri = getActivity().getIntent().getData();
        if (uri != null) {
            ticketSearchUrl = uri.getQueryParameter("ticketSearch");
            mallSearchUrl = uri.getQueryParameter("mallSearch");
        }

        if (TextUtils.isEmpty(ticketSearchUrl)) {
            ticketSearchUrl = BiliPreferences.getInstance(MallContext.getInstance().getApplication()).getString("ticketSearch", "");
        }
        if (TextUtils.isEmpty(mallSearchUrl)) {
            mallSearchUrl = BiliPreferences.getInstance(MallContext.getInstance().getApplication()).getString("mallSearch", "");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("type", searchType);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflater.inflate(ResourceIds10.LayoutRes2.mall_search_tab_fragemnt, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initTabs must run before initSearchBar, which calls setSearchEdit on both fragments, and
        // before the pager adapter is built from the fragments list.
        initBaseViews();
        initTabs();
        initSearchBar();
        pagerAdapter = new FragmentListPagerAdapter<>(getChildFragmentManager(), fragments);
        viewPager = (ViewPager) view.findViewById(ResourceIds10.IdRes2.search_tab_pager);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(ResourceIds10.IdRes2.search_tabs);
        // A limit of 2 keeps both tab fragments alive while the other page is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        //设置viewpager当前显示页面
        viewPager.setCurrentItem(searchType - 1);
        //设置tabstrip的display 名字
        tabStrip.setTabs(tabTitles);
        //与viewPager绑定
        tabStrip.setViewPager(viewPager);
        View mDividerLine = view.findViewById(ResourceIds10.IdRes2.search_tab_divider_line);
        // Under the light theme, the divider, tab strip, search field, bar background and cancel
        // text are recoloured with the night resources.
        if (ThemePreferences.isLightTheme(getActivity())) {
            mDividerLine.setBackgroundColor(UiUtils.getColor(ResourceIds10.ColorRes2.mall_home_search_comm_bg_night));
            tabStrip.setBackgroundColor(UiUtils.getColor(ResourceIds10.ColorRes2.mall_home_search_tab_strip_bg_night));
            tabStrip.setTabTextColor(ResourceIds10.ColorRes2.mall_common_tab_night_selector);
            tabStrip.setIndicatorColor(UiUtils.getColor(ResourceIds10.ColorRes2.mall_home_search_tab_strip_text_focus_night));
            searchEdit.setHintTextColor(UiUtils.getColor(ResourceIds10.ColorRes2.mall_home_search_hint_text_night));
            searchEdit.setTextColor(UiUtils.getColor(ResourceIds10.ColorRes2.mall_home_search_text_night));
            searchBarContainer.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), ResourceIds10.DrawableRes.mall_search_bar_night_bg));
            cancelButton.setTextColor(UiUtils.getColor(ResourceIds10.ColorRes2.mall_home_search_cancel_btn_text_night));
        }
        tabStrip.setOnTabClickListener(new PagerSlidingTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {

                // Position 0 selects type 1 and position 1 selects type 2; each click reports a
                // statistic and reruns the current trimmed text in the selected tab, but blank
                // text leaves that tab as it is.
                switch (position) {
                    case 0:
                        searchType = 1;
                        StatisticsReporter.reportEvent(ResourceIds10.StringRes2.mall_statistics_search_goods_tab, null);
                        if (searchEdit == null || TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                            return;
                        }
                        if (null != goodsFragment) {
                            goodsFragment.showSearchResults(searchEdit.getText().toString().trim());
                        }
                        break;
                    case 1:
                        searchType = 2;
                        StatisticsReporter.reportEvent(ResourceIds10.StringRes2.mall_statistics_search_ticket_tab, null);
                        if (exhibitionFragment != null && searchEdit != null && !TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                            exhibitionFragment.showSearchResults(searchEdit.getText().toString().trim());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Runnable showKeyboardTask = new Runnable() {
            @Override
            public void run() {
                UiUtils.showView(searchEdit);
            }
        };
        // Posted again on every resume; the 500 ms delay runs after the page settles, and
        // onDestroy removes any task still pending.
        handler.postDelayed(showKeyboardTask, 500);
    }

    @Override
    public int getToolbarLayoutId() {
        return ResourceIds10.LayoutRes2.mall_search_toolbar_view;
    }

    private void initSearchBar() {
        // Without a toolbar nothing is wired and searchEdit, clearButton and cancelButton stay
        // null.
        if (null == toolbar) return;
        toolbar.setNavigationIcon(null);
        toolbar.setNavigationOnClickListener(null);
        searchBarContainer = toolbar.findViewById(ResourceIds10.IdRes2.search_bar_container);
        searchEdit = (EditText) toolbar.findViewById(ResourceIds10.IdRes2.search_edit);
        clearButton = (ImageView) toolbar.findViewById(ResourceIds10.IdRes2.search_clear_btn);
        cancelButton = (TextView) toolbar.findViewById(ResourceIds10.IdRes2.search_cancel);
        // Both fragments get the field so that onSearchResult can hide it.
        goodsFragment.setSearchEdit(searchEdit);
        exhibitionFragment.setSearchEdit(searchEdit);
        if (!isSpecialTheme(getContext())) {
            toolbar.setBackgroundResource(ResourceIds10.DrawableRes.mall_tool_bar_bg);
        } else {
            toolbar.setBackgroundColor(ThemeUtils.getThemeColor(getActivity(),
                    ResourceIds10.attr.colorPrimary));
        }
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {
                // Empty text hides the clear button and shows default suggestions in the current
                // tab; whitespace-only text is not empty, so for example "  " shows the clear
                // button and searches with "".
                if (TextUtils.isEmpty(str.toString())) {
                    clearButton.setVisibility(View.GONE);
                    switch (searchType) {
                        case 1:
                            if (null != goodsFragment) {
                                goodsFragment.showDefaultSugs();
                            }
                            break;
                        case 2:
                            if (exhibitionFragment != null) {
                                exhibitionFragment.showDefaultSugs();
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                clearButton.setVisibility(View.VISIBLE);
                switch (searchType) {
                    case 1:
                        if (null != goodsFragment) {
                            goodsFragment.showSearchResults(str.toString().trim());
                        }
                        break;
                    case 2:
                        if (exhibitionFragment != null) {
                            exhibitionFragment.showSearchResults(str.toString().trim());
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The handler accepts Search, Send, Done and Go actions, or an Enter key release;
                // because && binds tighter than ||, the Enter check runs only when an event is
                // present.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                        || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    String searchWord = searchEdit.getText().toString().trim();
                    // A blank word consumes the action without searching or hiding the field.
                    if (TextUtils.isEmpty(searchWord)) {
                        return true;
                    }
                    // The exhibition URL gets the word encoded once, while the goods branch
                    // encodes it a second time; for example "a b" becomes "a%20b" and then
                    // "a%2520b".
                    String searchWordAfterURLEncode = Uri.encode(searchWord);
                    Map<String, String> map = new HashMap<>(4);
                    // The statistic carries the current type as a string, such as "1".
                    map.put("type", searchType + "");
                    StatisticsReporter.reportEvent(ResourceIds10.StringRes2.mall_statistics_search_button_click, map);
                    switch (searchType) {
                        case 1:
                            if (!TextUtils.isEmpty(mallSearchUrl)) {
                                searchWordAfterURLEncode = Uri.encode(searchWordAfterURLEncode);
                                String searchUrl = mallSearchUrl.replace("param", searchWordAfterURLEncode);
                                SearchSugBean bean = new SearchSugBean();
                                bean.name = searchWord;
                                bean.type = searchType;
                                bean.url = searchUrl;
                                // The fragment then adds the bean to history, toasts the URL and
                                // hides the field.
                                goodsFragment.onSearchResult(searchUrl, bean);
                            }
                            break;
                        case 2:
                            if (!TextUtils.isEmpty(ticketSearchUrl)) {
                                String searchUrl = ticketSearchUrl.replace("param", searchWordAfterURLEncode);
                                SearchSugBean bean = new SearchSugBean();
                                bean.name = searchWord;
                                bean.type = searchType;
                                bean.url = searchUrl;
                                exhibitionFragment.onSearchResult(searchUrl, bean);
                            }
                            break;
                    }
                    // Runs after any accepted non-blank action, even when the template was empty
                    // and no search was made.
                    UiUtils.hideView(searchEdit);
                }
                // Returning false lets the editor's default action handling run as well.
                return false;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchEdit != null) {
                    // Setting empty text fires the watcher, which hides the clear button and
                    // restores default suggestions.
                    searchEdit.setText("");
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsReporter.reportEvent(ResourceIds10.StringRes2.mall_statistics_search_cancel, null);
                finishPage();
            }
        });
    }

    private void initTabs() {
        // Creates the goods fragment with type 1 and the exhibition fragment with type 2, then
        // copies fragments and titles into the pager lists in the same order.
        goodsFragment = createSearchFragment(1);
        exhibitionFragment = createSearchFragment(2);
        tabItems.add(new TabItem(getResources().getString(ResourceIds10.StringRes2.mall_search_type_goods), goodsFragment));
        tabItems.add(new TabItem(getResources().getString(ResourceIds10.StringRes2.mall_search_type_exhibition), exhibitionFragment));
        for (int i = 0; i < tabItems.size(); i++) {
            fragments.add((SearchFragment) tabItems.get(i).getFragment());
            tabTitles.add(tabItems.get(i).getTitle());
        }
    }

    /**
     * The type travels in the arguments, where SearchFragment.onCreate reads it under the key
     * "type".
     */
    public SearchFragment createSearchFragment(int type) {
        SearchFragment f = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected String getPageTag() {
        return "search";
    }

    @Override
    public String getPageName() {
        return getString(ResourceIds10.StringRes2.mall_statistics_search);
    }

    @Override
    public void onDestroy() {
        EventBus2.getInstance().unregister(this);
        // Drops a keyboard task still waiting from the last onResume.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public Map<String, String> getStatisticsExtras() {
        Map<String, String> params = new HashMap<>(2);
        // The "abtest" extra holds whatever FormatUtils returns for 0.
        params.put("abtest", FormatUtils.intToString(0));
        return params;
    }

    public String getSourceName() {
        return null;
    }

    @Override
    public Bundle getPageViewExtras() {
        return null;
    }
}
