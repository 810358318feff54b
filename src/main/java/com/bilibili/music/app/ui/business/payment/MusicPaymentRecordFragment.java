/*
 * Lists the user's past orders grouped by month, with pull-to-refresh and load-more. A
 * PaymentPresenter fetches pages through refreshOrders and loadMoreOrders and passes them back to
 * showOrderList. There the OrderAdapter merges each page into one flat list of month headers and
 * order rows. clearOld separates a refresh from an appended page and also decides which refresh
 * state the base fragment is left in.
 */
package com.bilibili.music.app.ui.business.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import shared.AppResources;

import com.bilibili.music.app.base.utils.TimeFormatUtils;
import com.bilibili.music.app.context.MusicSwipeRefreshFragment;
import com.bilibili.music.app.domain.business.MusicOrderResult;
import com.bilibili.music.app.domain.business.OrderListPage;
import com.bilibili.music.app.domain.business.PaymentPage;
import com.bilibili.music.app.domain.business.remote.BusinessRemoteApi;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.ArrayList;
import java.util.List;

public class MusicPaymentRecordFragment extends MusicSwipeRefreshFragment implements MusicPaymentContract.PaymentView {
    private MusicPaymentContract.Presenter presenter;
    /**
     * Created with the fragment, so it exists before onViewCreated attaches it to the base
     * fragment's RecyclerView.
     */
    private OrderAdapter recordAdapter = new OrderAdapter();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getRecyclerView().setAdapter(recordAdapter);
        setTitle(getString(AppResources.string.music_business_record_title));
        presenter = new PaymentPresenter(this, BusinessRemoteApi.getInstance());
        // The first page is requested right away; refreshes and load-more calls go through the
        // overrides below.
        presenter.refreshOrders();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        presenter.refreshOrders();
    }

    /**
     * The base class handles its own load-more step first, and then the presenter fetches the next
     * page of orders.
     */
    @Override
    public void loadMore() {
        super.loadMore();
        presenter.loadMoreOrders();
    }

    /**
     * The base fragment asks this to decide whether to trigger loadMore; the answer comes from the
     * presenter's paging state.
     */
    @Override
    public boolean hasMore() {
        return presenter.hasMore();
    }

    @Override
    public void onResult(MusicPaymentContract.Presenter presenter) {

    }

    /**
     * The new orders are merged before the empty check, so the empty view appears only when no
     * rows are left in total.
     */
    @Override
    public void showOrderList(OrderListPage orderListPage, boolean clearOld) {
        recordAdapter.addOrders(orderListPage.orders, clearOld);
        if (recordAdapter.getItemCount() == 0) {
            getLoadingErrorEmptyView().showEmpty(null);
        } else {
            getLoadingErrorEmptyView().hideAnimated();
        }
        recordAdapter.notifyDataSetChanged();
        // A refresh page ends the refresh indicator; an appended page re-enables pull-to-refresh.
        if (clearOld) {
            stopRefreshing();
        } else {
            enableRefreshing();
        }
    }

    @Override
    public void showPaidSongs(List<SongDetail> songs, boolean clearOld) {
    }

    @Override
    public void showPaymentPage(PaymentPage paymentPage) {

    }

    @Override
    public void showLoadError() {
        // The retry action reloads from the first page of orders.
        getLoadingErrorEmptyView().showError(null, () -> {
            presenter.refreshOrders();
        });
    }

    @Override
    public void hideLoadError() {
        getLoadingErrorEmptyView().showLoading(null);
    }

    @Override
    public void startPayment(MusicOrderResult order) {

    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void showPayDialog(boolean onResult, MusicOrderResult orderResult) {

    }

    /**
     * items mixes OrderTitle headers and Order rows in display order; the unchecked casts in this
     * class rely on only those two types ever being added.
     */
    public class OrderAdapter<T> extends RecyclerView.Adapter {
        public List<T> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType returns only 0 or 1, so one of these two branches always handles
            // creation.
            if (viewType == 1) {
                return new OrderDateViewHolder(LayoutInflater.from(getContext()).inflate(AppResources.layout.music_item_business_date, parent, false));
            } else if (viewType == 0) {
                return new OrderViewHolder(LayoutInflater.from(getContext()).inflate(AppResources.layout.music_item_business_detail, parent, false));
            }
            return null;
        }

        /**
         * The holder type chosen by view type determines which cast is made. Prices are stored in
         * hundredths, so 999 is shown as 9.99.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof OrderDateViewHolder) {
                OrderListPage.OrderTitle title = (OrderListPage.OrderTitle) items.get(position);
                ((OrderDateViewHolder)holder).dateText.setText(title.date);
            } else if (holder instanceof OrderViewHolder) {
                OrderListPage.Order order = (OrderListPage.Order) items.get(position);
                ((OrderViewHolder)holder).nameText.setText(order.orderTitle);
                ((OrderViewHolder)holder).dateText.setText(TimeFormatUtils.formatWithPattern(order.ctime, "yyyy-MM-dd HH:mm:ss"));
                ((OrderViewHolder)holder).orderNumberText.setText(getString(AppResources.string.music_payment_order_number, order.orderId));
                ((OrderViewHolder)holder).priceText.setText(getString(AppResources.string.music_payment_amount, order.totalPrice/100.0f));
                ((OrderViewHolder)holder).stateText.setText(order.getPayState());
            }
        }

        /**
         * Order rows are type 0, and every other item, which is always a month header, is type 1.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position) instanceof OrderListPage.Order ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * An empty page returns at once and changes nothing, even when clearOld is set, so the old
         * rows stay. A header is always followed by at least one order, so the last item is always
         * an Order.
         */
        public void addOrders(List<OrderListPage.Order> orders, boolean clearOld) {
            if (orders.size() <= 0) {
                return;
            }
            if (clearOld) {
                items.clear();
            }

            String lastDate;
            // When the list is empty, a header for the first order's month goes first; otherwise
            // lastDate carries on from the month of the last order shown.
            if (items.size() == 0) {
                lastDate = TimeFormatUtils.formatWithPattern(orders.get(0).ctime, "yyyy年MM月");
                items.add(0, (T) new OrderListPage.OrderTitle(lastDate));
            } else {
                lastDate = TimeFormatUtils.formatWithPattern(((OrderListPage.Order)items.get(items.size()-1)).ctime, "yyyy年MM月");
            }
            for (OrderListPage.Order order: orders) {
                String date = TimeFormatUtils.formatWithPattern(order.ctime, "yyyy年MM月");
                // A header is added each time the month changes. For example, orders in months A,
                // A, B produce: header A, order, order, header B, order. When an appended page
                // continues month A, it adds no second A header.
                if (!date.equals(lastDate)) {
                    lastDate = date;
                    items.add((T) new OrderListPage.OrderTitle(lastDate));
                }
                items.add((T) order);
            }
        }
    }

    /**
     * Holds the five text views of one order row, looked up once when the holder is created.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView orderNumberText;
        public TextView dateText;
        public TextView priceText;
        public TextView stateText;

        public OrderViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(AppResources.id.business_name);
            priceText = (TextView) itemView.findViewById(AppResources.id.business_price);
            orderNumberText = (TextView) itemView.findViewById(AppResources.id.business_order);
            dateText = (TextView) itemView.findViewById(AppResources.id.business_date);
            stateText = (TextView) itemView.findViewById(AppResources.id.business_state);
        }
    }

    /**
     * The header row reuses the business_date id from the order layout and shows only the month
     * text.
     */
    public static class OrderDateViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;

        public OrderDateViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(AppResources.id.business_date);
        }
    }
}
