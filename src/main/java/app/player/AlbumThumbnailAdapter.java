/*
 * Shows an album's pictures as a grid of at most nine square cells, or as one larger image when
 * the album has a single picture. The constructor fixes the cell size from the screen width.
 * getItemCount and getItemViewType pad five pictures to six cells and seven or eight pictures to
 * nine, using empty placeholder cells of type 2. PictureViewHolder.bind sizes each cell through
 * resizeImage, which writes the shared imageWidth and imageHeight fields, applies them to the
 * views and loads a sized image URL. Every click, on a picture or on a placeholder, goes to
 * openUserSpace.
 */
package app.player;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.bplus.painting.api.entity.PaintingPicture;
import com.bilibili.bplus.painting.api.entity.PaintingSetting;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;

import java.util.ArrayList;
import java.util.List;

import com.bilibili.bilibililive.uibase.widget.ForegroundRelativeLayout;

public class AlbumThumbnailAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Filled once by the constructor with addAll, so later changes to the caller's list are not
     * seen here.
     */
    private List<PaintingPicture> pictures = new ArrayList<>();
    private int itemSize = 0;

    private PaintingSetting setting;
    private long userId = 0;
    /**
     * Shared by all holders and overwritten by every resizeImage call, so a value only holds for
     * the bind that just set it.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    private long albumId = 0;

    public AlbumThumbnailAdapter(Context context, List<PaintingPicture> pictures, long userId, PaintingSetting setting, long albumId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.pictures.addAll(pictures);
        this.setting = setting;
        this.userId = userId;
        int screenWidth = ScreenUtils2.getScreenWidth(context);
        int padding = ScreenUtils.dpToPx(context, 30f);
        // Three cells share the screen width minus 30dp; e.g. a 1080px screen at density 3 gives
        // (1080 - 90) / 3 = 330px per cell, with integer division dropping any remainder.
        int total = screenWidth - padding;
        this.itemSize = total / 3;
        this.imageWidth = this.itemSize;
        this.imageHeight = this.itemSize;
        this.albumId = albumId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Placeholder cells are a bare square LinearLayout of the cell size, so they keep the grid
        // shape without inflating the picture layout.
        if (viewType == 2) {
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
            return new UserViewHolder(layout, this);
        } else {
            View view = inflater.inflate(R.layout.item_picture_album_thumbnail, parent, false);
            return new PictureViewHolder(view, this);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholders carry no picture, and skipping them keeps pictures.get from being called
        // with positions past the end of the list.
        if (holder instanceof PictureViewHolder) {
            PaintingPicture picture = pictures.get(position);
            ((PictureViewHolder) holder).bind(picture, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 5、7、8 张图时末尾是占位格
        if ((pictures.size() == 5 && position == 5) || (pictures.size() == 7 && position >= 7) || (pictures.size() == 8 && position >= 8)) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // 5 张补到 6 格, 7、8 张补到 9 格
        if (pictures != null && (pictures.size() == 5 || pictures.size() == 7 || pictures.size() == 8)) {
            return pictures.size() == 5 ? 6 : 9;
        }
        // Other counts show at most nine cells; e.g. twelve pictures give nine cells, and bind
        // puts a "+3P" overlay on the ninth.
        return Math.min(pictures != null ? pictures.size() : 0, 9);
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {
        private AlbumThumbnailAdapter adapter;

        public UserViewHolder(View itemView, AlbumThumbnailAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            // The album id is read once when the holder is created, so a placeholder reports the
            // id the adapter had at that moment.
            final long id = this.adapter.albumId;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserSpace(id);
                }
            });
        }
    }

    private class PictureViewHolder extends RecyclerView.ViewHolder {
        private ScalableImageView image;
        private ForegroundRelativeLayout imageLayout;
        private TextView moreText;

        private AlbumThumbnailAdapter adapter;

        public PictureViewHolder(View itemView, AlbumThumbnailAdapter adapter) {
            super(itemView);
            if (itemView != null) {
                imageLayout = (ForegroundRelativeLayout) itemView.findViewById(R.id.image_layout);
                image = (ScalableImageView) itemView.findViewById(R.id.image);
                moreText = (TextView) itemView.findViewById(R.id.more_text);
            }
            this.adapter = adapter;
        }

        public void bind(PaintingPicture picture, int position) {
            // A missing picture or source returns before any view is touched, so a recycled cell
            // keeps the size, image and listener of its previous binding.
            if (picture == null || picture.src == null) {
                return;
            }

            resizeImage(picture);

            // Only with more than nine pictures does the last cell (position 8) become the
            // overflow cell; e.g. 14 pictures show "+5P" over the foreground drawable.
            if (pictures.size() > 9 && position == 8) {
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserSpace(adapter != null ? adapter.albumId : 0);
                    }
                });
                imageLayout.setForeground(ContextCompat.getDrawable(context, R.drawable.shape_album_more_foreground));
                moreText.setVisibility(View.VISIBLE);
                moreText.setText("+" + (pictures.size() - 9) + "P");
            } else {
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserSpace(adapter != null ? adapter.albumId : 0);
                    }
                });
                // The foreground and counter are reset because holders are recycled; otherwise a
                // cell reused from position 8 would keep the overflow overlay.
                imageLayout.setForeground(null);
                moreText.setVisibility(View.GONE);
            }
        }

        private void resizeImage(PaintingPicture picture) {
            int imageWidth = picture.width;
            int imageHeight = picture.height;

            String imageUrl = null;
            if (pictures != null && pictures.size() == 1) {
                // A single picture of unknown size falls back to a 223dp square.
                if (imageHeight <= 0 || imageWidth <= 0) {
                    AlbumThumbnailAdapter.this.imageWidth = ScreenUtils.dpToPx(context, 223f);
                    AlbumThumbnailAdapter.this.imageHeight = ScreenUtils.dpToPx(context, 223f);
                    imageUrl = ImageUrls.getSizedUrl(AlbumThumbnailAdapter.this.imageWidth, AlbumThumbnailAdapter.this.imageHeight, picture.src);
                } else {
                    // Square pictures take the portrait branch, because width > height is false
                    // for them.
                    boolean landscape = imageWidth > imageHeight;
                    if (landscape) {
                        AlbumThumbnailAdapter.this.imageWidth = ScreenUtils.dpToPx(context, 223f);
                        // The height follows the source's height-to-width ratio, clamped to [1/3,
                        // 1]; e.g. a 1200x300 source gives 0.25, which is raised to 1/3, so the
                        // height becomes a third of 223dp.
                        float ratio = (float) imageHeight / (float) imageWidth;
                        ratio = Math.min(ratio, 1);
                        ratio = Math.max(ratio, 1f / 3);
                        AlbumThumbnailAdapter.this.imageHeight = (int) (ratio * AlbumThumbnailAdapter.this.imageWidth);
                        imageUrl = ImageUrls.getSizedUrl(AlbumThumbnailAdapter.this.imageWidth, AlbumThumbnailAdapter.this.imageHeight, picture.src);
                    } else {
                        AlbumThumbnailAdapter.this.imageHeight = ScreenUtils.dpToPx(context, 223f);
                        // Same clamp on the width-to-height ratio; e.g. 400x800 with 223dp = 669px
                        // gives ratio 0.5 and width 334, then scale = 100 * min(334 / 400, 1) = 83
                        // percent for the cropped URL.
                        float ratio = (float) imageWidth / (float) imageHeight;
                        ratio = Math.min(ratio, 1);
                        ratio = Math.max(ratio, 1f / 3);
                        AlbumThumbnailAdapter.this.imageWidth = (int) (ratio * AlbumThumbnailAdapter.this.imageHeight);
                        int scale = (int) (100 * Math.min((float) AlbumThumbnailAdapter.this.imageWidth / (float) imageWidth, 1));
                        imageUrl = ImageUrls.getCroppedUrl(AlbumThumbnailAdapter.this.imageWidth, AlbumThumbnailAdapter.this.imageHeight, scale, picture.src);
                    }
                }
            } else {
                AlbumThumbnailAdapter.this.imageWidth = itemSize;
                AlbumThumbnailAdapter.this.imageHeight = AlbumThumbnailAdapter.this.imageWidth;
                imageUrl = ImageUrls.getSizedUrl(AlbumThumbnailAdapter.this.imageWidth, AlbumThumbnailAdapter.this.imageHeight, picture.src);
            }

            // The container is resized to the computed size, and the same size is given to the
            // image view as its thumbnail size before loading.
            ViewGroup.LayoutParams params = imageLayout.getLayoutParams();
            params.width = AlbumThumbnailAdapter.this.imageWidth;
            params.height = AlbumThumbnailAdapter.this.imageHeight;
            imageLayout.setLayoutParams(params);

            image.setThumbWidth(AlbumThumbnailAdapter.this.imageWidth);
            image.setThumbHeight(AlbumThumbnailAdapter.this.imageHeight);
            if (!TextUtils.isEmpty(imageUrl) && image != null) {
                ImageLoader.getInstance().loadImage(imageUrl, image);
            }
        }
    }

    private void openUserSpace(long albumId) {
        // Clicks do nothing without a context and a positive user id; the detail page is opened
        // with the user id, and the click is reported with the album id passed in.
        if (context != null && userId > 0) {
            PaintingRouter.openPaintingDetail(context, userId, false, 1);
            PictureAlbumAdapter.reportContributionClick(albumId);
        }
    }
}
