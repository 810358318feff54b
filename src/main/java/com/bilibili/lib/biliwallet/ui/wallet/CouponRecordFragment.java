/*
 * Shows the user's coupon records as a paged list, grouped into month sections with sticky
 * headers. onCreate restores the query from its JSON argument and creates the presenter, which is
 * handed back through onResult; onActivityCreated then requests page 1. Each request writes the
 * page number into the query and calls the presenter, and showRecords and showError handle the
 * page's result or failure. Page 1 replaces the collected coupons and later pages append to them,
 * and CouponAdapter regroups the whole list on every result. The loading flag, page and totalPages
 * together decide when scrolling may ask for the next page.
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
import android.widget.TextView;

import app.player.BaseListFragment;
import app.player.ErrorReporter2;
import app.player.R;
import app.player.ThemeUtils;
import app.player.WalletRecordRepository;
import app.player.WrappedSpanAdapter;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.bilipay.utils.NumberFormatUtils;
import com.bilibili.lib.biliwallet.domain.bean.wallet.QueryWalletRecordParam;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultCouponListBean;
import com.bilibili.lib.biliwallet.ui.widget.StickyHeaderDecoration;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class CouponRecordFragment extends BaseListFragment implements WalletRecordContract.WalletRecordView<ResultCouponListBean> {

    private CouponAdapter adapter;
    private WalletRecordContract.WalletRecordPresenter presenter;

    /**
     * 1-based number of the page last requested; startLoad resets it to 1 and loadNextPage
     * advances it before the request is sent.
     */
    private int page;
    /**
     * Page count from the latest response; it stays 0 until one arrives, so isLoadMoreEnabled is
     * false before the first result.
     */
    private int totalPages;
    /**
     * True while a request is outstanding; hasMore reads it to block a second load-more while one
     * is in flight.
     */
    private boolean loading;
    /**
     * Coupons from every page fetched so far, handed whole to the adapter on each result.
     */
    private List<ResultCouponListBean.BpCouponItemBean> coupons = new ArrayList<>();

    /**
     * Stays null when the arguments lack a non-empty queryParam string; requestPage writes into
     * it, so a load needs it to be set.
     */
    private QueryWalletRecordParam queryParam;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String queryParamStr = args.getString("queryParam");
            if (!TextUtils.isEmpty(queryParamStr)) {
                queryParam = JSON.parseObject(queryParamStr, QueryWalletRecordParam.class);
            }
        }

        WalletRecordRepository repository = new WalletRecordRepository(getContext());
        // The new presenter is not stored here; this fragment only receives it through onResult,
        // and requestPage needs it before startLoad runs in onActivityCreated.
        new WalletRecordPresenterImpl(this, repository).reset();
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CouponAdapter();
        WrappedSpanAdapter wrappedSpanAdapter = new WrappedSpanAdapter(adapter);
        recyclerView.setAdapter(wrappedSpanAdapter);
        // The shared loading view becomes the list footer and starts hidden; loadMore shows it
        // while the next page loads.
        wrappedSpanAdapter.addFooterView(loadingView);
        hideLoading4();

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.addItemDecoration(new StickyHeaderDecoration());
        // Dividers are drawn only under coupon rows, never under the month header rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()) {
            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                return holder.getItemViewType() == SectionedListAdapter.Row.ITEM;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the refresh indicator and requests page 1 without forcing an update.
        setRefreshStart();
        startLoad(false);
    }

    @Override
    public void onResult(WalletRecordContract.WalletRecordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showRecords(ResultCouponListBean data) {
        loading = false;
        setRefreshCompleted();
        hideLoading4();

        if (data != null) {
            // totalPages only changes when page info is present; otherwise the previous count is
            // kept.
            if (data.couponPageInfo != null) {
                totalPages = data.couponPageInfo.totalPage;
            }

            List<ResultCouponListBean.BpCouponItemBean> couponList = data.bpCouponList;
            if (couponList != null && !couponList.isEmpty()) {
                // Only the first page replaces earlier data, so a refresh discards old pages while
                // later pages append; e.g. pages 1 and 2 with 20 coupons each leave 40 in the
                // list.
                if (page == 1) coupons.clear();
                coupons.addAll(couponList);
            }

            if (coupons.isEmpty()) {
                showNoData();
            }

            // Also called once the last page has been reached, e.g. after page 3 of 3, even while
            // coupons are listed.
            if (!isLoadMoreEnabled()) {
                showNoData();
            }

            // setItems rebuilds every row from the full list, so a full notifyDataSetChanged
            // follows instead of ranged updates.
            adapter.setItems(coupons);
            adapter.notifyDataSetChanged();
        } else {
            showNoData();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A refresh restarts at page 1 and passes forceUpdate as true to the presenter.
        startLoad(true);
    }

    @Override
    protected void loadMore() {
        // Shows the footer spinner, then requests the page after the current one.
        showLoading4();
        loadNextPage();
    }

    @Override
    protected boolean hasMore() {
        // More may be requested only while no request is outstanding; isLoadMoreEnabled checks
        // separately whether pages remain.
        return !this.loading;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // E.g. after page 2 of 3 this is true; after page 3 of 3 it is false.
        return page < totalPages;
    }

    public void startLoad(boolean forceUpdate) {
        page = 1;
        requestPage(forceUpdate);
    }

    public void loadNextPage() {
        page++;
        requestPage(false);
    }

    @Override
    public void showError(Throwable error) {
        loading = false;
        setRefreshCompleted();
        hideLoading4();

        // A failed later page rolls page back, so the next loadMore asks for the same page again:
        // failing on page 3 leaves page at 2, and loadNextPage retries 3. A failed first page
        // shows the empty tips only when nothing was loaded before.
        if (page > 1) {
            page--;
            showLoadFailed();
        } else if (coupons.isEmpty()) {
            showEmptyTips();
        }
    }

    @Override
    public void showLoading() {
        loading = true;
        super.showLoading();
    }

    @Override
    public void hideLoading() {
        loading = false;
        super.hideLoading();
    }

    private void requestPage(boolean forceUpdate) {
        loading = true;
        // The page number travels inside the shared query object, so every request overwrites its
        // currentPage.
        queryParam.currentPage = page;
        presenter.queryCouponList(queryParam, forceUpdate);
    }

    private static class CouponHolder extends RecyclerView.ViewHolder {
        /**
         * One formatter per thread, because SimpleDateFormat keeps mutable state and is not
         * thread-safe.
         */
        static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {
            @Override
            protected DateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            }
        };

        private TextView titleView;
        private TextView amountView;
        private TextView timeView;
        private TextView statusView;

        public CouponHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.coupon_title);
            amountView = (TextView) itemView.findViewById(R.id.amount);
            timeView = (TextView) itemView.findViewById(R.id.coupon_time);
            statusView = (TextView) itemView.findViewById(R.id.coupon_statue);
        }

        public void bind(ResultCouponListBean.BpCouponItemBean couponItemBean) {
            if (couponItemBean != null) {
                Context context = itemView.getContext();
                String couponType = couponItemBean.activityName;
                // Missing fields are set to empty text so a recycled holder shows nothing left
                // over from the coupon it displayed before.
                if (!TextUtils.isEmpty(couponType)) {
                    titleView.setText(couponType);
                } else {
                    titleView.setText("");
                }
                if (couponItemBean.couponDueTime != null) {
                    timeView.setText("过期时间 " + DATE_FORMAT.get().format(couponItemBean.couponDueTime));
                } else {
                    timeView.setText("");
                }
                // Status codes 0 to 3 each pick a label and color; any other code clears the text
                // but keeps whatever color the view last had.
                if (couponItemBean.status == 3) {//过期
                    statusView.setTextColor(ThemeUtils.getThemeColor(context, R.color.theme_color_secondary));
                    statusView.setText("已过期");
                } else if (couponItemBean.status == 2) {//全部
                    statusView.setTextColor(context.getResources().getColor(R.color.gray_dark));
                    statusView.setText("已全部使用");
                } else if (couponItemBean.status == 1) {//部分
                    statusView.setTextColor(context.getResources().getColor(R.color.gray_dark));
                    statusView.setText("已部分使用");
                } else if (couponItemBean.status == 0) {//未使用
                    statusView.setTextColor(context.getResources().getColor(R.color.gray_dark));
                    statusView.setText("未使用");
                } else {
                    statusView.setText("");
                }
                // A null amount leaves the amount view blank instead of formatting a missing
                // value.
                if (couponItemBean.couponMoney != null) {
                    amountView.setText(String.format("%s", NumberFormatUtils.formatCompactNumber(couponItemBean.couponMoney, "0")));
                } else {
                    amountView.setText("");
                }
            }
        }

        public static CouponHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bilipay_list_item_wallet_record_coupon_item, parent, false);
            return new CouponHolder(view);
        }
    }

    private static class DateHeaderHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public DateHeaderHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView;
        }

        public void bind(String yearMonth) {
            label.setText(yearMonth);
        }

        public static DateHeaderHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bilipay_list_item_wallet_order_date, parent, false);
            return new DateHeaderHolder(view);
        }
    }

    private static class CouponAdapter extends SectionedListAdapter<ResultCouponListBean.BpCouponItemBean, RecyclerView.ViewHolder> implements StickyHeaderDecoration.HeaderAdapter {
        /**
         * Formats a receive time to its year and month, so each calendar month yields one section
         * key.
         */
        static final ThreadLocal<DateFormat> monthFormat = new ThreadLocal<DateFormat>() {
            @Override
            protected DateFormat initialValue() {
                return new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
            }
        };
        /**
         * Parses both keys back to dates and negates the comparison so newer months sort first: a
         * March key against a January key of the same year gives a positive compareTo, which is
         * negated, putting March above. If a key cannot be parsed, such as the empty key of items
         * without a receive time, the error is reported and the two keys count as equal.
         */
        private static final Comparator<String> monthDescComparator = (a, b) -> {
            try {
                return -monthFormat.get().parse(a).compareTo(monthFormat.get().parse(b));
            } catch (ParseException e) {
                ErrorReporter2.report(e);
            }
            return 0;
        };

        @Override
        public String sectionKeyOf(ResultCouponListBean.BpCouponItemBean data) {
            // Items without a receive time all fall into one section under the empty key.
            return data.receiveTime != null ? monthFormat.get().format(data.receiveTime) : "";
        }

        @Override
        public Comparator<String> createHeaderComparator() {
            return monthDescComparator;
        }

        @Override
        protected void bindRow(RecyclerView.ViewHolder holder, Row row) {
            // getItemViewType(row.position) reads rows.get(position).type, which is the same as
            // row.type because a Row's position is its index.
            if (getItemViewType(row.position) == Row.HEADER) {
                DateHeaderHolder headerHolder = (DateHeaderHolder) holder;
                headerHolder.bind((String) row.data);
            } else {
                CouponHolder couponHolder = (CouponHolder) holder;
                couponHolder.bind((ResultCouponListBean.BpCouponItemBean) row.data);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            // Clears any tag left on the view so it does not follow the view into another row.
            holder.itemView.setTag(null);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header rows get the month label view; every other view type gets a coupon row.
            return viewType == Row.HEADER ? DateHeaderHolder.create(parent) : CouponHolder.create(parent);
        }

        @Override
        public boolean obtainRow(int viewType) {
            // Uses the same HEADER value that getItemViewType returns.
            return viewType == Row.HEADER;
        }
    }

}
