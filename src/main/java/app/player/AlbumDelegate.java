/*
 * Shows one large album menu as a home-feed row, filling the cover, play count, title, intro and
 * song count. The click listener is attached once per holder. At click time it looks up the item
 * at the current adapter position, reports the album click and the row statistics, then opens that
 * menu's detail page through the home view's router.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.NumberFormatter;
import com.bilibili.music.app.domain.home.v2.AlbumMenuItem;
import com.bilibili.music.app.ui.home.HomeContract;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.facebook.drawee.view.SimpleDraweeView;

public class AlbumDelegate extends BaseDelegate<AlbumMenuItem.LargeAlbumMenuItem, AlbumDelegate.AlbumViewHolder> {

    public AlbumDelegate(HomeContract.HomeView homeView) {
        super(homeView);
    }

    @NonNull
    @Override
    protected AlbumViewHolder createViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        return new AlbumViewHolder(layoutInflater.inflate(R.layout.music_item_home_album_horizontal, parent, false));
    }

    @Override
    protected void bindViewHolder(@NonNull AlbumViewHolder holder, @NonNull AlbumMenuItem.LargeAlbumMenuItem item) {
        bindAlbum(holder, item);
    }

    protected void bindAlbum(@NonNull AlbumViewHolder holder, @NonNull AlbumMenuItem.LargeAlbumMenuItem item) {
        // The cover uses the middle-size image URL. The play number is formatted by
        // NumberFormatter.formatCount. The song count is inserted as the format argument of the
        // music_menu_song_amount string resource.
        ImageLoader.INSTANCE.load(ImageUrlUtils.toMiddleImageUrl(holder.itemView.getContext(), item.menu.getCoverUrl()), holder.coverView);
        holder.displayNumView.setText(NumberFormatter.formatCount(item.menu.getPlayNum()));
        holder.titleView.setText(item.menu.getTitle());
        holder.descView.setText(item.menu.getIntro());
        holder.songCountView.setText(holder.itemView.getContext().getString(R.string.music_menu_song_amount, item.menu.getSongNum()));
    }

    /**
     * AlbumViewHolder is an inner class rather than a static one, so its click listener can call
     * the enclosing delegate's getHomeView, getAdapter and sendStatistics.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView coverView;
        TintTextView displayNumView;
        TextView titleView;
        TextView descView;
        TextView songCountView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            displayNumView = (TintTextView) itemView.findViewById(R.id.tv_display_num);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            songCountView = (TextView) itemView.findViewById(R.id.tv_song_count);
            // The listener is set once, in the constructor, and looks the item up at click time,
            // so a recycled holder opens the album it currently shows. It does nothing when getAdapterPosition() is
            // NO_POSITION or the home view is null.
            itemView.setOnClickListener((v) -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION && getHomeView().get() != null) {
                    // The item at that position is cast to AlbumMenuItem, so the row there must be
                    // of that type.
                    AlbumMenuItem albumItem = (AlbumMenuItem) getAdapter().getItems().get(getAdapterPosition());
                    // The menu id is turned into a string by concatenating it with "" before it is
                    // reported.
                    DataStatistics.getInstance().reportAlbumItemClick(albumItem.menu.getMenuId() + "");
                    sendStatistics(getAdapterPosition());
                    ((PageRouter) getHomeView().get()).openUrl("bilibili://music/menu/detail?menuId=" + albumItem.menu.getMenuId());
                }
            });
        }
    }
}
