/*
 * Shows system notifications in a simpler list, using the base class's paging, list storage and
 * callbacks. It has its own holder with title, text and time, and divider lines between rows. The
 * first page is requested directly in onActivityCreated, and long-pressing a row copies its text.
 */
package com.bilibili.bplus.privateletter.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.text.method.LinkMovementMethod;

import app.player.ClipboardUtils;
import common.R;
import app.player.TimeFormatter3;
import app.player.ToastHelper;

import com.bilibili.bplus.privateletter.notification.api.BiliNotification;
import com.bilibili.lib.account.BiliAccount;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class SystemNotificationFragment extends BaseNotificationFragment {
    static class SystemNotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView titleView;
        TextView contentView;
        TextView timeView;

        /**
         * Both the row and the text view copy on long press. The click listener is registered on
         * the row only.
         */
        public SystemNotificationViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            contentView = (TextView) itemView.findViewById(R.id.text1);
            timeView = (TextView) itemView.findViewById(R.id.text2);
            itemView.setOnLongClickListener(this);
            contentView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }

        // Copies the notification text to the clipboard.
        @Override
        public boolean onLongClick(View v) {
            // Returns false when there is no text, so the long press is left for other handlers.
            boolean consumed = false;
            CharSequence content = contentView.getText();
            if (content.length() > 0) {
                // Uses the application context, so the copy and the toast do not keep a reference
                // to the activity.
                Context context = contentView.getContext().getApplicationContext();
                ClipboardUtils.copyToClipboard(context, content.toString());
                ToastHelper.showShort(context, R.string.copy_success);
                consumed = true;
            }
            return consumed;
        }
    }

    public SystemNotificationFragment() {
        // The type is set before onCreate, so base-class requests and track codes use NOTIFY from
        // the start.
        notificationType = NotificationManager.Type.NOTIFY;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is sent here directly, with a null cursor, instead of through loadFirstPage.
        // That means the `loading` flag and the footer spinner are not set for it.
        showLoading();
        String accessKey = BiliAccount.getInstance(getContext()).getAccessKey();
        getApi().getSysNotifications(accessKey, null).enqueue(new NotificationListCallback());
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(Context context) {
        return new DividerItemDecoration(context);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new SystemNotificationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_layout_list_notification_sys, parent, false));
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, BiliNotification notification) {
        // The cast holds because createViewHolder here only ever creates
        // SystemNotificationViewHolder.
        SystemNotificationViewHolder systemNotificationViewHolder = (SystemNotificationViewHolder) holder;
        // Unlike the base class, the title view gets the title text and the content view gets the
        // escaped content (with true as the argument).
        systemNotificationViewHolder.titleView.setText(notification.escapeTitleAndExt());
        systemNotificationViewHolder.contentView.setText(notification.escapeContent(true));
        // Link handling is installed only for items with neither a content nor a title URI, and
        // taken off a recycled holder otherwise. setMovementMethod does nothing when the method
        // is already the one set.
        systemNotificationViewHolder.contentView.setMovementMethod(null == notification.mContentUri && null == notification.mTitleUri
                ? LinkMovementMethod.getInstance() : null);
        try {
            // Same time handling as the base class: parse in the device time zone, show relative
            // time, and fall back to the raw string when parsing fails.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = dateFormat.parse(notification.mTime);
            long timestamp = date.getTime() / 1000L;
            systemNotificationViewHolder.timeView.setText(TimeFormatter3.formatRelativeTime(getActivity(), timestamp));
        } catch (ParseException e) {
            systemNotificationViewHolder.timeView.setText(notification.mTime);
        }
    }
}
