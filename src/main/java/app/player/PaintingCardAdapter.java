/*
 * Base adapter for painting lists in a staggered grid, where type 99 rows are picture cards and
 * type 100 is a loading footer. The constructor derives one column's width from the screen, and
 * bindCard sizes each card image to that width and the picture's aspect ratio before loading it.
 * createItemHolder wires card, avatar and favour clicks to a CardClickListener. The listener is
 * read at click time, so setListener may be called after holders exist. setFooterLoading and
 * updateLikeState change lists in place and notify the adapter themselves.
 */
package app.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.CallSuper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bilibili.bplus.painting.api.entity.PaintingConstants;
import com.bilibili.bplus.painting.api.entity.PaintingItem;
import com.bilibili.bplus.painting.api.entity.PaintingListItem;
import com.bilibili.bplus.painting.api.entity.PaintingPicture;
import com.bilibili.bplus.painting.utils.PaintingUtils;
import com.bilibili.lib.image.ScalableImageView;

import java.util.List;

public abstract class PaintingCardAdapter extends MultiItemAdapter<PaintingListItem> {

    public interface CardClickListener extends ItemClickListener<PaintingListItem> {
        void onFavourClick(ImageView favourView, PaintingListItem item, int favour);

        void onCardClick(PaintingListItem item);

        void onAvatarClick(PaintingListItem item);
    }

    private int itemWidth;
    protected CardClickListener listener;
    protected int favourSource;

    public PaintingCardAdapter(Context context, List<PaintingListItem> items, int columnCount, int favourSource) {
        super(context, items);
        // Each column gets a 10dp gutter, plus one extra gutter; e.g. two columns on a 1080px
        // screen at density 3 give (1080 - 90) / 2 = 495px.
        int padding = DensityUtils2.dpToPx(context, 10f * (columnCount + 1));
        itemWidth = (DensityUtils2.getScreenWidth(context) - padding) / columnCount;
        this.favourSource = favourSource;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder holder = super.createItemHolder(parent, viewType);
        if (viewType == 99) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up when the click happens, so the listener follows
                    // its item after inserts or removals move the holder.
                    if (listener != null) listener.onCardClick(items.get(holder.getAdapterPosition()));
                }
            });
            holder.findView(R.id.avatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onAvatarClick(items.get(holder.getAdapterPosition()));
                }
            });
            final ImageView favourIcon = (ImageView) holder.findView(R.id.img_favour);
            favourIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onFavourClick(favourIcon, items.get(holder.getAdapterPosition()), favourSource);
                }
            });
        }
        return holder;
    }

    @Override
    @CallSuper
    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.inflateViewHolder(parent, viewType);
        // 非卡片条目占满整行
        if (viewType != 99) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
        return holder;
    }

    protected void bindCard(BaseViewHolder holder, PaintingListItem item) {
        if (item.getPainting() == null || item.getPainting().item == null
                || item.getPainting().item.pictures == null || item.getPainting().item.pictures.size() <= 0) {
            // With no pictures only the placeholder image is set; the favour icon and the image
            // size keep whatever they held before.
            holder.setImageResource(R.id.paint, R.drawable.bili_default_image_tv);
        } else {
            PaintingPicture picture = item.getPainting().item.pictures.get(0);
            ScalableImageView imageView = (ScalableImageView) holder.findView(R.id.paint);
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            setFavourIcon((ImageView) holder.findView(R.id.img_favour), item.getPainting().item);

            // The default height-to-width ratio is 4:3, used when the picture has no positive
            // size; e.g. itemWidth 495 gives a 660px tall image.
            float ratio = 1.3333334F;
            int scalePercent = 100;
            if (picture.width > 0 && picture.height > 0) {
                ratio = ImageUrls.getAspectRatio(picture.height, picture.width);
                // The target height comes from the column width, and scalePercent compares the
                // source size against that target.
                int newHeight = (int) (ratio * itemWidth);
                scalePercent = ImageUrls.getScalePercent(picture.height, picture.width, newHeight, itemWidth);
            }

            //伸缩原图,应用到视图大小上
            lps.width = itemWidth;
            lps.height = (int) (lps.width * ratio);
            imageView.setLayoutParams(lps);
            // The view gets the same ratio as its height ratio, so it agrees with the layout
            // height just set.
            imageView.setHeightRatio(ratio);

            String url = ImageUrls.getFixedRatioUrl(itemWidth, ratio,
                    scalePercent, item.getPainting().item.pictures.get(0).src);
            holder.setImage(R.id.paint, url,
                    R.drawable.bili_default_image_tv);
        }
        // More than one picture shows a count badge, e.g. three pictures show "3P"; zero or one
        // picture hides it.
        int moreCount = item.getPainting() != null && item.getPainting().item != null && item.getPainting().item.pictures != null
                ? item.getPainting().item.pictures.size() : 0;
        if (moreCount > 1) {
            holder.findView(R.id.more_count).setVisibility(View.VISIBLE);
            holder.setText(R.id.more_count, moreCount + "P");
        } else {
            holder.findView(R.id.more_count).setVisibility(View.GONE);
        }
        if (item.getPainting() == null || item.getPainting().item == null || item.getPainting().item.title == null) {
            holder.findView(R.id.title).setVisibility(View.GONE);
        } else {
            holder.findView(R.id.title).setVisibility(View.VISIBLE);
            holder.setText(R.id.title, item.getPainting().item.title);
        }

        if (item.getPainting() == null || item.getPainting().user == null) {
            holder.setImageResource(R.id.avatar, R.drawable.ic_noface)
                    .setText(R.id.name, "");
        } else {
            // Avatars are requested as 24dp squares.
            String url = ImageUrls.getSizedUrl(DensityUtils2.dpToPx(context, 24f), DensityUtils2.dpToPx(context, 24f),
                    item.getPainting().user.headUrl);
            holder.setImage(R.id.avatar, url, R.drawable.ic_noface)
                    .setText(R.id.name, item.getPainting().user.name);
        }
    }

    public void setFooterLoading(boolean isLoading) {
        // A footer is appended only when the last item is not already one, so repeated calls keep
        // a single footer. The list must be non-empty here, because its last element is read.
        if (isLoading && items.get(items.size() - 1).getType() != 100) {
            items.add(new PaintingListItem(100));
            notifyItemInserted(items.size() - 1);
        }
        if (!isLoading) {
            // Only a footer in the last position is removed, and an empty list is left alone.
            if (items != null && items.size() >= 1) {
                if (items.get(items.size() - 1).getType() == 100) {
                    int pos = items.size() - 1;
                    items.remove(pos);
                    notifyItemRemoved(pos);
                }
            }
        }
    }

    /**
     * Searches the list passed in, not necessarily the adapter's items, and stops at the first
     * item with docId. States other than flagOn and flagOff update only the count, and
     * notifyDataSetChanged rebinds every row.
     */
    public void updateLikeState(List<PaintingListItem> likeLists, long docId, int state, int likeCount) {
        PaintingListItem item;
        if (docId <= 0 || likeLists == null || likeLists.size() == 0) return;

        for (int i = 0; i < likeLists.size(); i++) {
            item = likeLists.get(i);
            if (item.getPainting() != null && item.getPainting().item != null
                    && item.getPainting().item.docId == docId) {
                item.getPainting().item.likeSumTotal = likeCount;
                if (state == PaintingConstants.flagOn) {
                    item.getPainting().item.like = PaintingConstants.flagOn;
                } else if (state == PaintingConstants.flagOff) {
                    item.getPainting().item.like = PaintingConstants.flagOff;
                }
                notifyDataSetChanged();
                return;
            }
        }
    }

    private void setFavourIcon(ImageView favourView, PaintingItem item) {
        if (item != null) {
            Drawable icon = ContextCompat.getDrawable(context, PaintingUtils.getLikeIconRes(item.like));
            // mutate gives this view its own drawable state, so later changes to it do not reach
            // other views that use the same resource.
            favourView.setImageDrawable(icon.mutate());
        }
    }

    public void setListener(CardClickListener listener) {
        this.listener = listener;
    }

}
