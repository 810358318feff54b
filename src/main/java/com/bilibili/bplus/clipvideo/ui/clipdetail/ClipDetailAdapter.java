/*
 * Drives a vertical list of clip videos for a detail screen: each ClipVideoItem becomes a
 * ClipViewHolder row, and an optional footer row follows them. The item list starts with a loading
 * placeholder and is then replaced, extended at either end, or shrunk by the public mutators, each
 * of which sends the matching RecyclerView notification. Null or removed entries are replaced by
 * placeholders from ClipPlaceholderFactory, so a bound list never holds null rows. While binding,
 * each row loads its cover directly and starts an asynchronous decode and blur of the same url for
 * the background, which is applied on the main thread only if the row still shows that url. The
 * footer's shared hasMore flag switches it from a progress bar to a no-more text.
 */
package com.bilibili.bplus.clipvideo.ui.clipdetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.AppResources7;
import app.player.AutoPlaySettings;
import app.player.DensityUtils2;
import app.player.ImageBlurLoader;
import app.player.ImageLoaderFacade;
import app.player.ImageRequestBuilder2;
import app.player.NetworkMonitor;
import app.player.TaskExecutors2;

import com.bilibili.app.lib.modx.ModImageRequestFactory;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideo;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.mod.ModResource;
import com.bilibili.lib.mod.ModResourceClient;
import com.bilibili.magicasakura.widgets.TintProgressBar;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ClipDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Supplies the loading and disappeared placeholder items and decides which items count as
     * placeholders.
     */
    private ClipPlaceholderFactory placeholders;
    private Context context;
    /**
     * Holds only the clip rows; the footer row is not stored here, so item positions equal list
     * indices.
     */
    private ArrayList<ClipVideoItem> items;
    /**
     * Only the most recently created footer holder is kept; showNoMoreFooter updates just that
     * one.
     */
    private FooterViewHolder footerHolder;
    /**
     * Read by FooterViewHolder's constructor, so a footer created after showNoMoreFooter starts in
     * the no-more state.
     */
    private boolean hasMore = true;
    /**
     * Fixed at construction; when true, getItemCount adds one row for the footer.
     */
    private boolean showFooter;
    private OnPlayClickListener clickListener;


    /**
     * The loading placeholder gives the list one row before setItems is called, so the first page
     * can render something.
     */
    public ClipDetailAdapter(Context context, boolean showFooter) {
        this.context = context;
        this.showFooter = showFooter;
        items = new ArrayList<>();
        placeholders = new ClipPlaceholderFactory(context);
        items.add(placeholders.getLoadingItem());
        thumbWidth = DensityUtils2.getScreenWidth(context);
        thumbHeight = DensityUtils2.getScreenHeight(context);
    }

    /**
     * Screen width and height, applied as the thumb size of every blurCover.
     */
    private int thumbWidth;
    private int thumbHeight;

    /**
     * Any position past the stored items is the footer: with 4 items, positions 0 to 3 return 1
     * and position 4 returns 2.
     */
    @Override
    public int getItemViewType(int position) {
        //最后一个item的TYPE为Footer
        if (position < items.size()) {
            return 1;
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 1 is a clip row; any other type inflates the footer.
        if (viewType == 1) {
            return new ClipViewHolder(LayoutInflater.from(context).inflate(AppResources7.LayoutIds.item_clip_detail, viewGroup, false));
        } else {
            footerHolder = new FooterViewHolder(LayoutInflater.from(context).inflate(AppResources7.LayoutIds.item_clip_detail_footer, viewGroup, false));
            return footerHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows need no binding; their state is set in their constructor and by
        // showNoMoreFooter.
        if (holder instanceof ClipViewHolder) {
            if (getItem(position) != null) {
                ((ClipViewHolder) holder).bind(getItem(position));
            }

        }
    }

    @Override
    public int getItemCount() {
        // With 4 items and showFooter true this returns 5, the last row being the footer.
        return items.size() + (showFooter ? 1 : 0);
    }


    /**
     * Returns the live list, so changes made through it reach the adapter without any
     * notification.
     */
    public ArrayList<ClipVideoItem> getItems() {
        return items;
    }

    /**
     * Returns null only for an empty list; otherwise position must be below items.size(), so
     * footer positions must not be passed.
     */
    @Nullable
    public ClipVideoItem getItem(int position) {

        if (items == null || items.size() == 0)
            return null;

        return items.get(position);
    }

    /**
     * Returns the first item whose clip id matches, or null when none does.
     */
    public ClipVideoItem findItemById(long videoId) {
        for (ClipVideoItem item : items) {
            if (item.mClipVideo.mId == videoId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Replaces the whole list in place and refreshes every row; null entries become disappeared
     * placeholders, and an empty input leaves no clip rows.
     */
    public void setItems(Pair<List<ClipVideoItem>, Integer> clipVideos) {
        items.clear();
        for (ClipVideoItem clipVideoItem : clipVideos.first) {
            items.add(clipVideoItem == null ? placeholders.getDisappearedItem() : clipVideoItem);
        }
        notifyDataSetChanged();
    }


    /**
     * notifyItemRangeInserted is called with start index 0 and the number of rows added.
     */
    public void prependItems(List<ClipVideoItem> items) {
        this.items.addAll(0, items);
        notifyItemRangeInserted(0, items.size());
    }

    /**
     * Inserting at items.size() places new rows just before the footer, which stays last: with 5
     * items and 3 new ones, rows 5 to 7 are announced.
     */
    public void appendItems(List<ClipVideoItem> items) {
        int insertAt = this.items.size();
        this.items.addAll(insertAt, items);
        notifyItemRangeInserted(insertAt, items.size());
    }


    /**
     * Removes only the first item with this id. If that empties the list, a disappeared
     * placeholder is added so at least one row remains and notifyItemChanged(0) is called; otherwise notifyItemRemoved is called
     * with the removed index.
     */
    public void removeItemById(long videoId) {
        int removeAt = -1;
        for (int i = 0; i < items.size(); i++) {
            ClipVideoItem current = items.get(i);
            if (current.mClipVideo.mId == videoId) {
                removeAt = i;
                break;
            }
        }
        if (removeAt >= 0) {
            items.remove(removeAt);
            if (items.size() == 0) {
                items.add(placeholders.getDisappearedItem());
                notifyItemChanged(0);
            } else {
                notifyItemRemoved(removeAt);
            }
        }
    }

    /**
     * Compares by reference, and expects a non-empty list, since items.get(-1) throws on an empty
     * one.
     */
    public boolean isLastItem(ClipVideoItem item) {
        return items.get(items.size() - 1) == item;
    }

    /**
     * The flag is set even when no footer exists yet, so a footer created later starts with the
     * no-more text visible.
     */
    public void showNoMoreFooter() {
        hasMore = false;
        if (footerHolder != null) {
            footerHolder.progressBar.setVisibility(View.GONE);
            footerHolder.noMoreText.setVisibility(View.VISIBLE);
        }
    }

    public void setClickListener(OnPlayClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the adapter position of a row whose play button was clicked.
     */
    public interface OnPlayClickListener {
        void onPlayClick(int viewHolderPosition);
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        private FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (TintProgressBar) itemView.findViewById(AppResources7.ViewIds.progress_bar);
            noMoreText = (TextView) itemView.findViewById(AppResources7.ViewIds.text);

            // The initial state follows hasMore at creation time; later changes come only through
            // showNoMoreFooter.
            progressBar.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
            noMoreText.setVisibility(hasMore ? View.INVISIBLE : View.VISIBLE);
        }

        private TintProgressBar progressBar;
        private TextView noMoreText;
    }

    /**
     * One clip row: cover, blurred background cover, play button, empty-state and no-connection
     * overlays, and a container whose first child is kept across binds.
     */
    class ClipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout videoContainer;
        ImageView playStatus;
        StaticImageView cover;
        StaticImageView blurCover;
        RelativeLayout noConnectLayout;
        private View emptyLayout;
        private TextView emptyText;
        private SimpleDraweeView emptyImage;


        public ClipViewHolder(View itemView) {
            super(itemView);
            cover = (StaticImageView) itemView.findViewById(AppResources7.ViewIds.cover);
            blurCover = (StaticImageView) itemView.findViewById(AppResources7.ViewIds.blur_cover);

            playStatus = (ImageView) itemView.findViewById(AppResources7.ViewIds.play_status);
            playStatus.setOnClickListener(this);
            videoContainer = (RelativeLayout) itemView.findViewById(AppResources7.ViewIds.video_container);
            emptyLayout = itemView.findViewById(AppResources7.ViewIds.empty_layout);
            emptyImage = (SimpleDraweeView) itemView.findViewById(AppResources7.ViewIds.empty_image);
            emptyText = (TextView) itemView.findViewById(AppResources7.ViewIds.empty_text);
            noConnectLayout = (RelativeLayout) itemView.findViewById(AppResources7.ViewIds.no_connect);

            // Both covers use a thumb size: the blur cover always uses the screen size, the main
            // cover uses each clip's own size in bind.
            blurCover.setThumbWidth(thumbWidth);
            blurCover.setThumbHeight(thumbHeight);

        }


        void bind(ClipVideoItem item) {
            if (item != null) {
                ClipVideo clipVideo = item.mClipVideo;
                if (clipVideo.isUnExist) {
                    // getItemCount includes the footer, so with showFooter false and a single row
                    // the deleted tip is shown, while two rows, or any footer, select the no-clip
                    // tip.
                    if (getItemCount() == 1) {
                        emptyText.setText(AppResources7.StringIds.title_tip_deleted);
                    } else {
                        emptyText.setText(AppResources7.StringIds.title_tip_no_clip_empty);
                    }

                    emptyLayout.setVisibility(View.VISIBLE);
                    // The empty-state picture comes from a downloadable resource package, fetched
                    // by name and then loaded from a path inside it.
                    ModResource res = ModResourceClient.getInstance().getResource(context,"bplus","clip_image");
                    ModImageRequestFactory.create(context).setResource(res).setPath("/clip_v1/xxhdpi/ic_empty_fullscreen.png").into(emptyImage);

                } else {
                    emptyLayout.setVisibility(View.INVISIBLE);
                }
                updateNoConnect(clipVideo);

                String url = clipVideo.mFirstPicUrl;

                if (!TextUtils.isEmpty(url)) {
                    // Sets the clip's own width and height as thumb size before display, so the
                    // cover is requested at the clip's size.
                    cover.setThumbWidth(clipVideo.mWidth);
                    cover.setThumbHeight(clipVideo.mHeight);
                    ImageLoaderFacade.display(context, cover, url, AppResources7.DrawableIds.bili_default_image_tv);

                    // Cleared before the async load so a recycled holder does not show the
                    // previous clip's blurred background meanwhile.
                    blurCover.setImageBitmap(null);
                    loadBlurCover(url);
                } else {
                    // Without a url both images are cleared, so nothing from an earlier bind
                    // remains.
                    cover.setImageBitmap(null);
                    blurCover.setImageBitmap(null);
                }

                // Keeps only the first child of videoContainer; views added later, for example
                // through getVideoContainer(), are dropped when the holder is reused.
                if (videoContainer.getChildCount() > 1) {
                    videoContainer.removeViews(1, videoContainer.getChildCount() - 1);
                }

                // With auto-play on, the play button is hidden; INVISIBLE keeps its layout space.
                if (AutoPlaySettings.getInstance().shouldAutoPlay(context)) {
                    playStatus.setVisibility(View.INVISIBLE);
                } else {
                    playStatus.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Fetches the encoded image bytes for url, decodes a reduced bitmap and blurs it off the
         * main thread, then posts the result to the main thread.
         */
        private void loadBlurCover(String url) {
            ImageRequest request = ImageRequest.fromUri(url);
            DataSource<CloseableReference<PooledByteBuffer>> dataSource =
                    ImageRequestBuilder2.getImagePipeline().fetchEncodedImage(request, null);
            // Callbacks run on AsyncTask.THREAD_POOL_EXECUTOR, so decoding and blurring happen off
            // the UI thread.
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                    // try-with-resources closes the pooled byte reference and both streams after
                    // decoding; any exception is swallowed, leaving the blur cover cleared.
                    try (CloseableReference<PooledByteBuffer> byteBufferRef = dataSource.getResult();
                         PooledByteBufferInputStream inputStream = new PooledByteBufferInputStream(byteBufferRef.get());
                         InputStream in = inputStream) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at one eighth of each dimension: a 1080x1920 image becomes
                        // 135x240, one sixty-fourth of the pixels.
                        options.inSampleSize = 8;
                        final Bitmap resultBitmap = BitmapFactory.decodeStream(in, null, options);
                        // Blurs the reduced bitmap with arguments 8 and false; the result is only
                        // used inside the posted task.
                        final Bitmap blurBitmap = ImageBlurLoader.fastBlur(resultBitmap, 8, false);
                        // Views may be touched only on the main thread, so the bitmap is handed to
                        // the main executor.
                        TaskExecutors2.getMainExecutor().execute(() -> {
                                        // The holder may have been rebound or detached while
                                        // decoding. The bitmap is applied only if getAdapterPosition() is not
                                        // NO_POSITION and the item there still has the same first
                                        // picture url.
                                        int adapterPos = getAdapterPosition();
                                        if (adapterPos != RecyclerView.NO_POSITION) {
                                            ClipVideoItem clipVideoItem = getItem(adapterPos);
                                            if (clipVideoItem != null &&
                                                    url.equals(clipVideoItem.mClipVideo.mFirstPicUrl)) {
                                                blurCover.setImageBitmap(blurBitmap);
                                            }
                                        }
                                    }
                        );
                    } catch (Exception e) {
                        //ignore
                    }
                }

                // On failure nothing is shown; the blur cover stays as bind left it, cleared.
                @Override
                protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {

                }
            }, AsyncTask.THREAD_POOL_EXECUTOR);
        }


        /**
         * Shows the no-connection overlay when the clip is flagged as such or the device is not on
         * an online network; otherwise hides it but keeps its space.
         */
        public void updateNoConnect(ClipVideo info) {
            if (info.isNoConnect || !NetworkMonitor.getInstance().isOnlineNetwork()) {
                noConnectLayout.setVisibility(View.VISIBLE);
            } else {
                noConnectLayout.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * Exposes the container so callers can add views beside its first child; bind removes
         * those additions on rebind.
         */
        public ViewGroup getVideoContainer() {
            return videoContainer;
        }

        /**
         * INVISIBLE rather than GONE, so hiding the button does not shift the row's layout.
         */
        public void setPlayVisible(boolean visible) {
            playStatus.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Clicks are forwarded only while getAdapterPosition() is not NO_POSITION and a listener is set.
            if (v.getId() == AppResources7.ViewIds.play_status) {
                int adapterPos = getAdapterPosition();
                if (adapterPos != RecyclerView.NO_POSITION && clickListener != null) {
                    clickListener.onPlayClick(adapterPos);
                }
            }
        }
    }

    /**
     * Delegates to the placeholder factory, which decides whether the item is one of its
     * placeholders.
     */
    public boolean isPlaceholder(ClipVideoItem recycled) {
        return placeholders.isPlaceholder(recycled);
    }

    /**
     * Returns a disappeared placeholder, the same kind setItems and removeItemById insert.
     */
    public ClipVideoItem createPlaceholder() {
        return placeholders.getDisappearedItem();
    }
}
