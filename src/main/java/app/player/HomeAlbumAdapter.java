/*
 * Turns compact album menu items into vertical album cards in the home list and handles taps on
 * them. createViewHolder inflates the card and builds a holder that looks up its views once and
 * sets one click listener. bindViewHolder then fills those views from each item through bindItem.
 * A tap reads the item again by adapter position from the shared adapter list, sends position
 * statistics, reports the menu id and asks the home view, cast to a PageRouter, to open the menu
 * detail page.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.NumberFormatter;
import com.bilibili.music.app.domain.home.v2.AlbumMenuItem;
import com.bilibili.music.app.ui.home.HomeContract;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.facebook.drawee.view.SimpleDraweeView;

public class HomeAlbumAdapter extends BaseDelegate<AlbumMenuItem.CompactAlbumMenuItem, HomeAlbumAdapter.HomeAlbumViewHolder> {
    public HomeAlbumAdapter(HomeContract.HomeView weakRef) {
        super(weakRef);
    }

    @NonNull
    @Override
    protected HomeAlbumViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout params resolve against it.
        View view = inflater.inflate(R.layout.music_item_home_album_vertical, parent, false);
        HomeAlbumViewHolder holder = new HomeAlbumViewHolder(view);
        return holder;
    }

    @Override
    protected void bindViewHolder(@NonNull HomeAlbumViewHolder holder, @NonNull AlbumMenuItem.CompactAlbumMenuItem item) {
        bindItem(holder, item);
    }

    protected void bindItem(@NonNull HomeAlbumViewHolder holder, @NonNull AlbumMenuItem.CompactAlbumMenuItem item) {
        // The cover URL is first rewritten to its middle-size form with the row context, then
        // given to the shared ImageLoader for the cover view.
        ImageLoader.INSTANCE.load(ImageUrlUtils.toMiddleImageUrl(holder.itemView.getContext(), item.menu.getCoverUrl()), holder.cover);
        holder.playNum.setText(NumberFormatter.formatCount(item.menu.getPlayNum()));
        holder.title.setText(item.menu.getTitle());
        holder.author.setText(item.menu.getMbNames());
    }

    class HomeAlbumViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView playNum, title, author;

        public HomeAlbumViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            playNum = (TextView) itemView.findViewById(R.id.tv_display_num);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            author = (TextView) itemView.findViewById(R.id.tv_author);

            // The listener is set once per holder, not on each bind, so it captures no item and
            // reads the current one from the adapter list at click time.
            itemView.setOnClickListener(v -> {
                // A value of -1 from getAdapterPosition() ends the click early, so the item lookup never indexes
                // with -1.
                if (getAdapterPosition() == -1) {
                    return;
                }
                // A null home view drops the click without reporting or navigating.
                if (getHomeView().get() != null) {
                    AlbumMenuItem albumItem = (AlbumMenuItem) getAdapter().getItems().get(getAdapterPosition());
                    sendStatistics(getAdapterPosition());
                    DataStatistics.getInstance().reportAlbumItemClick(albumItem.menu.getMenuId() + "");
                    ((PageRouter) getHomeView().get()).openUrl("bilibili://music/menu/detail?menuId=" + albumItem.menu.getMenuId());
                }
            });
        }
    }
}
