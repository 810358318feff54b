/*
 * Shows a feedback conversation in a RecyclerView, picking a layout for each message and rendering
 * it as text, as a log-file label, as an image, or as both. Each bind also gets the previous
 * message, so a timestamp appears only after a gap of more than five minutes. Tapping an image
 * opens LiveImageViewerActivity over the shared images list. The viewer starts at the image whose
 * mId matches the tapped message's ctime. The items list is kept by reference, so later changes to
 * it show on the next bind.
 */
package com.bilibili.norraria.videoliveplayer.ui.userfeedback;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.R;

import com.bilibili.norraria.videoliveplayer.net.beans.userfeedback.LiveUserFeedBackImage;
import com.bilibili.norraria.videoliveplayer.net.beans.userfeedback.LiveUserFeedBackItem;
import com.bilibili.norraria.videoliveplayer.ui.userfeedback.utils.LiveImageViewerActivity;
import com.bilibili.norraria.videoliveplayer.ui.userfeedback.utils.TimeFormatter;
import com.bilibili.lib.image.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class FeedbackMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemCount treats a null list as empty, but getItemViewType and onBindViewHolder index the
     * list directly.
     */
    private List<LiveUserFeedBackItem> items;
    /**
     * Defaults to an empty list, so the click handler's search needs no null check when the
     * constructor gets null.
     */
    private ArrayList<LiveUserFeedBackImage> images = new ArrayList<>();

    FeedbackMessageAdapter(List<LiveUserFeedBackItem> items, ArrayList<LiveUserFeedBackImage> mImages) {
        this.items = items;
        if (mImages != null) {
            this.images = mImages;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return FeedbackViewHolder.create(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeedbackViewHolder) {
            // Position 0 has no earlier message, so null is passed and bind hides the time label.
            if (position > 0) {
                ((FeedbackViewHolder) holder).bind(items.get(position - 1), items.get(position));
            } else {
                ((FeedbackViewHolder) holder).bind(null, items.get(position));
            }
            // The listener is set again on every bind because a recycled holder can come back at a
            // different position.
            setImageClickListener(holder);
        }
    }

    private void setImageClickListener(RecyclerView.ViewHolder holder) {
        ((FeedbackViewHolder) holder).coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind time, so it reflects
                // where the holder is now.
                LiveUserFeedBackItem item = items.get(holder.getAdapterPosition());
                if (item != null && !TextUtils.isEmpty(item.imgUrl)) {
                    Context context = v.getContext();
                    // If no image id matches, start stays 0 and the viewer opens at the first
                    // image.
                    int start = 0;
                    //计算第一张图的index
                    for (int i = 0; i < images.size(); i++) {
                        // Ids are compared as decimal strings. For example, a message with ctime
                        // 1500000000 matches an image whose mId is "1500000000".
                        if (String.valueOf(item.ctime).equals(images.get(i).mId)) {
                            start = i;
                            break;
                        }
                    }
                    context.startActivity(LiveImageViewerActivity.createIntent(context, images, start));
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        LiveUserFeedBackItem item = items.get(position);
        // Type 1 messages get view type 1. All others get 2 when they carry a log URL and 0 when
        // they don't.
        if (item.type == 1) {
            return 1;
        } else {
            return TextUtils.isEmpty(item.logUrl) ? 0 : 2;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Both layouts are searched for the same four view ids.
     */
    private static class FeedbackViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView coverView;
        TextView contentView;
        TextView titleView;
        TextView timeView;

        public FeedbackViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            coverView = itemView.findViewById(R.id.cover);
            contentView = itemView.findViewById(R.id.content);
            timeView = itemView.findViewById(R.id.time);
        }

        public static FeedbackViewHolder create(ViewGroup parent, int viewType) {
            int layout;
            // Only view type 1 gets the customer layout. Types 0 and 2 share the mine layout.
            if (viewType == 1) {
                layout = R.layout.bili_live_item_user_feedback_customer;
            } else {
                layout = R.layout.bili_live_item_user_feedback_mine;
            }
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new FeedbackViewHolder(itemView);
        }

        public void bind(LiveUserFeedBackItem oldData, LiveUserFeedBackItem data) {
            if (data != null) {
                titleView.setText(data.type == 1 ? getStringSafe(itemView.getContext(), R.string.live_feedback_smart_service) : getStringSafe(itemView.getContext(), R.string.live_feedback_service_me));
                // There are four cases, set by which of imgUrl and logUrl are empty. Neither shows
                // the text content. Log only shows a gray log-file label. Image only shows just
                // the cover. Both show the cover and the log label.
                if (TextUtils.isEmpty(data.imgUrl) && TextUtils.isEmpty(data.logUrl)) {
                    coverView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(data.content);
                } else if (!TextUtils.isEmpty(data.logUrl) && TextUtils.isEmpty(data.imgUrl)) {
                    coverView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(getStringWithValue(itemView.getContext(), R.string.live_feedback_log_file, data.ctime));
                    contentView.setTextColor(itemView.getResources().getColor(R.color.gray));
                } else if (!TextUtils.isEmpty(data.imgUrl) && TextUtils.isEmpty(data.logUrl)) {
                    coverView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    ImageLoader.getInstance().loadImage(data.imgUrl, coverView);
                } else {
                    coverView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(getStringWithValue(itemView.getContext(), R.string.live_feedback_log_file, data.ctime));
                    contentView.setTextColor(itemView.getResources().getColor(R.color.gray));
                    ImageLoader.getInstance().loadImage(data.imgUrl, coverView);
                }
                if (oldData != null) {
                    // ctime is multiplied by 1000 for formatTime, so the gap is in seconds. The
                    // time shows only when this message is more than 300 seconds after the
                    // previous one. For example, ctimes 1000 then 1301 show it, but 1000 then 1300
                    // hide it.
                    if (data.ctime - oldData.ctime > 300) {
                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(TimeFormatter.formatTime(data.ctime * 1000));
                    } else {
                        timeView.setVisibility(View.GONE);
                    }
                } else {
                    timeView.setVisibility(View.GONE);
                }
            }
        }

        private String getStringSafe(Context context, @StringRes int resId) {
            // Returns "" when the view has no context instead of throwing.
            return context == null ? "" : context.getString(resId);
        }

        private String getStringWithValue(Context context, @StringRes int resId, long value) {
            // The value is added right after the resource text with no separator. For example,
            // ctime 1500000000 is appended as "1500000000".
            return context == null ? "" : context.getString(resId) + String.valueOf(value);
        }
    }
}
