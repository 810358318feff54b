/*
 * Builds and updates the flat list of typed rows shown on the music home screen. setHomePage
 * clears the list and rebuilds it from a HomePage. For each block whose data meets a minimum size,
 * it adds a section header row, content rows and a swap row, then refreshes the whole list. Each
 * row's view type is a layout resource, which createHolder inflates and maps to a holder class.
 * The later set and update methods find existing rows by view type or a type field, change their
 * data in place and notify only the affected positions, so they have effect only after setHomePage
 * has filled the list.
 */
package com.bilibili.music.app.ui.home;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.ContextItem;
import app.player.EditRecommendViewHolder;
import app.player.HomeBannerHolder;
import app.player.HomeHotOriginHolder;
import app.player.HomeSectionHolder;
import app.player.HomeTopTabHolder;
import app.player.ItemViewHolder2;
import app.player.MusicRouter;
import app.player.PageOpener;
import common.R;
import app.player.RecommendStrings;
import app.player.RecommendUpViewHolder;
import app.player.SwapSectionViewHolder;
import app.player.ThreeAlbumViewHolder;
import app.player.ThreeSongMenuViewHolder;
import app.player.ThreeSongViewHolder;
import app.player.TwoVideoViewHolder;
import app.player.TypedWrapper;
import app.player.ViewTyped;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.domain.home.bean.HomePage;
import com.bilibili.music.app.domain.home.bean.RecommendSongCategories;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.mine.UserInfo;
import com.bilibili.music.app.domain.song.VideoBean;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.music.app.ui.category.sub.CategorySubPager;
import com.bilibili.music.app.ui.menus.menulist.MenusContainerFragment;
import com.bilibili.opd.app.bizcommon.context.PageRouter;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter {
    /**
     * Rows in display order; a row's index here is its adapter position, and each entry's
     * getViewType is the layout resource used to inflate its view.
     */
    private final List<ViewTyped> items = new ArrayList<>();
    /**
     * Checked state for the first top-tab slot, kept so that a rebuild in setHomePage reuses the
     * value last passed to updateHeaderChecked.
     */
    private boolean headerChecked;

    /**
     * Inflates the layout whose resource id is the view type, then picks the holder class whose
     * layoutRes equals it; an unmatched type still inflates a view but returns null.
     */
    public ItemViewHolder2 createHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == HomeTopTabHolder.layoutRes) {
            return new HomeTopTabHolder(itemView);
        } else if (viewType == HomeHotOriginHolder.layoutRes) {
            return new HomeHotOriginHolder(itemView);
        } else if (viewType == HomeSectionHolder.layoutRes) {
            return new HomeSectionHolder(itemView);
        } else if (viewType == EditRecommendViewHolder.layoutRes) {
            return new EditRecommendViewHolder(itemView);
        } else if (viewType == ThreeSongMenuViewHolder.layoutRes) {
            return new ThreeSongMenuViewHolder(itemView);
        } else if (viewType == ThreeSongViewHolder.layoutRes) {
            return new ThreeSongViewHolder(itemView);
        } else if (viewType == HomeBannerHolder.layoutRes) {
            return new HomeBannerHolder(itemView);
        } else if (viewType == SwapSectionViewHolder.layoutRes) {
            return new SwapSectionViewHolder(itemView);
        } else if (viewType == TwoVideoViewHolder.layoutRes) {
            return new TwoVideoViewHolder(itemView);
        } else if (viewType == ThreeAlbumViewHolder.layoutRes) {
            return new ThreeAlbumViewHolder(itemView);
        } else if (viewType == RecommendUpViewHolder.layoutRes) {
            return new RecommendUpViewHolder(itemView);
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Hands the row at this position to the holder; getItemViewType chose the holder from the same
     * row's type, so row and holder match.
     */
    public void bindItem(ItemViewHolder2 holder, int position) {
        holder.bindItem(items.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // createHolder only returns ItemViewHolder2 instances or null, which is what makes this
        // cast hold.
        bindItem((ItemViewHolder2) holder, position);
    }

    /**
     * Rebuilds every row from the page in a fixed order: banner, top tab, recommended songs, song
     * menus, albums, recommended uploaders, missevan menus, one block per song category, then
     * videos. view is cast to PageRouter throughout for strings, URLs and context, so it must
     * implement that interface.
     */
    public void setHomePage(final HomePage page, MusicHomeContract.HomeView view) {
        // Clearing first means no row from an earlier page survives the rebuild.
        items.clear();

        // The banner row is skipped when its list is empty, so the top tab ends up at position 0
        // or 1.
        if (!page.banner.bannerList.isEmpty()) {
            items.add(new ContextItem<>(page.banner.bannerList, HomeBannerHolder.layoutRes, (PageRouter) view));
        }
        // The top tab is always added; its first flag comes from headerChecked and the other three
        // are false.
        items.add(new HomeTopTabHolder.TopTabData(view, new boolean[]{headerChecked, false, false, false}));
        if (page.hitSongs.size() > 0) {
            String editSongsTitle = ((PageRouter) view).getString(R.string.music_home_section_recommend_song);
            items.add(new HomeSectionHolder.SectionData(R.drawable.music_ic_edit_recommend, editSongsTitle, R.drawable.music_list_icn_play, v -> {
                // Clicking this header reloads the whole page rather than opening another screen.
                view.reloadPage();
            }, view));
            items.add(new ContextItem<>(page.hitSongs, EditRecommendViewHolder.layoutRes, (PageRouter) view));
        }
        // Needs at least six menus, so both three-menu rows below are filled; with seven, the rows
        // take indexes 0 to 2 and 3 to 5, and the seventh is not shown.
        if (page.recommMenus.size() >= 6) {
            String menuTitle = ((PageRouter) view).getString(R.string.music_home_section_recommend_song_menu);
            items.add(new HomeSectionHolder.SectionData(R.drawable.music_ic_recommend_song_list, menuTitle, ((PageRouter) view).getString(R.string.music_home_section_more_song_menu), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataStatistics.getInstance().reportEvent("home_click_more_menu");
                    ((PageRouter) view).openUrl("bilibili://music/menus/menu");
                }
            }));
            // Type 0 marks these as recommended-menu rows, which is how setRecommMenus finds them
            // later.
            items.add(new ThreeSongMenuViewHolder.SongMenuItem(page.recommMenus.subList(0, Math.min(3, page.recommMenus.size())), 0, view));
            if (page.recommMenus.size() > 3) {
                items.add(new ThreeSongMenuViewHolder.SongMenuItem(page.recommMenus.subList(3, Math.min(6, page.recommMenus.size())), 0, view));
            }
            // 512 is this block's position key, which setSectionExpanded matches to find this swap
            // row; each block here passes a different key.
            items.add(new SwapSectionViewHolder.SwapSectionItem(false, view, 512, -1, menuTitle));
        }
        // Same six-item rule and two rows of three as the menu block, but for album rows;
        // setPgcMenus later refills ThreeAlbumItem rows whose type is 3.
        if (page.pgcMenus.size() >= 6) {
            String menuTitle = ((PageRouter) view).getString(R.string.music_home_section_album);
            items.add(new HomeSectionHolder.SectionData(R.drawable.music_ic_album_section, menuTitle, ((PageRouter) view).getString(R.string.music_home_section_more_album), v -> {
                DataStatistics.getInstance().reportEvent("home_click_album_more");
                PageRouter router = (PageRouter) view;
                if (router.getContext() != null) {
                    MenusContainerFragment.open(router.getContext(), "album");
                }
            }));
            items.add(new ThreeAlbumViewHolder.ThreeAlbumItem(page.pgcMenus.subList(0, Math.min(3, page.pgcMenus.size())), view));
            if (page.pgcMenus.size() > 3) {
                items.add(new ThreeAlbumViewHolder.ThreeAlbumItem(page.pgcMenus.subList(3, Math.min(6, page.pgcMenus.size())), view));
            }
            items.add(new SwapSectionViewHolder.SwapSectionItem(false, view, 1536, -1, menuTitle));
        }
        // The uploader block gets a header with no more-text and no click action, plus one row
        // holding the whole list.
        if (page.recommendUpper.size() >= 3) {
            String upRecommend = ((PageRouter) view).getString(R.string.music_home_section_up_recommend);
            items.add(new HomeSectionHolder.SectionData(R.drawable.music_ic_up_recommend, upRecommend, null, null));
            items.add(new RecommendUpViewHolder.RecommendUpItem(page.recommendUpper, new RecommendUpViewHolder.UpFollowListener() {
                @Override
                public void onFollowClick(long upmid, boolean follow) {
                    // Only a click with follow false is reported; the presenter then toggles the
                    // follow state with the same flag either way.
                    if (!follow) {
                        DataStatistics.getInstance().reportEvent("home_artists_follow");
                    }
                    view.getPresenter2().toggleFollow(upmid, follow);
                }

                @Override
                public void onUpClick(long upmid) {
                    DataStatistics.getInstance().reportEvent("home_artists_click");
                    ((PageRouter) view).openUrl("bilibili://music/uper?upmid=" + upmid);
                }
            }));
        }
        // Only three missevan menus are shown, in a single row of type 2; the size check keeps
        // subList(0, 3) in range.
        if (page.missevanMenus.size() >= 3) {
            String menuTitle = ((PageRouter) view).getString(R.string.music_home_section_missevan);
            items.add(new HomeSectionHolder.SectionData(R.drawable.music_icon_section_missevan, menuTitle,
                    ((PageRouter) view).getString(R.string.music_home_section_more_missevan), view2 -> {
                DataStatistics.getInstance().reportEvent("home_click_maoer_more");
                ((PageRouter) view).openUrl("bilibili://music/menus/missevan");
            }));
            items.add(new ThreeSongMenuViewHolder.SongMenuItem(page.missevanMenus.subList(0, 3), 2, view));
            items.add(new SwapSectionViewHolder.SwapSectionItem(false, view, 1280, -1, menuTitle));
        }

        // Each category's list index is passed on so that its swap row gets a distinct key.
        final List<RecommendSongCategories> categories = page.songRecommend;
        for (int i = 0; i < categories.size(); i++) {
            addSongCategory(view, categories.get(i), i);
        }

        // Videos need at least four and are shown as two rows of two; with four, the rows take
        // indexes 0 to 1 and 2 to 3.
        if (page.recommVideos.size() >= 4) {
            String videoTitle = ((PageRouter) view).getString(R.string.music_home_section_recommend_video);
            items.add(new HomeSectionHolder.SectionData(R.drawable.music_ic__section_video, videoTitle, ((PageRouter) view).getString(R.string.music_home_section_more_video), v -> {
                DataStatistics.getInstance().reportEvent("home_click_video_more");
                MusicRouter.openCategory(v.getContext());
            }));
            // Video rows are plain TypedWrapper entries, unlike the other blocks; setRecommVideos
            // relies on that cast when it swaps their value.
            items.add(new TypedWrapper<>(page.recommVideos.subList(0, Math.min(2, page.recommVideos.size())), TwoVideoViewHolder.layoutRes));
            if (page.recommVideos.size() > 2) {
                items.add(new TypedWrapper<>(page.recommVideos.subList(2, Math.min(4, page.recommVideos.size())), TwoVideoViewHolder.layoutRes));
            }
            items.add(new SwapSectionViewHolder.SwapSectionItem(false, view, 768, -1, videoTitle));
        }

        // One full refresh once all rows are in place, since any position may have changed.
        notifyDataSetChanged();
    }

    /**
     * Adds a header, one row of up to three songs and a swap row for a category with at least
     * three songs. A smaller category adds nothing, so category index and row position need not
     * line up.
     */
    private void addSongCategory(MusicHomeContract.HomeView view, RecommendSongCategories categories, final int index) {
        final int cateType = categories.cateType;
        if (categories.songs.size() >= 3) {

            items.add(new HomeSectionHolder.SectionData(R.drawable.music_ic_song_recomend_section, categories.name,
                    ((PageRouter) view).getString(RecommendStrings.recommendMoreTextRes(cateType)), (v) -> {
                // The category type captured here makes the header open the matching sub-category
                // pager.
                PageOpener.open(v.getContext(), new CategorySubPager(cateType), 0);
            }));
            items.add(new ThreeSongViewHolder.SongItem(
                    categories.songs.subList(0, Math.min(3, categories.songs.size())), cateType, view, categories.name));
            // The key is 1024 plus the category index, e.g. the third category (index 2) gets
            // 1026; cateType is also stored on the swap row.
            items.add(new SwapSectionViewHolder.SwapSectionItem(false, view, index + 1024,
                    cateType, categories.name));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the row's layout resource, which createHolder uses to pick the holder.
        return items.get(position).getViewType();
    }

    /**
     * Stores the flag first so later rebuilds keep it, even when the list is empty and nothing is
     * updated now.
     */
    public void updateHeaderChecked(MusicHomeContract.HomeView view, boolean checked) {
        headerChecked = checked;
        if (items.isEmpty()) {
            return;
        }
        // Scans for the first top-tab row, which setHomePage puts at position 0 or 1.
        int index = 0;
        for (; index < items.size(); index++) {
            if (items.get(index).getViewType() == HomeTopTabHolder.layoutRes) {
                break;
            }
        }
        // no top tab found: fall back to the first position
        if (index >= items.size()) {
            index = 0;
        }
        // The row is replaced with a new TopTabData rather than changed, then only that position
        // is refreshed.
        items.set(index, new HomeTopTabHolder.TopTabData(view, new boolean[]{checked, false, false, false}));
        notifyItemChanged(index);
    }

    /**
     * Gives edit-recommend rows details in list order, one detail per row, and stops when details
     * run out; e.g. two such rows and three details use only the first two details.
     */
    public void setSongDetails(List<SongDetail> details) {
        if (items.isEmpty() || details == null || details.isEmpty()) {
            return;
        }

        int startIndex = -1;
        int pos = 0;
        for (int i = 0; i < items.size(); i++) {
            if (pos >= details.size()) {
                break;
            }
            ViewTyped item = items.get(i);
            if (item.getViewType() == EditRecommendViewHolder.layoutRes) {
                if (startIndex == -1) {
                    startIndex = i;
                }
                ((TypedWrapper<SongDetail>) item).value = details.get(pos);
                pos++;
            }
        }
        // Refreshes pos positions starting at the first matched row, and only when at least one
        // row matched.
        if (startIndex != -1 && pos > 0) {
            notifyItemRangeChanged(startIndex, pos);
        }
    }

    /**
     * Finds the first swap row whose position key equals position (512, 1536, 1024 plus the
     * category index and so on, from setHomePage) and sets its loading flag to expanded.
     */
    public void setSectionExpanded(int position, boolean expanded) {
        if (items.isEmpty()) {
            return;
        }
        int index = -1;
        for (int i = 0; i < items.size(); i++ ) {
            ViewTyped item = items.get(i);
            if (item != null && item instanceof SwapSectionViewHolder.SwapSectionItem) {
                if (((SwapSectionViewHolder.SwapSectionItem) item).position == position) {
                    ((SwapSectionViewHolder.SwapSectionItem) item).loading = expanded;
                    index = i;
                    break;
                }
            }
        }
        if(index != -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Spreads menus over recommended-menu rows (type 0) three at a time in list order; e.g. four
     * menus give the first row three and the second row one. Rows that get no menus are queued for
     * removal after the scan.
     */
    public void setRecommMenus(List<MenuListPage.Menu> menus) {
        if (items.isEmpty() || menus == null || menus.size() == 0) {
            return;
        }
        SparseArray<ViewTyped> deleteViews = null;
        int positionOffset = 0;
        for (int i = 0; i < items.size(); i++) {
            ViewTyped item = items.get(i);
            if (item.getViewType() == ThreeSongMenuViewHolder.layoutRes &&
                    ((ThreeSongMenuViewHolder.SongMenuItem) item).type == 0) {
                List<MenuListPage.Menu> itemMenus = ((ThreeSongMenuViewHolder.SongMenuItem) item).menus;
                if (positionOffset < menus.size()) {
                    // The row's own list is cleared and refilled in place, so the holder sees the
                    // new menus through the same list object.
                    itemMenus.clear();
                    itemMenus.addAll(menus.subList(positionOffset, Math.min(positionOffset + 3, menus.size())));
                    // Advances by the count actually copied, which is below three only for the
                    // last partial slice.
                    positionOffset += itemMenus.size();
                    notifyItemChanged(i);
                } else {
                    if (deleteViews == null) {
                        deleteViews = new SparseArray<>();
                    }
                    // Removal waits until after the loop so that indexes into items do not shift
                    // during the scan.
                    deleteViews.put(i, item);
                }
            }
        }
        if (deleteViews != null) {
            // SparseArray keys are walked in ascending index order.
            for (int i = 0; i < deleteViews.size(); i++) {
                int key = deleteViews.keyAt(i);
                items.remove(key);
                notifyItemRemoved(key);
            }
        }
    }

    /**
     * Same slicing and queued removal as setRecommMenus, applied to album rows whose type is 3.
     */
    public void setPgcMenus(List<MenuListPage.Menu> menus) {
        if (items.isEmpty() || menus == null || menus.size() == 0) {
            return;
        }
        SparseArray<ViewTyped> deleteViews = null;
        int positionOffset = 0;
        for (int i = 0; i < items.size(); i++) {
            ViewTyped item = items.get(i);
            if (item.getViewType() == ThreeAlbumViewHolder.layoutRes &&
                    ((ThreeAlbumViewHolder.ThreeAlbumItem) item).type == 3) {
                List<MenuListPage.Menu> itemMenus = ((ThreeAlbumViewHolder.ThreeAlbumItem) item).menus;
                if (positionOffset < menus.size()) {
                    itemMenus.clear();
                    itemMenus.addAll(menus.subList(positionOffset, Math.min(positionOffset + 3, menus.size())));
                    positionOffset += itemMenus.size();
                    notifyItemChanged(i);
                } else {
                    if (deleteViews == null) {
                        deleteViews = new SparseArray<>();
                    }
                    deleteViews.put(i, item);
                }
            }
        }
        if (deleteViews != null) {
            for (int i = 0; i < deleteViews.size(); i++) {
                int key = deleteViews.keyAt(i);
                items.remove(key);
                notifyItemRemoved(key);
            }
        }
    }

    /**
     * Same slicing and queued removal, applied to song-menu rows of type 2, the missevan rows.
     */
    public void setMissevanMenus(List<MenuListPage.Menu> menus) {
        if (items.isEmpty() || menus == null || menus.size() == 0) {
            return;
        }
        SparseArray<ViewTyped> deleteViews = null;
        int positionOffset = 0;
        for (int i = 0; i < items.size(); i++) {
            ViewTyped item = items.get(i);
            if (item.getViewType() == ThreeSongMenuViewHolder.layoutRes &&
                    ((ThreeSongMenuViewHolder.SongMenuItem) item).type == 2) {
                List<MenuListPage.Menu> itemMenus = ((ThreeSongMenuViewHolder.SongMenuItem) item).menus;
                if (positionOffset < menus.size()) {
                    itemMenus.clear();
                    itemMenus.addAll(menus.subList(positionOffset, Math.min(positionOffset + 3, menus.size())));
                    positionOffset += itemMenus.size();
                    notifyItemChanged(i);
                } else {
                    if (deleteViews == null) {
                        deleteViews = new SparseArray<>();
                    }
                    deleteViews.put(i, item);
                }
            }
        }
        if (deleteViews != null) {
            for (int i = 0; i < deleteViews.size(); i++) {
                int key = deleteViews.keyAt(i);
                items.remove(key);
                notifyItemRemoved(key);
            }
        }
    }

    /**
     * Replaces in place the songs of every song row whose type equals categoryType, using the full
     * list with no three-item cap, then refreshes only the last matched position.
     */
    public void setCategorySongs(List<SongDetail> songs, int categoryType) {
        if (items.isEmpty() || songs == null || songs.isEmpty()) {
            return;
        }
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            ViewTyped item = items.get(i);
            if (item.getViewType() == ThreeSongViewHolder.layoutRes) {
                ThreeSongViewHolder.SongItem songItem = (ThreeSongViewHolder.SongItem) item;
                if (songItem.type == categoryType) {
                    songItem.songs.clear();
                    songItem.songs.addAll(songs);
                    index = i;
                }
            }
        }
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Same spread as the menu setters, but two at a time over all video rows; e.g. three videos
     * give the first row two and the second row one, and five leave the fifth unused.
     */
    public void setRecommVideos(List<VideoBean> videos) {
        if (items.isEmpty() || videos == null || videos.size() == 0) {
            return;
        }
        SparseArray<ViewTyped> deleteViews = null;
        int positionOffset = 0;
        for (int i = 0; i < items.size(); i++) {
            ViewTyped item = items.get(i);
            if (item.getViewType() == TwoVideoViewHolder.layoutRes) {
                // Unlike the menu setters, each row gets a new list copy assigned to value instead
                // of having its old list refilled.
                if (positionOffset < videos.size()) {
                    ((TypedWrapper<List<VideoBean>>) item).value = new ArrayList<>(videos.subList(positionOffset,
                            Math.min(positionOffset + 2, videos.size())));
                    positionOffset += ((TypedWrapper<List<VideoBean>>) item).value.size();
                    notifyItemChanged(i);
                } else {
                    if (deleteViews == null) {
                        deleteViews = new SparseArray<>();
                    }
                    deleteViews.put(i, item);
                }

            }
        }

        if (deleteViews != null) {
            for (int i = 0; i < deleteViews.size(); i++) {
                int key = deleteViews.keyAt(i);
                items.remove(key);
                notifyItemRemoved(key);
            }
        }
    }

    /**
     * Updates the first uploader whose mid matches, both on its UserInfo and through the row's
     * setFollowState, then returns at once. This method sends no adapter notification itself.
     */
    public void updateUserFollowState(long upmid, boolean follow) {
        if (items.isEmpty()) {
            return;
        }
        List<UserInfo> infoList;
        for (int i = 0; i < items.size(); i++) {
            ViewTyped item = items.get(i);
            if (item.getViewType() == RecommendUpViewHolder.layoutRes) {
                infoList = ((RecommendUpViewHolder.RecommendUpItem) item).ups;
                for (int j = 0; j < infoList.size(); j++) {
                    UserInfo info = infoList.get(j);
                    if (info.mid == upmid) {
                        info.followed = follow;
                        ((RecommendUpViewHolder.RecommendUpItem) item).setFollowState(j, follow);
                        return;
                    }
                }
            }
        }
    }
}
