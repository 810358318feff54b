/*
 * Shows a list of image folders and reports a tapped folder through a listener. Each row holds the
 * folder's name and a 56dp thumbnail of its first image. The adapter reads the list it is given in
 * place, so changes to that list show once the adapter is notified. The listener may be set or
 * replaced at any time, because each click reads the field when it fires.
 */
package com.bilibili.bplus.baseplus.image.picker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.DimensionUtils2;

import com.bilibili.bplus.baseplus.AppResources;
import com.bilibili.bplus.baseplus.image.picker.model.ImageFolder2;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.image.ImageLoader;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;

import java.io.File;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    public interface FolderSelectListener {
        void onFolderSelected(ImageFolder2 folder);
    }

    private FolderSelectListener folderSelectListener;

    public void setFolderSelectListener(FolderSelectListener listener) {
        folderSelectListener = listener;
    }

    private Context context;

    private List<ImageFolder2> folders;
    /**
     * Cover edge length in pixels, converted once from 56dp in the constructor; at density 3.0
     * this is 168px, used as both width and height of the decode size.
     */
    int thumbSize;

    public FolderAdapter(Context context, List<ImageFolder2> list) {
        this.context = context;
        this.folders = list;
        this.thumbSize = DimensionUtils2.dpToPx(context, 56f);
    }

    @Override
    public FolderAdapter.FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(context, AppResources.ResLayout.item_image_folder, null);
        return new FolderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FolderAdapter.FolderViewHolder holder, int position) {
        // Each folder must hold at least one image, because its first image is used as the cover.
        final ImageFolder2 folder = folders.get(position);
        holder.folderName.setText(folder.getName());
        loadImage(context, holder.folderCover, folder.getImages().get(0).getPath(),
            thumbSize, thumbSize, AppResources.ResDrawable.ic_default_view_vertical, false);

        // The handler captures this row's folder, so a rebound holder gets a new handler for its
        // new folder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderSelectListener != null) {
                    folderSelectListener.onFolderSelected(folder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    /**
     * With a positive width, the file is decoded at width by height, and the view must be a
     * GenericDraweeView for the cast. With a width of zero or less, the path goes to the loader as
     * is. Nothing loads when context is null.
     */
    public void loadImage(Context context, ImageView imageView, String path, int width, int height, int placerholderId, boolean smartThumbWidth) {
        if (context != null) {
            if (width <= 0) {
                ImageLoader.getInstance().loadImage(path, imageView);
            } else {
                ResizeOptions resize = new ResizeOptions(width, height);
                applyThumbSize(imageView, width, height);
                ImageLoader.getInstance().loadFile(new File(path), (GenericDraweeView) imageView, resize);
            }
        }

    }

    /**
     * Only a StaticImageView gets the thumbnail size; other image views are left alone.
     */
    private void applyThumbSize(ImageView imageView, int width, int height) {
        if (imageView != null && imageView instanceof StaticImageView) {
            StaticImageView staticImageView = (StaticImageView) imageView;
            staticImageView.setThumbWidth(width);
            staticImageView.setThumbHeight(height);
        }
    }


    static class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView folderName;
        ImageView folderCover;

        public FolderViewHolder(View view) {
            super(view);
            folderName = (TextView) view.findViewById(AppResources.ResId.name);
            folderCover = (ImageView) view.findViewById(AppResources.ResId.image);
        }
    }
}
