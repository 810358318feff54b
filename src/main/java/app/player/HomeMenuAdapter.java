/*
 * Binds MenuItem2 entries to horizontal playlist rows in the home list and routes taps to the menu
 * detail page. createViewHolder inflates the row and a holder that finds its six views and sets
 * one click listener. bindItem fills cover, play count, title, intro, song count and missevanIcon
 * visibility from item.menu. On a tap the holder reads the item at its adapter position from the
 * shared adapter list and picks one of two statistic events by whether AlbumFlagChecker counts the
 * menu type as an album type. It then sends position statistics and opens the detail URL built
 * from the menu id.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.NumberFormatter;
import com.bilibili.music.app.domain.AlbumFlagChecker;
import com.bilibili.music.app.domain.home.v2.MenuItem2;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.ui.home.HomeContract;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.facebook.drawee.view.SimpleDraweeView;

public class HomeMenuAdapter extends BaseDelegate<MenuItem2, HomeMenuAdapter.HomeMenuViewHolder> {
    public HomeMenuAdapter(HomeContract.HomeView weakRef) {
        super(weakRef);
    }

    @NonNull
    @Override
    protected HomeMenuViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.music_item_home_menu_horizontal, parent, false);
        HomeMenuViewHolder holder = new HomeMenuViewHolder(view);
        return holder;
    }

    @Override
    protected void bindViewHolder(@NonNull HomeMenuViewHolder holder, @NonNull MenuItem2 item) {
        bindItem(holder, item);
    }

    protected void bindItem(@NonNull HomeMenuViewHolder holder, @NonNull MenuItem2 item) {
        MenuListPage.Menu menu = item.menu;
        ImageLoader.INSTANCE.load(ImageUrlUtils.toMiddleImageUrl(holder.itemView.getContext(), menu.getCoverUrl()), holder.cover);
        holder.playNum.setText(NumberFormatter.formatCount(menu.getPlayNum()));
        holder.title.setText(menu.getTitle());
        holder.desc.setText(menu.getIntro());
        // The song count is the format argument of the string resource music_menu_song_amount, so
        // the surrounding wording comes from resources rather than code.
        holder.songCount.setText(holder.itemView.getContext().getString(R.string.music_menu_song_amount, menu.getSongNum()));
        // Visibility is set in both cases, so a recycled row that last showed a menu with
        // isMissevan true does not keep showing the icon.
        holder.missevanIcon.setVisibility(item.menu.isMissevan() ? View.VISIBLE : View.GONE);
    }

    class HomeMenuViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView title, desc, songCount;
        TintTextView playNum;
        TintImageView missevanIcon;

        public HomeMenuViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            desc = (TextView) itemView.findViewById(R.id.tv_desc);
            playNum = (TintTextView) itemView.findViewById(R.id.tv_display_num);
            songCount = (TextView) itemView.findViewById(R.id.tv_song_count);
            missevanIcon = (TintImageView) itemView.findViewById(R.id.iv_missevan);

            // Bound once per holder, this listener never captures an item and always reads the one
            // at the current position.
            itemView.setOnClickListener(v -> {
                // A value of -1 from getAdapterPosition() ends the click here, so getItems().get never receives -1.
                if (getAdapterPosition() == -1) {
                    return;
                }
                if (getHomeView().get() != null) {
                    // The list element is cast to MenuItem2, so the entry at this position must be
                    // of that type.
                    MenuItem2 item = (MenuItem2) getAdapter().getItems().get(getAdapterPosition());
                    // Album-type menus are reported by menu id, all other menus by title.
                    if (AlbumFlagChecker.isAlbumType(item.menu.getType())) {
                        DataStatistics.getInstance().reportMaoerItemClick(item.menu.getMenuId() + "");
                    } else {
                        DataStatistics.getInstance().reportCategoryMenuClick(item.menu.getTitle());
                    }
                    sendStatistics(getAdapterPosition());
                    // The home view is read again before the URL is opened. The cast requires that
                    // view to be a PageRouter.
                    if (getHomeView().get() != null) {
                        ((PageRouter) getHomeView().get()).openUrl("bilibili://music/menu/detail?menuId=" + item.menu.getMenuId());
                    }
                }
            });
        }
    }
}
