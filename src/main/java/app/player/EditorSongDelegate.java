/*
 * Shows an editor-picked song module as a home-feed row, with a poster and up to three song lines.
 * The click listener is attached once in createViewHolder. At click time it reads the item at the
 * current adapter position, reports the event and the row statistics, then opens the module's menu
 * detail page. bindSongs fills the poster from the first song and blanks any unused lines.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.music.app.domain.home.v2.SongsItem;
import com.bilibili.music.app.ui.home.HomeContract;
import com.bilibili.music.app.ui.view.TextSpanHelper;
import com.bilibili.opd.app.bizcommon.context.PageRouter;

import java.util.List;

public class EditorSongDelegate extends BaseDelegate<SongsItem, EditorSongDelegate.EditorSongViewHolder> {

    public EditorSongDelegate(HomeContract.HomeView homeView) {
        super(homeView);
    }

    @NonNull
    @Override
    protected EditorSongViewHolder createViewHolder(@NonNull LayoutInflater layoutInflater,
                                                @NonNull ViewGroup parent) {
        EditorSongViewHolder holder = new EditorSongViewHolder(
                layoutInflater.inflate(R.layout.music_item_home_editor_song, parent, false));
        // The listener is set once, at creation, and looks the item up at click time, so a
        // recycled holder opens the module it currently shows. It returns early when the home view
        // is null or getAdapterPosition() is NO_POSITION.
        holder.itemView.setOnClickListener((v) -> {
            HomeContract.HomeView view = (HomeContract.HomeView) getHomeView().get();
            if (view == null || holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            DataStatistics.getInstance().reportEvent("home_songs_reco_into");
            sendStatistics(holder.getAdapterPosition());
            SongsItem editorItem = (SongsItem) getAdapter().getItems().get(holder.getAdapterPosition());
            ((PageRouter) view)
                    .openUrl("bilibili://music/menu/detail/-1?moduleId=" + editorItem.id);
        });
        return holder;
    }

    @Override
    protected void bindViewHolder(@NonNull EditorSongViewHolder holder, @NonNull SongsItem item) {
        bindSongs(holder, item);
    }

    /**
     * An empty song list returns before any view is touched, so the holder keeps whatever an
     * earlier bind put there.
     */
    protected void bindSongs(@NonNull EditorSongViewHolder holder, @NonNull SongsItem item) {
        List<SongDetail> songs = item.songs;
        if (songs.size() == 0) {
            return;
        }
        // The poster always comes from the first song's cover, in middle size.
        ImageLoader.INSTANCE.load(
                ImageUrlUtils.toMiddleImageUrl(holder.itemView.getContext(), songs.get(0).coverUrl),
                holder.poster);
        int count = Math.min(3, songs.size());
        for (int i = 0; i < count; i++) {
            SongDetail song = songs.get(i);
            // The second argument is pgcInfo.titleCHN, or null when the song has no pgcInfo. The
            // song attribute, false and 2 are passed on unchanged.
            TextSpanHelper
                    .setTextWithSubtitle(holder.nameViews[i], song.title,
                            song.pgcInfo == null ? null : song.pgcInfo.titleCHN, song.songAttr,
                            false, 2);
            holder.authorViews[i].setText(song.author);
            holder.nameViews[i].setVisibility(View.VISIBLE);
            holder.authorViews[i].setVisibility(View.VISIBLE);
        }
        for (int i = count; i < 3; i++) {
            holder.nameViews[i].setText("");
            holder.authorViews[i].setText("");
            holder.nameViews[i].setVisibility(View.INVISIBLE);
            holder.authorViews[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both arrays are fixed at three views, in top-to-bottom id order, and bindSongs indexes them
     * with i below 3.
     */
    static class EditorSongViewHolder extends RecyclerView.ViewHolder {

        final ImageView poster;
        TextView[] nameViews;
        TextView[] authorViews;

        public EditorSongViewHolder(View itemView) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.dv_edit_poster);
            nameViews = new TextView[] {(TextView) itemView.findViewById(R.id.tv_edit_name_1),
                    (TextView) itemView.findViewById(R.id.tv_edit_name_2),
                    (TextView) itemView.findViewById(R.id.tv_edit_name_3)};
            authorViews = new TextView[] {(TextView) itemView.findViewById(R.id.tv_edit_upper_1),
                    (TextView) itemView.findViewById(R.id.tv_edit_upper_2),
                    (TextView) itemView.findViewById(R.id.tv_edit_upper_3)};
        }
    }
}
