/*
 * Shows picture album collections as a grid of square thumbnails, one per album. A badge gives the
 * picture count when there is more than one. The cell size is computed once from the screen width
 * and column count, and each bind requests an image URL sized to it. Pages are appended through
 * addCollections, and clicking a cell opens the album detail.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.bplus.painting.album.api.model.PictureAlbumCollectionData;
import com.bilibili.bplus.painting.album.api.model.PictureAlbumCollectionItem;
import com.bilibili.lib.image.ScalableImageView;

import java.util.ArrayList;
import java.util.List;

public class PictureAlbumCollectionAdapter extends ItemAdapter2 {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Side of a square cell in pixels: screen width minus dpToPx of 42, divided by the column
     * count. If the screen is 1080 px and 42 converts to 126 px, a count of 3 gives (1080 - 126) /
     * 3 = 318.
     */
    private int itemSize;

    private List<PictureAlbumCollectionItem> items = new ArrayList<>();

    public PictureAlbumCollectionAdapter(Context context, int count) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        int deviceWidth = DensityUtils2.getScreenWidth(this.context);
        int marginWidth = DensityUtils2.dpToPx(this.context, 14 * 3);
        this.itemSize = (deviceWidth - marginWidth) / count;
    }

    /**
     * Null data or a null list is ignored with no refresh; otherwise the page is appended and the
     * whole grid is redrawn.
     */
    public void addCollections(PictureAlbumCollectionData data) {
        if (data != null && data.mList != null) {
            items.addAll(data.mList);
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify. The fragment refreshes afterwards with notifyDataSetChanged or
     * addCollections.
     */
    public void clearItems() {
        items.clear();
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        return new PictureAlbumCollectionViewHolder(
                inflater.inflate(R2.LayoutRes2.item_picture_album_collection_thumbnail, parent, false),
                this);
    }

    @Override
    public void bindView(CallbackViewHolder holder, int position, View part) {
        if (holder != null && holder instanceof PictureAlbumCollectionViewHolder) {
            final PictureAlbumCollectionItem item = items.get(position);
            ((PictureAlbumCollectionViewHolder) holder).bind(item);
        }
    }

    @Override
    public int getItemCount() { return items != null ? items.size() : 0; }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    private class PictureAlbumCollectionViewHolder extends CallbackViewHolder {

        private ScalableImageView image;
        private TextView moreCountView;

        public PictureAlbumCollectionViewHolder(View itemView, ItemAdapter2 companion) {
            super(itemView, companion);

            if (itemView != null) {
                image = itemView.findViewById(R2.IdRes2.image);
                moreCountView = itemView.findViewById(R2.IdRes2.more_count);
            }
        }

        public void bind(PictureAlbumCollectionItem item) {
            // Albums with no pictures show the placeholder with no badge and no click action.
            if (item == null || item.pictures == null || item.pictures.size() == 0) {
                if (image != null) {
                    image.setImageResource(R2.DrawableRes2.bili_default_image_tv);
                }
                moreCountView.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
                return;
            }

            // Only the first picture is shown; the check above guarantees at least one.
            String originUrl = item.pictures.get(0).src;

            String curImgUrl = ImageUrls.getSizedUrl(itemSize, itemSize, originUrl);

            // An empty sized URL leaves the image view as it was.
            if (!TextUtils.isEmpty(curImgUrl) && image != null) {
                ImageLoaderFacade.display(context, image, Uri.parse(curImgUrl), R2.DrawableRes2.bili_default_image_tv);
            }

            int count = item.pictures.size();
            if (count > 1) {
                moreCountView.setVisibility(View.VISIBLE);
                // For example, 5 pictures give the badge text 5P.
                moreCountView.setText(new StringBuilder().append(count).append("P").toString());
            } else {
                moreCountView.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context != null && item != null) {
                        PaintingRouter.openPaintingDetail(context, item.id, false, 12);
                    }
                }
            });
        }
    }
}
