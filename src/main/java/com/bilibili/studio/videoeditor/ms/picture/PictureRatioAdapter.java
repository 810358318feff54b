/*
 * Shows a fixed row of seven picture ratio choices in a RecyclerView and keeps at most one of them
 * selected. Selection lives in the isSelected flag of each PictureRatioBean; selectClosestRatio
 * and item taps both rewrite every flag and redraw the whole list, and a tap also passes the
 * chosen bean to the listener. The getters read the selection back by scanning the flags.
 */
package com.bilibili.studio.videoeditor.ms.picture;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ScreenUtils4;

import com.bilibili.studio.videoeditor.EditorResources;

import java.util.ArrayList;
import java.util.List;

public class PictureRatioAdapter extends RecyclerView.Adapter<PictureRatioAdapter.PictureRatioViewHolder> {

    private List<PictureRatioBean> ratios = new ArrayList<>();
    private RatioSelectListener listener;

    /**
     * Each ratio is width over height as a float, listed in display order; all start unselected,
     * so the getters report no selection until one is set.
     */
    public PictureRatioAdapter(Context context) {
        ratios.add(new PictureRatioBean(context.getString(EditorResources.Str.video_editor_picture_ratio_16_9), false, 1.777f, EditorResources.DrawableIds.editor_picture_16_9_selector));
        ratios.add(new PictureRatioBean(context.getString(EditorResources.Str.video_editor_picture_ratio_4_3), false, 1.333f, EditorResources.DrawableIds.editor_picture_4_3_selector));
        ratios.add(new PictureRatioBean(context.getString(EditorResources.Str.video_editor_picture_ratio_2_1), false,2f, EditorResources.DrawableIds.editor_picture_2_1_selector));
        ratios.add(new PictureRatioBean(context.getString(EditorResources.Str.video_editor_picture_ratio_1_1), false,1f, EditorResources.DrawableIds.editor_picture_1_1_selector));
        ratios.add(new PictureRatioBean(context.getString(EditorResources.Str.video_editor_picture_ratio_1_2), false,0.5f, EditorResources.DrawableIds.editor_picture_1_2_selector));
        ratios.add(new PictureRatioBean(context.getString(EditorResources.Str.video_editor_picture_ratio_3_4), false,0.75f, EditorResources.DrawableIds.editor_picture_3_4_selector));
        ratios.add(new PictureRatioBean(context.getString(EditorResources.Str.video_editor_picture_ratio_9_16), false,0.5625f, EditorResources.DrawableIds.editor_picture_9_16_selector));
    }

    @NonNull
    @Override
    public PictureRatioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(EditorResources.LayoutRes2.bili_app_list_item_upper_picture_ratio, parent, false);
        // When this value is 0 the inflated layout's own width is kept; otherwise the item is made
        // twice that value wide.
        float width = ScreenUtils4.getScreenWidthRatio(parent.getContext(), 13f);
        if (width != 0) {
            v.getLayoutParams().width = (int) (width * 2);
        }
        return new PictureRatioViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PictureRatioViewHolder itemHolder, int position) {
        PictureRatioBean item = ratios.get(position);
        itemHolder.label.setText(item.name);
        // The same flag goes to the row, the icon and the label so that the selected state of each
        // view matches the bean.
        itemHolder.itemView.setSelected(item.isSelected);
        itemHolder.icon.setImageResource(item.imgRes);
        itemHolder.icon.setSelected(item.isSelected);
        itemHolder.label.setSelected(item.isSelected);
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    /**
     * A linear search for the smallest distance; with strict less-than, ties keep the earlier
     * entry. Example: 1.5 is 0.277 from 1.777 and 0.167 from 1.333, so the 4:3 entry wins. Any
     * finite input selects exactly one entry, since the list is never empty.
     */
    public void selectClosestRatio(float ratio) {
        float minDiff = Float.MAX_VALUE;
        PictureRatioBean closest = null;
        for (PictureRatioBean ratioBean : ratios) {
            final float diff = Math.abs(ratio - ratioBean.ratio);
            if (diff < minDiff) {
                minDiff = diff;
                closest = ratioBean;
            }
        }
        for (PictureRatioBean ratioBean : ratios) {
            if (ratioBean == closest) {
                ratioBean.isSelected = true;
            } else {
                ratioBean.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        int n = ratios.size();
        for (int index = 0; index < n; ++index) {
            PictureRatioBean item = ratios.get(index);
            if (item.isSelected) {
                return index;
            }
        }
        // No selection also yields 0, the same result as the first entry being selected;
        // getSelectedRatio returns null in that case instead.
        return 0;
    }

    public PictureRatioBean getSelectedRatio() {
        int n = ratios.size();
        for (int index = 0; index < n; ++index) {
            PictureRatioBean item = ratios.get(index);
            if (item.isSelected) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the adapter's own list, so changes made through it show up on the next refresh.
     */
    public List<PictureRatioBean> getRatios() {
        return ratios;
    }

    public void setRatioSelectListener(RatioSelectListener listener) {
        this.listener = listener;
    }

    public class PictureRatioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView label;
        public ImageView icon;

        public PictureRatioViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            label = itemView.findViewById(EditorResources.IdRes2.tv);
            icon = itemView.findViewById(EditorResources.IdRes2.iv);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is negative (NO_POSITION) while the item is being removed or is
            // not laid out, so such taps are ignored.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition >= 0) {
                for (int index = 0; index < ratios.size(); ++index) {
                    PictureRatioBean item = ratios.get(index);
                    if (index == adapterPosition) {
                        item.isSelected = true;
                    } else {
                        item.isSelected = false;
                    }
                }
                notifyDataSetChanged();
                // The listener is told after the list is redrawn and receives the bean at the
                // tapped position.
                PictureRatioBean item = ratios.get(adapterPosition);
                if (listener != null) {
                    listener.onClick(item);
                }
            }
        }
    }

    public interface RatioSelectListener {
        void onClick(PictureRatioBean bean);
    }
}
