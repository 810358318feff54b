/*
 * Shows transition choices in a RecyclerView, one row per TransitionSelectItem, drawing each row's
 * cover, name, selected state and download indicator from the item's fields. The adapter keeps the
 * caller's list itself, not a copy, so changes the caller makes to an item, such as its resState
 * during a download, appear after refreshItem or another notify call. Tapping a row makes it the
 * only selected item by rewriting isSelected on every item, redraws the whole list and then tells
 * the registered OnItemClickListener.
 */
package com.bilibili.studio.videoeditor.ms.transition;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.studio.videoeditor.EditorResources;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class TransitionAdapter extends RecyclerView.Adapter<TransitionAdapter.TransitionViewHolder> {

    public interface OnItemClickListener {

        /**
         * 转场控件点击事件
         *
         * @param item 转场
         */
        void onClick(TransitionSelectItem item);
    }

    /**
     * The constructor replaces this empty list with the caller's list; it has package access and
     * is also read by the view holder's click handler.
     */
    List<TransitionSelectItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public TransitionAdapter(@NonNull List<TransitionSelectItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public TransitionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(EditorResources.LayoutRes2.bili_app_list_item_upper_transition, parent, false);
        return new TransitionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TransitionViewHolder holder, int position) {
        final TransitionSelectItem item = items.get(position);

        // Selection is drawn through the container's selected state, so the row's drawables decide
        // how a selected item looks.
        holder.container.setSelected(item.isSelected);
        holder.nameText.setText(item.name);

        // An item whose name equals the localized string upper_l_empty gets no cover URL, a fixed
        // drawable background and no download indicators; the isEmpty check keeps a null name from
        // reaching equals.
        if (!TextUtils.isEmpty(item.name) && item.name.equals(holder.itemView.getContext().getString(EditorResources.Str.upper_l_empty))) {
            ImageLoader.getInstance().loadImage(null, holder.cover);
            holder.cover.setBackgroundResource(EditorResources.DrawableIds.upper_editor_shape_white_circle_margin_5);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().loadImage(item.coverUrl, holder.cover);
            // Passing 0 removes the background, which a recycled holder may still carry from that
            // special row.
            holder.cover.setBackgroundResource(0);
            // A resState of -1 shows the download icon, 1 shows the progress bar and 0 hides both;
            // any other value leaves whatever visibility the recycled holder already had.
            switch (item.resState) {
                case -1://重新下载
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                case 0://下载完成
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                case 1://正在下载
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void refreshItem(TransitionSelectItem item) {
        // TransitionSelectItem does not override equals, so indexOf matches by identity and the
        // argument must be the same instance that is held in the list.
        notifyItemChanged(items.indexOf(item));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * It is a non-static inner class so that its click handler can reach the adapter's items and
     * listener.
     */
    public class TransitionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public SimpleDraweeView cover;
        public ImageView downloadIcon;
        public ProgressBar progressBar;
        public TextView nameText;
        public View container;

        public TransitionViewHolder(View itemView) {
            super(itemView);
            // The whole row takes the click, not just the cover.
            itemView.setOnClickListener(this);
            cover = (SimpleDraweeView) itemView.findViewById(EditorResources.id.iv);
            downloadIcon = (ImageView) itemView.findViewById(EditorResources.id.iv_download);
            progressBar = (ProgressBar) itemView.findViewById(EditorResources.id.progress);
            nameText = (TextView) itemView.findViewById(EditorResources.id.tv);
            container = itemView.findViewById(EditorResources.id.iv_container);
        }

        /**
         * 转场item点击事件
         *
         * @param v View
         */
        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // A negative position (NO_POSITION) means the row is being removed or is not laid out
            // yet, so the tap is ignored.
            if (adapterPosition < 0) {
                return;
            }
            // Every other item's flag is cleared, so at most one item stays selected; with three
            // items and a tap on position 1 the flags become false, true, false.
            for (int i = 0; i < items.size(); i++) {
                TransitionSelectItem transitionSelectItem = items.get(i);
                if (i == adapterPosition) {
                    transitionSelectItem.isSelected = true;
                } else {
                    transitionSelectItem.isSelected = false;
                }
            }
            // A full refresh is used because the previously selected row can be anywhere in the
            // list.
            TransitionAdapter.this.notifyDataSetChanged();
            TransitionSelectItem item = items.get(adapterPosition);

            // The listener is optional; without one, the tap still changes the selection.
            if (listener != null) {
                listener.onClick(item);
            }
        }
    }
}
