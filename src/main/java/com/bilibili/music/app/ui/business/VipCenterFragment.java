/*
 * Shows the VIP center screen: a header row with the user's membership state, followed by one row
 * per privilege that opens a web page when tapped. onViewCreated builds a VipCenterPresenter,
 * which calls back into setUserInfo, showPrivileges, showError and showEmpty; each of these
 * updates the same adapter or loading view. userInfo may already be set by MonthCardCenterPager
 * and is only fetched when it is null. A successful return from the payment page reloads both user
 * info and privileges.
 */
package com.bilibili.music.app.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources;
import app.player.MusicRouter;
import app.player.PageAnnotation;
import app.player.PageOpener;
import app.player.TeenagerModeManager;
import app.player.ThemePreferences;

import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.NumberFormatter;
import com.bilibili.music.app.base.utils.TimeFormatUtils;
import com.bilibili.music.app.domain.business.MVPPrivilege;
import com.bilibili.music.app.domain.business.remote.BusinessRemoteApi;
import com.bilibili.music.app.domain.mine.UserInfo;
import com.bilibili.music.app.ui.business.payment.PaymentPager;
import com.bilibili.music.app.ui.view.DayNightDraweeView;
import com.bilibili.music.app.ui.view.DayNightImageView;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment;

import java.util.ArrayList;
import java.util.List;

@PageAnnotation(name = "monthCardCenter")
public class VipCenterFragment extends KFCToolbarFragment implements VipCenterContract.VipCenterView {

    private VipCenterAdapter adapter;
    private RecyclerView recyclerView;
    private VipCenterContract.Presenter presenter;
    private LoadingErrorEmptyView loadingView;
    /**
     * Package-private so MonthCardCenterPager can read and write it; while it is null the header
     * row keeps its layout defaults.
     */
    UserInfo userInfo;
    /**
     * Adapter position p > 0 shows privileges.get(p - 1), because position 0 is the header.
     */
    private List<MVPPrivilege.Privilege> privileges = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setShowToolbarShadow(false);
        setTitle(getString(AppResources.string.music_vip_center_title));
        setupToolbar();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.music_fragment_vip_center, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(AppResources.id.recyclerview);
        loadingView = (LoadingErrorEmptyView) view.findViewById(AppResources.id.lee);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        presenter = new VipCenterPresenter(this, BusinessRemoteApi.getInstance());
        adapter = new VipCenterAdapter();
        recyclerView.setAdapter(adapter);
        // Skips the fetch when the pager already supplied user info; privileges are always loaded.
        if (userInfo == null) {
            presenter.loadUserInfo();
        }
        presenter.loadPrivileges();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111: request code of the payment page
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            // Both are fetched again so the header and the list show the state after the completed
            // payment.
            presenter.loadUserInfo();
            presenter.loadPrivileges();
        }

    }

    @Override
    public void onResult(VipCenterContract.Presenter presenter) {


    }

    @Override
    public void showPrivileges(List<MVPPrivilege> list) {
        loadingView.hideAnimated();
        // Only the first MVPPrivilege group is shown: with two groups, the second group's
        // privileges are never displayed; an empty list leaves only the header row.
        this.privileges = list.isEmpty() ? new ArrayList<>() : list.get(0).privileges;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError() {
        // Retry reloads only the privileges, not the user info.
        loadingView.showError(null, () -> presenter.loadPrivileges());
    }

    @Override
    public void showEmpty() {
        // The presenter calls this at the start of every privilege load, so the "empty" state
        // appears as a loading indicator.
        loadingView.showLoading(null);
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // Refreshes the whole adapter even though only the header row uses userInfo.
        adapter.notifyDataSetChanged();
    }

    public class VipCenterAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // View type 0 comes only from position 0, so exactly one header holder is created per
            // list.
            if (viewType == 0) {
                HeaderViewHolder headerViewHolder = new HeaderViewHolder(LayoutInflater.from(getContext()).inflate(AppResources.layout.music_item_vipcenter_header, parent, false));
                headerViewHolder.recordButton.setOnClickListener(v -> openUrl("bilibili://music/payment/record"));
                headerViewHolder.buyButton.setOnClickListener(v -> {
                    // When teenager mode blocks music a dialog is shown instead; request code 111
                    // must match the check in onActivityResult.
                    if (!TeenagerModeManager.getInstance().isBlocked("music")) {
                        PageOpener.open(getContext(), new PaymentPager(), 111);
                    } else {
                        TeenagerModeManager.getInstance().showBlockDialog(getContext());
                    }
                });
                headerViewHolder.checkDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MusicRouter.open(getContext(), Uri.parse("https://www.bilibili.com/audio/musicintro/musicMonthDetail.html"), false);
                    }
                });
                return headerViewHolder;
            } else {
                WelfareViewHolder welfareViewHolder = new WelfareViewHolder(LayoutInflater.from(getContext()).inflate(AppResources.layout.music_item_vipcenter_welfare, parent, false));
                welfareViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time and reduced by one to skip the
                        // header, so the row maps to its current privilege.
                        MusicRouter.open(getContext(), Uri.parse(privileges.get(welfareViewHolder.getAdapterPosition() - 1).h5), false);
                    }
                });
                return welfareViewHolder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderViewHolder) {
                // Example: a card VIP gets the open logo, "renew", a visible expiry date and a
                // hidden title; a big VIP without a card gets the open logo, the big-VIP title and
                // a disabled "buy now"; a user with neither gets the not-open logo, the
                // not-card-VIP title and an enabled "buy now".
                if (userInfo != null) {
                    ((HeaderViewHolder) holder).vipLogo.setImageResource(userInfo.isCardVip() || userInfo.isBigVip() ? AppResources.drawable.music_icon_vip_open_success : AppResources.drawable.music_icon_vip_not_open);
                    ((HeaderViewHolder) holder).buyButton.setText(userInfo.isCardVip() ? getString(AppResources.string.music_vip_renew) : getString(AppResources.string.music_vip_buy_now));
                    ((HeaderViewHolder) holder).expiryDay.setVisibility(userInfo.isCardVip() ? View.VISIBLE : View.GONE);
                    ((HeaderViewHolder) holder).vipTitle.setVisibility(userInfo.isCardVip() ? View.GONE : View.VISIBLE);
                    ((HeaderViewHolder) holder).vipTitle.setText((!userInfo.isCardVip() && userInfo.isBigVip()) ? getString(AppResources.string.music_is_big_vip) : getString(AppResources.string.music_is_not_card_vip));
                    ((HeaderViewHolder) holder).buyButton.setEnabled(userInfo.isCardVip() || !userInfo.isBigVip());
                    // Without a download privilege the count texts are not set and keep whatever
                    // they showed before.
                    if (userInfo.getDownloadPrivilege() != null) {
                        ((HeaderViewHolder) holder).cachedCount.setText(NumberFormatter.formatCount(userInfo.getDownloadPrivilege().used));
                        ((HeaderViewHolder) holder).totalCount.setText(NumberFormatter.formatCount(userInfo.getDownloadPrivilege().total));
                    }
                    // expireDate is multiplied by 1000 because it is held in seconds while the
                    // formatter takes milliseconds; the date is followed by a fixed suffix.
                    if (userInfo.isCardVip()) {
                        ((HeaderViewHolder) holder).expiryDay.setText(TimeFormatUtils.formatWithPattern(userInfo.getCardMvpInfo().expireDate * 1000L, "yyyy-MM-dd") + "到期");
                    }
                    // Users with neither membership have the cache, detail, welfare title and
                    // separator sections hidden.
                    boolean gone = !userInfo.isCardVip() && !userInfo.isBigVip();
                    ((HeaderViewHolder) holder).titleCache.setVisibility(gone ? View.GONE : View.VISIBLE);
                    ((HeaderViewHolder) holder).checkDetail.setVisibility(gone ? View.GONE : View.VISIBLE);
                    ((HeaderViewHolder) holder).cachedSongLayout.setVisibility(gone ? View.GONE : View.VISIBLE);
                    ((HeaderViewHolder) holder).welfareTitle.setVisibility(gone ? View.GONE : View.VISIBLE);
                    ((HeaderViewHolder) holder).secondLine.setVisibility(gone ? View.GONE : View.VISIBLE);
                }

            } else if (holder instanceof WelfareViewHolder) {
                // Offsets by one for the header row, as in the click handler.
                MVPPrivilege.Privilege privilege = privileges.get(position - 1);
                ImageLoader.INSTANCE.load(privilege.icon, ((WelfareViewHolder) holder).cover);
                ((WelfareViewHolder) holder).title.setText(privilege.title);
                ((WelfareViewHolder) holder).desc.setText(privilege.desc);
                try {
                    // The colour text gets a "#" prefix; a null or malformed value makes
                    // parseColor throw, and the row falls back to white.
                    holder.itemView.setBackgroundColor(Color.parseColor("#" + (ThemePreferences.isLightTheme(getContext()) ? privilege.bgNight : privilege.bg)));
                } catch (Exception e) {
                    holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }

            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the first row is the header; every other position is a privilege row.
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getItemCount() {
            // The extra one is the header, so the header still shows while privileges is empty.
            return privileges.size() + 1;
        }
    }

    /**
     * Holds the header views looked up once at creation, so onBindViewHolder can change their
     * text, image and visibility directly.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView recordButton, expiryDay, buyButton, cachedCount, totalCount, vipTitle, titleCache, checkDetail, welfareTitle;
        public DayNightImageView vipLogo;
        public View cachedSongLayout, secondLine;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            recordButton = (TextView) itemView.findViewById(AppResources.id.record_btn);
            vipLogo = (DayNightImageView) itemView.findViewById(AppResources.id.vip_logo);
            expiryDay = (TextView) itemView.findViewById(AppResources.id.expiry_day);
            buyButton = (TextView) itemView.findViewById(AppResources.id.buy_btn);
            cachedCount = (TextView) itemView.findViewById(AppResources.id.cached_count);
            totalCount = (TextView) itemView.findViewById(AppResources.id.total_count);
            vipTitle = (TextView) itemView.findViewById(AppResources.id.vip_title);
            titleCache = (TextView) itemView.findViewById(AppResources.id.title_cache);
            checkDetail = (TextView) itemView.findViewById(AppResources.id.check_detail);
            welfareTitle = (TextView) itemView.findViewById(AppResources.id.welfare_title);
            cachedSongLayout = itemView.findViewById(AppResources.id.layout_cached_song);
            secondLine = itemView.findViewById(AppResources.id.line2);


        }
    }

    public static class WelfareViewHolder extends RecyclerView.ViewHolder {
        public DayNightDraweeView cover;
        public TextView title, desc;

        public WelfareViewHolder(View itemView) {
            super(itemView);
            cover = (DayNightDraweeView) itemView.findViewById(AppResources.id.cover);
            title = (TextView) itemView.findViewById(AppResources.id.title);
            desc = (TextView) itemView.findViewById(AppResources.id.desc);
        }
    }


}
