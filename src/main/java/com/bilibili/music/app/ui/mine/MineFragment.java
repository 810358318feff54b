/*
 * Builds the "mine" page as one RecyclerView whose rows come from the flat list items, where each
 * MineData type doubles as the adapter view type and picks one of the holder classes.
 * onViewCreated seeds the fixed rows, starts two Rx streams and registers for sign-in, then asks
 * the presenter to refresh. The presenter answers through the show* callbacks, which splice
 * folder, menu and "more" rows into items relative to header rows found by scanning for their
 * type, so every position is recomputed after each change. Per-user values from the server are
 * cached in PreferenceStore under the user's mid, and the user card falls back to them when no
 * fresh UserInfo payload arrives.
 */
package com.bilibili.music.app.ui.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.AccountServiceImpl;
import app.player.NetworkMonitor;
import app.player.PageOpener;
import app.player.R;
import app.player.UpgradeDialog;

import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.MusicPreferences;
import com.bilibili.music.app.base.utils.NumberFormatter;
import com.bilibili.music.app.base.utils.PreferenceStore;
import app.player.DensityUtils;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.context.MusicSwipeRefreshFragment;
import com.bilibili.music.app.domain.favorite.FavoriteFolder;
import com.bilibili.music.app.domain.favorite.FavoriteFolderListPage;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.menus.MenuReference;
import com.bilibili.music.app.domain.menus.remote.MenuRemoteDataSource;
import com.bilibili.music.app.domain.mine.MineData;
import com.bilibili.music.app.domain.mine.MineSourceImpl;
import com.bilibili.music.app.domain.mine.UserInfo;
import com.bilibili.music.app.ui.business.MonthCardCenterPager;
import com.bilibili.music.app.ui.business.payment.MusicPaidListFragment;
import com.bilibili.music.app.ui.favorite.folder.FavoriteFolderPager;
import com.bilibili.music.app.ui.menus.MenuDetailSheet;
import com.bilibili.music.app.ui.menus.detail.MenuDetailPager;
import com.bilibili.music.app.ui.menus.edit.EditMenuPager;
import com.bilibili.music.app.ui.settings.SettingsFragment;
import com.bilibili.music.app.ui.view.DayNightImageView;
import com.bilibili.music.app.ui.view.TextSpanHelper;
import com.bilibili.opd.app.bizcommon.context.BaseBizActivity;
import com.bilibili.opd.app.core.accountservice.AccountTopic;
import com.bilibili.lib.account.subscribe.AccountListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MineFragment extends MusicSwipeRefreshFragment implements MineContract.MineView {
    /**
     * Process-wide flag: true until the offline toast has been shown once, then false, so a
     * recreated fragment does not toast again.
     */
    private static boolean hasShownNetworkTip = true;
    private AccountListener signInTopic;
    /**
     * Count shown in the type 7 header; reset to 0 by onRefresh, set from the menu page total and
     * decremented when a favored menu disappears.
     */
    private int favoriteCount;
    /**
     * Count shown in the type 6 header and used to decide whether the create-menu sheet offers its
     * edit entry (only when above 1).
     */
    private int createdCount;

    /**
     * Row type 0: the user card, or a login button when nobody is signed in; it is refreshed
     * either fully or with a UserInfo payload from showUserHeader.
     */
    private class MineInfoHolder extends RecyclerView.ViewHolder implements ItemBinder {

        View officialBadge;
        RelativeLayout cardLayout;
        com.facebook.drawee.view.SimpleDraweeView portraitView;
        TextView nameText;
        TextView playCountText;
        DayNightImageView loginView;

        public MineInfoHolder(View itemView) {
            super(itemView);
            this.cardLayout = (RelativeLayout) itemView.findViewById(R.id.rl_card);
            this.portraitView = (com.facebook.drawee.view.SimpleDraweeView) itemView.findViewById(R.id.mine_portrait);
            this.nameText = (TextView) itemView.findViewById(R.id.mine_name);
            this.officialBadge = itemView.findViewById(R.id.official_badge);
            this.playCountText = (TextView) itemView.findViewById(R.id.music_mine_play_count);
            this.loginView = (DayNightImageView) itemView.findViewById(R.id.iv_login);
            // The login button only acts while logged out; once logged in, bindPayload hides it
            // anyway.
            this.loginView.setOnClickListener(v -> {
                if (!accountManager.isLogin()) {
                    accountManager.startLogin(getContext(), null, 290);
                }
            });
        }

        @Override
        public void bind(int position) {
            // A full bind is a payload bind with no payload, so all values come from the
            // PreferenceStore cache.
            bindPayload(position, Collections.emptyList());
        }

        /**
         * Visibility of the login button and card follows isLogin, while the content depends only
         * on account info being present; a UserInfo at payloads[0] takes priority over cached
         * values keyed by the account mid.
         */
        public void bindPayload(int position, List payloads) {
            loginView.setVisibility(accountManager.isLogin() ? View.GONE : View.VISIBLE);
            cardLayout.setVisibility(accountManager.isLogin() ? View.VISIBLE : View.GONE);
            if (accountManager.getAccountInfo() != null) {
                ImageLoader.INSTANCE.load(ImageUrlUtils.toAvatarUrl(getContext(), accountManager.getAccountInfo().getAvatar()), portraitView);

                UserInfo apiUserInfo = null;
                if (!payloads.isEmpty() && payloads.get(0) instanceof UserInfo) {
                    apiUserInfo = (UserInfo) payloads.get(0);
                }
                // VIP if either the fresh UserInfo says so or the cached flag for this mid is
                // true, so a stale cached true keeps the badge even when the API says false.
                boolean isVip = (apiUserInfo != null && apiUserInfo.isCardVip())
                        || isVip("" + accountManager.getAccountInfo().getMid());

                int listeningCount;
                int certType;
                // A negative listeningCounts is treated as absent: for a payload with
                // listeningCounts -1, both the count and certType come from the cache (defaults 0
                // and -1) instead of the payload.
                if (apiUserInfo != null && apiUserInfo.listeningCounts >= 0) {
                    listeningCount = apiUserInfo.listeningCounts;
                    certType = apiUserInfo.certType;
                } else {
                    String key = "" + accountManager.getAccountInfo().getMid();
                    listeningCount = getListeningCount(key);
                    certType = getCertType(key);
                }

                // certType -1 means no certification; it is also getCertType's default, so a user
                // with nothing cached shows no badge.
                officialBadge.setVisibility(certType == -1 ? View.GONE : View.VISIBLE);
                playCountText.setText(getString(R.string.music_listen_count, NumberFormatter.formatCount(listeningCount)));

                if (isVip) {
                    TextSpanHelper.setTextWithMonthlyBadge(nameText, accountManager.getAccountInfo().getUserName());
                } else {
                    if (accountManager.getAccountInfo() != null) {
                        nameText.setText(accountManager.getAccountInfo().getUserName());
                    }
                }
            } else {
                // Without account info only the name is reset to a placeholder; avatar, badge and
                // play count keep whatever was bound before.
                nameText.setText("用户名");
            }
        }
    }

    /**
     * Row types 6 to 12 other than the card and divider types: the fixed entry rows and the two
     * menu section headers, all sharing one layout.
     */
    private class SectionHolder extends RecyclerView.ViewHolder implements ItemBinder {
        private DayNightImageView leftImage;
        private TextView leftTitle;
        private ImageView rightArrow;
        private View tipIcon;
        private View sectionDivider;
        private View createMenuLayout;

        public SectionHolder(View itemView) {
            super(itemView);

            this.leftImage = (DayNightImageView) itemView.findViewById(R.id.left_img);
            this.leftTitle = (TextView) itemView.findViewById(R.id.left_title);
            this.rightArrow = (ImageView) itemView.findViewById(R.id.right_arrow);
            this.sectionDivider = itemView.findViewById(R.id.section_divider);
            createMenuLayout = itemView.findViewById(R.id.layout_create_menu);
            this.tipIcon = itemView.findViewById(R.id.iv_tip);
            // Clicks dispatch on the item type at the current adapter position; the headers 6 and
            // 7 have no case, so tapping them does nothing.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                switch (items.get(position).getType()) {
                    case 8: // vip center
                        // Records that the VIP center was visited and hides the tip right away,
                        // since bind only re-reads this flag on the next full bind.
                        MusicPreferences.getInstance().enableVipCenter();
                        tipIcon.setVisibility(View.GONE);
                        // userInfo is the last value given to showUserHeader and can be null
                        // before the first response.
                        PageOpener.open(getContext(), new MonthCardCenterPager(userInfo), 0);
                        break;
                    case 10: // local music
                        DataStatistics.getInstance().reportEvent("home_click_local_song");
                        ((BaseBizActivity) getContext()).startUri("bilibili://music/native/songs");
                        break;
                    case 11: // my favorites
                        DataStatistics.getInstance().reportEvent("mine_click_mine_favor");
                        ((BaseBizActivity) getContext()).startUri("bilibili://music/minefavo");
                        break;
                    case 12: // followed artists
                        DataStatistics.getInstance().reportEvent("home_click_followed");
                        ((BaseBizActivity) getActivity()).startUri("bilibili://music/minefollow");
                        break;
                    case 9: // paid songs
                        MusicPreferences.getInstance().enablePaidSongs();
                        tipIcon.setVisibility(View.GONE);
                        PageOpener.open(getContext(), MusicPaidListFragment.class.getName());
                        break;
                }
            });

            // Only reachable on the type 6 header while logged in, because bind hides this view
            // otherwise.
            createMenuLayout.setOnClickListener(v -> {
                DataStatistics.getInstance().reportEvent("click_create_menu_from_mine");
                MenuDetailSheet.Builder builder = new MenuDetailSheet.Builder().addItem(new MenuDetailSheet.MenuItem(0, R.string.music_create_new_menu, R.drawable.music_icon_create_menu_2));
                // With createdCount 1 the sheet offers only "create"; from 2 upward it also offers
                // editing; the indices 0 and 1 match the ids given to the MenuItems.
                if (createdCount > 1) builder.addItem(new MenuDetailSheet.MenuItem(1, R.string.music_edit_created_menu, R.drawable.music_icon_edit_created_menu));
                builder.setListener(new MenuDetailSheet.ItemClickListener() {
                    @Override
                    public void onClick(int index) {
                        if (index == 0) {
                            PageOpener.open(getContext(), new EditMenuPager(null, false), -1);
                        } else if (index == 1) {
                            PageOpener.open(getContext(), new FavoriteFolderPager(true, true), -1);
                        }
                    }
                }).show(getFragmentManager());
            });
        }

        @Override
        public void bind(int position) {
            // data.first is a string resource and data.second a drawable resource.
            MineData.IndexedText data = (MineData.IndexedText) items.get(position).getData();
            this.leftImage.setImageResource(data.second);

            // 6: created menus section, 7: favored menus section
            int type = items.get(position).getType();
            // The two menu section headers hide their divider; every other section row shows it.
            if (type == 7 || type == 6) {
                sectionDivider.setVisibility(View.GONE);
            } else {
                sectionDivider.setVisibility(View.VISIBLE);
            }

            boolean isUserLogin = accountManager != null && accountManager.isLogin();
            if (type == 7) {
                // Header titles are format strings whose argument is the count when logged in, or
                // a login hint text when logged out.
                this.leftTitle.setText(getString(data.first, isUserLogin ? String.valueOf(favoriteCount) : "仅登录可见哦"));
            } else if (type == 6) {
                this.leftTitle.setText(getString(data.first, isUserLogin ? String.valueOf(createdCount) : "仅登录可见哦"));
            } else {
                this.leftTitle.setText(getString(data.first));
            }

            // Only the created-menus header gets the create button, and only while logged in; both
            // headers drop the arrow, all other rows show it.
            if (type == 6) {
                createMenuLayout.setVisibility(isUserLogin ? View.VISIBLE : View.GONE);
                rightArrow.setVisibility(View.GONE);
            } else if (type == 7) {
                createMenuLayout.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
            } else {
                createMenuLayout.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
            }

            // The VIP center and paid songs rows show a tip until their preference flag is set by
            // the first click.
            switch (type) {
                case 8:
                    tipIcon.setVisibility(MusicPreferences.getInstance().isVipCenter() ? View.GONE : View.VISIBLE);
                    break;
                case 9:
                    tipIcon.setVisibility(MusicPreferences.getInstance().isPaidSongs() ? View.GONE : View.VISIBLE);
                    break;
            }
        }

        /**
         * Partial bind used only by the local songs row (type 10), whose payload is the Boolean
         * pushed by the download stream; other types ignore the payload and keep their content.
         */
        public void bindPayload(int position, List payloads) {
            int type = items.get(position).getType();
            switch (type) {
                case 10:
                    Boolean hasNewCachedSongs = (Boolean) payloads.get(0);
                    tipIcon.setVisibility(hasNewCachedSongs ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    }

    /**
     * Row type 5: a "see all" link whose data is a TextHolder carrying the URI that openUrl opens.
     */
    private class MoreMenuHolder extends RecyclerView.ViewHolder implements ItemBinder {

        public MoreMenuHolder(final View itemView) {
            super(itemView);

            itemView.setOnClickListener(v -> {
                // -1 is RecyclerView.NO_POSITION, so clicks during a layout change are ignored.
                if (getAdapterPosition() != -1) {
                    MineData.TextHolder data = (MineData.TextHolder) items.get(getAdapterPosition()).getData();
                    DataStatistics.getInstance().reportEvent("click_all_menu_from_mine");
                    openUrl(data.text);
                }
            });
        }

        @Override
        public void bind(int position) {
        }
    }

    /**
     * Row type 1: a menu entry backed either by a MenuListPage.Menu (favored menus from showMenus)
     * or a FavoriteFolder (created folders from showFavoriteFolders).
     */
    private class MenuHolder extends RecyclerView.ViewHolder implements ItemBinder {
        StaticImageView coverImage;
        TextView statusText;
        TextView titleText;

        MenuHolder(final View itemView) {
            super(itemView);

            this.coverImage = (StaticImageView) itemView.findViewById(R.id.iv_cover);
            this.statusText = (TextView) itemView.findViewById(R.id.tv_status);
            this.titleText = (TextView) itemView.findViewById(R.id.tv_menu_title);
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == -1) return;
                Object object = items.get(getAdapterPosition()).getData();
                // A Menu supplies only a menu id and leaves folderId 0; a FavoriteFolder supplies
                // both; any other data opens the detail page with 0 and 0.
                long menuId = 0;
                long folderId = 0;
                if (object instanceof MenuListPage.Menu) {
                    menuId = ((MenuListPage.Menu) object).getMenuId();
                } else if (object instanceof FavoriteFolder) {
                    menuId = ((FavoriteFolder) object).menuId;
                    folderId = ((FavoriteFolder) object).id;
                }
                DataStatistics.getInstance().reportEvent("mine_click_favor_menu");
                PageOpener.open(getContext(), new MenuDetailPager(menuId, folderId, "other"), -1);
            });
        }

        @Override
        public void bind(int position) {
            if (items.get(position).getData() instanceof MenuListPage.Menu) {
                MenuListPage.Menu data = (MenuListPage.Menu) items.get(position).getData();
                ImageLoader.INSTANCE.load(ImageUrlUtils.toSmallImageUrl(getContext(), data.getCoverUrl()), coverImage);
                statusText.setText(String.format(getString((R.string.music_song_count)), data.getSongNum()));
                titleText.setText(data.getTitle());
            } else if (items.get(position).getData() instanceof FavoriteFolder) {
                FavoriteFolder data = (FavoriteFolder) items.get(position).getData();
                ImageLoader.INSTANCE.load(ImageUrlUtils.toSmallImageUrl(getContext(), data.coverUrl), coverImage);
                // open equal to 1 shows the public label; any other value shows the private one.
                String privacy = data.open == 1 ? "公开" : "私密";
                statusText.setText(String.format(getString(R.string.music_menu_record_and_status),
                        data.recordNum, privacy));
                titleText.setText(data.name);
            }
        }
    }

    /**
     * Row type 3: a bare 10dp spacer with nothing to bind.
     */
    private static class DividerHolder extends RecyclerView.ViewHolder implements ItemBinder {

        public DividerHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {

        }
    }

    /**
     * Row type 2: placeholder inflated when the favored menu list is empty on refresh.
     */
    private static class EmptyMenuHolder extends RecyclerView.ViewHolder implements ItemBinder {
        EmptyMenuHolder(final View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {
        }
    }

    /**
     * The view type is the MineData type, so holder creation and binding both depend only on
     * items; every holder implements ItemBinder for the full bind.
     */
    private class MineAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder screenSlopHolder;
            // 0 card, 1 menu or folder, 2 empty placeholder, 3 spacer, 5 "more" link; every other
            // type becomes a SectionHolder.
            switch (viewType) {
                case 0: // user info
                    screenSlopHolder = new MineInfoHolder(LayoutInflater.from(getContext()).inflate(R.layout.music_item_mine_info, parent, false));
                    break;
                case 1: // menu or folder
                    screenSlopHolder = new MenuHolder(LayoutInflater.from(getContext()).inflate(R.layout.music_item_menu_v2, parent, false));
                    break;
                case 2: // empty menu list
                    screenSlopHolder = new EmptyMenuHolder(LayoutInflater.from(getContext()).inflate(R.layout.music_item_menu_empty, parent, false));
                    break;
                case 3: // divider
                    View view = new View(getContext());
                    view.setBackgroundResource(R.color.daynight_color_background_window);
                    // Full width and 10dp high, converted to pixels for the current density.
                    RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 10));
                    view.setLayoutParams(layoutParams);
                    screenSlopHolder = new DividerHolder(view);
                    break;
                case 5: // more menus
                    screenSlopHolder = new MoreMenuHolder(LayoutInflater.from(getContext()).inflate(R.layout.music_item_mine_more, parent, false));
                    break;
                default:
                    screenSlopHolder = new SectionHolder(LayoutInflater.from(getContext()).inflate(R.layout.music_item_mine_section, parent, false));
                    break;
            }
            return screenSlopHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((ItemBinder) holder).bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            // Payloads go only to the card and to SectionHolder; other holders given a payload are
            // left as they are, with no full rebind.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                int type = getItemViewType(position);
                switch (type) {
                    case 0:
                        ((MineInfoHolder) holder).bindPayload(position, payloads);
                        break;
                    default:
                        if (holder instanceof SectionHolder) {
                            ((SectionHolder) holder).bindPayload(position, payloads);
                        }
                        break;
                }
            }

        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * items is the single data source for the adapter; the adapter holds no copy, so every change
     * to items must be followed by the matching notify call.
     */
    private MineAdapter adapter = new MineAdapter();
    private List<MineData> items = new ArrayList<>();
    /**
     * Holds the download and network subscriptions; cleared in onDestroyView.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private MineContract.Presenter presenter;
    /**
     * Last UserInfo passed to showUserHeader, passed on to the VIP center page.
     */
    private UserInfo userInfo;
    /**
     * Assigned in registerSignInTopic from the "account" router service.
     */
    private AccountServiceImpl accountManager;
    /**
     * Header banner whose visibility tracks observeNetworkAvailable.
     */
    private View cacheFailedTip;

    @Override
    protected boolean shouldShowLoadingView() {
        return false;
    }

    @Override
    protected String getPageTitle() {
        return getString((R.string.music_home_top_my_voice));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter field is only set through setPresenter, so presenter.refresh at the end of
        // this method relies on setPresenter having run by then.
        new MinePresenter(this, new MineSourceImpl(), MenuRemoteDataSource.getInstance());
        setHasOptionsMenu(true);
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            if (hasShownNetworkTip) {
                hasShownNetworkTip = false;
                ToastUtils.showShort(getContext(), "没有可用网络啊_(:3 ><)_");
            }
        }

        // The upgrade dialog appears only while the "create_menu" flag is unset; the flag is
        // written right after showing, so later views skip it.
        if (!isCreateMenuTipShown() && getContext() != null) {
            new UpgradeDialog(getContext()).show();
            markCreateMenuTipShown();
        }

        getRecyclerView().setAdapter(adapter);
        // Rows are added after the adapter is attached but without a notify call; the adapter
        // reads them when the list is first laid out.
        initMineData();
        // Emits true if either stream is true: wifiOnly false with network available true gives
        // true, and the local songs row receives that Boolean as a payload so its tip shows.
        Subscription subscription = Observable.combineLatest(RxAudioDownloadManager.getInstance(getContext()).observeWifiOnly(), RxAudioDownloadManager.getInstance(getContext()).observeNetworkAvailable(),
                (aBoolean, aBoolean2) -> aBoolean || aBoolean2)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(isWifi -> {
                    int position = findLocalSongPosition();
                    // Skipped when no type 10 row exists.
                    if (position != -1) adapter.notifyItemChanged(position, isWifi);
                }, RxErrorAction.create());

        addCacheFailedTip();
        // The banner shows while the network stream reports available and hides otherwise.
        Subscription networkSub = RxAudioDownloadManager.getInstance(getContext()).observeNetworkAvailable()
                .observeOn(RxSchedulers.mainThreadScheduler()).subscribe(available -> {
                    if (cacheFailedTip != null)
                        cacheFailedTip.setVisibility(available ? View.VISIBLE : View.GONE);
                }, RxErrorAction.create());
        subscriptions.addAll(subscription, networkSub);
        // Sign-in is registered before the first refresh, so a login that finishes later also
        // triggers a reload.
        registerSignInTopic();
        presenter.refresh();
    }


    /**
     * Fixed rows in order: card, spacer, VIP center, local songs, favorites, followed artists,
     * spacer, created-menus header, favored-menus header; created folders go between the two
     * headers and favored menus are appended after the last one.
     */
    private void initMineData() {
        //info holder
        items.add(new MineData(null, 0));
        items.add(new MineData(null, 3));
        items.add(new MineData(new MineData.IndexedText(R.string.music_vip_center_title, R.drawable.music_icon_vip_center, ""), 8));
        items.add(new MineData(new MineData.IndexedText(R.string.music_cached_song_section, R.drawable.music_icon_music, ""), 10));
        items.add(new MineData(new MineData.IndexedText(R.string.music_mine_favo, R.drawable.music_mine_icon_collect, ""), 11));
        items.add(new MineData(new MineData.IndexedText(R.string.music_favored_artist, R.drawable.music_mine_icon_up, ""), 12));

        items.add(new MineData(null, 3));
        items.add(new MineData(new MineData.IndexedText(R.string.music_cteated_menu_section, R.drawable.music_icon_collect_album, ""), 6));
        items.add(new MineData(new MineData.IndexedText(R.string.music_favoed_menu_section, R.drawable.music_icon_collect_album, null), 7));

    }

    private void registerSignInTopic() {
        // Looks up the "account" service through the tracker's router and casts it to
        // AccountServiceImpl.
        accountManager = (AccountServiceImpl) MusicContext.ensureTracker().createRouter().getService("account");
        // The same listener instance is kept so onDestroyView can unsubscribe it.
        signInTopic = topic -> {
            this.presenter.refresh();
        };
        accountManager.subscribe(AccountTopic.SIGN_IN, signInTopic);
    }

    private void addCacheFailedTip() {
        // Inflated without a parent, so its layout params are set by hand: wrap width, 36dp high.
        cacheFailedTip = LayoutInflater.from(getContext()).inflate(R.layout.music_layout_cache_failed_tip, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtils.dpToPx(getContext(), 36));
        cacheFailedTip.setLayoutParams(layoutParams);
        getHeaderContainer().addView(cacheFailedTip);
        cacheFailedTip.setOnClickListener(v -> openUrl("bilibili://music/native/songs?tab_id=1"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // One icon-only action, always shown in the bar, that opens the settings page.
        menu.add("").setIcon(R.drawable.music_ic_setting).setOnMenuItemClickListener(item -> {
            PageOpener.open(getContext(), SettingsFragment.class.getName());
            return true;
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Counts drop to 0 so the headers show 0 until the new totals arrive.
        createdCount = 0;
        favoriteCount = 0;
        List<MineData> removes = new ArrayList<>();
        // Only rows the presenter rebuilds (types 1, 5 and 2) are dropped; fixed rows and an
        // inserted paid-songs row stay, and showPaidSongEntry will not add that row twice.
        for (MineData data : items) {
            // menu entries, empty placeholder and "more" links are reloaded
            if (data.getType() == 1
                    || data.getType() == 5
                    || data.getType() == 2) {
                removes.add(data);
            }
        }
        items.removeAll(removes);
        adapter.notifyDataSetChanged();
        presenter.refresh();
    }

    @Override
    public void loadMore() {
        super.loadMore();
    }

    @Override
    public boolean hasMore() {
        // Returns false, so the list never asks for another page.
        return false;
    }

    @Override
    public void setPresenter(MineContract.Presenter presenter) {
        // The presenter is attached as soon as it is handed over; detach happens in onDestroyView.
        this.presenter = presenter;
        this.presenter.attach();
    }

    @Override
    public void showUserInfo(final UserInfo userInfo) {
        // Only writes the cache keyed by mid and does not touch the adapter; the card reads these
        // values on its next bind without a usable payload.
        setVip("" + userInfo.mid, userInfo.isCardVip());
        setListeningCount("" + userInfo.mid, userInfo.listeningCounts);
        setCertType("" + userInfo.mid, userInfo.certType);
    }

    @Override
    public void showMenuStatus(MenuReference menuReference) {
        // Only these three names remove a row; any other name is ignored.
        switch (menuReference.name) {
            case "deleted":
            case "uncollect":
            case "offline":
                // The header is re-bound before the removal; favored menus sit after that header,
                // so its position does not change when the row goes.
                favoriteCount--;
                adapter.notifyItemChanged(findFavoredHeaderPosition());
                // menuReference.index must be the current position in items, such as one from
                // findMenuPosition; it is used both for the removal and the notify call.
                items.remove(menuReference.index);
                adapter.notifyItemRemoved(menuReference.index);
                break;
        }
    }

    /**
     * Matches only MenuListPage.Menu rows, not FavoriteFolder rows, and returns the first match or
     * -1.
     */
    @Override
    public int findMenuPosition(long id) {
        for (MineData data : items) {
            if (data.getData() instanceof MenuListPage.Menu
                    && ((MenuListPage.Menu) data.getData()).getMenuId() == id) {
                return items.indexOf(data);
            }
        }
        return -1;
    }

    @Override
    public void showUserHeader(UserInfo userInfo) {
        // Ends the pull-to-refresh spinner and keeps pull-to-refresh enabled.
        enableRefreshing();
        stopRefreshing();
        this.userInfo = userInfo;
        // A null user triggers a full rebind of the card, which then uses cached values; otherwise
        // the UserInfo goes as a payload.
        if (userInfo == null) {
            adapter.notifyItemChanged(0);
        } else {
            adapter.notifyItemChanged(0, userInfo);
        }
    }

    @Override
    public void showPaidSongEntry(boolean show) {
        // Only adds the row: show false never removes an existing one.
        if (show) {
            int position = findMonthCardPosition();
            if (position == -1) return;
            // Inserts the paid songs row right after the VIP center row unless it is already
            // there, so repeated calls add it once; the following local songs row guarantees
            // position + 1 exists.
            if (items.get(position + 1).getType() != 9) {
                items.add(position + 1, new MineData(new MineData.IndexedText(R.string.music_paid_song_section, R.drawable.music_icon_paid_song, ""), 9));
                adapter.notifyItemInserted(position + 1);
            }
        }
    }

    /**
     * Inserts up to three created folders under the type 6 header, updates its count, then puts a
     * "more" row just above the type 7 header.
     */
    @Override
    public void showFavoriteFolders(FavoriteFolderListPage favoriteFolderListPage, boolean refresh) {
        stopRefreshing();
        enableRefreshing();
        int sectionPosition = findCreatedHeaderPosition();
        if (refresh) {
            //refresh; remove old number of Folders;
            removeFavoriteFolders(sectionPosition);
        }
        // With the initial rows, header 6 is at 7 and header 7 at 8; five folders give size 3,
        // placed at 8, 9 and 10, which pushes header 7 to 11.
        int size = Math.min(favoriteFolderListPage.list.size(), 3);
        for (int i = 0; i < size; i++) {
            items.add(sectionPosition + i + 1, new MineData(favoriteFolderListPage.list.get(i), 1));
        }
        adapter.notifyItemRangeInserted(sectionPosition + 1, size);

        createdCount = favoriteFolderListPage.total;
        adapter.notifyItemChanged(sectionPosition);

        // Continuing that example, the "more" row is inserted at 11 and header 7 moves to 12, so
        // the notify uses 12 - 1 = 11; it is inserted even when the folder list is empty.
        items.add(findFavoredHeaderPosition(), new MineData(new MineData.TextHolder("bilibili://music/createdmenu"),
                5));
        adapter.notifyItemInserted(findFavoredHeaderPosition() - 1);
    }

    /**
     * Removes the rows strictly between the type 6 and type 7 headers: start turns true only after
     * header 6 has passed, and the loop stops at header 7, so neither header is removed.
     */
    private void removeFavoriteFolders(int sectionPosition) {
        Iterator<MineData> iterator = items.iterator();
        boolean start = false;
        int count = 0;
        while (iterator.hasNext()) {
            MineData data = iterator.next();
            if (data.getType() == 7) {
                break;
            }
            if (start) {
                count++;
                iterator.remove();
            }
            if (data.getType() == 6) {
                start = true;
            }
        }
        // The removed rows were contiguous right after the header, so one range notify from
        // sectionPosition + 1 covers them.
        adapter.notifyItemRangeRemoved(sectionPosition + 1, count);
    }

    /**
     * Favored menus are appended at the end of items, which is below the type 7 header, the last
     * fixed row.
     */
    @Override
    public void showMenus(MenuListPage menuListPage, boolean refresh) {
        stopRefreshing();
        enableRefreshing();
        int beginIndex = items.size();
        // On refresh with total 0, only the empty placeholder is added and favoriteCount stays as
        // it was.
        if (refresh && menuListPage.getTotal() == 0) {
            //show empty
            items.add(new MineData(null, 2));
            adapter.notifyItemInserted(beginIndex);
        } else {
            // With items at size 12 and four menus, the rows land at 12 to 15 and the "more" row
            // at 16, which is why the range count is list size + 1.
            for (int i = 0; i < menuListPage.getList().size(); i++) {
                items.add(new MineData(menuListPage.getList().get(i), 1));
            }
            items.add(new MineData(new MineData.TextHolder("bilibili://music/menus/favorites"),
                    5));
            adapter.notifyItemRangeInserted(beginIndex, menuListPage.getList().size() + 1);
            // The header count comes from the page total, not from the number of rows shown.
            favoriteCount = menuListPage.getTotal();
            int position = findFavoredHeaderPosition();
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Linear scans for the first row of a type, returning -1 when absent; positions are recomputed
     * each time because the show* methods shift rows.
     */
    private int findLocalSongPosition() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 10) return i;
        }
        return -1;
    }

    /**
     * Finds the VIP center row, after which the paid songs row is inserted.
     */
    private int findMonthCardPosition() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 8) return i;
        }
        return -1;
    }

    /**
     * Finds the created-menus header that folder rows are placed under.
     */
    private int findCreatedHeaderPosition() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 6) return i;
        }
        return -1;
    }

    /**
     * Finds the favored-menus header; called again after insertions because its position moves.
     */
    private int findFavoredHeaderPosition() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 7) return i;
        }
        return -1;
    }


    @Override
    public void onDestroyView() {
        // Subscriptions are dropped first so no stream callback touches the adapter after the view
        // goes away.
        subscriptions.clear();
        // Uses the same listener instance that was subscribed in registerSignInTopic.
        accountManager.unsubscribe(AccountTopic.SIGN_IN, signInTopic);
        this.presenter.detach();
        super.onDestroyView();
    }

    /**
     * Full bind by position; partial binds go through each holder's own bindPayload, called by the
     * adapter after a cast.
     */
    private interface ItemBinder {
        void bind(int position);
    }

    private boolean isVip(String userMid) {
        // Cached VIP flag under mid + "_vip"; false when absent.
        return PreferenceStore.getInstance(getContext()).get(userMid + "_vip", false);
    }

    private void setVip(String userMid, boolean isVip) {
        // Async writes, so an immediate read in the same frame may still see the old value.
        PreferenceStore.getInstance(getContext()).putAsync(userMid + "_vip", isVip);
    }

    private int getListeningCount(String userMid) {
        // Cached listening count; 0 when absent.
        return PreferenceStore.getInstance(getContext()).get(userMid + "_hear_num", 0);
    }

    private void setListeningCount(String userMid, int number) {
        PreferenceStore.getInstance(getContext()).putAsync(userMid + "_hear_num", number);
    }

    private void setCertType(String userMid, int certType) {
        PreferenceStore.getInstance(getContext()).putAsync(userMid + "_certType", certType);
    }

    private int getCertType(String userMid) {
        // Cached certification type; -1, meaning no badge, when absent.
        return PreferenceStore.getInstance(getContext()).get(userMid + "_certType", -1);
    }

    private void markCreateMenuTipShown() {
        // Written synchronously, unlike the per-user values.
        PreferenceStore.getInstance(getContext()).putSync("create_menu", true);
    }

    private boolean isCreateMenuTipShown() {
        // false until markCreateMenuTipShown has run.
        return PreferenceStore.getInstance(getContext()).get("create_menu", false);
    }
}
