/*
 * Shows a grid of local images in which tapping a cell asks for a preview and tapping its badge
 * goes to the selection listener. The selection list lives in ImagePickerActivity, and each badge
 * shows its image's 1-based place in that list. After any badge tap, every badge currently showing
 * a number is refreshed, so the numbers stay in sequence.
 */
package com.bilibili.bplus.baseplus.image.picker;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.DimensionUtils2;

import com.bilibili.bplus.baseplus.AppResources;
import com.bilibili.bplus.baseplus.image.picker.model.LocalImage;
import com.bilibili.lib.image.ImageLoader;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.GridViewHolder> {

    private ImagePickerActivity activity;
    private List<LocalImage> images;
    private GridItemListener listener;
    private int columnWidth;
    // 用于在图片改变时，更新内部选中效果
    private Set<TextView> selectedViews = new HashSet<>();

    public ImageGridAdapter(ImagePickerActivity activity, List<LocalImage> images2) {
        this.activity = activity;
        this.images = images2;
        this.columnWidth = DimensionUtils2.getScreenWidth(activity) / 3;
    }

    public void setListener(GridItemListener listener) {
        this.listener = listener;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(activity, AppResources.ResLayout.item_bplusbase_image_grid, null);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GridViewHolder holder, int position) {
        final LocalImage image = images.get(position);

        String url = Uri.fromFile(new File(image.getPath())).toString();
        ImageLoader.getInstance().loadImage(url, holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, so it reflects moves made since binding.
                    listener.onImagePreview(image, images, holder.getAdapterPosition());
                }
            }
        });
        // The badge's tag holds the image because updateSelectState reads it from there, both for
        // this cell and for other cells refreshed later.
        holder.selectView.setTag(image);
        updateSelectState(holder.selectView);
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first so that the refresh below sees the selection as it now
                // stands.
                if (listener != null) {
                    listener.onImageClick(image);
                }
                updateSelectState((TextView) v);

                // 更新其他Cell的状态
                Set<TextView> tempSelectViews = new HashSet<>(selectedViews);
                // The loop walks a copy because updateSelectState adds to and removes from
                // selectedViews. For example, with selection [A, B, C] and A removed, B's and C's
                // badges are refreshed here to show 1 and 2.
                for (TextView view : tempSelectViews) {
                    updateSelectState(view);
                }
            }
        });
    }

    @Override public void onViewRecycled(GridViewHolder holder) {
        super.onViewRecycled(holder);
        // A recycled badge is dropped so it is not refreshed while unbound; binding re-adds it if
        // its image is selected.
        selectedViews.remove(holder.selectView);
    }

    /**
     * The tag must be a LocalImage. A negative index means the image is not selected, which clears
     * the text and drops the view from the set.
     */
    private void updateSelectState(TextView view) {
        LocalImage image = (LocalImage) view.getTag();
        int index = image.indexOf(activity.getSelectedImages());
        if (index >= 0) {
            view.setSelected(true);
            // Index 0 shows "1".
            int number = index + 1;
            view.setText(number + "");

            selectedViews.add(view);
        } else {
            view.setSelected(false);
            view.setText("");

            selectedViews.remove(view);
        }
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    static class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView selectView;

        public GridViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(AppResources.ResId.image);
            selectView = (TextView) view.findViewById(AppResources.ResId.select);
        }
    }

    interface GridItemListener {
        void onImageClick(LocalImage image);

        void onImagePreview(LocalImage image, List<LocalImage> images2, int position);
    }
}
