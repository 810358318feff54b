/*
 * Shows the wallet's recharge records as a paged list grouped under month headers, with the same
 * flow as the consumption list. onCreate parses the "queryParam" argument and builds a
 * WalletRecordPresenterImpl, and onResult stores the presenter. onActivityCreated and onRefresh
 * request page 1, and loadMore requests later pages through queryRechargeList. Results arrive
 * through showRecords into showRechargeList, which merges them into items, or through showError.
 * RechargeRecordAdapter keys its sections by rechargeTime, and its holders bind month headers and
 * recharge rows.
 */
package com.bilibili.lib.biliwallet.ui.wallet;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources19;
import app.player.BaseListFragment;
import app.player.ErrorReporter2;
import app.player.ThemeUtils;
import app.player.WalletRecordRepository;
import app.player.WrappedSpanAdapter;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.bilipay.utils.NumberFormatUtils;
import com.bilibili.lib.biliwallet.domain.bean.wallet.QueryWalletRecordParam;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultRechargeListBean;
import com.bilibili.lib.biliwallet.ui.widget.StickyHeaderDecoration;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

/**
 * 充值记录
 */
public class RechargeRecordFragment extends BaseListFragment implements WalletRecordContract.WalletRecordView<ResultRechargeListBean> {

    /**
     * Set when a request goes out and cleared on result, error or hideLoading. hasMore() returns
     * false while it is true, so page requests never overlap.
     */
    private boolean loading;
    /**
     * Number of the page last requested, starting from 1. It is reset by requestRecords, raised by
     * loadNextPage and rolled back by showError when a later page fails.
     */
    private int page;
    /**
     * Page count from the last result that carried page info. It is 0 until then, which keeps
     * isLoadMoreEnabled false.
     */
    private int totalPages;
    /**
     * Set only through onResult. fetchRecords uses it directly, so it must be present before the
     * first request in onActivityCreated.
     */
    private WalletRecordContract.WalletRecordPresenter presenter;
    private RechargeRecordAdapter adapter;
    /**
     * Holds the query parsed from arguments. fetchRecords stores the current page in it before
     * every query, so it must not be null by then.
     */
    private QueryWalletRecordParam queryParam;

    /**
     * Records gathered from every page loaded so far. The adapter receives this same list after
     * each result.
     */
    private List<ResultRechargeListBean.RechargeItemBean> items = new ArrayList<>();

    public RechargeRecordFragment() {
    }

    @Override
    public void showRecords(ResultRechargeListBean result) {
        showRechargeList(result);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing or empty "queryParam" string leaves queryParam null.
            String queryParamsStr = args.getString("queryParam");
            if (!TextUtils.isEmpty(queryParamsStr)) {
                queryParam = JSON.parseObject(queryParamsStr, QueryWalletRecordParam.class);
            }
        }

        // create the presenter
        new WalletRecordPresenterImpl(this, new WalletRecordRepository(getContext())).reset();
    }

    @Override
    public void onViewCreated(RecyclerView view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //在 list view 中初始化 views
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setAutoMeasureEnabled(true);
        view.setLayoutManager(mLayoutManager);
        adapter = new RechargeRecordAdapter();
        // The wrapper lets the shared loadingView be added as a footer below the sectioned rows.
        WrappedSpanAdapter mAdatper = new WrappedSpanAdapter(adapter);
        view.setAdapter(mAdatper);
        mAdatper.addFooterView(loadingView);
        hideLoading4();
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        StickyHeaderDecoration headerDecor = new StickyHeaderDecoration();
        view.addItemDecoration(headerDecor);
        // Dividers are restricted to holders of type SectionedListAdapter.Row.ITEM, so month
        // headers are drawn without one.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity()) {
            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                return holder.getItemViewType() == SectionedListAdapter.Row.ITEM;
            }
        };
        view.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The refresh state starts before page 1 is requested. The result and error paths both
        // complete it.
        setRefreshStart();
        requestRecords(false);
    }

    @Override
    public void onResult(WalletRecordContract.WalletRecordPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Handles one page of results: it clears loading, hides both indicators, updates totalPages,
     * merges the records and rebinds the adapter. A non-empty page 1 replaces items, and later
     * pages append, so page 2 of 4 with 15 records grows 15 items to 30. An empty page changes
     * nothing in items.
     */
    public void showRechargeList(ResultRechargeListBean rechargeListBean) {
        loading = false;
        setRefreshCompleted();
        hideLoading4();
        if (rechargeListBean != null) {
            if (rechargeListBean.rechargePageInfo != null) {
                totalPages = rechargeListBean.rechargePageInfo.totalPage;
            }
            List<ResultRechargeListBean.RechargeItemBean> list = rechargeListBean.rechargeList;
            if (list != null && !list.isEmpty()) {
                // Page 1 is a first load or a refresh, so the earlier records are discarded first.
                if (page == 1) {
                    items.clear();
                }
                items.addAll(list);
            }

            if (items.isEmpty()) {
                showNoData();
            }

            // Reached when the last page is in, for example page 4 of 4, as well as when nothing
            // is listed.
            if (!isLoadMoreEnabled()) {
                showNoData();
            }

            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        } else {
            // A null result only calls showNoData; items and page stay as they were.
            showNoData();
        }
    }

    @Override
    public void onRefresh() {
        // Reloads from page 1 with refresh=true passed to the presenter.
        super.onRefresh();
        //刷新第一页
        requestRecords(true);
    }

    @Override
    protected void loadMore() {
        // Shows the footer indicator, then requests page + 1.
        showLoading4();
        loadNextPage();
    }

    @Override
    protected boolean hasMore() {
        return !loading;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // Page 2 of 4 gives true and page 4 of 4 gives false. With no page info yet (0), it is
        // false.
        return page < totalPages;
    }

    public void requestRecords(boolean refresh) {
        page = 1;
        fetchRecords(refresh);
    }

    /**
     * The page is raised first so fetchRecords sends the next page. showError lowers it if the
     * request fails.
     */
    public void loadNextPage() {
        page++;
        fetchRecords(false);
    }

    @Override
    public void showError(Throwable error) {
        loading = false;
        setRefreshCompleted();
        hideLoading4();
        // A failed later page returns page to the last loaded one, so retrying loads the same page
        // again.
        if (page > 1) {
            page--;
            showLoadFailed();
        } else if (items.isEmpty()) {
            showEmptyTips();
        }
    }

    @Override
    public void showLoading() {
        // Mirrors the base indicator into the loading flag, which hasMore uses to block paging.
        loading = true;
        super.showLoading();
    }

    @Override
    public void hideLoading() {
        loading = false;
        super.hideLoading();
    }

    private void fetchRecords(boolean refresh) {
        loading = true;
        // The page is written into the shared parameter object just before the query that uses it.
        queryParam.currentPage = page;
        presenter.queryRechargeList(queryParam, refresh);
    }

    /**
     * Month header row. The inflated root is itself the TextView.
     */
    static class RechargeDateHolder extends RecyclerView.ViewHolder {

        TextView dateText;

        public RechargeDateHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView;
        }

        public void bind(String date) {
            dateText.setText(date);
        }

        public static RechargeDateHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    AppResources19.LayoutRes.bilipay_list_item_wallet_order_date,
                    parent,
                    false
            );
            return new RechargeDateHolder(itemView);
        }
    }

    /**
     * Binds one recharge record. The order number comes from wxId and the title from channelName,
     * and each view gets an empty value when its field is missing, so recycled rows do not keep
     * old text.
     */
    static class RechargeItemHolder extends RecyclerView.ViewHolder {

        TextView orderIdView;
        TextView titleView;
        TextView amountView;
        TextView timeView;
        TextView statusView;
        ImageView platformIcon;

        /**
         * Per-thread SimpleDateFormat, because that class is not thread-safe.
         */
        static final ThreadLocal<DateFormat> formatter = new ThreadLocal<DateFormat>() {
            protected DateFormat initialValue() {
                return createFormatter();
            }
            protected DateFormat createFormatter() {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            }
        };

        public RechargeItemHolder(View itemView) {
            super(itemView);
            orderIdView = (TextView) itemView.findViewById(AppResources19.IdRes.orderId);
            titleView = (TextView) itemView.findViewById(AppResources19.IdRes.recharge_title);
            amountView = (TextView) itemView.findViewById(AppResources19.IdRes.amount);
            timeView = (TextView) itemView.findViewById(AppResources19.IdRes.recharge_time);
            statusView = (TextView) itemView.findViewById(AppResources19.IdRes.statue);
            platformIcon = (ImageView) itemView.findViewById(AppResources19.IdRes.iv_platform);
        }

        public void bind(final ResultRechargeListBean.RechargeItemBean item) {
            // A null item leaves the row unchanged.
            if (item != null) {
                final Context context = itemView.getContext();

                //订单号
                if (!TextUtils.isEmpty(item.wxId)) {
                    orderIdView.setText("订单号 "+item.wxId);
                } else {
                    orderIdView.setText("");
                }

                // 渠道
                if (!TextUtils.isEmpty(item.channelName)) {
                    titleView.setText(item.channelName);
                } else {
                    titleView.setText("");
                }

                // 充值bb
                if (item.bp != null) {
                    amountView.setText(String.format("%s", NumberFormatUtils.formatCompactNumber(item.bp, "0")));
                } else {
                    amountView.setText("");
                }

                // 充值时间
                if (item.rechargeTime != null) {
                    // The recharge time is formatted to the second with this thread's formatter.
                    timeView.setText(formatter.get().format(item.rechargeTime));
                } else {
                    timeView.setText("");
                }

                //平台
                if (item.platformType == 1) {
                    platformIcon.setVisibility(View.VISIBLE);
                } else {
                    platformIcon.setVisibility(View.GONE);
                }

                // 充值状态
                switch (item.status) {
                    case 0: //未支付
                        statusView.setTextColor(context.getResources().getColor(AppResources19.ColorRes.gray_dark));
                        statusView.setText("未支付");
                        break;
                    case 4: //支付成功
                        if (item.refundStatus == 1) {
                            statusView.setTextColor(ThemeUtils.getThemeColor(context, AppResources19.ColorRes.theme_color_secondary));
                            statusView.setText(String.format("已退%1$sB币", NumberFormatUtils.formatCompactNumber(item.refundBp, "0")));
                        } else if (item.refundStatus == 2) {
                            statusView.setTextColor(ThemeUtils.getThemeColor(context, AppResources19.ColorRes.theme_color_secondary));
                            statusView.setText("已全额退款");
                        } else {
                            statusView.setTextColor(context.getResources().getColor(AppResources19.ColorRes.gray_dark));
                            statusView.setText("充值成功");
                        }
                        break;
                    case 5: //已关闭
                        statusView.setTextColor(context.getResources().getColor(AppResources19.ColorRes.gray_dark));
                        statusView.setText("订单关闭");
                        break;
                    default:
                        statusView.setText("");
                        break;
                }
            }
        }

        public static RechargeItemHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    AppResources19.LayoutRes.bilipay_list_item_wallet_record_recharge_item,
                    parent,
                    false
            );
            return new RechargeItemHolder(itemView);
        }
    }

    /**
     * Groups recharge records into month sections keyed by rechargeTime. View type 1 is a header
     * carrying the month string, and every other type is a record row.
     */
    static class RechargeRecordAdapter extends SectionedListAdapter<ResultRechargeListBean.RechargeItemBean, RecyclerView.ViewHolder>
            implements StickyHeaderDecoration.HeaderAdapter{

        /**
         * Year-month formatter used both to build section keys and to parse them back in the
         * comparator.
         */
        static final ThreadLocal<DateFormat> monthFormat = new ThreadLocal<DateFormat>() {
            protected DateFormat initialValue() {
                return createFormatter();
            }
            protected DateFormat createFormatter() {
                return new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
            }
        };

        /**
         * Orders month keys newest first by parsing both keys and negating the date comparison. A
         * key that fails to parse is reported and compares as equal (0).
         */
        static final Comparator<String> monthComparator = (a, b) -> {
            int compare = 0;
            try {
                Date date1 = monthFormat.get().parse(a);
                Date date2 = monthFormat.get().parse(b);
                compare = -date1.compareTo(date2);
            } catch (ParseException e) {
                ErrorReporter2.report(e);
            }
            return compare;
        };

        @Override
        public String sectionKeyOf(ResultRechargeListBean.RechargeItemBean item) {
            // Records without rechargeTime share one blank key that does not parse as a month.
            return item.rechargeTime != null ? monthFormat.get().format(item.rechargeTime) : "";
        }

        @Override
        public Comparator<String> createHeaderComparator() {
            return monthComparator;
        }

        @Override
        protected void bindRow(RecyclerView.ViewHolder holder, Row row) {
            // Type 1 is the header type, matching onCreateViewHolder and obtainRow, so its row
            // data is the String key.
            if (getItemViewType(row.position) == 1) {
                ((RechargeDateHolder) holder).bind((String) row.data);
            } else {
                ((RechargeItemHolder) holder).bind((ResultRechargeListBean.RechargeItemBean) row.data);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == 1 ? RechargeDateHolder.create(parent) : RechargeItemHolder.create(parent);
        }
        @Override
        public boolean obtainRow(int type) {
            // True only for type 1, the type built as a RechargeDateHolder.
            return type == 1;
        }
    }
}
