/*
 * Adapter delegate that inflates and binds vertical menu cards for MenuItem2 entries in the home
 * list. createViewHolder and bindViewHolder forward to the protected createMenuHolder and
 * bindMenuItem, so a subclass can change the layout or the binding. Binding sets the cover, the
 * formatted play count, the title, and an icon shown only for menus where isMissevan is true.
 * Clicks are handled inside the holder: it looks up the current item in the adapter, reports
 * statistics, and opens the menu detail page through the home view cast to PageRouter.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.magicasakura.widgets.TintImageView;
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

public class HomeMenuDelegate extends BaseDelegate<MenuItem2, RecyclerView.ViewHolder> {

    public HomeMenuDelegate(HomeContract.HomeView presenter) {
        super(presenter);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater layoutInflater,  @NonNull ViewGroup parent) {
        return createMenuHolder(layoutInflater,  parent);
    }

    @NonNull
    protected MenuViewHolder createMenuHolder(@NonNull LayoutInflater layoutInflater,  @NonNull ViewGroup parent) {
        View itemView = layoutInflater.inflate(R.layout.music_item_home_menu_vertical, parent, false);
        return new MenuViewHolder(itemView);
    }

    @Override
    protected void bindViewHolder(@NonNull RecyclerView.ViewHolder holder,  @NonNull MenuItem2 item) {
        // This cast holds only while createViewHolder returns a MenuViewHolder, so any override of
        // createMenuHolder must keep returning that type.
        bindMenuItem((MenuViewHolder) holder, item);
    }

    protected void bindMenuItem(@NonNull MenuViewHolder holder, @NonNull MenuItem2 item) {
        MenuListPage.Menu menu = item.menu;
        ImageLoader.INSTANCE.load(ImageUrlUtils.toMiddleImageUrl(holder.itemView.getContext(), menu.getCoverUrl()), holder.cover);
        holder.playNum.setText(NumberFormatter.formatCount(menu.getPlayNum()));
        holder.title.setText(menu.getTitle());
        // Visibility is set in both cases because a recycled holder may still show the icon from a
        // previous menu.
        holder.missevanIcon.setVisibility(item.menu.isMissevan() ? View.VISIBLE : View.GONE);
    }


    /**
     * This is an inner, non-static class, so its click listener can reach the delegate's
     * getHomeView, getAdapter and sendStatistics.
     */
    final class MenuViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView playNum;
        TextView title;
        TintImageView missevanIcon;

        public MenuViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            playNum = itemView.findViewById(R.id.tv_display_num);
            title = itemView.findViewById(R.id.tv_title);
            missevanIcon = itemView.findViewById(R.id.iv_missevan);
            itemView.setOnClickListener(v -> {
                // The item is looked up at click time rather than captured at bind, because this
                // holder is reused for other positions. Clicks are dropped while getAdapterPosition() is -1 or the
                // home view is gone.
                if (getAdapterPosition() != -1 && getHomeView().get() != null) {
                    MenuItem2 menuItem = (MenuItem2) getAdapter().getItems().get(getAdapterPosition());
                    // Album-type menus are reported by id and other menus by title. The shared
                    // position statistic follows in both cases.
                    if (AlbumFlagChecker.isAlbum(menuItem.menu.getType())) {
                        DataStatistics.getInstance().reportMaoerItemClick(menuItem.menu.getMenuId() + "");
                    } else {
                        DataStatistics.getInstance().reportCategoryMenuClick(menuItem.menu.getTitle());
                    }
                    sendStatistics(getAdapterPosition());
                    // The home view is read again right before the cast rather than reusing the
                    // value from the first check.
                    if (getHomeView().get() != null) {
                        ((PageRouter) getHomeView().get()).openUrl("bilibili://music/menu/detail?menuId=" + menuItem.menu.getMenuId());
                    }
                }
            });
        }
    }
}
