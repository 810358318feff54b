/*
 * Shows the wallet's consumption records as a paged list grouped under month headers. onCreate
 * parses the query parameters from the "queryParam" argument and builds a
 * WalletRecordPresenterImpl; the presenter field is filled only through onResult.
 * onActivityCreated and onRefresh request page 1, and loadMore requests the following pages. Every
 * query goes out through fetchRecords, and its result comes back through showRecords into
 * showConsumeList, or through showError. The fields loading, page, totalPages and items are shared
 * by these paths and decide whether another page may be requested. ConsumeRecordAdapter sorts the
 * records into month sections, and its two holders bind the header rows and the record rows.
 */
package com.bilibili.lib.biliwallet.ui.wallet;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.AppResources19;
import app.player.BaseListFragment;
import app.player.ErrorReporter2;
import app.player.ThemePreferences;
import app.player.ThemeUtils;
import app.player.WalletRecordRepository;
import app.player.WrappedSpanAdapter;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;
import com.bilibili.lib.bilipay.utils.NumberFormatUtils;
import com.bilibili.lib.bilipay.utils.ReportUtils;
import com.bilibili.lib.biliwallet.domain.bean.wallet.QueryWalletRecordParam;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultConsumeListBean;
import com.bilibili.lib.biliwallet.ui.widget.StickyHeaderDecoration;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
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
 * 消费记录
 */
public class ConsumeRecordFragment extends BaseListFragment implements WalletRecordContract.WalletRecordView<ResultConsumeListBean> {

    /**
     * Set when a request goes out and cleared on result, error or hideLoading. While it is true,
     * hasMore() returns false, so scrolling cannot start a second page request that overlaps the
     * first.
     */
    private boolean loading;
    /**
     * Number of the page last requested, starting from 1. requestRecords resets it to 1 and
     * loadNextPage raises it. showError lowers it again when a later page fails, so the next
     * loadMore asks for the same page.
     */
    private int page;
    /**
     * Page count taken from the last result that carried page info. It is 0 until such a result
     * arrives, so isLoadMoreEnabled stays false before the first response.
     */
    private int totalPages;
    /**
     * fetchRecords calls this directly, so onResult must have set it before onActivityCreated
     * sends the first request.
     */
    private WalletRecordContract.WalletRecordPresenter presenter;
    private ConsumeRecordAdapter adapter;
    /**
     * fetchRecords writes currentPage into this same object before each query, so it needs the
     * argument to be present and non-empty.
     */
    private QueryWalletRecordParam queryParam;

    /**
     * Records collected across all loaded pages. The adapter is handed this same list after every
     * result.
     */
    private List<ResultConsumeListBean.ConsumeItemBean> items = new ArrayList<>();

    public ConsumeRecordFragment() {
    }

    /**
     * Contract callback for a received page. It only forwards to showConsumeList.
     */
    @Override
    public void showRecords(ResultConsumeListBean result) {
        showConsumeList(result);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, or the "queryParam" string is empty, queryParam stays null.
        Bundle args = getArguments();
        if (args != null) {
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
        adapter = new ConsumeRecordAdapter(this);
        // The sectioned adapter is wrapped so that the shared loadingView can sit below the
        // records as a footer.
        WrappedSpanAdapter mAdatper = new WrappedSpanAdapter(adapter);
        view.setAdapter(mAdatper);
        mAdatper.addFooterView(loadingView);
        // The footer starts hidden. loadMore shows it, and each result or error hides it again.
        hideLoading4();
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        StickyHeaderDecoration headerDecor = new StickyHeaderDecoration();
        view.addItemDecoration(headerDecor);
        // Dividers are drawn only for holders whose view type is SectionedListAdapter.Row.ITEM, so
        // header rows get none.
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
        // The refresh state starts before the first request. showConsumeList and showError both
        // mark it completed.
        setRefreshStart();
        requestRecords(false);
    }

    @Override
    public void onResult(WalletRecordContract.WalletRecordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRefresh() {
        // After the base refresh handling, the list restarts at page 1 with refresh=true passed on
        // to the presenter, and the result then replaces the listed records.
        super.onRefresh();
        //刷新第一页
        requestRecords(true);
    }

    /**
     * Handles one page of results. It clears the loading flag and both indicators, takes
     * totalPages, merges the page into items and rebinds the adapter. Page 1 with records replaces
     * the list, while later pages append: page 2 of 3 with 20 records grows 20 items to 40. A page
     * with no records leaves items as they were.
     */
    public void showConsumeList(ResultConsumeListBean consumeListBean) {
        loading = false;
        setRefreshCompleted();
        hideLoading4();
        if (consumeListBean != null) {
            if (consumeListBean.consumePageInfo != null) {
                // The page count is only updated when page info is present; otherwise the previous
                // count keeps governing isLoadMoreEnabled.
                totalPages = consumeListBean.consumePageInfo.totalPage;
            }
            List<ResultConsumeListBean.ConsumeItemBean> list = consumeListBean.consumeList;
            if (list != null && !list.isEmpty()) {
                // Page 1 means a first load or a refresh, so the older records are dropped before
                // the new ones are added.
                if (page == 1) {
                    items.clear();
                }
                items.addAll(list);
            }

            if (items.isEmpty()) {
                showNoData();
            }

            // Also reached once the last page has arrived (page 3 of 3 gives 3 < 3, which is
            // false), so an empty list and the end of the list both call showNoData.
            if (!isLoadMoreEnabled()) {
                showNoData();
            }

            // The whole data set is rebound, because items may have been cleared and refilled in
            // one pass.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        } else {
            // A null result leaves items and page unchanged and only calls showNoData.
            showNoData();
        }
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
        // Example: page 1 of 3 gives true and page 3 of 3 gives false. With totalPages still 0, it
        // gives false.
        return page < totalPages;
    }

    public void requestRecords(boolean refresh) {
        // Returns to page 1 however many pages have been loaded. fetchRecords then sends page 1.
        page = 1;
        fetchRecords(refresh);
    }

    public void loadNextPage() {
        // The page is raised before fetching. showError undoes this if the request fails.
        page++;
        fetchRecords(false);
    }

    @Override
    public void showError(Throwable error) {
        loading = false;
        setRefreshCompleted();
        hideLoading4();
        // A failed later page is rolled back: page 3 failing sets page back to 2, so the next
        // loadMore asks for page 3 again.
        if (page > 1) {
            page--;
            showLoadFailed();
        } else if (items.isEmpty()) {
            showEmptyTips();
        }
    }

    @Override
    public void showLoading() {
        // Keeps the loading flag in step with the base class indicator, so hasMore blocks paging
        // while the indicator is shown.
        loading = true;
        super.showLoading();
    }

    @Override
    public void hideLoading() {
        // Clearing the flag here lets paging resume whenever the base indicator is hidden, even if
        // no result has arrived.
        loading = false;
        super.hideLoading();
    }

    private void fetchRecords(boolean refresh) {
        loading = true;
        // The page number travels to the presenter inside the shared parameter object. It is
        // written just before each query, so it matches the page being requested.
        queryParam.currentPage = page;
        presenter.queryConsumeList(queryParam, refresh);
    }

    /**
     * Month section header. The root of the inflated layout is itself the TextView, which is why
     * the constructor casts itemView.
     */
    static class DateHeaderHolder extends RecyclerView.ViewHolder {

        TextView dateText;

        public DateHeaderHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView;
        }

        public void bind(String date) {
            dateText.setText(date);
        }

        public static DateHeaderHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    AppResources19.LayoutRes.bilipay_list_item_wallet_order_date,
                    parent,
                    false
            );
            return new DateHeaderHolder(itemView);
        }
    }

    /**
     * Binds one consumption record into a row. Views are looked up once in the constructor and
     * reused, so bind sets every view for both present and absent values; otherwise a recycled row
     * would keep text from its previous record.
     */
    static class ConsumeItemHolder extends RecyclerView.ViewHolder {

        TextView orderIdView;
        TextView amountView;
        TextView descView;
        TextView couponView;
        TextView timeView;
        TextView statusView;
        ImageView platformIcon;

        LinearLayout channelInfoLayout;
        BilipayImageView channelIcon;
        TextView channelTitle;
        View dividerView;

        /**
         * SimpleDateFormat keeps mutable parsing state and is not thread-safe, so each thread gets
         * its own instance. All rows bound on that thread share it.
         */
        static final ThreadLocal<DateFormat> formatter = new ThreadLocal<DateFormat>() {
            protected DateFormat initialValue() {
                return createFormatter();
            }
            protected DateFormat createFormatter() {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            }
        };

        public ConsumeItemHolder(View itemView) {
            super(itemView);
            orderIdView = (TextView) itemView.findViewById(AppResources19.IdRes.orderId);
            amountView = (TextView) itemView.findViewById(AppResources19.IdRes.amount);
            descView = (TextView) itemView.findViewById(AppResources19.IdRes.order_desc);
            couponView = (TextView) itemView.findViewById(AppResources19.IdRes.coupon_desc);
            timeView = (TextView) itemView.findViewById(AppResources19.IdRes.consume_time);
            statusView = (TextView) itemView.findViewById(AppResources19.IdRes.statue);
            platformIcon = (ImageView) itemView.findViewById(AppResources19.IdRes.iv_platform);

            //渠道信息
            channelInfoLayout = (LinearLayout) itemView.findViewById(AppResources19.IdRes.consume_channel_info);
            channelIcon = (BilipayImageView) itemView.findViewById(AppResources19.IdRes.consume_channel_icon);
            channelIcon.setFitNightMode(ThemePreferences.isLightTheme(itemView.getContext()));
            channelTitle = (TextView) itemView.findViewById(AppResources19.IdRes.consume_channel_title);
            dividerView = itemView.findViewById(AppResources19.IdRes.consume_divider_line);
        }

        /**
         * A null item is ignored, and the row keeps whatever it showed before.
         */
        public void bind(final ResultConsumeListBean.ConsumeItemBean item) {
            if (item != null) {
                final Context context = itemView.getContext();

                //渠道名称
                if (!TextUtils.isEmpty(item.channelName)) {
                    // The channel block and its divider line are shown or hidden together,
                    // depending only on channelName.
                    channelInfoLayout.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(item.channelLogo, channelIcon);
                    channelTitle.setText(item.channelName);

                    // Without a URL the listener is cleared, so a recycled row cannot open the
                    // channel page of its previous record.
                    if (!TextUtils.isEmpty(item.channelUrl)) {
                        channelInfoLayout.setOnClickListener((view) -> {
                            openUri(context, item.channelUrl);
                            // The click is reported after the navigation attempt, whether or not
                            // an activity was started.
                            ReportUtils.reportClick("app_wallet_transrecords_customer","");
                        });
                    } else {
                        channelInfoLayout.setOnClickListener(null);
                    }
                } else {
                    channelInfoLayout.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                }

                //订单号
                if (!TextUtils.isEmpty(item.orderId)) {
                    orderIdView.setText("订单号 "+ item.orderId);
                } else {
                    orderIdView.setText("");
                }

                //总金额
                if (item.totalBp != null) {
                    amountView.setText(String.format("%s", NumberFormatUtils.formatCompactNumber(item.totalBp, "0")));
                } else {
                    amountView.setText("");
                }

                // 订单描述
                if (!TextUtils.isEmpty(item.remark)) {
                    descView.setText(item.remark);
                } else {
                    descView.setText("");
                }

                // 优惠券
                if (item.coupon != null) {
                    // compareTo is used instead of equals because BigDecimal.equals also compares
                    // scale, so 0 and 0.00 would differ. Only an amount above zero is shown; zero
                    // or a negative amount hides the view.
                    if (item.coupon.compareTo(BigDecimal.ZERO) > 0) {
                        couponView.setText(String.format("(含%sB币券)", NumberFormatUtils.formatCompactNumber(item.coupon, "0")));
                        couponView.setVisibility(View.VISIBLE);
                    } else {
                        //把view隐藏，但是位置占着
                        couponView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    couponView.setVisibility(View.INVISIBLE);
                }

                // 支付时间
                if (item.payTime != null) {
                    // The pay time is formatted to the second with this thread's formatter.
                    timeView.setText(formatter.get().format(item.payTime));
                } else {
                    timeView.setText("");
                }

                //平台
                if (item.platformType == 1) {
                    platformIcon.setVisibility(View.VISIBLE);
                } else {
                    platformIcon.setVisibility(View.GONE);
                }

                //支付状态
                bindStatus(item, context);

                // The tag keeps the bound record on the row. The adapter clears it in
                // onViewRecycled.
                itemView.setTag(item);
            }
        }

        /**
         * Maps status to a label and color: 0 is unpaid, 4 is paid, 5 is closed, and any other
         * value just empties the text. Under 4, refundStatus 1 shows the refunded amount from
         * refundBp, 2 shows a full refund, and anything else shows payment success.
         */
        private void bindStatus(final ResultConsumeListBean.ConsumeItemBean item, final Context context) {
            switch (item.status) {
                case 0: //未支付
                    statusView.setTextColor(context.getResources().getColor(AppResources19.ColorRes.gray_dark));
                    statusView.setText("未支付");
                    break;
                case 4: //支付成功
                    if (item.refundStatus == 1) {
                        // Both refund states take the theme's secondary color, where the other
                        // states use the fixed gray_dark color.
                        statusView.setTextColor(ThemeUtils.getThemeColor(context, AppResources19.ColorRes.theme_color_secondary));
                        statusView.setText(String.format("已退%1$sB币", NumberFormatUtils.formatCompactNumber(item.refundBp, "0")));
                    } else if (item.refundStatus == 2) {
                        statusView.setTextColor(ThemeUtils.getThemeColor(context, AppResources19.ColorRes.theme_color_secondary));
                        statusView.setText("已全额退款");
                    } else {
                        statusView.setTextColor(context.getResources().getColor(AppResources19.ColorRes.gray_dark));
                        statusView.setText("支付成功");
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

        /**
         * Asks the global Router to resolve the URI into an Intent through the intent-resolver
         * route, passing "uri" and bili_only=1 as extras. A null result starts nothing.
         */
        private void openUri(Context context, String uri) {
            Bundle args = new Bundle();
            args.putString("uri", uri);
            args.putInt("bili_only",1);
            Intent intent = (Intent) Router.getGlobal()
                    .withContext(context)
                    .withExtras(args)
                    .open("action://main/intent-resolver/");
            if (intent != null) {
                // If no activity handles the Intent, the exception is reported instead of ending
                // the click with a crash.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ErrorReporter2.report(e);
                }
            }
        }

        public static ConsumeItemHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    AppResources19.LayoutRes.bilipay_list_item_wallet_record_consume_item,
                    parent,
                    false
            );
            return new ConsumeItemHolder(itemView);
        }
    }

    /**
     * Groups consumption records into month sections keyed by payTime. View type 1 is a header row
     * holding the month string, and every other type is a record row.
     */
    static class ConsumeRecordAdapter extends SectionedListAdapter<ResultConsumeListBean.ConsumeItemBean, RecyclerView.ViewHolder>
            implements StickyHeaderDecoration.HeaderAdapter {

        /**
         * Holds the fragment weakly, so the adapter does not keep it reachable.
         */
        private WeakReference<ConsumeRecordFragment> presenterRef;

        /**
         * Year-month formatter used both to build section keys and to parse them back. It is
         * per-thread for the same reason as the row formatter.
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
         * Parses both keys back to dates and negates the result, so later months sort before
         * earlier ones. If either key fails to parse, the exception is reported and the pair
         * compares as equal (0).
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

        ConsumeRecordAdapter(ConsumeRecordFragment presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public String sectionKeyOf(ResultConsumeListBean.ConsumeItemBean item) {
            // Records without payTime all get the same blank key. That key does not parse as a
            // month, so the comparator treats it as equal to any other key.
            return item.payTime != null ? monthFormat.get().format(item.payTime) : "";
        }

        @Override
        public Comparator<String> createHeaderComparator() {
            return monthComparator;
        }

        @Override
        protected void bindRow(RecyclerView.ViewHolder holder, Row row) {
            // Type 1 matches onCreateViewHolder and obtainRow, so header rows carry a String key
            // and all other rows carry a record.
            if (getItemViewType(row.position) == 1) {
                ((DateHeaderHolder) holder).bind((String) row.data);
            } else {
                ((ConsumeItemHolder) holder).bind((ResultConsumeListBean.ConsumeItemBean) row.data);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            // Drops the record reference set by ConsumeItemHolder.bind, so a recycled view holds
            // no stale item.
            holder.itemView.setTag(null);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == 1 ? DateHeaderHolder.create(parent) : ConsumeItemHolder.create(parent);
        }
        @Override
        public boolean obtainRow(int type) {
            return type == 1;
        }
    }

}
