package app.player;

import android.view.View;
import android.widget.TextView;

import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.MediaSourceUtils;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A song row with its cover (search results, category songs): its cover, title and uploader. A
 * click goes to the click listener first; unless the listener takes it (returns true) the song is
 * played by its page.
 */
public class SongDetailViewHolder extends ItemViewHolder2<ContextItem<SongDetail>> {
    public static final int coverAudioResId = R.layout.music_item_cover_audio;

    public interface ClickListener {
        boolean onClick(ContextItem<SongDetail> item, View view);
    }

    private final SimpleDraweeView cover;
    private final TextView title;
    private final TextView upper;
    private ClickListener clickListener;

    public SongDetailViewHolder(View itemView) {
        super(itemView);
        cover = (SimpleDraweeView) itemView.findViewById(R.id.cover);
        title = (TextView) itemView.findViewById(R.id.title);
        upper = (TextView) itemView.findViewById(R.id.upper);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void bindItem(final ContextItem<SongDetail> item) {
        SongDetail song = item.data;
        ImageLoader.INSTANCE.load(ImageUrlUtils.toMiddleImageUrl(itemView.getContext(), song.coverUrl), cover);
        title.setText(song.title);
        upper.setText(song.uploaderName);
        itemView.setOnClickListener(v -> {
            if (clickListener != null && clickListener.onClick(item, v)) {
                return;
            }
            PageRouter page = item.contextRef.get();
            if (page != null) {
                MediaSourceUtils.playSourceDefault(song, page);
            }
        });
    }
}
