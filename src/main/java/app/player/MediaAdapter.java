/*
 * Binds a grid of picker items, each an image, a follow video or a video clip session. It keeps
 * image selection numbers and video enablement in step with a list of selected media. A shared
 * selection state in MediaLimits is read and written here. The constructor resets it to 0,
 * setSelectedMedia and the check-area click listener set it from the selected list's size, and
 * binding uses it to disable video rows. Two sets remember the item views currently bound as
 * checked images and as videos, so a tap can renumber checked rows and toggle videos without a
 * full rebind.
 */
package app.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.bplus.painting.edit.media.MediaLimits;
import com.bilibili.bplus.painting.edit.media.model.FollowVideoMedia;
import com.bilibili.bplus.painting.edit.media.model.VideoClipEditSession;
import com.bilibili.bplus.painting.edit.media.view.MediaItemLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Binding acts only on elements that are BaseMedia or VideoClipEditSession; rows holding any other
 * element are left as they were.
 */
public class MediaAdapter<T extends Collection> extends RecyclerView.Adapter {

    private List<T> items;
    private List<BaseMedia> selectedMedia;
    private MediaItemClickListener itemClickListener;
    private MediaListener mediaListener;
    private OnMediaSelectedListener selectListener;
    private Drawable defaultDrawable;
    /**
     * Number of leading header positions; media items start at position headerCount.
     */
    private int headerCount;
    private LayoutInflater inflater;
    private View.OnClickListener checkClickListener;
    /**
     * Views currently bound to selected images; refreshSelection renumbers exactly these.
     */
    private Set<MediaItemLayout> checkedViews = new HashSet<>();
    /**
     * Views currently bound to video items, which setVideoEnabled toggles together.
     */
    private Set<MediaItemLayout> videoViews = new HashSet<>();

    public MediaAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        selectedMedia = new ArrayList<>();
        headerCount = 0;
        itemClickListener = new MediaItemClickListener();
        defaultDrawable = context.getResources().getDrawable(AppResources3.DrawableRes2.bili_default_image_tv);
        // Clears the shared selection state, since a new adapter starts with an empty selected
        // list.
        MediaLimits.setSelectedCount(0);
    }

    /**
     * This listener goes on the whole item view, while the check area gets the internal
     * MediaItemClickListener.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.checkClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first three header positions get their own types, 0, 1 and 2. With headerCount
        // 0, every position is type 3.
        if (position == 0 && position < headerCount) {
            return 0;
        } else if (position == 1 && position < headerCount) {
            return 1;
        } else if (position == 2 && position < headerCount) {
            return 2;
        }
        return 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0 || 1 == viewType || 2 == viewType) {
            return new HeaderViewHolder(inflater.inflate(AppResources3.LayoutRes2.fragment_painting_img_recycleview_header, parent, false));
        } else {
            return new MediaViewHolder(inflater.inflate(AppResources3.LayoutRes2.fragment_painting_img_recycleview_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example: with headerCount 2, position 5 binds items.get(3).
        int groupOffset = position - headerCount;
        MediaViewHolder itemHolder = (MediaViewHolder) holder;
        itemHolder.mediaItem.setOnClickListener(checkClickListener);
        // Stores the index in items, not the adapter position, under this tag id.
        itemHolder.mediaItem.setTag(AppResources3.IdRes2.media_item_check, groupOffset);
        // Positions past the end of items leave the row as it was.
        if (groupOffset <= items.size() - 1) {
            if (items.get(groupOffset) instanceof BaseMedia) {
                BaseMedia item = (BaseMedia) items.get(groupOffset);
                itemHolder.mediaItem.setDrawable(defaultDrawable);
                // The plain tag holds the item, and refreshSelection reads it back to renumber
                // checked rows.
                itemHolder.mediaItem.setTag(item);
                itemHolder.mediaItem.setMedia(item);
                if (item instanceof ImageMedia) {
                    itemHolder.checkLayout.setVisibility(View.VISIBLE);
                    // The check area carries the item view under this id and the media as its
                    // plain tag; MediaItemClickListener reads both.
                    itemHolder.checkLayout.setTag(AppResources3.IdRes2.image_item_layout, itemHolder.mediaItem);
                    itemHolder.checkLayout.setTag(item);
                    itemHolder.checkLayout.setOnClickListener(itemClickListener);
                    // Selected rows are recorded in checkedViews and stay enabled. Unselected rows
                    // are disabled only when the selected list is full, for example 9 of 9 with a
                    // maximum of 9.
                    if (((ImageMedia) item).isSelected()) {
                        checkedViews.add(itemHolder.mediaItem);
                        itemHolder.mediaItem.setEnabled(true);
                    } else {
                        // Removing here matters for a recycled view that was earlier bound to a
                        // selected image.
                        checkedViews.remove(itemHolder.mediaItem);
                        if (selectedMedia.size() == MediaLimits.getMaxImageCount()) {
                            itemHolder.mediaItem.setEnabled(false);
                        } else {
                            itemHolder.mediaItem.setEnabled(true);
                        }
                    }
                    // The number shown is the image's 1-based place in selectedMedia, or 0 when it
                    // is unselected.
                    itemHolder.mediaItem.setCheckState(((ImageMedia) item).isSelected(), indexOfSelected(((ImageMedia) item)));
                } else if (item instanceof FollowVideoMedia) {
                    // Video rows have no check area and are disabled whenever the shared selection
                    // state is not 0.
                    videoViews.add(itemHolder.mediaItem);
                    itemHolder.checkLayout.setVisibility(View.GONE);
                    if (MediaLimits.getSelectedCount() != 0) {
                        itemHolder.mediaItem.setEnabled(false);
                    } else {
                        itemHolder.mediaItem.setEnabled(true);
                    }
                }
            } else if (items.get(groupOffset) instanceof VideoClipEditSession) {
                VideoClipEditSession item = (VideoClipEditSession) items.get(groupOffset);
                itemHolder.mediaItem.setDrawable(defaultDrawable);
                itemHolder.mediaItem.setTag(item);
                itemHolder.mediaItem.setMedia(item);
                // Clip sessions are handled like follow videos: tracked in videoViews and disabled
                // while the shared state is not 0.
                videoViews.add(itemHolder.mediaItem);
                itemHolder.checkLayout.setVisibility(View.GONE);
                if (MediaLimits.getSelectedCount() != 0) {
                    itemHolder.mediaItem.setEnabled(false);
                } else {
                    itemHolder.mediaItem.setEnabled(true);
                }
            }
        }
    }

    /**
     * Matches by path, not identity, so a different object for the same file gets that file's
     * number. For example, if the path is third in selectedMedia, the result is 3.
     */
    private int indexOfSelected(ImageMedia media) {
        if (!media.isSelected()) {
            return 0;
        }
        for (int i = 0; i < selectedMedia.size(); i++) {
            final BaseMedia item = selectedMedia.get(i);
            if (media.getPath().equals(item.getPath())) {
                return i + 1;
            }
        }
        // a selected item missing from the list is numbered as the first one
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // IDs equal positions, so an item's ID changes whenever it moves.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size() + headerCount;
    }


    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void setSelectListener(OnMediaSelectedListener selectListener) {
        this.selectListener = selectListener;
    }

    public List<BaseMedia> getSelectedMedia() {
        return selectedMedia;
    }

    /**
     * Copies into the adapter's own list, and null leaves everything unchanged. The shared state
     * becomes 1 for a partly filled list and 2 for a full one; otherwise it is left as it was. For
     * example, with a maximum of 9, 4 items give 1 and 9 items give 2.
     */
    public void setSelectedMedia(List<BaseMedia> medias) {
        if (medias != null) {
            selectedMedia.clear();
            selectedMedia.addAll(medias);

            if (selectedMedia.size() > 0 && selectedMedia.size() < MediaLimits.getMaxImageCount()) {
                MediaLimits.setSelectedCount(1);
            } else if (selectedMedia.size() == MediaLimits.getMaxImageCount()) {
                MediaLimits.setSelectedCount(2);
            }
        }
    }

    /**
     * videoViews is cleared because the full rebind that follows re-adds every video row still
     * bound. A null list only triggers the rebind.
     */
    public void appendItems(List<T> items) {
        videoViews.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * The removed count is taken before clearing and passed with headerCount to d.
     */
    public void clearItems() {
        int size = items.size();
        items.clear();
        d(headerCount, size);
    }

    public List<T> getItems() {
        return items;
    }

    public interface MediaListener {

    }

    public interface OnMediaSelectedListener {
        void onMediaClick(View view, BaseMedia media);
    }

    /**
     * Handles taps on an image's check area; a disabled item view ignores the tap. selectListener
     * runs first, and the selected list's size is read after it, so the branch reflects the list
     * as the listener left it.
     */
    private final class MediaItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            MediaItemLayout mediaItem = (MediaItemLayout) v.getTag(AppResources3.IdRes2.image_item_layout);
            if (mediaItem.isEnabled()) {
                BaseMedia baseMedia = (BaseMedia) v.getTag();
                if (baseMedia instanceof ImageMedia && selectListener != null) {
                    selectListener.onMediaClick(mediaItem, baseMedia);
                }
                // With nothing selected, the state goes to 0 and this row is renumbered, followed
                // by the other checked rows.
                if (selectedMedia.size() == 0) {
                    MediaLimits.setSelectedCount(0);
                    updateSelection(mediaItem, baseMedia);
                    refreshSelection();
                } else if (selectedMedia.size() == MediaLimits.getMaxImageCount()) {
                    MediaLimits.setSelectedCount(2);
                    notifyDataSetChanged();
                } else {
                    // Dropping below a full list, while the state is still 2, needs a full rebind
                    // to re-enable rows. Otherwise only this row and the checked rows are updated
                    // in place.
                    if (MediaLimits.getSelectedCount() == 2) {
                        MediaLimits.setSelectedCount(1);
                        notifyDataSetChanged();
                    } else {
                        MediaLimits.setSelectedCount(1);
                        updateSelection(mediaItem, baseMedia);
                        refreshSelection();
                    }
                }
            }
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        View layout;
        TextView text;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(AppResources3.IdRes2.media_icon);
            layout = itemView.findViewById(AppResources3.IdRes2.media_layout);
            text = (TextView) itemView.findViewById(AppResources3.IdRes2.media_txt);
        }
    }

    private static class MediaViewHolder extends RecyclerView.ViewHolder {
        public MediaItemLayout mediaItem;
        public View checkLayout;

        public MediaViewHolder(View itemView) {
            super(itemView);
            mediaItem = (MediaItemLayout) itemView.findViewById(AppResources3.IdRes2.image_item_layout);
            checkLayout = itemView.findViewById(AppResources3.IdRes2.media_item_check_layout);
        }
    }

    /**
     * Renumbers every checked row from its tag, so the numbers close up after a removal. For
     * example, removing the first of three makes the others show 1 and 2.
     */
    private void refreshSelection() {
        for (MediaItemLayout mediaItem : checkedViews) {
            final BaseMedia media = (BaseMedia) mediaItem.getTag();
            updateSelection(mediaItem, media);
        }
        a(0, headerCount);
    }

    /**
     * A nonzero number marks the row checked and numbered, and zero unchecks it and drops it from
     * checkedViews. Either way, video rows end up enabled unless the state is 1. Nothing happens
     * for null or non-image media.
     */
    private void updateSelection(MediaItemLayout mediaItem, BaseMedia baseMedia) {
        if (baseMedia != null && baseMedia instanceof ImageMedia) {
            final int checkedNum = indexOfSelected((ImageMedia) baseMedia);
            if (checkedNum != 0) {
                if (MediaLimits.getSelectedCount() != 1) {
                    setVideoEnabled(false);
                }
                checkedViews.add(mediaItem);
                mediaItem.setCheckState(true, checkedNum);
            } else {
                checkedViews.remove(mediaItem);
                mediaItem.setCheckState(false, checkedNum);
            }
            if (MediaLimits.getSelectedCount() != 1) {
                setVideoEnabled(true);
            } else {
                setVideoEnabled(false);
            }
        }
    }

    private void setVideoEnabled(boolean enabled) {
        for (MediaItemLayout mediaItem : videoViews) {
            mediaItem.setEnabled(enabled);
        }
    }

    /**
     * Removes the holder's item view from checkedViews and videoViews. Binding adds it back if the
     * holder again shows a checked image or a video.
     */
    @Override
    public void a(RecyclerView.ViewHolder holder) {
        super.a(holder);
        if (holder instanceof MediaViewHolder) {
            checkedViews.remove(((MediaViewHolder) holder).mediaItem);
            videoViews.remove(((MediaViewHolder) holder).mediaItem);
        }
    }

}
