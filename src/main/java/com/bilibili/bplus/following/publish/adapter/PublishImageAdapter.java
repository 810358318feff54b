/*
 * Renders the grid of images picked for a post: up to nine image cells, plus an add cell while
 * there is room. All binding happens in the payload overload of onBindViewHolder. Image cells load
 * an edited copy, an online picture or a local file, show a GIF label or an edit button, and wire
 * tap, delete and long press; the add cell opens the picker. Taps go to an OnImageActionListener
 * and long presses to an OnImageLongClickListener, each given the position stored in the view's
 * tag at bind time. setMedias swaps the list, removeMedia shrinks it and moveMedia reorders it;
 * setMedias and deleteMedia also clean up edited copies and back up paths through
 * PublishSaveHelper.
 */
package com.bilibili.bplus.following.publish.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.AppResources8;
import app.player.DensityUtils2;
import app.player.ThemeManager;
import app.player.ThemeUtils;

import com.bilibili.base.BiliContext;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.bplus.following.publish.draft.PublishSaveHelper;
import com.bilibili.bplus.following.publish.model.FollowingImageMedia;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem;
import com.bilibili.bplus.followingcard.helper.FollowingImageLoader;
import com.bilibili.bplus.followingcard.helper.FollowingTextUtils;
import com.bilibili.bplus.followingcard.widget.AllDaySimpleImageView;
import com.bilibili.bplus.followingcard.widget.SingleGifView;
import com.bilibili.bplus.imageviewer.ImageFileUtils;

import java.io.File;
import java.util.List;

public class PublishImageAdapter extends RecyclerView.Adapter<PublishImageAdapter.ImageViewHolder> {

    /**
     * Held by reference as passed to setMedias, so moveMedia and removeMedia change the caller's
     * list too. null is allowed and shows only the add cell.
     */
    private List<BaseMedia> medias;
    private OnImageLongClickListener longClickListener;
    private OnImageActionListener actionListener;
    private boolean editMode;
    /**
     * Side of each square cell in pixels, computed when a holder is created and passed to the
     * image loader as the target width and height.
     */
    private int imageSize;
    /**
     * Application context taken from the parent when a holder is created. Binding the add cell
     * needs it, which works because a holder is always created before it is bound.
     */
    private Context context;

    public PublishImageAdapter() {

    }

    public List<BaseMedia> getMedias() {
        return medias;
    }

    public void setMedias(List<BaseMedia> medias) {
        // Drop edited copies of images that are not part of the new list
        if (this.medias != null && medias != null) {
            // An old edited image whose path is still in the new list keeps its edit. Paths are
            // compared with equals, and new entries with a null path never match.
            for (BaseMedia media : this.medias) {
                if (media instanceof FollowingImageMedia) {
                    boolean shouldDelete = true;
                    for (BaseMedia newMedia : medias) {
                        if (newMedia.getPath() != null && newMedia.getPath().equals(media.getPath())) {
                            shouldDelete = false;
                            break;
                        }
                    }
                    // Each dropped image loses its edited copy, and its path is handed to
                    // backupImages.
                    if (shouldDelete) {
                        ((FollowingImageMedia) media).deleteOldEdit();
                        PublishSaveHelper.getInstance(BiliContext.getApplication()).backupImages(media.getPath());
                    }
                }
            }
        }
        // When either list is null the cleanup is skipped and the new list simply replaces the old
        // one.
        this.medias = medias;
        notifyDataSetChanged();
    }

    public void deleteMedia(int position) {
        // Only cleans up the item's edited copy and backs up its path; the item stays in the list
        // until removeMedia takes it out. A position past the end does nothing.
        if (medias.size() > position) {
            final BaseMedia media = medias.get(position);
            if (media instanceof FollowingImageMedia) {
                ((FollowingImageMedia) media).deleteOldEdit();
            }
            if (media.getPath() != null) {
                PublishSaveHelper.getInstance(BiliContext.getApplication()).backupImages(media.getPath());
            }
        }

    }

    public void setLongClickListener(OnImageLongClickListener l) {
        this.longClickListener = l;

    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext().getApplicationContext();
        // Three cells share the width left after 36 dp of spacing. On a 1080 px screen where 36 dp
        // is 108 px, each cell is (1080 - 108) / 3 = 324 px.
        imageSize = (DensityUtils2.getScreenWidth(context) - DensityUtils2.dp2px(context, 36.0F)) / 3;
        // Inflated with a null root, so the parent's layout params are not applied to the item
        // here.
        View view = View.inflate(parent.getContext(), AppResources8.LayoutRes2.item_following_edit_image, null);
        return new ImageViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final ImageViewHolder holder, final int position, @NonNull List<Object> payloads) {
        // The base implementation forwards to the two-argument overload, which is empty, so all
        // the binding is done below.
        super.onBindViewHolder(holder, position, payloads);
        switch (getItemViewType(position)) {
            case 0:
                final ImageMedia media = (ImageMedia) medias.get(position);
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A one-element array lets the load callback flip a flag that the tap listener
                // reads later, because anonymous classes and lambdas can only capture effectively
                // final locals. Each bind makes a fresh flag.
                final boolean[] clickable = {true};
                File mediaFile = null;
                // An edited copy takes priority over the original: it is loaded from the edit
                // Uri's path, and that file is what gets checked for GIF.
                if (media instanceof FollowingImageMedia && ((FollowingImageMedia) media).hasEditorImage()) {
                    setImagePlaceholder(holder, false);
                    final String path = ((FollowingImageMedia) media).getEditUri().getPath();
                    FollowingImageLoader.loadImage(holder.imageView, imageSize, imageSize, path, AppResources8.DrawableRes.bili_default_image_tv);
                    if (!TextUtils.isEmpty(path)) {
                        mediaFile = new File(path);
                    }
                    bindActionState(holder, position, media, mediaFile);

                } else if (media instanceof FollowingImageMedia && ((FollowingImageMedia) media).getPictureItem() != null) {
                    // Online pictures only become clickable once they have loaded
                    clickable[0] = false;
                    setImagePlaceholder(holder, true);
                    final PictureItem pictureItem = ((FollowingImageMedia) media).getPictureItem();
                    FollowingImageLoader.loadImageWithCallback(holder.imageView, imageSize, imageSize, pictureItem.imgSrc,
                            AppResources8.ColorRes.publish_online_pic_hold, new FollowingImageLoader.LoadCallback() {
                                @Override
                                public void onSuccess() {
                                    clickable[0] = true;
                                    // Posting to the view runs these changes after the current
                                    // bind has finished, so the hides just after the load call
                                    // cannot undo them, even if the callback fires at once.
                                    holder.imageView.post(() -> {
                                        if (FollowingTextUtils.isGif(pictureItem.imgSrc)) {
                                            holder.gifLabel.setText(AppResources8.StringRes2.following_gif);
                                            holder.gifLabel.setVisibility(View.VISIBLE);
                                            holder.editButton.setVisibility(View.GONE);
                                        } else {
                                            holder.gifLabel.setVisibility(View.GONE);
                                            holder.editButton.setVisibility(View.VISIBLE);
                                            // The position is read when the load completes through
                                            // getAdapterPosition, since the bind position may be
                                            // stale by then.
                                            holder.editButton.setTag(holder.getAdapterPosition());
                                            holder.editButton.setOnClickListener(v -> {
                                                if (actionListener != null) {
                                                    actionListener.onEditClick((int) v.getTag());
                                                }
                                            });
                                        }

                                    });
                                }

                                @Override
                                public void onFailure() {
                                }
                            });

                    // Both controls stay hidden until the picture has loaded. A failed load leaves
                    // them hidden and the cell ignores taps.
                    holder.gifLabel.setVisibility(View.GONE);
                    holder.editButton.setVisibility(View.GONE);
                } else {
                    // Plain local media are loaded from their path with no placeholder or failure
                    // image.
                    setImagePlaceholder(holder, false);

                    FollowingImageLoader.loadImage(holder.imageView, imageSize, imageSize, media.getPath(), AppResources8.DrawableRes.bili_default_image_tv);
                    if (!TextUtils.isEmpty(media.getPath())) {
                        mediaFile = new File(media.getPath());
                    }
                    bindActionState(holder, position, media, mediaFile);
                }


                holder.deleteButton.setVisibility(View.VISIBLE);
                // Positions are kept in tags so the listeners below read the position from the
                // latest bind.
                holder.imageView.setTag(position);

                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps before an online picture has loaded are ignored. false tells the
                        // listener that an existing image was tapped, not the add cell.
                        if (actionListener != null && clickable[0]) {
                            actionListener.onPickImage(false, (int) v.getTag());
                        }
                    }
                });

                holder.deleteButton.setTag(position);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onDeleteClick(((int) v.getTag()));

                        }
                    }
                });

                holder.imageView.setTag(position);

                holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (longClickListener != null) {
                            notifyItemChanged(0);
                            editMode = true;
                            longClickListener.onItemLongPress(holder, (int) v.getTag());
                        }
                        // Returning true consumes the long press even when no listener is set, so
                        // a long press never also fires the tap.
                        return true;
                    }
                });
                break;
            case 1:
                // The add cell hides every image control, because the holder may have shown an
                // image before it was recycled.
                holder.deleteButton.setVisibility(View.GONE);
                holder.gifLabel.setVisibility(View.GONE);
                holder.editButton.setVisibility(View.GONE);
                // mutate gives this cell its own drawable state, so the night-mode tint does not
                // change the shared drawable used elsewhere.
                Drawable drawable = ContextCompat.getDrawable(context, AppResources8.DrawableRes.ic_img_add).mutate();
                if (ThemeManager.isNightMode()) {
                    ThemeUtils.tintDrawable(drawable, ContextCompat.getColor(context, AppResources8.ColorRes.theme_color_image_edit_add));
                }
                holder.imageView.setImageDrawable(drawable);
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.imageView.setTag(position);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            // true marks a request to add images; the position is the add cell's
                            // own slot.
                            actionListener.onPickImage(true, (int) v.getTag());
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {

    }

    /**
     * Local images show nothing while loading or after a failure; remote ones fill the cell with a
     * placeholder color in both cases.
     */
    private void setImagePlaceholder(ImageViewHolder holder, boolean isRemote) {
        if (!isRemote) {
            holder.imageView.getHierarchy().setPlaceholderImage((Drawable) null);
            holder.imageView.getHierarchy().setFailureImage(null);
        } else {
            holder.imageView.getHierarchy().setPlaceholderImage(AppResources8.ColorRes.publish_online_pic_hold);
            holder.imageView.getHierarchy().setFailureImage(AppResources8.ColorRes.publish_online_pic_hold);
        }
    }

    private void bindActionState(ImageViewHolder holder, int position, ImageMedia media, File imageFile) {
        // An image counts as a GIF when the media says so, or when its file exists and its content
        // is read as type gif, ignoring case. GIFs get the label and no edit button.
        if (media.isGif() || (imageFile != null && imageFile.exists() && ImageFileUtils.getImageType(imageFile).equalsIgnoreCase("gif"))) {
            holder.gifLabel.setText(AppResources8.StringRes2.following_gif);
            holder.gifLabel.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.GONE);
        } else {
            holder.gifLabel.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.VISIBLE);
            holder.editButton.setTag(position);
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onEditClick((int) v.getTag());
                    }
                }
            });
        }
    }


    // One extra slot for the add button while fewer than eight images are present, nine at most
    @Override
    public int getItemCount() {
        // With 5 images there are 6 items, the last being the add cell. With 8 there are 9 items,
        // still ending in the add cell. With 9 or more there are 9 image cells and no add cell.
        return medias == null ? 1 : medias.size() < 8 ? medias.size() + 1 : 9;
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty list shows only the add cell, and the last slot is the add cell while
        // there are fewer than nine images. For example, 5 images give positions 0 to 4 as images
        // and position 5 as the add cell.
        return medias == null || medias.isEmpty() || (position == getItemCount() - 1 && medias.size() < 9) ? 1 : 0;

    }

    public void moveMedia(int from, int to) {
        // Keep the target inside the media list, never on the add button
        int num = to;
        // With 4 images, a drop on slot 4, the add cell, is moved back to slot 3.
        while (num > medias.size() - 1) {
            num--;
        }
        to = num;
        BaseMedia media = medias.get(from);
        medias.remove(from);
        medias.add(to, media);
        notifyItemMoved(from, to);
        // The listener is told only after both the list and the view have changed.
        if (actionListener != null) {
            actionListener.onItemMoved();
        }
    }

    public void removeMedia(int position) {
        if (medias.size() > position) {
            // Comparing the item count before and after decides the notification. 3 images go from
            // 4 items to 3, so the row is removed. 9 images stay at 9 items because the add cell
            // comes back, so only the cells from position onward are redrawn.
            int oldCount = getItemCount();
            medias.remove(position);
            if (getItemCount() < oldCount) {
                notifyItemRemoved(position);
                // Later cells are rebound so their position tags match their new places.
                notifyItemRangeChanged(position, medias.size());
            } else {
                notifyItemRangeChanged(position, getItemCount() - position);
            }

        }
    }

    public void setActionListener(OnImageActionListener actionListener) {
        this.actionListener = actionListener;

    }

    public void exitEditMode() {
        editMode = false;
        // Every cell is redrawn after the flag is cleared.
        notifyDataSetChanged();
    }

    public interface OnImageLongClickListener {
        void onItemLongPress(ImageViewHolder holder, int position);
    }

    public interface OnImageActionListener {
        void onPickImage(boolean addImage, int position);

        void onDeleteClick(int position);

        void onEditClick(int position);

        void onItemMoved();
    }


    /**
     * The image view and the GIF label come from inside a SingleGifView, not straight from the
     * item layout.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteButton;
        AllDaySimpleImageView imageView;
        TextView gifLabel;
        TextView editButton;

        ImageViewHolder(View itemView) {
            super(itemView);
            deleteButton = (ImageView) itemView.findViewById(AppResources8.ViewIds.image_delete);
            editButton = (TextView) itemView.findViewById(AppResources8.ViewIds.image_edit);
            SingleGifView singleGifView = (SingleGifView) itemView.findViewById(AppResources8.ViewIds.image_item);
            imageView = singleGifView.getImageView();
            gifLabel = singleGifView.flagTextView;
        }
    }

}
