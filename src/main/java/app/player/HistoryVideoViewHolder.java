/*
 * Binds one video history entry into a list row: a two-line title, a name line and a time text, on
 * top of what VideoHistoryViewHolder binds. The name line shows the UGC part title when there is
 * one, otherwise the item's name with a tinted icon, otherwise nothing. shouldShowAttention
 * reports that same middle case.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.app.history.model.HistoryItem;

import tv.danmaku.bili.ui.ViewUtils;

import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

public class HistoryVideoViewHolder extends VideoHistoryViewHolder {
    private TextView titleView;
    private TextView nameView;
    private TextView timeView;

    private int iconPadding;
    private Drawable upIcon;

    public HistoryVideoViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title);
        nameView = (TextView) itemView.findViewById(R.id.name);
        timeView = (TextView) itemView.findViewById(R.id.time);

        // The icon is wrapped before tinting so DrawableCompat can apply the tint on older
        // platform versions; if the drawable is missing, upIcon stays null and names show without
        // an icon.
        Drawable DrawableUp = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_info_up);
        if (DrawableUp != null) {
            upIcon = DrawableCompat.wrap(DrawableUp);
            DrawableCompat.setTint(upIcon, ContextCompat.getColor(itemView.getContext(), R.color.history_item_content));
        }
        iconPadding = ViewUtils.dpToPx(3);
    }

    @Override
    boolean shouldShowAttention(HistoryItem data) {
        // True exactly when bindItem takes its name-with-icon branch.
        return TextUtils.isEmpty(data.getUgcPartTitle()) && !TextUtils.isEmpty(data.name);
    }


    public static HistoryVideoViewHolder create(ViewGroup parent) {
        return new HistoryVideoViewHolder(inflateWithFrame(parent, R.layout.bili_app_list_item_history_video_content_av));
    }

    @Override
    public void bindData(Object data) {
        super.bindData(data);
        // Only HistoryItem data reaches bindItem here; other types get just the base binding.
        if (data instanceof HistoryItem) {
            bindItem(((HistoryItem) data));
        }
    }

    @Override
    protected void bindItem(@NonNull HistoryItem item) {
        super.bindItem(item);
        titleView.setLines(2);
        titleView.setLineSpacing(0, 1.0f);
        titleView.setText(item.title);

        nameView.setGravity(Gravity.CENTER_VERTICAL);
        String ugcTitle = item.getUgcPartTitle();
        // Padding and icon are cleared first, so an icon set for an earlier item on this row does
        // not carry over to a part title or a hidden name.
        nameView.setCompoundDrawablePadding(0);
        nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (!TextUtils.isEmpty(ugcTitle)) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(ugcTitle);
        } else if (!TextUtils.isEmpty(item.name)) {
            nameView.setCompoundDrawablePadding(iconPadding);
            nameView.setCompoundDrawablesWithIntrinsicBounds(upIcon, null, null, null);
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(item.name);
        } else {
            nameView.setVisibility(View.GONE);
        }

        String positionText = getTimeText(item);
        timeView.setText(positionText);
    }

}
