/*
 * Shows the paged list of up notifications in a RecyclerView with pull-to-refresh and load-more.
 * Each request goes through getNotificationApi and is answered by an UpListCallback, which clears
 * the loading flag and merges the page into a SortedList. The SortedList's callback pushes changes
 * to the adapter, which reads its rows straight from that list. The cursor of the last entry in
 * each non-empty page is kept in lastCursor and sent with the next load-more request. onCreate
 * must run before the view hooks, because it builds both the adapter and the list they use.
 */
package com.bilibili.bplus.privateletter.notification;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.LoadMoreFragment;
import app.player.PrivateLetterResources;
import app.player.RecyclerAdapterUpdateCallback;
import app.player.TimeFormatter3;
import app.player.UpAssistantManager;

import com.bilibili.bplus.privateletter.notification.api.NotificationApi;
import com.bilibili.bplus.privateletter.notification.api.UpNotification;
import com.bilibili.bplus.privateletter.utils.ApiErrorUtils;
import com.bilibili.bplus.privateletter.utils.FilterUtils;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UpNotificationFragment extends LoadMoreFragment {

    /**
     * Kept ordered by UpDiffCallback; the adapter reads both its count and its rows from here, so
     * this list is the only source of displayed rows.
     */
    SortedList<UpNotification> notificationList;
    RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter;
    /**
     * True while a load-more or refresh request is in flight; loadMore and refresh do nothing
     * while it is set, and both callback outcomes clear it. The first request from
     * onActivityCreated does not set it.
     */
    boolean loading;

    /**
     * Cursor of the last entry in the most recently received non-empty page; it stays empty until
     * such a page arrives, which keeps hasCursor false.
     */
    private String lastCursor;
    private NotificationApi notificationApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created first because UpDiffCallback forwards every list change to it, so
        // the list's callback needs it at construction.
        adapter = createAdapter();
        notificationList = new SortedList<>(UpNotification.class,
                new UpDiffCallback(adapter));
    }

    /**
     * Sort and diff rules for the SortedList: identity is the notification id, and a row is
     * redrawn only when the id, type or title differ.
     */
    static class UpDiffCallback extends RecyclerAdapterUpdateCallback<UpNotification> {

        public UpDiffCallback(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        @Override
        public boolean areContentsTheSame(UpNotification oldItem, UpNotification newItem) {
            return oldItem.notificationId == newItem.notificationId
                    && oldItem.notificationType == newItem.notificationType
                    && TextUtils.equals(oldItem.title, newItem.title);
        }

        @Override
        public boolean areItemsTheSame(UpNotification oldItem, UpNotification newItem) {
            return oldItem.notificationId == newItem.notificationId;
        }

        @Override
        public int compare(UpNotification o1, UpNotification o2) {
            // Equal ids compare as 0, so a notification received again, for example after a
            // refresh, is matched by areItemsTheSame and replaced in place instead of being added
            // twice.
            if (o1.notificationId == o2.notificationId) {
                return 0;
            }

            // The arguments are swapped to sort by cursor in descending order. The comparison is
            // lexicographic on strings, so "9" sorts before "10".
            return o2.cursor.compareTo(o1.cursor);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoading();
        // Loads the first page with a null cursor. Opening the list also marks every up
        // notification as read.
        getNotificationApi()
                .getUpNotifications(BiliAccount.getInstance(getContext()).getAccessKey(), null)
                .enqueue(new UpListCallback());
        UpAssistantManager.getInstance().markAllRead(true);
    }

    /**
     * Requests the page that follows cursor; repeated calls while a request is pending are ignored
     * because of the loading flag.
     */
    private void loadMore(String cursor) {
        if (!loading) {
            showFooterLoading();
            loading = true;
            String accessKey = BiliAccount.getInstance(getContext()).getAccessKey();
           getNotificationApi()
                    .getUpNotifications(accessKey, cursor)
                    .enqueue(new UpListCallback());
        }
    }

    /**
     * Fetches the first page again without clearing the list. The SortedList merges the new rows
     * with the existing ones by id, and the callback then sets lastCursor from this page's last
     * entry.
     */
    private void refresh() {
        if (!loading) {
            showFooterLoading();
            loading = true;
            String accessKey = BiliAccount.getInstance(getContext()).getAccessKey();
            getNotificationApi()
                    .getUpNotifications(accessKey, null)
                    .enqueue(new UpListCallback());
        }
    }

    /**
     * Created on first use and reused after that; it is protected so a subclass can supply another
     * implementation.
     */
    protected NotificationApi getNotificationApi() {
        if (notificationApi == null) {
            notificationApi = ServiceFactory.createService(NotificationApi.class);
        }
        return notificationApi;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        refresh();
    }

    @NonNull
    private RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        // Rows come from notificationList by position; creating and binding holders is delegated
        // to the fragment's overridable methods.
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return UpNotificationFragment.this.createViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindNotification(holder, notificationList.get(position));
            }

            @Override
            public int getItemCount() {
                return notificationList.size();
            }
        };
    }

    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new UpViewHolder(parent);
    }

    protected void bindNotification(RecyclerView.ViewHolder holder, UpNotification notification) {
        // Only UpViewHolder instances are bound; holders of any other type are left untouched.
        if (holder instanceof UpViewHolder) {
            UpViewHolder UpViewHolder = (UpViewHolder) holder;
            try {
                // timeAt is parsed as "yyyy-MM-dd HH:mm:ss" in the device time zone. The
                // millisecond result is divided by 1000 because the formatter takes seconds, and
                // if parsing fails the raw string is shown instead.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = dateFormat.parse(notification.timeAt);
                UpViewHolder.time.setText(TimeFormatter3.formatRelativeTime(getActivity(), date.getTime() / 1000));
            } catch (ParseException e) {
                UpViewHolder.time.setText(notification.timeAt);
            }

            UpViewHolder.title.setText(notification.title == null ? "" : notification.title);
            // The content is turned into emoticon spans. LinkMovementMethod makes clickable spans
            // respond to taps, and it is set only when missing because holders are reused.
            UpViewHolder.content.setText(FilterUtils.buildEmoticonSpans(notification.content));
            if (UpViewHolder.content.getMovementMethod() != LinkMovementMethod.getInstance()) {
                UpViewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // The row and the content view both carry the bound notification as their tag.
            holder.itemView.setTag(notification);
            UpViewHolder.content.setTag(notification);
        }
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // The adapter is created in onCreate and outlives the view, so it is detached first to
        // drop the RecyclerView's link to it.
        getRecyclerView().setAdapter(null);
        super.onDestroyView();
    }

    /**
     * Load-more hooks for LoadMoreFragment: the next page is requested with lastCursor, this is
     * allowed only when no request is pending, and it is offered only once a cursor exists.
     */
    @Override
    protected void onLoadMore() {
        loadMore(lastCursor);
    }

    @Override
    protected boolean canLoadMore() {
        return !loading;
    }

    @Override
    protected boolean hasCursor() {
        return !TextUtils.isEmpty(lastCursor);
    }

    @Override
    public void showEmptyTips() {

        // Replaces the base empty state with the up-specific image and tip text.
        showEmptyTips(PrivateLetterResources.drawable.ic_holder_empty);
        mLoadingView.setTipsText(PrivateLetterResources.string.notification_up_nothing_tip);
    }

    /**
     * Looks up each view of the up notification row once; bindNotification fills in the time,
     * title and content.
     */
    static class UpViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView tip;
        TextView time;
        TextView title;
        TextView content;
        public UpViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(PrivateLetterResources.layout.bili_app_layout_list_notification_up, parent, false));
            cover = (ImageView) itemView.findViewById(PrivateLetterResources.id.cover);
            tip = (TextView) itemView.findViewById(PrivateLetterResources.id.tip);
            time = (TextView) itemView.findViewById(PrivateLetterResources.id.time);
            title = (TextView) itemView.findViewById(PrivateLetterResources.id.title);
            content = (TextView) itemView.findViewById(PrivateLetterResources.id.content);
        }
    }

    class UpListCallback extends ApiCallback<List<UpNotification>> {

        @Override
        public boolean isCancel() {
            // Results are dropped once the fragment is no longer attached to an activity.
            return getActivity() == null;
        }

        @Override
        public void onError(Throwable t) {
            // Auth failures also get a toast; every failure shows the error tips and stops any
            // refresh or footer spinner.
            if (ApiErrorUtils.isAuthError(t)) {
                ApiErrorUtils.showAuthErrorToast(getActivity(), true);
            }
            showErrorTips();
            setRefreshCompleted();
            hideFooterLoading();
            loading = false;
        }

        @Override
        public void onSuccess(List<UpNotification> notifications) {
            hideLoading();
            hideErrorTips();
            setRefreshCompleted();
            hideFooterLoading();
            loading = false;
            if (notifications == null) {
                showEmptyTips();
            } else {
                // A page counts as empty only when no earlier page has set lastCursor. For
                // example, a first page of 40 entries stores the 40th entry's cursor; if the next
                // page is empty, the list and cursor stay as they are and no empty tips appear.
                if (notifications.size() != 0 || !TextUtils.isEmpty(lastCursor)) {
                    // Batching makes the SortedList send its changes to the adapter together at
                    // endBatchedUpdates.
                    notificationList.beginBatchedUpdates();
                    notificationList.addAll(notifications);
                    notificationList.endBatchedUpdates();
                    if (notifications.size() > 0) {
                        // The cursor is taken from the page in the order it was received, not from
                        // the sorted list.
                        lastCursor = notifications.get(notifications.size() - 1).cursor;
                    }
                } else {
                    showEmptyTips();
                }
            }
        }
    }
}
