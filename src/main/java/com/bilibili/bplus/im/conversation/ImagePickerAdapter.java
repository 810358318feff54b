/*
 * Feeds a RecyclerView whose first cell is a camera tile and whose other cells show thumbnails
 * from the images list, shifted by one so cell n shows images[n-1]. Tapping a thumbnail's select
 * badge toggles that image in a shared selection list capped at six entries. Each badge shows its
 * 1-based place in that list. Listener callbacks report camera taps, photo taps, selection changes
 * and reaching the cap. The owner reads or replaces the image and selection lists through the
 * public accessors.
 */
package com.bilibili.bplus.im.conversation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.DensityUtils2;
import app.player.ImageLoaderFacade;
import app.player.R;

import com.bilibili.bplus.baseplus.image.picker.model.LocalImage;

import java.util.LinkedList;
import java.util.List;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ItemViewHolder> {
    private Context context;
    private int thumbWidth;
    private int thumbHeight;
    private LayoutInflater inflater;
    private List<LocalImage> images;
    /**
     * Selection in the order the user picked. A badge's number comes from the image's place here,
     * so removing one entry renumbers every later pick.
     */
    private List<LocalImage> selectedImages = new LinkedList<>();
    private OnPhotoActionListener listener;

    public ImagePickerAdapter(Context context, List<LocalImage> images) {
        this.context = context;
        this.images = images;
        inflater = LayoutInflater.from(context);
        // Thumbnail target size of 118 by 160 dp, converted to pixels once and passed to the image
        // loader for every cell.
        thumbWidth = DensityUtils2.dpToPx(this.context, 118.0F);
        thumbHeight = DensityUtils2.dpToPx(this.context, 160.0F);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_select_photo, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // View type 0 is used only for position 0, so the camera tile always leads and every other
        // position maps to image index position - 1; for example, position 3 binds images.get(2).
        if (getItemViewType(position) == 0) {
            bindCameraItem(holder);
        } else {
            bindImageItem(holder, position - 1);
        }
    }

    private void bindCameraItem(ItemViewHolder holder) {
        // Holders are shared between both item types, so each bind sets the visibility flags it
        // relies on.
        holder.selectView.setVisibility(View.GONE);
        holder.cameraView.setVisibility(View.VISIBLE);
        holder.photoView.setVisibility(View.GONE);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCameraClick();
                }
            }
        });
    }

    private void bindImageItem(ItemViewHolder holder, final int position) {
        LocalImage item = images.get(position);
        // A null entry skips all view setup here; only the position tag below is updated.
        if (item != null) {
            holder.cameraView.setVisibility(View.GONE);
            holder.selectView.setVisibility(View.VISIBLE);
            String path = item.getPath();
            // The root tag holds the image index this holder last showed. Rebinding the same
            // index, as notifyDataSetChanged does after each selection tap, keeps the loaded
            // thumbnail instead of loading it again, while a new or different index loads the
            // path.
            if (holder.rootView.getTag() == null || (Integer) holder.rootView.getTag() != position) {
                ImageLoaderFacade.display(context, holder.photoView, path, thumbWidth, thumbHeight, R.drawable.ic_default_view_vertical, false);
            }
            // Drops any camera click handler left over from a time this holder showed the camera
            // tile.
            holder.rootView.setOnClickListener(null);
            // The badge carries its LocalImage, so the click handler and updateSelectionIndex read
            // the image from the view rather than from a captured position.
            holder.selectView.setTag(item);
            updateSelectionIndex(holder.selectView);
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // This position is already the image index, not the adapter position.
                        listener.onPhotoClick(position);
                    }
                }
            });
            holder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocalImage image = (LocalImage) v.getTag();
                    int index = image.indexOf(selectedImages);
                    // An image that is already selected is removed. Otherwise it is added only
                    // while fewer than six are selected; at six, the listener is told the limit
                    // was reached and the list is left unchanged.
                    if (index >= 0) {
                        selectedImages.remove(index);
                    } else if (selectedImages.size() < 6) {
                        selectedImages.add(image);
                    } else {
                        if (listener != null) {
                            listener.onSelectionLimitReached();
                        }
                    }
                    updateSelectionIndex((TextView) v);
                    if (listener != null) {
                        listener.onSelectionChanged();
                    }
                    // Rebinds every cell so other badges pick up their new numbers; for example,
                    // with A, B and C selected, removing B makes C show 2.
                    notifyDataSetChanged();

                }
            });
        }
        holder.rootView.setTag(position);
    }

    private void updateSelectionIndex(TextView stateView) {
        LocalImage image = (LocalImage) stateView.getTag();
        // A negative index means the image is not selected, so the badge is cleared and
        // deselected. Otherwise it is marked selected and shows index + 1, so the first pick reads
        // 1.
        int index = image.indexOf(selectedImages);
        if (index >= 0) {
            stateView.setSelected(true);
            stateView.setText(index + 1 + "");
        } else {
            stateView.setSelected(false);
            stateView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // One extra cell for the camera tile, so an empty image list still shows that tile.
        return images.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        ImageView photoView;
        ImageView cameraView;
        TextView selectView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.root);
            photoView = (ImageView) itemView.findViewById(R.id.photo);
            cameraView = (ImageView) itemView.findViewById(R.id.camera);
            selectView = (TextView) itemView.findViewById(R.id.select);
        }
    }

    /**
     * Replacing the image list leaves the selection list and its entries as they are.
     */
    public void setImages(List<LocalImage> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    /**
     * Empties the current selection list in place, so a list obtained earlier from
     * getSelectedImages sees the change too.
     */
    public void clearSelection() {
        getSelectedImages().clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the same list the adapter mutates on each tap, not a copy.
     */
    public List<LocalImage> getSelectedImages() {
        return selectedImages;
    }

    public List<LocalImage> getImages() {
        return images;
    }

    /**
     * The given list becomes the one the adapter adds to and removes from.
     */
    public void setSelectedImages(List<LocalImage> selectedImages) {
        this.selectedImages = selectedImages;
        notifyDataSetChanged();
    }


    public void setListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }

    public interface OnPhotoActionListener {
        void onPhotoClick(int position);

        void onCameraClick();

        void onSelectionChanged();

        void onSelectionLimitReached();
    }
}
