/*
 * Lists picture albums followed by one loading row, built on ItemAdapter2's CallbackViewHolder
 * pattern. Albums are appended with addItems, and each becomes a card holding a nested thumbnail
 * grid whose column count follows the picture count, plus title, description, counts and a
 * relative publish time. The loading row's state is set by the show and hide methods, remembered
 * in headerState and reapplied whenever the row is rebound. Clicking a card opens the album detail
 * and reports a click tagged with the owner id given at construction.
 */
package app.player;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.bplus.painting.album.api.model.PictureAlbumItem;
import com.bilibili.bplus.painting.api.entity.PaintingPicture;
import com.bilibili.bplus.painting.utils.PaintingTextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;

public class PictureAlbumAdapter extends ItemAdapter2 {

    /**
     * Used for the loading row, which getItemViewType places after the last album rather than
     * before the first.
     */
    public static int TYPE_HEADER = -1000;
    public static int TYPE_SINGLE = 1;
    public static int TYPE_DOUBLE = 2;
    public static int TYPE_MULTI = 3;

    private LayoutInflater inflater;
    /**
     * Most recently created loading row. The show and hide methods do nothing, and leave
     * headerState unchanged, until this exists.
     */
    private LoadingViewHolder headerHolder;
    private Context context;

    private List<PictureAlbumItem> items = new ArrayList<>();
    /**
     * -100 means no state yet. bindView applies only values of 0 or more: 0 loading, 1 no more, 2
     * error, 3 hidden (LoadingViewHolder's states).
     */
    private int headerState = -100;

    private EmoticonSpanHelper imageLoader;

    private Long upMid;

    public PictureAlbumAdapter(Context context, long upMid) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.imageLoader = EmoticonSpanHelper.getInstance(this.context);
        this.upMid = upMid;
    }

    public void addItems(List<PictureAlbumItem> albumItems) {
        items.addAll(albumItems);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the RecyclerView; the next addItems call issues the
     * notify.
     */
    public void clearData() {
        items.clear();
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        // The three album types inflate the same card layout and all bind through
        // AlbumViewHolder.bind. The type only keeps recycled cards grouped by picture count.
        if (viewType == TYPE_HEADER) {
            headerHolder = LoadingViewHolder.create(parent, this);
            return headerHolder;

        } else if (viewType == TYPE_SINGLE) {
            return new SinglePictureViewHolder(inflater.inflate(R2.LayoutRes2.item_picture_album_card, parent, false), this);

        } else if (viewType == TYPE_DOUBLE) {
            return new TwoPicturesViewHolder(inflater.inflate(R2.LayoutRes2.item_picture_album_card, parent, false), this);

        } else {
            return new AlbumViewHolder(inflater.inflate(R2.LayoutRes2.item_picture_album_card, parent, false), this);
        }
    }

    @Override
    public void bindView(CallbackViewHolder holder, int position, View part) {
        if (holder == null) return;

        if (holder instanceof AlbumViewHolder) {
            final PictureAlbumItem item = items.get(position);
            ((AlbumViewHolder) holder).bind(item);

        } else if (holder instanceof LoadingViewHolder) {
            // Skips the initial -100, so a fresh loading row keeps its default state until a show
            // or hide method has run.
            if (headerState >= 0)
                ((LoadingViewHolder) holder).setState(headerState);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to size-1 are albums and position size is the loading row. With 3 albums,
        // position 3 returns TYPE_HEADER.
        if (items != null && position == items.size()) {
            return TYPE_HEADER;
        }

        PictureAlbumItem item = items.get(position);
        // Null pictures count as zero, which falls to TYPE_MULTI. One picture gives TYPE_SINGLE,
        // two or four give TYPE_DOUBLE, and three, five or more give TYPE_MULTI.
        List<PaintingPicture> pictures = item.pictures != null ? item.pictures : new ArrayList<PaintingPicture>();

        if (pictures.size() == 1) return TYPE_SINGLE;
        else if (pictures.size() == 2 || pictures.size() == 4) return TYPE_DOUBLE;
        else return TYPE_MULTI;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the loading row, so an empty list still shows it.
        return items != null ? items.size() + 1 : 1;
    }

    public void showLoadingFooter() {
        if (headerHolder != null) {
            headerState = 0;
            headerHolder.setState(0);
        }
    }

    public void showLoadEnd() {
        if (headerHolder != null) {
            headerState = 1;
            headerHolder.setState(1);
        }
    }

    public void showLoadError() {
        if (headerHolder != null) {
            headerState = 2;
            headerHolder.setState(2);
        }
    }

    public void hideFooter() {
        if (headerHolder != null) {
           headerState = 3;
           headerHolder.setState(3);
        }
    }

    private class AlbumViewHolder extends CallbackViewHolder {

        private RecyclerView picturesList;
        /**
         * Kept so the next bind can remove it. Without the removal, a recycled card would stack a
         * new set of offsets on top of the old ones.
         */
        private RecyclerView.ItemDecoration itemDecoration;
        private TextView titleView;
        private TextView descView;
        private TextView viewCountView;
        private TextView commentCountView;
        private TextView timeView;

        public AlbumViewHolder(View itemView, ItemAdapter2 companion) {
            super(itemView, companion);

            picturesList = itemView.findViewById(R2.IdRes2.list);
            titleView = itemView.findViewById(R2.IdRes2.album_title);
            descView = itemView.findViewById(R2.IdRes2.album_desc);
            viewCountView = itemView.findViewById(R2.IdRes2.album_viewcount);
            commentCountView = itemView.findViewById(R2.IdRes2.album_commentcount);
            timeView = itemView.findViewById(R2.IdRes2.album_time);
        }

        public void bind(final PictureAlbumItem item) {
            List<PaintingPicture> pictures =  item.pictures != null ? item.pictures : new ArrayList<PaintingPicture>();

            final int spanCount = getSpanCount(pictures.size());

            // A new thumbnail adapter and GridLayoutManager are built on every bind, so nothing
            // from the previous album carries over.
            final AlbumThumbnailAdapter adapter2 = new AlbumThumbnailAdapter(context, pictures, item.id, item.setting, upMid);

            // Keeps the inner grid out of nested scrolling with the outer album list.
            picturesList.setNestedScrollingEnabled(false);
            picturesList.setLayoutManager(new GridLayoutManager(context, spanCount));
            picturesList.setAdapter(adapter2);
            if (itemDecoration != null)
                picturesList.removeItemDecoration(itemDecoration);
            itemDecoration = new GridSpacingItemDecoration(DensityUtils2.dpToPx(context, 3), spanCount) {

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);

                    // Thumbnails in the first row get a top offset of dpToPx(12) when this card is
                    // first in the outer list, and dpToPx(18) for later cards.
                    int position = parent.getChildAdapterPosition(view);
                    if (isInFirstRow(position)) {
                        if (AlbumViewHolder.this.getLayoutPosition() == 0) {
                            outRect.top = (int) DensityUtils3.dpToPx(context, 12);
                        } else {
                            outRect.top = (int) DensityUtils3.dpToPx(context, 18);
                        }
                    }
                }
            };
            picturesList.addItemDecoration(itemDecoration);

            // A null or empty title hides the view instead of leaving a blank line.
            if (TextUtils.isEmpty(item.title)) titleView.setVisibility(View.GONE);
            else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(item.title != null ? item.title : "");
            }

            if (TextUtils.isEmpty(item.description)) descView.setVisibility(View.GONE);
            else {
                descView.setVisibility(View.VISIBLE);
                descView.setMovementMethod(new LinkMovementMethod());
                String originalStr = item.description;
                if (originalStr != null) {
                    originalStr = originalStr.trim();
                    // Runs of two or more line breaks, with or without carriage returns, shrink to
                    // one blank line. For example, four line breaks between two paragraphs become
                    // exactly two.
                    originalStr = originalStr.replaceAll("(\r?\n){2,}", "\n\n");
                }
                descView.setText(PaintingTextHelper.buildPlainRichText(descView, originalStr));
            }

            viewCountView.setText(NumberFormatter.formatWCount(item.viewCount));
            commentCountView.setText(NumberFormatter.formatWCount(item.commentCount));
            // A non-empty publishTimeDesc from the item is shown as is; otherwise the relative
            // time is computed from publishTime.
            timeView.setText(TextUtils.isEmpty(item.publishTimeDesc) ? formatPublishTime(item.publishTime) : item.publishTimeDesc);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context != null && item != null) {
                        PaintingRouter.openPaintingDetail(context, item.id, false, 1);
                        reportContributionClick(upMid.longValue());
                    }
                }
            });
        }

        /**
         * Mirrors getItemViewType. One picture uses 1 column, 2 or 4 use 2 columns (4 becomes a 2
         * by 2 grid), and any other count uses 3, so 5 pictures fill 3 columns over two rows.
         */
        protected int getSpanCount(int pictureSize) {
            if (pictureSize == 1) return 1;
            else if (pictureSize == 2 || pictureSize == 4) return 2;
            else return 3;
        }

        /**
         * Adapter positions below the span count are in the top row; with 3 columns, positions 0
         * to 2 qualify.
         */
        protected boolean isInFirstRow(int position) {
            return position < ((GridLayoutManager) picturesList.getLayoutManager()).getSpanCount();
        }

        /**
         * Compares a publish time in seconds with the current time in seconds and returns the
         * largest whole unit elapsed, followed by the suffix meaning ago.
         */
        protected String formatPublishTime(long createTime) {
           long currentTime = System.currentTimeMillis() / 1000;
            long escapeTime = 0;
            if (createTime > 0)
                escapeTime = currentTime - createTime;
            String result;
            // A year counts as 360 days and a month as 30. For example, 90000 seconds elapsed is
            // at least 86400 but under 30 days, giving 90000 / 86400 = 1 day. A gap under 60
            // seconds, including zero from a non-positive createTime or a negative gap, shows one
            // minute.
            if (escapeTime >= 360 * 24 * 3600) result = String.valueOf(escapeTime / (360 * 24 * 3600)) + "年";
            else if (escapeTime >= 30 * 24 * 3600) result = String.valueOf(escapeTime / (30 * 24 * 3600)) + "月";
            else if (escapeTime >= 24 * 3600) result = String.valueOf(escapeTime / (24 * 3600)) + "天";
            else if (escapeTime >= 3600) result = String.valueOf(escapeTime / 3600) + "小时";
            else if (escapeTime >= 60) result = String.valueOf(escapeTime / 60) + "分钟";
            else result = "1分钟";
            return result + "前";
        }
    }

    private class SinglePictureViewHolder extends AlbumViewHolder {

        public SinglePictureViewHolder(View itemView, ItemAdapter2 companion) {
            super(itemView, companion);
        }
    }

    private class TwoPicturesViewHolder extends AlbumViewHolder {

        public TwoPicturesViewHolder(View itemView, ItemAdapter2 companion) {
            super(itemView, companion);
        }
    }

    /**
     * Sends the click event with the owner id turned into a string under the up_mid key. It is
     * static and uses no adapter state.
     */
    public static void reportContributionClick(long upMid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("up_mid", String.valueOf(upMid));
        EventReporter2.report(false, "main.space-contribution.photo.content.click", map);
    }

}
