/*
 * Loads goods for a shop list either by category (remote.loadGoods, mode "shop") or by keyword
 * (remote.searchGoods, mode "search") and keeps every loaded page in items, handing the whole
 * accumulated list to the view after each success. One shared set of fields drives both paths:
 * page and totalPages for paging, sortType, selectedFilters, offset and priceLimit as request
 * arguments, and loading and loadError for request state. A load first sets page to the requested
 * number, and a failure rolls page back by one. Page 1 clears items, while higher pages append.
 * The filter and limit setters only change state and the footer, so new values take effect on the
 * next load.
 */
package com.mall.ui.shop.category;

import app.player.ApiCall;
import app.player.FormatUtils;

import com.mall.base.BasePresenter;
import com.mall.base.SafeCallback;
import com.mall.domain.shop.FeedsItem;
import com.mall.domain.shop.category.ShopCategoryBean;
import com.mall.domain.shop.category.ShopCategorySearchBean;
import com.mall.domain.shop.category.ShopSearchFilterBean;
import com.mall.domain.shop.home.ShopHomeGoodsBean;
import com.mall.domain.shop.remote.ShopDataSource;
import com.mall.ui.shop.ShopFeedsMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 「分类」tab 的 Presenter
 */
public class ShopCategoryPresenter extends BasePresenter implements ShopCategoryContact.Presenter {
    private ShopCategoryContact.CategoryView view;
    private ShopCategoryBean category;
    private ShopDataSource remote;
    /**
     * Holds the last call per request name, so cancelRequest can stop a still-running call of the
     * same kind before a new one starts, and setActive can cancel all of them.
     */
    private Map<String, ApiCall> requests = new HashMap<>();
    //保存按条显示的数据
    private List<FeedsItem> items = new ArrayList<>();

    /**
     * Page count from the last non-empty response; hasMore compares page against it, and it is
     * reset to 0 whenever the empty view is shown.
     */
    private int totalPages;
    /**
     * Set when a request starts and cleared in either callback; loadMore does nothing while it is
     * true, which keeps paged loads from overlapping.
     */
    private boolean loading = false;
    /**
     * True after a failed load, unless the retry view was shown instead; isLoading returns this
     * flag.
     */
    private boolean loadError = false;

    //关键字
    private String keyword = "";
    private boolean keywordChanged = false;


    /**
     * Default sort, which getSortField and getSortOrder turn into the "totalrank"/"desc" pair sent
     * with the request.
     */
    private SortType sortType = SortType.CompositeST;

    private List filters = new ArrayList();

    private int page = 1;
    private int offset = 0;
    /**
     * updateFooter treats exactly this starting value, together with offset 0 and no selected
     * filter values, as the default state; setPage replaces it and the shop branch of setInactive
     * restores it.
     */
    private int priceLimit = 10737418;
    /**
     * Selected values per filter id, keyed by FormatUtils.intToString(id) and passed as-is to both
     * requests; an id can remain with an empty set after removals.
     */
    private HashMap<String, Set<String>> selectedFilters = new HashMap<>();
    /**
     * Nothing in this class sets this back to true, so filters is taken from the first successful
     * response that reaches the filter step; the shop branch of setInactive refills filters on its
     * own.
     */
    private boolean filtersPending = true;

    //关键字搜索还是tab标签导航
    private String mode = "shop";


    /**
     * view.showData(this) hands this presenter to the view before remote is assigned, so anything
     * the view triggers from inside showData cannot use remote yet.
     */
    public ShopCategoryPresenter(ShopCategoryContact.CategoryView view, ShopCategoryBean category, ShopDataSource remote) {
        super(view);
        this.view = view;
        this.category = category;
        this.view.showData(this);

        this.remote = remote;
    }

    @Override
    public void selectCategory(ShopCategoryBean category) {
        this.category = category;
    }

    /**
     * Starts the list. In shop mode with page type 2, the first page is built from the bean given
     * to the constructor or selectCategory, without a request: an empty bean shows the empty view,
     * otherwise filters, goods, offset, priceLimit and selectedFilters are reset from it. Other
     * page types, and search mode, request the current page.
     */
    @Override
    public void setInactive() {
        super.setInactive();

        if (mode.equals("shop")) {
            if (remote.getPageType() == 2) {
                page = 1;
                // A missing bean or vo, or a zero totalNum or numPages, all count as empty.
                if (category == null ||
                        category.vo == null ||
                        category.vo.totalNum == 0 ||
                        category.vo.numPages == 0) {
                    view.showEmpty();
                    items.clear();
                    filters.clear();
                    totalPages = 0;
                    view.appendFeeds(items);

                } else {
                    totalPages = category.vo.numPages;
                    view.showContent();
                    items.clear();
                    filters.clear();
                    selectedFilters.clear();

                    offset = 0;

                    priceLimit = 10737418;
                    if (category.vo.filters != null) {
                        filters.addAll(category.vo.filters);
                    }
                    if (category.vo.goods != null) {
                        for (ShopHomeGoodsBean good : category.vo.goods) {
                            items.add(ShopFeedsMapper.toFeedsItem(good));
                        }
                    }
                    view.appendFeeds(items);
                }
                // Returning here skips the request below, so in page type 2 the first page comes
                // only from the bean.
                return;
            }

            loadCategoryPage(false, page);
        } else if (mode.equals("search")) {
            loadSearchPage(false, keyword, page);

        }


    }

    /**
     * Maps a sort type to its field: composite gives "totalrank", sales gives "sale", and both
     * price sorts give "price"; an unlisted type keeps "totalrank".
     */
    public String getSortField(SortType stType) {
        String sort = "totalrank";
        switch (stType) {
            case CompositeST:
                sort = "totalrank";
                break;
            case SaleVolumeST:
                sort = "sale";
                break;
            case PriceDownST:
            case PriceUpST:
                sort = "price";
                break;
        }
        return sort;
    }

    /**
     * Pairs with getSortField: only PriceUpST gives "asc", so PriceUpST sends price/asc and
     * PriceDownST sends price/desc.
     */
    public String getSortOrder(SortType sortType) {
        String sort = "desc";
        switch (sortType) {
            case CompositeST:
                sort = "desc";
                break;
            case SaleVolumeST:
                sort = "desc";
                break;
            case PriceDownST:
                sort = "desc";
                break;
            case PriceUpST:
                sort = "asc";
                break;
        }
        return sort;
    }


    //请求分类商品列表
    private void loadCategoryPage(final boolean fromPull, int pageNum) {
        // page is set before the request because the callbacks read the field, not pageNum.
        loading = true;
        this.page = pageNum;
        if (this.page == 1 && !fromPull) {
            //显示骨架
            view.showLoading();
        }
        // Cancels a still-running category request so an older response cannot land after this
        // one.
        cancelRequest("requestShopCategory");
        ApiCall apiCall = remote.loadGoods(new SafeCallback(this) {
            @Override
            public void onSuccess2(Object data) {
                ShopCategoryBean bean = (ShopCategoryBean) data;

                loading = false;
                loadError = false;


                // An empty response shows the empty view only on the first page; for a later page
                // it is dropped, leaving loaded items and page as they are.
                if (bean == null ||
                        bean.vo == null ||
                        bean.vo.totalNum == 0 ||
                        bean.vo.numPages == 0
                        ) {


                    //空白页面
                    if (page <= 1) {
                        view.showEmpty();
                        items.clear();
                        totalPages = 0;
                        view.appendFeeds(items);

                    }
                    return;
                }

                // totalPages is updated even when codeType below reports a failure.
                totalPages = bean.vo.numPages;

                // A codeType other than 1 counts as failure: page 1 shows retry, later pages show
                // the server message, and page steps back so the next loadMore asks for the same
                // page again; e.g. loadMore from 2 requests 3, fails, and page returns to 2.
                if (bean.codeType != 1) {

                    if (page == 1) {
                        items.clear();
                        view.showRetry();
                    } else {
                        view.showMessage(bean.codeMsg);
                    }
                    page--;
                    return;
                }


                view.showContent();

                // Page 1 replaces the list, while any higher page appends to it.
                if (page == 1) {
                    items.clear();
                }

                if (filtersPending) {
                    filters.clear();
                    if (bean.vo.filters != null) {
                        filters.addAll(bean.vo.filters);
                    }

                    filtersPending = false;
                }


                //加入一次页面的数据
                if (bean.vo.goods != null) {
                    for (ShopHomeGoodsBean good : bean.vo.goods) {
                        items.add(ShopFeedsMapper.toFeedsItem(good));
                    }
                }

                // The whole accumulated list, not only this page, goes to the view.
                view.appendFeeds(items);

            }

            @Override
            public void onError(Throwable error) {
                loadError = true;
                loading = false;
                // On page 1 with nothing loaded, the retry view is shown and loadError is cleared,
                // so hideLoading below is skipped; otherwise hideLoading runs. Either way page
                // drops by one: a failed page 1 leaves page at 0, and a failed page 3 leaves it at
                // 2.
                if (page <= 1) {
                    view.hideLoading6();
                    //显示重试框
                    if (items.size() == 0) {
                        loadError = false;
                        view.showRetry();
                    }
                    if (error != null) {
                        view.showMessage(error.getMessage());
                    }
                }
                if (page >= 1) {
                    page--;
                }


                if (loadError) {
                    view.hideLoading();
                }
            }
        }, getSortField(sortType), selectedFilters, getSortOrder(sortType), page, 10, offset, priceLimit);
        // Recorded so later loads and setActive can cancel it; each request asks for ten items
        // with the current sort, filters, offset and priceLimit.
        requests.put("requestShopCategory", apiCall);

    }


    //请求搜索结果
    private void loadSearchPage(final boolean fromPull, final String keyword, int pageNum) {
        // Follows the same paging, skeleton and rollback rules as loadCategoryPage; only the
        // handling of the response differs.
        loading = true;
        this.page = pageNum;


        if (this.page == 1 && !fromPull) {
            //显示骨架
            view.showLoading();
        }


        cancelRequest("requestShopSearch");
        ApiCall apiCall = remote.searchGoods(new SafeCallback(this) {
            @Override
            public void onSuccess2(Object data) {
                ShopCategorySearchBean bean = (ShopCategorySearchBean) data;
                loading = false;
                loadError = false;

                // Only a missing bean or vo counts as empty here; the lists below decide the other
                // cases, and an empty result with no recommendations also shows the empty view
                // only on page 1.
                if (bean == null || bean.vo == null) {

                    //空白页面
                    if (page <= 1) {
                        view.showEmpty();
                        items.clear();
                        totalPages = 0;
                        view.appendFeeds(items);
                    }

                    return;
                }

                // Search results are added as they come, without the mapping used for category
                // goods.
                if (bean.vo.searchResultList != null && bean.vo.searchResultList.size() != 0) {
                    //搜索结果集合不为空

                    totalPages = bean.vo.pageNum;

                    if (bean.codeType != 1) {

                        if (page == 1) {
                            items.clear();
                            view.showRetry();
                        } else {
                            view.showMessage(bean.codeMsg);
                        }
                        page--;
                        return;
                    }

                    view.showContent();

                    if (page == 1) items.clear();

                    if (filtersPending) {
                        filters.clear();
                        if (bean.vo.searchFilterList != null)
                            filters.addAll(bean.vo.searchFilterList);
                        filtersPending = false;
                    }


                    //搜索结果直接加入，不转换
                    items.addAll(bean.vo.searchResultList);

                    view.appendFeeds(items);

                } else if (bean.vo.searchRecommendList != null && bean.vo.searchRecommendList.size() > 0) {
                    //搜索推荐结果集合不为空

                    totalPages = bean.vo.pageNum;

                    // Recommendations are used only when there are no results; they go to
                    // showFeeds instead of appendFeeds and leave filters unchanged.
                    if (bean.codeType != 1) {

                        if (page == 1) {
                            items.clear();
                            view.showRetry();
                        } else {
                            view.showMessage(bean.codeMsg);
                        }
                        page--;
                        return;
                    }

                    view.showContent();

                    if (page == 1) items.clear();

                    items.addAll(bean.vo.searchRecommendList);

                    //调用showFeeds()方法
                    view.showFeeds(items);


                } else if (page <= 1) {
                    //空白页面
                    view.showEmpty();
                    items.clear();
                    totalPages = 0;
                    view.appendFeeds(items);

                }
            }

            @Override
            public void onError(Throwable error) {
                loadError = true;
                loading = false;

                // Same recovery as the category error path, except that no error message is shown.
                if (page <= 1) {
                    view.hideLoading6();
                    //显示重试框
                    if (items.size() == 0) {
                        loadError = false;
                        view.showRetry();
                    }
                }
                if (page >= 1) {
                    page--;
                }


                if (loadError) {
                    view.hideLoading();
                }

            }
        }, keyword, page, 10, selectedFilters, offset, priceLimit, "", getSortField(sortType), getSortOrder(sortType));
        requests.put("requestShopSearch", apiCall);
    }


    /**
     * Cancels only a call that is still running; a finished or absent call is left alone, and the
     * map entry stays.
     */
    private void cancelRequest(String key) {
        if (requests.get(key) != null &&
                requests.get(key).isRunning()) {
            requests.get(key).cancel();
        }
    }


    @Override
    public void onTextSelected(String text) {
        view.showToast(text);
    }

    //设置模式（shop 或 search）
    @Override
    public void setSearchKeyword(String keyword) {
        this.mode = keyword;
    }

    //设置搜索关键字
    @Override
    public void loadCategory(String keyword) {
        // Only stores the keyword for the next search load without starting one; keywordChanged is
        // set even when the keyword is unchanged.
        if (!this.keyword.equals(keyword)) {
            this.keyword = keyword;
        }
        keywordChanged = true;
    }


    @Override
    public void selectTab(int page) {
        // Page 1 replaces the list and higher numbers append, so selectTab(1) restarts it.
        this.page = page;
        if (mode.equals("shop")) {
            loadCategoryPage(false, this.page);
        }
        else {
            loadSearchPage(false, keyword, this.page);
        }

    }




    @Override
    public void setSortType(SortType type) {
        // Reloads from page 1 with the new sort; showEmpty2 is called right after the load is
        // started.
        sortType = type;
        selectTab(1);
        view.showEmpty2();
    }

    /**
     * The first refresh flag turns true as soon as priceLimit differs from 10737418, offset is
     * nonzero, or any id has a selected value; e.g. selectFilter(3, "a") makes it true, and
     * refresh() with the default priceLimit and offset 0 makes it false again.
     */
    private void updateFooter() {
        if (priceLimit == 10737418
                && offset == 0
                && !hasSelectedFilters()) {
            view.setRefreshState(false, false);

        } else {
            view.setRefreshState(true, false);
        }
    }

    @Override
    public SortType getSortType() {
        return sortType;
    }

    @Override
    public List<ShopSearchFilterBean> getFilters() {
        // Returns the field itself, so later loads that refill it change what callers hold.
        return filters;
    }

    @Override
    public void loadMore() {
        // Ignored while a load runs; page is increased first, and the callbacks roll it back on
        // failure.
        if (!loading) {
            page++;
            if (mode.equals("shop")) {
                loadCategoryPage(false, page);
            }
            else {
                loadSearchPage(false, keyword, page);
            }

        }
    }


    @Override
    public boolean hasMore() {
        // E.g. page 2 of 5 gives true; after an empty first page totalPages is 0, so the result is
        // false.
        return (page < totalPages);
    }

    @Override
    public boolean isLoading() {
        return loadError;
    }


    @Override
    public void setPage(int pageIndex) {
        // The argument is stored as priceLimit and used by the next request; no load starts here.
        this.priceLimit = pageIndex;
        updateFooter();
    }

    @Override
    public void removeFilter(int offset) {
        // Stored as the offset sent with later requests.
        this.offset = offset;
        updateFooter();

    }

    //选择了某个filter
    @Override
    public void selectFilter(int id, String value) {
        // The set for an id is created on first use; adding the same value twice has no effect
        // because it is a set.
        String k = FormatUtils.intToString(id);
        Set<String> filter;
        if (selectedFilters.containsKey(k)) {
            filter = selectedFilters.get(k);
        } else {
            filter = new HashSet<>();
            selectedFilters.put(k, filter);
        }
        filter.add(value);
        updateFooter();

    }

    /**
     * Checks set sizes rather than keys, because setFilterValue can leave an id with an empty set.
     */
    private boolean hasSelectedFilters() {
        Set<String> vo;
        boolean flag = false;
        for (String key : selectedFilters.keySet()) {
            vo = selectedFilters.get(key);
            if (vo.size() != 0) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public void setFilterValue(int id, String value) {
        String k = FormatUtils.intToString(id);
        // Requires that the id was selected before: for an unseen id get returns null and remove
        // throws a NullPointerException.
        selectedFilters.get(k).remove(value);
        updateFooter();

    }

    //重置筛选条件
    @Override
    public void refresh() {
        selectedFilters.clear();
        updateFooter();

    }

    //查询某个筛选项是否被选中
    @Override
    public boolean isFilterSelected(int id, String value) {
        String k = FormatUtils.intToString(id);
        // containsKey covers ids that were never selected.
        return selectedFilters.containsKey(k) && selectedFilters.get(k).contains(value);
    }


    @Override
    public void setActive() {
        super.setActive();

        // Cancels every recorded call, running or not; the entries stay in the map.
        for (Map.Entry<String, ApiCall> entry : requests.entrySet()) {
            ApiCall call = entry.getValue();
            if (call != null)
                call.cancel();
        }
    }
}
