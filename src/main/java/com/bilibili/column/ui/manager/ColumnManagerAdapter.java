/*
 * Binds column article and draft records into RecyclerView rows and reports row taps to one
 * ItemActionListener as numeric action codes. The adapter owns the backing list: setItems replaces
 * it, addItems appends to it, and removeItem deletes one entry by id, each followed by a full
 * refresh. Every row is an ItemViewHolder that caches its views and two label strings, then on
 * bind shows the title, the first cover image and a bottom line. The bottom line differs by type:
 * drafts show their last modification time, and other items show either a coloured status or their
 * view and comment counts, depending on their state code.
 */
package com.bilibili.column.ui.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ColumnImageLoader;
import app.ColumnRes;
import tv.danmaku.bili.utils.CountFormatter;

import com.bilibili.column.api.response.ColumnBaseItemData;
import com.bilibili.column.api.response.ColumnDraftData;
import com.bilibili.column.base.ColumnApplication;
import com.bilibili.column.base.UrlConstants;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.helper.RelativeDateFormatter;
import com.bilibili.lib.image.ScalableImageView;

import java.util.ArrayList;
import java.util.List;

public class ColumnManagerAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty and is never null; setItems may swap in the caller's own list object, so later
     * edits through this adapter change that list.
     */
    private List<ColumnBaseItemData> items = new ArrayList<>();
    /**
     * Passed to every holder created; receives action 1 for a row tap, 2 for the "more" view and 3
     * for the status line of an errored item.
     */
    private ItemActionListener clickListener;

    public ColumnManagerAdapter(ItemActionListener lis) {
        this.clickListener = lis;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ItemViewHolder.create(parent, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from ItemViewHolder.create, so this check passes for every row.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Linear search by id that stops at the first match, so only one entry is removed if ids
     * repeat; an unknown id leaves the list unchanged and skips the refresh.
     */
    public void removeItem(int id) {
        ColumnBaseItemData data = null;
        for (ColumnBaseItemData item : items) {
            if (item.id == id) {
                data = item;
                break;
            }
        }

        if (data != null) {
            items.remove(data);
            notifyDataSetChanged();
        }
    }

    /**
     * A non-null list is stored as the backing list itself through an unchecked cast, not copied;
     * null clears the current list instead, so the adapter then shows zero rows.
     */
    public void setItems(List<? extends ColumnBaseItemData> data) {
        if (data != null) {
            this.items = (List<ColumnBaseItemData>) data;
        } else {
            this.items.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * Appends to whatever list is current, which may be the one passed to setItems; a null
     * argument is ignored and no refresh is sent.
     */
    public void addItems(List<? extends ColumnBaseItemData> data) {
        if (this.items == null) {
            return;
        }

        if (data != null) {
            this.items.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * The object is the bound ColumnBaseItemData; see the clickListener field for the action
     * codes.
     */
    public interface ItemActionListener {
        void onItemAction(Object obj, int action);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private ScalableImageView coverImage;
        private TextView titleView;
        private TextView viewCountView;
        private TextView commentCountView;
        private TextView statusView;
        private TextView moreView;

        private ItemActionListener callback;

        private ColumnBaseItemData item;
        private String viewLabel;
        private String commentLabel;

        /**
         * Label strings and view lookups happen once per holder, so bind only sets values and does
         * no findViewById.
         */
        private ItemViewHolder(View itemView, ItemActionListener callback) {
            super(itemView);
            viewLabel = itemView.getContext().getString(ColumnRes.StringRes2.column_mananger_bottom_view);
            commentLabel = itemView.getContext().getString(ColumnRes.StringRes2.column_mananger_bottom_comm);
            coverImage = (ScalableImageView) itemView.findViewById(ColumnRes.IdRes2.item_img);
            titleView = (TextView) itemView.findViewById(ColumnRes.IdRes2.title_tv);
            statusView = (TextView) itemView.findViewById(ColumnRes.IdRes2.status_tv);
            viewCountView = (TextView) itemView.findViewById(ColumnRes.IdRes2.eye_tv);
            commentCountView = (TextView) itemView.findViewById(ColumnRes.IdRes2.comm_tv);
            moreView = (TextView) itemView.findViewById(ColumnRes.IdRes2.more_tv);

            this.callback = callback;

            // The lambda reads the item field at click time, so it always reports the record bound
            // most recently, not the one bound when the holder was made.
            itemView.setOnClickListener(view -> {
                callback.onItemAction(item, 1);
            });
        }

        /**
         * Anything that is not a ColumnBaseItemData is ignored and the row keeps its previous
         * content.
         */
        public void bind(Object obj) {
            if (!(obj instanceof ColumnBaseItemData)) {
                return;
            }

            item = (ColumnBaseItemData) obj;

            titleView.setText(item.title);

            // Only the first image is used; a null or empty list leaves an empty URL, which is
            // passed to the loader unchanged.
            String url = "";
            if (item.imageUrlList != null && item.imageUrlList.size() > 0) {
                url = item.imageUrlList.get(0);
            }

            // Non-empty URLs that do not start with the http scheme constant get the https prefix
            // prepended; URLs that already start with it, including https ones, are left as they
            // are.
            if (!TextUtils.isEmpty(url) && !url.startsWith(UrlConstants.ProtocolPrefixes.httpScheme)) {
                url = UrlConstants.ProtocolPrefixes.httpsPrefix + url;
            }
            ColumnImageLoader.INSTANCE.loadImage(url, coverImage);

            bindStatus(item.state);

            // Visibility and listener are reset on every bind because recycled holders keep
            // whatever a previous bind left.
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(view -> {
                callback.onItemAction(item, 2);
            });
        }

        /**
         * Drafts show their modification time; every other item type goes through the state-code
         * switch.
         */
        private void bindStatus(int status) {
            if (item instanceof ColumnDraftData.Drafts) {
                bindDraft();
            } else {
                bindErrorState(status);
            }
        }

        /**
         * Both count texts are filled first but every bottom view starts hidden, and each case
         * below turns on only what it needs; a leftover status click listener from a recycled row
         * is cleared the same way.
         */
        private void bindErrorState(int status) {
            viewCountView.setText(formatCount(item.stats.view, viewLabel));
            commentCountView.setText(formatCount(item.stats.reply, commentLabel));
            statusView.setVisibility(View.GONE);
            statusView.setOnClickListener(null);
            viewCountView.setVisibility(View.GONE);
            commentCountView.setVisibility(View.GONE);

            Context c = statusView.getContext();
            // With no context the row keeps all three bottom views hidden.
            if (c == null) {
                return;
            }

            String text;
            // Codes -11, -10, -3, 3 and 6 show a red error line that is clickable (action 3); 2
            // and -2 show the pending text; 5 shows the re-edit pending text; 0, 4 and 7 reveal
            // the counts; any other code leaves the bottom line empty.
            switch (status) {
                case -11:
                case -10:
                case -3:
                case 3:
                case 6:
                    // error state
                    text = c.getString(ColumnRes.StringRes2.column_mananger_bottom_error, ColumnUtils.getStringRes(errorStringRes(status)));
                    setStatus(text, ColumnRes.ColorRes2.column_manager_item_text_error, true, ColumnRes.DrawableRes2.ic_error);
                    statusView.setOnClickListener((View v) -> {
                        callback.onItemAction(item, 3);
                    });
                    break;
                case 2:
                case -2:
                    // wait for passing
                    text = ColumnUtils.getStringRes(ColumnRes.StringRes2.column_mananger_bottom_check);
                    setStatus(text, ColumnRes.ColorRes2.column_manager_item_text_check, false, 0);
                    break;
                case 5:
                    // reedit state
                    text = ColumnUtils.getStringRes(ColumnRes.StringRes2.column_mananger_bottom_reedit_check);
                    setStatus(text, ColumnRes.ColorRes2.column_manager_item_text_check, false, 0);
                    break;
                case 0:
                case 4:
                case 7:
                    viewCountView.setVisibility(View.VISIBLE);
                    commentCountView.setVisibility(View.VISIBLE);
                    break;
                default:
            }
        }

        /**
         * The error case passes showDrawable true with the error icon; the other cases pass false
         * and 0, which also removes any icon and padding left by a recycled error row.
         */
        private void setStatus(String text, @ColorRes int color, boolean showDrawable, @DrawableRes int drawable) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setTextColor(ColumnUtils.getColorCompat(color));
            statusView.setText(text);
            if (showDrawable) {
                // setCompoundDrawables uses the drawable's existing bounds, so the icon shows only
                // if those bounds were set when it was obtained.
                statusView.setCompoundDrawables(ColumnUtils.getDrawableCompat(drawable), null, null, null);
                statusView.setCompoundDrawablePadding(ColumnUtils.dpToPx(ColumnApplication.getInstance().getApplication(), 6));
            } else {
                statusView.setCompoundDrawables(null, null, null, null);
                statusView.setCompoundDrawablePadding(0);
            }
        }

        /**
         * Maps each of the five error codes to its reason string and returns 0 for anything else;
         * bindErrorState calls it only for those five codes, so the 0 result is never formatted.
         */
        @StringRes private int errorStringRes(int status) {
            int s = 0;
            switch (status) {
                case -11:
                case -10:
                    s = ColumnRes.StringRes2.column_mananger_bottom_error_lock;
                    break;
                case 3:
                case -3:
                    s = ColumnRes.StringRes2.column_mananger_bottom_error_back;
                    break;
                case 6:
                    s = ColumnRes.StringRes2.column_mananger_bottom_reedit_error;
                    break;
                default:
                    break;
            }

            return s;
        }

        private String formatCount(int count, String prefix) {
            return CountFormatter.formatCount(count, prefix);
        }

        /**
         * Hides all three bottom views, then reuses the view-count TextView as the slot for the
         * draft's modification time.
         */
        private void bindDraft() {
            statusView.setVisibility(View.GONE);
            viewCountView.setVisibility(View.GONE);
            commentCountView.setVisibility(View.GONE);
            statusView.setOnClickListener(null);

            TextView mView = viewCountView;
            Context c = mView.getContext();
            if (c == null) {
                return;
            }

            // mtime is multiplied by 1000, so it is read as seconds and turned into milliseconds;
            // a zero or negative value, or a null formatted string, leaves the slot hidden.
            if (item.mtime > 0L) {
                String m = RelativeDateFormatter.formatShortDateTime(item.mtime * 1000L);
                if (m != null) {
                    int size = ColumnUtils.dpToPx(c, 16);
                    mView.setVisibility(View.VISIBLE);
                    // Clears any icon or padding that a published row may have left on this
                    // recycled view.
                    mView.setCompoundDrawables(null, null, null, null);
                    mView.setCompoundDrawablePadding(0);
                    // widen the space between date and time with a transparent span
                    SpannableString content = new SpannableString(m);
                    ColorDrawable d = new ColorDrawable(Color.TRANSPARENT);
                    // A transparent drawable 16dp wide and 1px high makes the gap visible without
                    // drawing anything.
                    d.setBounds(0, 0, size, 1);
                    // Only the first space gets replaced, so in a "date time" string the span sits
                    // between the two parts.
                    int pos = m.indexOf(" ");
                    content.setSpan(new ImageSpan(d), pos, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mView.setText(content);
                }
            }
        }

        /**
         * Inflates with attachToRoot false because RecyclerView attaches the row itself.
         */
        public static ItemViewHolder create(ViewGroup parent, ItemActionListener callback) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(ColumnRes.LayoutRes2.bili_column_layout_list_item_column_manager, parent, false);
            return new ItemViewHolder(itemView, callback);
        }
    }
}
