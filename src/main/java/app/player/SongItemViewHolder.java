package app.player;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.facebook.drawee.view.SimpleDraweeView;

import tv.danmaku.bili.R;

/**
 * The song rows of the music lists (paid songs, an uploader's songs). Its item is the row's song,
 * with the list's edit mode and whether the row is checked. A tap on the row goes to the list's
 * listener with the row's item and position; in edit mode the row shows its check box.
 */
public class SongItemViewHolder extends ItemViewHolder2<SongItemViewHolder.SongItem> {

    public static final int layoutRes = R.layout.music_item_operable_song;

    /** A tap on a row; the answer is not read. */
    public interface OnItemEventListener {
        boolean onItemEvent(SongItem item, int position);
    }

    public static class SongItem extends SelectableItem<SongDetail> {
        public SongDetail songDetail;

        public SongItem(SongDetail songDetail, boolean editMode, boolean checked) {
            super(songDetail, layoutRes, editMode, checked);
            this.songDetail = songDetail;
        }
    }

    private final boolean showAuthor;
    private final boolean editable;
    private final boolean clickable;
    private final boolean showIndex;
    private final boolean showCover;
    private final TextView index;
    private final SimpleDraweeView cover;
    private final TextView title;
    private final TextView author;
    private final CheckBox check;
    private SongItem item;
    private OnItemEventListener listener;

    public SongItemViewHolder(View itemView, boolean showAuthor, boolean editable, boolean clickable,
                              boolean showIndex, boolean showCover) {
        super(itemView);
        this.showAuthor = showAuthor;
        this.editable = editable;
        this.clickable = clickable;
        this.showIndex = showIndex;
        this.showCover = showCover;
        index = (TextView) itemView.findViewById(R.id.index);
        cover = (SimpleDraweeView) itemView.findViewById(R.id.cover);
        title = (TextView) itemView.findViewById(R.id.title);
        author = (TextView) itemView.findViewById(R.id.author);
        check = (CheckBox) itemView.findViewById(R.id.check);
        check.setClickable(false);
        itemView.setOnClickListener(v -> {
            if (this.clickable && listener != null && item != null) {
                listener.onItemEvent(item, getAdapterPosition());
            }
        });
    }

    public void setOnItemEventListener(OnItemEventListener listener) {
        this.listener = listener;
    }

    public SongDetail getSong() {
        return item == null ? null : item.songDetail;
    }

    @Override
    public void bind(SongItem item) {
        this.item = item;
        SongDetail song = item.songDetail;
        index.setVisibility(showIndex ? View.VISIBLE : View.GONE);
        index.setText(String.valueOf(getAdapterPosition() + 1));
        cover.setVisibility(showCover ? View.VISIBLE : View.GONE);
        if (showCover) {
            ImageLoader.INSTANCE.load(song.coverUrl, cover);
        }
        title.setText(song.title);
        author.setVisibility(showAuthor ? View.VISIBLE : View.GONE);
        author.setText(song.author);
        check.setVisibility(editable && item.isEditMode() ? View.VISIBLE : View.GONE);
        check.setChecked(item.isChecked());
    }
}
