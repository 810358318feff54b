/*
 * Runs the mall search page. It reads a result-URL template and optional preset text from the
 * launching intent or a stored preference, builds the search box in a custom toolbar, and renders
 * history, hot words and live suggestions from SearchViewModel LiveData. Typing non-empty text
 * asks the view model for suggestions and swaps the history panel for the suggestion list;
 * clearing the text swaps back. Keyboard search, history tags, hot words and suggestion rows all
 * reach a result through openResult, which saves the choice to history, starts the target and
 * closes this page. Click reports carry the page source and the count of suggestion lists shown so
 * far.
 */
package com.mall.ui.searchv2;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.EventReporter2;
import app.player.ThemePreferences;
import app.player.StatusBarUtils;
import app.player.ThemeUtils;
import app.player.R;
import app.player.StatisticsReporter;
import app.player.SearchFacade;
import app.player.UiUtils;
import app.player.FormatUtils;

import com.bilibili.base.BiliPreferences;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallUrlResolver;
import com.mall.domain.search.sug.SearchHotBean;
import com.mall.domain.search.sug.SearchSugBean;
import tv.danmaku.bili.widget.FlowLayout;
import com.mall.ui.base.MallBaseFragment;
import com.mall.ui.base.MallSigalTaskWebFragmentLoadActivity;
import com.mall.ui.searchv2.event.SearchViewModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragmentV2 extends MallBaseFragment {
    private EditText searchEdit;
    private ImageView clearBtn;
    private TextView cancelBtn;
    /**
     * Main-thread handler for the delayed keyboard popup posted in onResume; onDestroy clears it.
     */
    private Handler handler = new Handler();

    private View historyLayout;
    private FlowLayout historyContainer;
    private FlowLayout hotContainer;
    private RecyclerView sugRecyclerView;
    private TextView historyTitleText;
    private TextView clearHistoryBtn;

    private View searchContainer;
    private View sugContainer;

    private SearchViewModel viewModel;
    private SearchSugAdapter sugAdapter;

    // 报点需要
    private int sugRequestCount = 0;
    /**
     * Set in onCreate when the intent carries no mallAndTicketSearch parameter; getPageSource
     * turns it into "h5" or "home".
     */
    private boolean fromH5 = false;

    /**
     * Result URL template; the keyboard search path replaces every "param" in it with the
     * double-encoded query.
     */
    private String searchUrl;
    /**
     * Optional preset text from the intent's "text" parameter, put into the search box by
     * setQuery.
     */
    private String queryText;

    BiliPreferences prefs = BiliPreferences.getInstance(MallContext.getInstance().getApplication());

    /**
     * Reads the template and preset text before any view exists. Without an activity or intent
     * neither field is set. When the data URI lacks the template, the stored preference is used
     * and the page counts as opened from H5, even if that preference is also absent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null && getActivity().getIntent() != null) {
            Uri uri = getActivity().getIntent().getData();
            if (uri != null) {
                searchUrl = uri.getQueryParameter("mallAndTicketSearch");
                queryText = uri.getQueryParameter("text");
            }
            //首页搜索可以获取到这个信息，如果没有则为从H5入口
            if (searchUrl == null) {
                searchUrl = prefs.getString("mallAndTicketSearch", null);
                fromH5 = true;
            }
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflater.inflate(R.layout.mall_search_fragment_v2, null, false);
    }

    /**
     * The order matters: views must be bound before the history actions and suggestion list use
     * them. The view model must exist before setQuery, because setting text fires the TextWatcher,
     * which calls viewModel.requestSug. Suggestion lists delivered before initSugList creates the
     * adapter are dropped by showSugResults.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBaseViews();
        bindViews(view);
        initSearchBar();
        initViewModel();
        observeViewModel();
        initHistoryActions();
        setQuery(queryText);
        initSugList();
        loadData();
        //抓手标记，标记页面完成渲染
        view.setTag("page_rendered");
    }

    /**
     * Finds the history, hot word and suggestion views in the content layout; the search box
     * widgets live in the toolbar and are found in initSearchBar instead.
     */
    private void bindViews(View rootView) {
        historyLayout = rootView.findViewById(R.id.mall_search_history_layout);
        historyContainer = (FlowLayout) rootView.findViewById(R.id.mall_search_history_container);
        hotContainer = (FlowLayout) rootView.findViewById(R.id.mall_search_hot_container);
        sugRecyclerView = (RecyclerView) rootView.findViewById(R.id.search_sug_view);
        historyTitleText = (TextView) rootView.findViewById(R.id.mall_search_history_txt);
        clearHistoryBtn = (TextView) rootView.findViewById(R.id.mall_search_history_clear_txt);
        searchContainer = rootView.findViewById(R.id.mall_search_container);
        sugContainer = rootView.findViewById(R.id.search_sug_view_container);
    }

    /**
     * The repository is set right after the model is obtained; openResult and the clear-history
     * button reach it through getRepository.
     */
    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        viewModel.setRepository(new SearchFacade());
    }

    /**
     * Observers are tied to this fragment's lifecycle. Cached history, hot words and suggestions
     * each feed one render method; the empty-state flag goes to setHistoryVisible, where true
     * hides the history block.
     */
    private void observeViewModel() {
        if (viewModel != null) {
            viewModel.getCachedSugs().observe(this, searchWords -> showHistory(searchWords));
            viewModel.getHotResults().observe(this, searchHotBeans -> showHotWords(searchHotBeans));
            viewModel.getSugResults().observe(this, searchWords -> showSugResults(searchWords));
            viewModel.getEmptyState().observe(this, emptyHistory -> setHistoryVisible((boolean) emptyHistory));
        }
    }

    /**
     * Builds the adapter with this fragment so rows can call back into openResult, reportClick and
     * hideKeyboard. Nothing is set up when the view model is null.
     */
    private void initSugList() {
        if (viewModel != null) {
            sugAdapter = new SearchSugAdapter(this);
            sugRecyclerView.setAdapter(sugAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            sugRecyclerView.setLayoutManager(layoutManager);
            sugRecyclerView.setHasFixedSize(true);
            sugRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // 开始拖动时收起键盘
                    switch (newState) {
                        // 1 is RecyclerView.SCROLL_STATE_DRAGGING; idle and settling states leave
                        // the keyboard alone.
                        case 1:
                            hideKeyboard();
                            break;
                        default:
                            break;
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }
    }

    /**
     * History and hot words are requested once per view creation; results arrive through the
     * observers set up in observeViewModel.
     */
    private void loadData() {
        if (viewModel != null) {
            viewModel.loadCachedSugs();
            viewModel.requestHotSearch();
        }
    }

    /**
     * Everything here depends on the custom toolbar. Without it, searchEdit, clearBtn and
     * cancelBtn stay null, and the later handlers that check searchEdit do nothing.
     */
    private void initSearchBar() {
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);
            toolbar.setNavigationOnClickListener(null);
            searchEdit = (EditText) toolbar.findViewById(R.id.search_edit);
            clearBtn = (ImageView) toolbar.findViewById(R.id.search_clear_btn);
            cancelBtn = (TextView) toolbar.findViewById(R.id.search_cancel);
            // The stored title doubles as the query when the user searches with an empty box.
            searchEdit.setHint(prefs.getString("mall_search_title_name", ""));
            if (isNightTheme()) {
                toolbar.setBackgroundColor(ThemeUtils.getThemeColor(getActivity(), R.attr.colorPrimary));
            } else {
                toolbar.setBackgroundColor(UiUtils.getColor(R.color.white));
            }
            searchEdit.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // Returning false lets the EditText still handle the touch, so cursor
                        // placement keeps working. The clear button reappears on tap only when
                        // there is text to clear.
                        case MotionEvent.ACTION_UP:
                            if (!TextUtils.isEmpty(searchEdit.getText())) {
                                clearBtn.setVisibility(View.VISIBLE);
                            }
                            searchEdit.requestFocus();
                            searchEdit.setCursorVisible(true);
                            UiUtils.showView(searchEdit);
                            return false;
                        default:
                            return false;
                    }
                }
            });
            searchEdit.addTextChangedListener(new TextWatcher() {

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    onQueryChanged(s.toString());
                }

                public void afterTextChanged(Editable s) {
                }
            });
            // Handles the IME search, go, send and done actions and a released Enter key. It
            // always returns false, so the editor's default handling still runs after the search
            // starts.
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    String origin;
                    String searchText;

                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                        origin = searchEdit.getText().toString().trim();
                        searchText = origin;

                        if (TextUtils.isEmpty(searchText)) {
                            searchText = prefs.getString("mall_search_title_name", "");
                        }
                        // The text is encoded twice in total: "a b" becomes "a%20b" here and
                        // "a%2520b" after the second Uri.encode below, and that form goes into the
                        // template.
                        String encode = Uri.encode(searchText);
                        //点击键盘搜索的时候判断是否显示联想词，然后上报不同的参数值
                        if (sugRecyclerView != null && sugRecyclerView.getVisibility() == View.VISIBLE) {
                            Map<String, String> params = new HashMap<>(4);
                            // The type is "0" when the suggestion list is visible but has no child
                            // rows, and "1" when it shows rows.
                            params.put("type", sugRecyclerView.getChildCount() == 0 ? "0" : "1");
                            StatisticsReporter.reportEvent(R.string.mall_statistics_search_button_click, params);
                        }
                        //两次encode
                        String searchTxtEncode = Uri.encode(encode);
                        // Without a template nothing opens and no click is reported, though the
                        // keyboard is still hidden. The bean gets type 4, so openResult uses the
                        // single-task web activity.
                        if (searchUrl != null) {
                            searchUrl = searchUrl.replace("param", searchTxtEncode);
                            SearchSugBean sbean = new SearchSugBean();
                            sbean.name = searchText;
                            sbean.url = searchUrl;
                            sbean.type = 4;
                            //报点搜索按钮点击
                            reportClick("btn", getPageSource(), 0, getRequestCount(), "0");
                            openResult(searchUrl, sbean);
                        }
                        UiUtils.hideView(searchEdit);
                    }
                    return false;
                }


            });
            searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, boolean hasFocus) {
                    if (hasFocus) {
                        searchEdit.setCursorVisible(true);
                    } else {
                        searchEdit.setCursorVisible(false);
                    }
                }
            });
            // Clearing the text fires onQueryChanged with an empty string, which restores the
            // history panel.
            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchEdit != null) {
                        searchEdit.setText("");
                        EventReporter2.reportEvent(false, UiUtils.getString(R.string.mall_statistics_search_clear_click), null);
                    }
                }
            });
            // Cancel calls the base class's onNavigateBack directly and skips this class's
            // override. Only the type "1" cancel event is sent here, not the type "0" one.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params2 = new HashMap<>();
                    params2.put("type", "1");
                    EventReporter2.reportEvent(false, UiUtils.getString(R.string.mall_statistics_search_cancel_click), params2);
                    StatisticsReporter.reportEvent(R.string.mall_statistics_search_cancel, null);
                    SearchFragmentV2.super.onNavigateBack();
                }
            });
            searchEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchEdit.setCursorVisible(true);
                }
            });
            // Mirrors hideKeyboard for the back key without hiding the view itself. Returning
            // false lets the back key continue on to the activity.
            searchEdit.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (searchEdit != null) {
                            searchEdit.setCursorVisible(false);
                        }
                        if (!TextUtils.isEmpty(searchEdit.getText())) {
                            clearBtn.setVisibility(View.INVISIBLE);
                        }
                    }
                    return false;
                }
            });

        }
    }

    /**
     * The keyboard is raised 500 ms after every resume. The runnable checks searchEdit because the
     * toolbar may not have supplied it, and onDestroy removes the pending post.
     */
    @Override
    public void onResume() {
        super.onResume();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (searchEdit != null) {
                    searchEdit.requestFocus();
                    searchEdit.setCursorVisible(true);
                    UiUtils.showView(searchEdit);
                }
            }
        };
        handler.postDelayed(runnable, 500L);
    }

    /**
     * Null preset text leaves the box empty. Setting text fires onQueryChanged, so a preset query
     * requests suggestions at once; the cursor is then moved to the end.
     */
    private void setQuery(String query) {
        if (query != null && searchEdit != null) {
            searchEdit.setText(query);
            searchEdit.setSelection(query.length());
        }
    }

    /**
     * Runs on every text change. Empty text restores history and hides suggestions at once.
     * Non-empty text only hides history and asks for suggestions; the list becomes visible when
     * showSugResults receives them.
     */
    private void onQueryChanged(String text) {
        if (TextUtils.isEmpty(text)) {
            clearBtn.setVisibility(View.GONE);
            historyLayout.setVisibility(View.VISIBLE);
            sugRecyclerView.setVisibility(View.GONE);
            return;
        }
        clearBtn.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        viewModel.requestSug(text);
    }

    /**
     * Clearing history also hides the title, clear button and tag container directly, without
     * waiting for the view model.
     */
    private void initHistoryActions() {
        clearHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    EventReporter2.reportEvent(false, UiUtils.getString(R.string.mall_statistics_search_empty_click), null);
                    StatisticsReporter.reportEvent(R.string.mall_statistics_search_delete_all, null);
                    viewModel.getRepository().clearHistory(0);
                    historyContainer.removeAllViews();
                    historyTitleText.setVisibility(View.GONE);
                    clearHistoryBtn.setVisibility(View.GONE);
                    historyContainer.setVisibility(View.GONE);
                }
            }
        });

        searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        sugContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
    }

    /**
     * A null list changes nothing. Each non-null bean becomes a tag appended to whatever the
     * container already holds. A tag click adds the mall_home_searchhis from-value to its URL,
     * opens it, and reports the tag's own name as the query rather than the box text.
     */
    private void showHistory(List<SearchSugBean> histories) {
        if (histories != null && historyContainer != null) {
            historyContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < histories.size(); i++) {
                final SearchSugBean sbean = histories.get(i);
                if (sbean != null) {
                    TextView tagView = createTagView(sbean.name, historyContainer);
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsReporter.reportEvent(R.string.mall_statistics_search_history_click, null);
                            String urlHis = appendFromParam(sbean.url, "mall_home_searchhis");
                            openResult(urlHis, sbean);
                            UiUtils.hideView(searchEdit);
                            //报点历史点击
                            reportClickWithQuery(sbean.name, "his", getPageSource(), 0, getRequestCount(), "");
                        }
                    });
                }
            }
            historyTitleText.setVisibility(View.VISIBLE);
            clearHistoryBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For a mall web-container link, the real page is the decoded "url" query parameter. Its
     * "from" is passed to appendQueryParamIfEmpty when it has none and replaced otherwise, and the
     * result is written back as the outer "url" parameter. Any other link has "from" replaced on
     * the link itself.
     */
    private String appendFromParam(String originalUrl, String fromType) {
        Uri uri = Uri.parse(originalUrl);
        String mallUrl;
        if (originalUrl.contains("bilibili://mall/web")) {
            mallUrl = Uri.decode(uri.getQueryParameter("url"));
            Uri innerUri = Uri.parse(mallUrl);
            String from = innerUri.getQueryParameter("from");
            mallUrl = MallUrlResolver.replaceQueryParam(originalUrl, "url", TextUtils.isEmpty(from) ? MallUrlResolver.appendQueryParamIfEmpty(mallUrl, "from", fromType) : MallUrlResolver.replaceQueryParam(mallUrl, "from", fromType));
        } else {
            mallUrl = MallUrlResolver.replaceQueryParam(originalUrl, "from", fromType);
        }
        return mallUrl;
    }

    /**
     * Each delivered list adds one to sugRequestCount, which click reports send as sug_num. The
     * trimmed box text goes to the adapter for its exposure event.
     */
    private void showSugResults(List<SearchSugBean> sugResults) {
        if (sugAdapter != null && sugResults != null && sugRecyclerView != null) {
            historyLayout.setVisibility(View.GONE);
            sugRequestCount += 1;
            sugAdapter.setResults(sugResults, searchEdit.getText().toString().trim());
            sugAdapter.notifyDataSetChanged();
            sugRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A tag is appended for each non-null bean. On click, the type parameter is the highlight flag
     * as "true" or "false". The bean is converted with toSugBean, so its own type decides how
     * openResult launches it.
     */
    private void showHotWords(List<SearchHotBean> hotResults) {
        if (hotResults != null && hotContainer != null) {
            for (int i = 0; i < hotResults.size(); i += 1) {
                final SearchHotBean hotBean = hotResults.get(i);
                if (hotBean != null) {
                    TextView tagView = createTagView(hotBean.query, hotContainer);
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> params = new HashMap<>(4);
                            params.put("type", hotBean.hightLight + "");
                            StatisticsReporter.reportEvent(R.string.mall_statistics_search_hot_click, params);
                            openResult(hotBean.jumpUrl, toSugBean(hotBean));
                            UiUtils.hideView(searchEdit);
                            //报点热词点击
                            reportClickWithQuery(hotBean.query, "hot", getPageSource(), 0, getRequestCount(), "0");
                        }
                    });
                    // Highlighted hot words are drawn in pink, with a separate shade when
                    // isNightTheme is true.
                    if (hotBean.hightLight) {
                        if (isNightTheme()) {
                            tagView.setTextColor(UiUtils.getColor(R.color.mall_common_pink_night));
                        } else {
                            tagView.setTextColor(UiUtils.getColor(R.color.mall_pink_color_with_night_style));
                        }
                    }
                }
            }
        }
    }

    //适配报点的数据，判断入口是否是H5进来的
    public String getPageSource() {
        // Set only in onCreate, so a page opened with the template in its intent reports "home".
        return fromH5 ? "h5" : "home";
    }

    /**
     * A true argument hides the history title, clear button and tags; false shows them. The
     * observer passes the view model's empty state here.
     */
    private void setHistoryVisible(boolean visible) {
        if (historyTitleText != null && clearHistoryBtn != null && historyContainer != null) {
            historyTitleText.setVisibility(visible ? View.GONE : View.VISIBLE);
            clearHistoryBtn.setVisibility(visible ? View.GONE : View.VISIBLE);
            historyContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Saves the bean to history before launching anything, so history is written even when the
     * type-4 branch has no activity and launches nothing. Type 4 opens the URL as the data of
     * MallSigalTaskWebFragmentLoadActivity with reorder-to-front and a slide transition. Other
     * types go out as a plain ACTION_VIEW intent. Both launching branches then close this page.
     */
    public void openResult(String url, SearchSugBean searchSugBean) {
        viewModel.getRepository().addSearchHistory(searchSugBean);
        if (4 == searchSugBean.type) {
            if (getActivity() != null) {
                Intent intent = new Intent();
                Uri uri = Uri.parse(url);
                uri.getQueryParameter("url");
                intent.setClass(getActivity(), MallSigalTaskWebFragmentLoadActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setData(uri);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                finishSearchPage();
            }
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            finishSearchPage();
        }
    }

    /**
     * Copies the jump URL, query and type, so a hot word is routed and stored in history like a
     * suggestion.
     */
    private SearchSugBean toSugBean(SearchHotBean hotBean) {
        SearchSugBean sugBean = new SearchSugBean();
        sugBean.url = hotBean.jumpUrl;
        sugBean.name = hotBean.query;
        sugBean.type = hotBean.type;
        return sugBean;
    }

    /**
     * Also called by suggestion rows and background taps. The clear button becomes INVISIBLE only
     * when there is text, so it keeps its place in the layout.
     */
    public void hideKeyboard() {
        if (searchEdit != null) {
            searchEdit.setCursorVisible(false);
            if (!TextUtils.isEmpty(searchEdit.getText())) {
                clearBtn.setVisibility(View.INVISIBLE);
            }
            UiUtils.hideView(searchEdit);
        }
    }

    /**
     * Dark status-bar icons unless isNightTheme returns true.
     */
    @Override
    protected void updateStatusBar() {
        if (getActivity() != null) {
            if (!isNightTheme()) {
                StatusBarUtils.setStatusBarDarkMode(getActivity());
            } else {
                StatusBarUtils.clearStatusBarDarkMode(getActivity());
            }
        }
    }

    @Override
    public boolean isNightTheme() {
        return ThemePreferences.isLightTheme(getActivity());
    }

    @Override
    public int getToolbarLayoutId() {
        return R.layout.mall_search_toolbar_view_v2;
    }

    @Override
    protected boolean useCustomToolbar() {
        return true;
    }

    @Override
    protected String getPageTag() {
        return "search";
    }

    @Override
    public String getStatisticsPageName() {
        return getString(R.string.mall_statistics_search);
    }

    /**
     * The view is added to the container before its layout params are read, because addView
     * supplies the container's default params. Only then can the 8 dp left margin and wrap-content
     * size be set. Text is cut to 20 characters and sized 12 sp.
     */
    private TextView createTagView(String tag, FlowLayout container) {
        TextView textView = new TextView(getActivity());
        textView.setText(ellipsize(tag));
        textView.setBackgroundResource(isNightTheme() ? R.drawable.mall_search_roundtext_night_stylel : R.drawable.mall_search_roundtext_stylel);
        textView.setPadding(UiUtils.dp2px(MallContext.getInstance().getApplication(), 15.0f), UiUtils.dp2px(MallContext.getInstance().getApplication(), 7.0f), UiUtils.dp2px(MallContext.getInstance().getApplication(), 15.0f), UiUtils.dp2px(MallContext.getInstance().getApplication(), 7.0f));
        textView.setTextSize(12.0f);
        container.addView(textView);
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(UiUtils.dp2px(MallContext.getInstance().getApplication(), 8.0f), 0, 0, 0);
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(UiUtils.getColor(isNightTheme() ? R.color.mall_home_search_text_night : R.color.mall_search_common_round_text));
        return textView;
    }

    /**
     * Takes the query from the search box at click time. reportClickWithQuery sends the same event
     * with an explicit query and is used for history and hot words.
     */
    public void reportClick(String module, String page, int index, int sugNum, String content) {
        Map params = new HashMap();
        params.put("query", searchEdit.getText().toString().trim());
        params.put("module", module);
        params.put("page", page);
        params.put("index", index + "");
        params.put("sug_num", sugNum + "");
        params.put("content", content);
        EventReporter2.reportEvent(false, UiUtils.getString(R.string.mall_statistics_search_click), params);
    }

    public void reportClickWithQuery(String query, String module, String page, int index, int sugNum, String content) {
        Map params = new HashMap();
        params.put("query", query);
        params.put("module", module);
        params.put("page", page);
        params.put("index", index + "");
        params.put("sug_num", sugNum + "");
        params.put("content", content);
        EventReporter2.reportEvent(false, UiUtils.getString(R.string.mall_statistics_search_click), params);
    }

    /**
     * Read by SearchSugViewHolder, which reports it as sug_num on suggestion clicks.
     */
    public int getRequestCount() {
        return sugRequestCount;
    }

    /**
     * A 25-character tag shows its first 20 characters plus "..."; null tags and tags of 20
     * characters or fewer pass through unchanged.
     */
    private String ellipsize(String tag) {
        if (tag == null || tag.length() <= 20) {
            return tag;
        }
        return tag.substring(0, 20) + "...";
    }

    /**
     * Back navigation reports a cancel with type "0"; the cancel button bypasses this override and
     * reports type "1" instead.
     */
    @Override
    protected void onNavigateBack() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "0");
        EventReporter2.reportEvent(false, UiUtils.getString(R.string.mall_statistics_search_cancel_click), params);
        super.onNavigateBack();
    }

    @Override
    public Map<String, String> getStatisticsExtras() {
        Map<String, String> params = new HashMap<>(2);
        String abTest = FormatUtils.intToString(1);
        params.put("abtest", abTest);
        return params;
    }

    /**
     * Drops the pending keyboard runnable so it cannot run after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public String getPageViewName() {
        return UiUtils.getString(R.string.mall_statistics_search_page_name);
    }

    /**
     * Page-view statistics carry the same page source as the click reports.
     */
    @Override
    public Bundle getPageViewExtras() {
        Bundle bundle = new Bundle();
        bundle.putString("page", getPageSource());
        return bundle;
    }
}
