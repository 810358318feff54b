/*
 * Shows the charge rank list for one author, whose mid comes from the fragment arguments, inside
 * the toolbar activity built by createIntent. onCreate reads the mid and creates the adapter.
 * onViewCreated wraps that adapter in a HeaderAdapter2 whose footer is used only for the empty
 * tips. onActivityCreated then requests the rank, and the callback either shows that footer or
 * hands the list to RankAdapter. RankAdapter styles each row by rank and by whether the payer is
 * the signed-in user, and RankViewHolder opens the payer's space on click.
 */
package com.bilibili.comm.charge.rank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.HeaderAdapter2;
import app.player.PageTrackUtils;
import app.R;
import app.player.RouteHelper;
import app.player.ThemeUtils;
import app.player.TrackablePage;

import com.bilibili.comm.charge.api.ChargeRankItem;
import com.bilibili.comm.charge.api.ChargeRankResult;
import com.bilibili.comm.charge.api.ChargeRequests;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.ui.LoadingRecyclerFragment;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.okretro.ApiCallback;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;

import java.util.List;

import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class AuthorChargeRankFragment extends LoadingRecyclerFragment implements TrackablePage {
    /**
     * Author whose rank is shown; stays 0 when the fragment has no arguments, and is also sent as
     * the tracking parameter.
     */
    long mid;
    RankAdapter adapter;
    /**
     * Empty-tips footer added in onViewCreated; this is a separate view from the base class's
     * super.loadingView used by showLoading and showError.
     */
    View loadingView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mid = args.getLong("mid");
        }
        // Created here so that it already exists when onViewCreated wraps it and when the request
        // callback calls updateData.
        adapter = new AuthorChargeRankFragment.RankAdapter();
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);
        // Centres the base fragment's own loading indicator; the cast assumes that view sits in a
        // FrameLayout.
        if (super.loadingView != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) super.loadingView.getLayoutParams();
            lp.gravity = Gravity.CENTER;
            super.loadingView.setLayoutParams(lp);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Returns row views to the shared pool when the RecyclerView detaches, so they can be
        // reused.
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration() {
            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                // Skips the divider under the footer. The field is read at draw time, so assigning
                // loadingView only after this decoration is added still works.
                return holder.itemView != loadingView;
            }
        });
        // Footer that shows the empty tips when there is no rank data
        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.bili_app_layout_loading_view, recyclerView, false);
        HeaderAdapter2 headerAdapter = new HeaderAdapter2(adapter);
        headerAdapter.addFooterView(loadingView);
        recyclerView.setAdapter(headerAdapter);
        // Hidden until the request callback finds an empty or missing list.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            getActivity().setTitle("充电排行榜");
            showLoading();
            // First argument is the signed-in user's mid and second is the author being ranked.
            ChargeRequests.queryUpRank(BiliAccount.getInstance(getApplicationContext()).getMid(),
                    mid, new ApiCallback<ChargeRankResult>() {
                        @Override
                        public boolean isCancel() {
                            // Results are dropped once the fragment has no activity, so the
                            // callback never touches detached views.
                            return getActivity() == null;
                        }

                        @Override
                        public void onError(Throwable t) {
                            showError();
                        }

                        @Override
                        public void onDataSuccess(ChargeRankResult data) {
                            // Runs before the null check, so the spinner is hidden on every
                            // success path; null data then falls through to showError.
                            hideLoading();
                            if (data == null) {
                                onError(null);
                                return;
                            }
                            // Null and empty lists are treated alike. The footer's spinner is
                            // hidden and its text becomes the no-data tip, and the adapter is left
                            // untouched.
                            if (data.rankList == null || data.rankList.isEmpty()) {
                                loadingView.setVisibility(View.VISIBLE);
                                loadingView.findViewById(R.id.loading).setVisibility(View.GONE);
                                ((TextView) loadingView.findViewById(R.id.text1)).setText(R.string.charge_no_data_tips);
                            } else {
                                loadingView.setVisibility(View.GONE);

                                // updateData only stores the list reference and never notifies, so
                                // the full refresh on the next line is what redraws the rows.
                                adapter.updateData(data, getActivity());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The mid stored here under "mid" is the value onCreate reads back from the arguments.
     */
    public static Intent createIntent(Context context, long mid) {
        Bundle args = new Bundle();
        args.putLong("mid", mid);
        Intent intent = StubSingleFragmentWithToolbarActivity.createIntent(context, AuthorChargeRankFragment.class, args);
        return intent;
    }

    @Override
    public String getPageName() {
        return "main.chargelist.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        Bundle params = new Bundle();
        // The author's mid is sent as a string under "up_mid"; VideoChargeRankActivity reports the
        // same page name and key.
        params.putString("up_mid", String.valueOf(mid));
        return params;
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }

    /**
     * Holds a reference to the list from the latest result; a null list means zero rows.
     */
    public static class RankAdapter extends RecyclerView.Adapter<RankViewHolder> {
        @Nullable
        protected List<ChargeRankItem> rankList;

        RankAdapter() {
        }

        public void updateData(@NonNull ChargeRankResult data, Context context) {
            rankList = data.rankList;
        }

        @Override
        @NonNull
        public RankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return RankViewHolder.create(parent, R.layout.bili_app_list_item_space_author_pay_rank);
        }

        @Override
        public void onBindViewHolder(@NonNull RankViewHolder holder, int position) {
            // Guards the interval between creation and the first updateData, when getItemCount
            // already reports 0.
            if (rankList == null) return;
            ChargeRankItem rankItem = rankList.get(position);

            // Set even when the item is null, so a recycled holder never keeps an old item and
            // onClick ignores it.
            holder.item = rankItem;
            if (rankItem == null) return;

            Context context = holder.itemView.getContext();
            // The displayed rank comes from the item's rankOrder, not from the row position.
            int orderRank = rankItem.rankOrder;

            // Avatar size and border are set on every bind, and the image is cleared when there
            // is no avatar URL. The rank text colour is reset to grey first, and ranks 1 to 3
            // then override it.
            holder.avatarView.setImageURI(TextUtils.isEmpty(rankItem.avatar) ? null : Uri.parse(rankItem.avatar));
            // Rounding params can be null. The border is then skipped, but the avatar size below
            // is still applied.
            GenericDraweeHierarchy hierarchy = holder.avatarView.getHierarchy();
            RoundingParams roundingParams = null;
            if (hierarchy != null) {
                roundingParams = hierarchy.getRoundingParams();
            }

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float avatarSize;
            float roundBorderWidth;
            int roundBorderColor;
            // Reset on each bind because holders are recycled; ranks 1 to 3, and later the self
            // and year-VIP checks, override it.
            holder.rankView.setTextColor(ContextCompat.getColor(context, R.color.gray_dark));
            // Sizes are converted from dp with the screen density. For example, at density 3 ranks
            // 1 to 3 get a 126 px avatar with a 6 px coloured border, and other ranks get 102 px
            // with a 2.1 px grey border.
            if (orderRank == 1) {

                avatarSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42.0f, dm);
                roundBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, dm);
                roundBorderColor = ContextCompat.getColor(context, R.color.br_yellow_dark);
                holder.rankView.setTextColor(roundBorderColor);
            } else if (orderRank == 2) {

                avatarSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42.0f, dm);
                roundBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, dm);
                roundBorderColor = ContextCompat.getColor(context, R.color.br_green_light);
                holder.rankView.setTextColor(roundBorderColor);
            } else if (orderRank == 3) {

                avatarSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42.0f, dm);
                roundBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, dm);
                roundBorderColor = ContextCompat.getColor(context, R.color.br_blue);
                holder.rankView.setTextColor(roundBorderColor);
            } else {

                avatarSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34.0f, dm);
                roundBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.7f, dm);
                roundBorderColor = ContextCompat.getColor(context, R.color.gray_light_1);
            }
            if (roundingParams != null) {
                roundingParams.setBorder(roundBorderColor, roundBorderWidth);
                hierarchy.setRoundingParams(roundingParams);
            }
            ViewGroup.LayoutParams layoutParams = holder.avatarView.getLayoutParams();
            // The cast truncates. At density 2.625, 34 dp is 89.25 and becomes 89 px;
            // requestLayout makes the new size take effect on a recycled view.
            layoutParams.height = (int) avatarSize;
            layoutParams.width = (int) avatarSize;
            holder.avatarView.requestLayout();
            // The message line is hidden for every row.
            holder.messageView.setVisibility(View.GONE);

            holder.rankView.setText(String.valueOf(orderRank));
            holder.nameView.setText(rankItem.name);
            holder.itemView.setBackgroundResource(0);

            // For the user's own row, the theme secondary colour replaces any rank colour on both
            // name and rank, and a suffix is appended to the name.
            if (isSelf(rankItem, context)) {
                int color = ThemeUtils.getColorById(context, R.color.theme_color_secondary);
                holder.nameView.setTextColor(color);
                holder.rankView.setTextColor(color);
                holder.nameView.setText(rankItem.name + "（我）");
            } else {
                holder.nameView.setTextColor(ThemeUtils.getAttrColor(context, android.R.attr.textColorPrimary));
            }

            // Checked last, so a year VIP's pink name colour overrides the self colour. The else
            // branch restores the default typeface on recycled holders.
            if (ChargeRankUtils.isYearVip(rankItem.vipInfo)) {
                holder.nameView.setTypeface(ChargeRankUtils.getBoldTypeface());
                holder.nameView.setTextColor(ChargeRankUtils.getPinkColor(holder.itemView.getContext()));
            } else {
                holder.nameView.setTypeface(Typeface.DEFAULT);
            }
        }

        @Override
        public int getItemCount() {
            return rankList == null ? 0 : rankList.size();
        }

        private boolean isSelf(ChargeRankItem rankItem, Context context) {
            AccountInfo info = getAccountInfo(context);
            // Compares the signed-in account's mid with the payer's mid; when no account info is
            // returned, no row counts as the user's own.
            return info != null && info.getMid() == rankItem.payMid;
        }

        private AccountInfo getAccountInfo(Context context) {
            return BiliAccount.getInstance(context).getAccountInfo2();
        }
    }

    /**
     * Item rows clicked to open the payer's space; item is assigned by RankAdapter on every bind.
     */
    public static class RankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @Nullable
        ChargeRankItem item;
        public TextView rankView;
        public StaticImageView avatarView;
        public TextView nameView;
        public TextView messageView;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankView = (TextView) itemView.findViewById(R.id.rank);
            avatarView = (StaticImageView) itemView.findViewById(R.id.avatar);
            nameView = (TextView) itemView.findViewById(R.id.name);
            messageView = (TextView) itemView.findViewById(R.id.message);
            itemView.setOnClickListener(this);
        }

        public static RankViewHolder create(ViewGroup parent, int layoutId) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new RankViewHolder(itemView);
        }

        @Override
        public void onClick(View v) {
            if (item == null) return;
            long currentMid = BiliAccount.getInstance(v.getContext()).getMid();
            // Tapping your own row does nothing.
            if (currentMid == item.payMid) return;
            // Only a positive payer mid is routed, so rows without a valid mid do nothing.
            if (item.payMid > 0) {
                RouteHelper.openAuthorSpace(v.getContext(), item.payMid, item.name);
            }
        }
    }


}
