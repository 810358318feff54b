/*
 * Shows a paged, swipe-to-refresh list of Menu items whose row layout and fields depend on
 * favoriteType. The fragment owns the menus list, which the adapter, view holders, onMenuEvent and
 * indexOfMenu all read. MenuOrAlbumPresenter fetches pages and calls back onPageLoaded or
 * showError, and it forwards menu change events to onMenuEvent after resolving their index through
 * indexOfMenu. A bangumi_id query parameter on the activity intent forces album mode, an app bar
 * and a per-user source. A parent UpMidProvider instead sends loading to an up-mid source.
 * onCreate must run before onViewCreated, because that is where the presenter and adapter are
 * created.
 */
package com.bilibili.music.app.ui.favorite.menu;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.CallbackRegistry;
import app.player.PageOpenRequest;
import app.player.PageOpener;
import app.player.R;
import app.player.ThemeUtils;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.NumberFormatter;
import app.player.DensityUtils;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicFragmentLoaderActivity;
import com.bilibili.music.app.context.MusicSwipeRefreshFragment;
import com.bilibili.music.app.domain.AlbumFlagChecker;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.menus.MenuListPage.Menu;
import com.bilibili.music.app.domain.menus.MenuReference;
import com.bilibili.music.app.domain.mine.MineSourceImpl;
import com.bilibili.music.app.ui.menus.detail.MenuDetailPager;
import com.bilibili.music.app.ui.updetail.UpMidProvider;
import com.bilibili.opd.app.bizcommon.context.BizContextFragmentMarker;

import java.util.ArrayList;
import java.util.List;

public class MenuOrAlbumPageFragment extends MusicSwipeRefreshFragment implements CallbackRegistry.Listener{
    /**
     * The same key is used for the creation arguments and for the saved instance state.
     */
    private static final String KEY_FAVO_TYPE = "favo_type";

    private MenuOrAlbumAdapter adapter;
    private MenuOrAlbumPresenter presenter;
    /**
     * Positions in this list are adapter positions, so every change here must be followed by the
     * matching adapter notify call.
     */
    private List<Menu> menus = new ArrayList<>();
    /**
     * Values 1 and 3 select menu rows, with 3 also changing the off-shelf toast text. Value 2
     * selects album rows. The default is 1.
     */
    private int favoriteType = 1;
    /**
     * Nonzero only when the activity URI carries bangumi_id. It then switches the fragment to
     * album mode, shows the app bar, reveals play counts and points the presenter at a per-user
     * source.
     */
    private long bangumiId;

    /**
     * Overwritten by every onPageLoaded and read by hasMore.
     */
    private boolean hasNextPage;
    private RecyclerView recyclerView;

    public static MenuOrAlbumPageFragment newInstance(int type){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FAVO_TYPE, type);

        MenuOrAlbumPageFragment fragment = new MenuOrAlbumPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            favoriteType = getArguments().getInt(KEY_FAVO_TYPE, 1);
        }

        if (getActivity()!= null && getActivity().getIntent() != null){
            Uri uri = getActivity().getIntent().getData();
            // A missing parameter yields 0, which leaves the type taken from the arguments.
            bangumiId = NumberFormatter.getQueryParam("bangumi_id", uri, 0).intValue();
        }
        // The bangumi id overrides the argument. For example, argument 1 with bangumi_id=5 becomes
        // type 2, so album rows are used.
        if (bangumiId != 0){
            favoriteType = 2;
        }
        // The presenter keeps its own copy of favoriteType as fixed at this point, so a later
        // restore in onViewStateRestored changes only the fragment's field.
        if (presenter == null) {
            presenter = new MenuOrAlbumPresenter(new MineSourceImpl(), favoriteType);
        }
        if (adapter == null){
            adapter = new MenuOrAlbumAdapter();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Registered here and unregistered in onDestroyView, so onEvent arrives only while the
        // view exists.
        CallbackRegistry.getInstance().register(this);

        // Inside a BizContextFragmentMarker host, the bottom padding equals the player view
        // height, so the last row is not hidden behind it. Otherwise the padding is 12dp. Turning
        // off clipping lets rows scroll through the padding.
        boolean isPlayerMode = getActivity() != null && getActivity() instanceof BizContextFragmentMarker;
        recyclerView = getRecyclerView();
        recyclerView.setPadding(
                recyclerView.getPaddingLeft(),
                recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(),
                isPlayerMode
                        ? (int)getResources().getDimension(R.dimen.music_player_view_height)
                        : DensityUtils.dpToPx(getContext(), 12));
        recyclerView.setClipToPadding(false);
        recyclerView.setAdapter(adapter);
        // Must precede reload, because the presenter's callbacks dereference the attached
        // fragment.
        presenter.attachView(this);

        // The parent's up mid is passed as the album id, which the presenter checks before any
        // other source.
        if (getParentFragment() != null && getParentFragment() instanceof UpMidProvider) {
            long upMid = ((UpMidProvider)getParentFragment()).getUpMid();
            presenter.setAlbumId(upMid);
        }
        
        if (bangumiId != 0) {
            presenter.setMenuId(bangumiId);
        }

        if (shouldShowAppBar()) {
            setTitle(getString(R.string.music_bangumi_album));
        }

        // When the view is recreated while menus still hold data, the rows are redrawn without
        // fetching again.
        if (menus.size() == 0){
            getLoadingErrorEmptyView().showLoading(null);
            presenter.reload();
        }else{
            getLoadingErrorEmptyView().hide();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_FAVO_TYPE, favoriteType);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only the fragment field is restored. The presenter's type is not updated.
        if (savedInstanceState != null){
            favoriteType = savedInstanceState.getInt(KEY_FAVO_TYPE, 1);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Pull-to-refresh restarts from page 1 and replaces the list.
        presenter.reload();
    }

    @Override
    public void loadMore() {
        super.loadMore();
        // Asks the presenter for the next page, which is appended in onPageLoaded.
        presenter.loadMore();
    }

    /**
     * Caches subviews by resource id. Only the ids for the current mode are stored, so looking up
     * an id from the other mode returns null.
     */
    public class MenuOrAlbumViewHolder extends RecyclerView.ViewHolder{

        SparseArray<View> views = new SparseArray<>(5);
        
        public MenuOrAlbumViewHolder(View itemView) {
            super(itemView);

            views.put(R.id.iv_cover, itemView.findViewById(R.id.iv_cover));
            views.put(R.id.tv_menu_title, itemView.findViewById(R.id.tv_menu_title));

            if (isMenuMode()) {
                views.put(R.id.tv_status, itemView.findViewById(R.id.tv_status));
            }else if (isAlbumCollect()){
                views.put(R.id.tv_song_count, itemView.findViewById(R.id.tv_song_count));
                views.put(R.id.tv_pay_tag, itemView.findViewById(R.id.tv_pay_tag));
                views.put(R.id.play_count, itemView.findViewById(R.id.play_count));
            }

            // getAdapterPosition is negative while the position is unknown, and such clicks are
            // ignored. In menu mode, an off-shelf menu shows a toast instead of opening its detail
            // page.
            itemView.setOnClickListener(v -> {
                int adapterPosition = getAdapterPosition();
                if (adapterPosition >= 0){
                    Menu menu = menus.get(adapterPosition);
                    if (isMenuMode() && menu.isoff()){
                        ToastUtils.showShort(getContext(),
                                getString(isUgcMode()? R.string.music_ugc_menu_has_off: R.string.music_menu_has_off));
                    } else {
                        // The source label is "other" when the host is MusicFragmentLoaderActivity
                        // and "my_collections" otherwise. It is passed both to the pager and to
                        // setFrom.
                        boolean isLoadedByProxy = getContext() instanceof MusicFragmentLoaderActivity;
                        DataStatistics.getInstance().reportEvent("mine_click_favor_menu");
                        PageOpener.open(new PageOpenRequest.Builder()
                                .setContext(getContext())
                                .setPager(new MenuDetailPager(menu.getMenuId(), 0L, isLoadedByProxy ? "other" : "my_collections"))
                                .setRequestCode(1001)
                                .setFrom(isLoadedByProxy ? "other": "my_collections")
                                .build());
                    }
                }
            });
        }

        /**
         * Casts the cached view, so it returns null for ids not cached in this mode.
         */
        public TextView findTextView(int id){
            return (TextView)views.get(id);
        }
        
        public ImageView findImageView(int id){
            return (ImageView) views.get(id);
        }
    }

    public class MenuOrAlbumAdapter extends RecyclerView.Adapter<MenuOrAlbumViewHolder> {

        @Override
        public MenuOrAlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The menu layout is used for types 1 and 3, and the album layout otherwise. This must
            // match the ids the holder caches.
            return new MenuOrAlbumViewHolder(
                    LayoutInflater.from(getContext()).inflate(
                            isMenuMode()? R.layout.music_item_menu_v2: R.layout.music_item_collect_album,
                            parent,
                            false));
        }

        @Override
        public void onBindViewHolder(MenuOrAlbumViewHolder holder, int position) {
            Menu menu = menus.get(position);
            
            ImageLoader.INSTANCE.load(ImageUrlUtils.toSmallImageUrl(getContext(), menu.getCoverUrl()),
                    holder.findImageView(R.id.iv_cover));
           
            holder.findTextView(R.id.tv_menu_title).setMaxLines(2);
            holder.findTextView(R.id.tv_menu_title).setText(menu.getTitle());
            
            if (isMenuMode()){
                // menu type
                holder.findTextView(R.id.tv_status).setText(String.format(
                        getString(R.string.music_song_count),
                        menu.getSongNum()));
                // Only row 0 gets a 12dp top margin. Other rows are set back to 0 because recycled
                // holders keep the margin from their last bind.
                int dpToPx = position == 0 ? DensityUtils.dpToPx(getContext(), 12) : 0;
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                marginLayoutParams.topMargin = dpToPx;
                holder.itemView.setLayoutParams(marginLayoutParams);
            }else if (isAlbumCollect()){
                // Album collect mode
                holder.findTextView(R.id.tv_song_count).setText(String.format(
                        getString(R.string.music_song_count),
                        menu.getSongNum()));

                // The pay tag is shown or hidden on every bind, so recycled rows do not keep a
                // stale tag.
                holder.views.get(R.id.tv_pay_tag).setVisibility(AlbumFlagChecker.isPayAlbum(menu.getMenuAttr())? View.VISIBLE: View.GONE);
                // Without a bangumi id the play count is hidden. With one, the play count is shown
                // and the song count is hidden.
                if (bangumiId == 0){
                    holder.findTextView(R.id.play_count).setVisibility(View.GONE);
                }else{
                    holder.findTextView(R.id.play_count).setText(NumberFormatter.formatCount(menu.getPlayNum()));
                    holder.findTextView(R.id.tv_song_count).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return menus.size();
        }
    }

    private boolean isMenuMode(){
           return favoriteType == 1 || favoriteType == 3;
    }

    private boolean isUgcMode(){
        return favoriteType == 3;
    }

    private boolean isAlbumCollect(){
        return favoriteType == 2;
    }

    @Override
    public boolean hasMore() {
        return hasNextPage;
    }

    @Override
    protected boolean shouldShowAppBar() {
        return bangumiId != 0;
    }

    @Override
    protected boolean shouldShowPlayerView() {
        // The player view is shown only for type 1 inside a BizContextFragmentMarker host.
        return getActivity() != null && getActivity() instanceof BizContextFragmentMarker && favoriteType == 1;
    }

    /**
     * A refresh replaces the list and stops the spinner; a load-more appends. A null or empty page
     * leaves menus untouched and shows the empty view, except on a load-more after earlier items.
     */
    public void onPageLoaded(MenuListPage page, boolean refresh){
        // hasNextPage is taken from the page even when its list is empty.
        hasNextPage = page.isHasNextPage();
        if (refresh){
            stopRefreshing();
        }else {
            enableRefreshing();
        }
        if (page.getList() != null && page.getList().size() != 0){
            getLoadingErrorEmptyView().hide();
            if (refresh){
                menus.clear();
            }
            menus.addAll(page.getList());
            adapter.notifyDataSetChanged();
        }else if (refresh || menus.size() == 0){
            getLoadingErrorEmptyView().showEmpty(null);
        }
    }

    public void showError(String msg) {
        // Retry always reloads from page 1.
        getLoadingErrorEmptyView().showError(null, () -> {
            presenter.reload();
        });
    }

    @Override
    public void setTargetFragment(@Nullable Fragment fragment, int requestCode) {
        super.setTargetFragment(fragment, requestCode);

    }

    @Override
    public void onEvent() {
        getSwipeRefreshLayout().setColorSchemeColors(ThemeUtils.getColor(getContext(), R.color.theme_color_secondary));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending loads and the menu event stream from calling into a view that has been
        // torn down.
        presenter.clearSubscriptions();
        CallbackRegistry.getInstance().unregister(this);
    }
    
    /**
     * reference.index has already been resolved by the presenter's filter, so it is a valid
     * position at dispatch. Deleted and uncollect remove the row. Offline marks the menu so its
     * next click shows the toast. Other names are ignored.
     */
    public void onMenuEvent(MenuReference reference){
        switch (reference.name) {
            case "deleted":
            case "uncollect":
                menus.remove(reference.index);
                adapter.notifyItemRemoved(reference.index);
                if (menus.size() == 0){
                    getLoadingErrorEmptyView().showEmpty(null);
                }
                break;
            case "offline":
                Menu menu = menus.get(reference.index);
                menu.setIsoff(true);
                adapter.notifyItemChanged(reference.index);
                break;
        }
    }

    /**
     * Returns the position of the first menu with a matching id, or -1 if there is none. The
     * presenter uses -1 to drop the event.
     */
    public int indexOfMenu(long menuId){
        for (Menu menu: menus){
            if (menu.getMenuId() == menuId) {
                return menus.indexOf(menu);
            }
        }
        return -1;
    }
}
