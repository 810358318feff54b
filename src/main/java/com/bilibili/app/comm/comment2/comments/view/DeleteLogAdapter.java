/*
 * Lists deleted-comment log entries, followed by an optional footer that reports the reply and
 * report counts. Positions below the log count are log rows of type 1. The one position after them
 * is the footer of type 2, and it exists only while hasFooter is set. setLogs, appendLogs and
 * setCounts change this state and send the matching RecyclerView notifications. A static flag,
 * measured whenever an adapter is built, tells each log row whether to shorten its time text on a
 * narrow screen.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources2.Id;
import app.player.AppResources2.LayoutIds;
import app.player.AppResources2.StringResources;

import com.bilibili.app.comm.comment2.model.BiliCommentDeleteHistory;
import com.bilibili.commons.StringUtils;
import com.bilibili.lib.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public final class DeleteLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own list; setLogs and appendLogs copy entries into it instead of keeping the
     * caller's list.
     */
    private List<BiliCommentDeleteHistory.DeleteLog> logs = new ArrayList<>();
    /**
     * Whether the footer row is currently counted, so that setCounts notifies only when this
     * changes.
     */
    private boolean hasFooter;
    private int replyCount;
    private int reportCount;
    private boolean showAdmin;
    private String upperDesc;

    /**
     * Static, so every adapter and row shares the value measured by the most recent constructor.
     */
    private static boolean wideTimeFormat = false;

    public DeleteLogAdapter(Context context, String uploadDesc, boolean showAdmin) {
        wideTimeFormat = measureWideTimeFormat(context);
        upperDesc = uploadDesc;
        this.showAdmin = showAdmin;
    }

    static boolean isWideTimeFormat(){
        return wideTimeFormat;
    }

    /**
     * Measures a sample timestamp at 12sp against 35% of the screen width and returns true if the
     * text is wider. Example: on a screen 1080px wide the limit is 378px.
     */
    private boolean measureWideTimeFormat(Context context) {
        Paint paint =new Paint();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics));
        String time ="2017-05-21 14:23:23";
        float length= paint.measureText(time);
        float width = displayMetrics.widthPixels * 3.5f /10;
        return (width < length);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 1 ? LogViewHolder.create(parent) : FooterViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LogViewHolder) {
            ((LogViewHolder) holder).bind(logs.get(position),upperDesc);
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bindCounts(replyCount, reportCount);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position past the logs is the footer; getItemCount includes that slot only when
        // hasFooter is true.
        return position < logs.size() ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return logs.size() + (hasFooter ? 1 : 0);
    }

    public int getLogCount() {
        return logs.size();
    }

    private boolean shouldShowFooter() {
        // The footer is shown only for admin views with both counts above zero; a single zero
        // count hides it.
        return showAdmin && reportCount > 0 && replyCount > 0;
    }

    public void setCounts(int replyCount, int reportCount) {
        this.replyCount = replyCount;
        this.reportCount = reportCount;
        // Inserts or removes at logs.size(), the footer's slot right after the last log, and sends
        // nothing when visibility does not change.
        if (hasFooter != shouldShowFooter()) {
            hasFooter = shouldShowFooter();

            if (hasFooter) {
                notifyItemRangeInserted(logs.size(), 1);
            } else {
                notifyItemRangeRemoved(logs.size(), 1);
            }
        }
    }

    public void setLogs(List<BiliCommentDeleteHistory.DeleteLog> logs) {
        this.logs.clear();
        this.logs.addAll(logs);

        notifyDataSetChanged();
    }

    public void appendLogs(List<BiliCommentDeleteHistory.DeleteLog> logs) {
        // The old size is the first new position; a shown footer moves down behind the inserted
        // range.
        int startPosition = this.logs.size();
        this.logs.addAll(logs);

        notifyItemRangeInserted(startPosition, logs.size());
    }

    private static final class FooterViewHolder extends RecyclerView.ViewHolder  {
        private TextView footerText;

        FooterViewHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView;
        }

        void bindCounts(int replyCount, int reportCount) {
            // A footer at position 0 means no logs are listed, which selects the second tips
            // string; otherwise the first is used. Both take the reply count and then the report
            // count.
            String text = getAdapterPosition() == 0 ? itemView.getContext()
                    .getString(StringResources.comment2_delete_log_footer_tips_2,
                            replyCount,
                            reportCount)
                    : itemView.getContext()
                    .getString(StringResources.comment2_delete_log_footer_tips_1,
                            replyCount,
                            reportCount);
            footerText.setText(text);
        }

        static FooterViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.bili_app_list_item_comment_delete_history_footer, parent, false);
            return new FooterViewHolder(itemView);
        }
    }

    static final class LogViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView timeView;
        private TextView identifyView;
        private TextView operatorView;

        LogViewHolder(View itemView) {
            super(itemView);

            avatarView = (ImageView) itemView.findViewById(Id.avatar);
            nameView = (TextView) itemView.findViewById(Id.name);
            timeView = (TextView) itemView.findViewById(Id.time);
            identifyView = (TextView) itemView.findViewById(Id.identify);
            operatorView = (TextView) itemView.findViewById(Id.operator);
        }

        void bind(BiliCommentDeleteHistory.DeleteLog log,String upperDesc) {
            // A null log leaves the row's views as they were.
            if (log != null) {
                ImageLoader.getInstance().loadImage(log.commentUserAvatar, avatarView);
                nameView.setText(log.getUserNickName());
                if (!TextUtils.isEmpty(log.timeDesc)) {
                    //屏幕较窄时缩短时间文本
                    if (DeleteLogAdapter.isWideTimeFormat()) {
                        // Keeps only the text after the first '-', dropping the dash and
                        // everything before it.
                        int startTimeIndex = StringUtils.indexOf(log.timeDesc, "-") + 1;
                        timeView.setText(StringUtils.substring(log.timeDesc, startTimeIndex, log.timeDesc.length()));
                    } else {
                        timeView.setText(log.timeDesc);
                    }
                } else {
                    // An empty time shows a single dash.
                    timeView.setText("-");
                }
                //UP主描述
                String upIdentify = TextUtils.isEmpty(upperDesc) ? itemView.getResources().getString(StringResources.comment2_user_desc_up) : upperDesc;

                // Uploader rows show upperDesc, or the default up text when upperDesc is empty.
                // Every other row is labelled as an assistant.
                String userIdentity = log.isUploader() ? upIdentify : itemView.getResources().getString(StringResources.comment2_user_desc_assistant);
                identifyView.setText(userIdentity);
                operatorView.setText(log.operatorName);
            }
        }

        private static LogViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.bili_app_list_item_comment_delete_history_log, parent, false);
            return new LogViewHolder(itemView);
        }
    }
}
