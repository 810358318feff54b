/*
 * Shows the ranked supporter list for one video, keeping the rows in a fragment-level list that
 * the adapter reads by reference. onViewCreated wraps an AvRankAdapter over that list in a
 * HeaderAdapter2 with a single no-data header, and setData refills the list in place and notifies
 * the wrapper. Positions 0 to 2 use AvTopRankHolder for medal styling, the rest AvRankHolder. Each
 * holder records its bound item in w for row clicks, while the reply-link spans capture the item
 * directly.
 */
package com.bilibili.comm.charge.rank;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.BiliChargeResources;
import app.player.HeaderAdapter2;
import app.player.ItemPagerAdapter2;
import app.player.RouteHelper;
import app.player.SpannableHelper;
import app.player.ThemeUtils;

import com.bilibili.comm.charge.api.ChargeRankItem;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.ui.LoadingRecyclerFragment;
import com.facebook.drawee.generic.RoundingParams;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class AvChargeRankFragment extends LoadingRecyclerFragment implements ItemPagerAdapter2.FragmentFactory {
    /**
     * The HeaderAdapter2 wrapper, not the rank adapter; null until onViewCreated, so setData
     * before then fills items without notifying anything.
     */
    private HeaderAdapter2 adapter;
    /**
     * Shared with AvRankAdapter by reference; setData must clear and refill this list rather than
     * reassign it, or the adapter would keep showing the old list.
     */
    private List<ChargeRankItem> items = new ArrayList<>();
    /**
     * Header view from onViewCreated; it shadows the base class's loadingView, which setData
     * reaches through super for empty input.
     */
    private View loadingView;

    /**
     * Stores the video id, which may be null, and the author id under the bundle_av_id and
     * bundle_author_id keys.
     */
    public static AvChargeRankFragment newInstance(@Nullable String avId, long authorId) {
        AvChargeRankFragment fragment = new AvChargeRankFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_av_id", avId);
        bundle.putLong("bundle_author_id", authorId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that the fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);
        // Centers the base class's loading view; the cast requires its layout params to be
        // FrameLayout.LayoutParams.
        if (super.loadingView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) super.loadingView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            super.loadingView.setLayoutParams(layoutParams);
        }
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        // Built on each view creation over the same items list, so rows set by setData before the
        // view existed appear once the adapter is attached.
        AvRankAdapter avRankAdapter = new AvRankAdapter(items);
        adapter = new HeaderAdapter2(avRankAdapter);
        loadingView = LayoutInflater.from(getActivity())
                .inflate(BiliChargeResources.layout.bili_app_layout_loading_view, recyclerView, false);
        // Starts hidden; only showNoData makes it visible.
        loadingView.setVisibility(View.GONE);
        adapter.addHeaderView(loadingView);
        int margin = (int) getResources().getDimension(BiliChargeResources.dimen.charge_rank_left_margin);
        // Skips the divider for the last adapter position of the wrapper: with a count of 4,
        // position 3 gets none while 0 to 2 follow the base rule.
        DividerItemDecoration decoration = new DividerItemDecoration(0) {
            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                final int lastIndex = layoutManager.getItemCount();
                if (holder.getAdapterPosition() >= lastIndex - 1) {
                    return false;
                }
                return super.shouldDrawItem(holder);
            }
        };
        decoration.setStartPadding(margin);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the header with the no-data tips and hides its spinner; reached when every input entry
     * was filtered out.
     */
    private void showNoData() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            TextView tipsView = (TextView) loadingView.findViewById(BiliChargeResources.id.text1);
            tipsView.setText(getString(BiliChargeResources.string.charge_no_data_tips));
            loadingView.findViewById(BiliChargeResources.id.loading).setVisibility(View.GONE);
        }
    }

    private void hideHeaderLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    /**
     * Null or empty input leaves items untouched and only updates super.loadingView. Otherwise items
     * is replaced, skipping nulls and entries with mid <= 0, so it can still end up empty.
     */
    public void setData(List<ChargeRankItem> rankItems) {
        // Empty input goes to the base class's loading view and does not change the header.
        if (rankItems == null || rankItems.isEmpty()) {
            if (super.loadingView != null) {
                if (!super.loadingView.isShown()) super.loadingView.setVisibility(View.VISIBLE);
                super.loadingView.setImageResource(BiliChargeResources.drawable.ic_holder_empty);
                super.loadingView.setTipsText(BiliChargeResources.string.video_pages_load_fail);;
            }
        } else {
            items.clear();
            // Keeps input order and drops nulls and entries with mid <= 0; entries with mids 5, 0
            // and 7 leave two rows.
            for (ChargeRankItem item : rankItems) {
                if (item == null || item.mid <= 0) {
                    continue;
                }
                items.add(item);
            }
            // Each non-empty call shows or hides the header, so it matches the latest filtered
            // result.
            if (items.isEmpty()) {
                showNoData();
            } else {
                hideHeaderLoading();
            }
            // Skipped before onViewCreated; the items are still stored and shown once the wrapper
            // is created.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hides the header and leaves the error display to the base class's showError.
     */
    public void onLoadComplete() {
        hideHeaderLoading();
        showError();
    }

    /**
     * Holds only the list reference; view type 2014 for positions 0 to 2 maps to AvTopRankHolder,
     * anything else to AvRankHolder.
     */
    private static class AvRankAdapter extends RecyclerView.Adapter {

        private List<ChargeRankItem> items;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder only returns AvRankHolder or its subclass.
            bindHolder((AvRankHolder) holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        AvRankAdapter(List<ChargeRankItem> items) {
            this.items = items;
        }

        @NonNull
        public AvRankHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            if (2015 == viewType) {
                return AvRankHolder.create(parent);
            } else if (2014 == viewType) {
                return AvTopRankHolder.create(parent);
            }
            return AvRankHolder.create(parent);
        }

        public void bindHolder(@NonNull AvRankHolder holder, int position) {
            // Does not set w itself; AvRankHolder.bindView does that after its own null check.
            ChargeRankItem item = items.get(position);
            if (item != null) {
                holder.bind(item, position);
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Position 2 yields 2014 and position 3 yields 2015.
            return position >= 0 && position < 3 ? 2014 : 2015;
        }

    }

    /**
     * After the common bind it gives the avatar a 48dp square size and a colored circular border,
     * puts a medal icon in place of the number and shows the charge count.
     */
    private static class AvTopRankHolder extends AvRankHolder {
        /**
         * Initialized after AvRankHolder's constructor has found r; values are truncated pixels,
         * so at density 1.5 x is 72 and y is 3.
         */
        private int x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, r.getResources().getDisplayMetrics());
        private int y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, r.getResources().getDisplayMetrics());

        AvTopRankHolder(View itemView) {
            super(itemView);
        }

        static AvTopRankHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(BiliChargeResources.layout.bili_app_list_item_videodetail_contract_rank, parent, false);
            return new AvTopRankHolder(itemView);
        }

        @Override
        public void bind(ChargeRankItem item, int position) {
            bindView(item, position);
            // Resizes through the avatar's existing layout params object.
            ViewGroup.LayoutParams layoutParams = r.getLayoutParams();
            layoutParams.width = x;
            layoutParams.height = x;
            bindRank(item, position);
        }

        private void bindRank(ChargeRankItem item, int position) {
            // Null rounding params or a null context skips all rank styling, leaving bindView's
            // number and trend icon.
            RoundingParams roundingParams = r.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                Context context = r.getContext();
                if (context != null) {
                    // Positions 0, 1 and 2 pick yellow, gray and pink borders and medal icons 1, 2
                    // and 3.
                    if (position == 0) {
                        roundingParams.setBorder(ContextCompat.getColor(context, BiliChargeResources.color.yellow_light), y).setRoundAsCircle(true);
                        q.setCompoundDrawablesWithIntrinsicBounds(BiliChargeResources.drawable.icon_rank_num_1, 0, 0, 0);
                        bindElecNum(item);
                    } else if (position == 1) {
                        roundingParams.setBorder(ContextCompat.getColor(context, BiliChargeResources.color.gray_light), y).setRoundAsCircle(true);
                        q.setCompoundDrawablesWithIntrinsicBounds(BiliChargeResources.drawable.icon_rank_num_2, 0, 0, 0);
                        bindElecNum(item);
                    } else if (position == 2) {
                        roundingParams.setBorder(ContextCompat.getColor(context, BiliChargeResources.color.pink_light), y).setRoundAsCircle(true);
                        q.setCompoundDrawablesWithIntrinsicBounds(BiliChargeResources.drawable.icon_rank_num_3, 0, 0, 0);
                        bindElecNum(item);
                    }
                    // Runs for every position inside this branch so the medal drawable stands
                    // alone; the rounding params are written back once after the choice.
                    q.setText("");
                    r.getHierarchy().setRoundingParams(roundingParams);
                }
            }
        }

        /**
         * A positive elecNum is shown as text in u with its drawable removed; 0 or less falls back
         * to the trend icon.
         */
        private void bindElecNum(ChargeRankItem item) {
            if (item.elecNum <= 0) {
                bindTrend(item);
            } else {
                u.setText(itemView.getResources().getString(BiliChargeResources.string.video_elec_num_fmt, String.valueOf(item.elecNum)));
                u.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                u.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Common row holder; bindView records the item in w, which onClick reads.
     */
    static class AvRankHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView q;
        StaticImageView r;
        TextView s;
        TextView t;
        TextView u;
        TextView v;
        @Nullable
        ChargeRankItem w;

        AvRankHolder(View itemView) {
            super(itemView);
            q = (TextView) itemView.findViewById(BiliChargeResources.id.rank);
            r = (StaticImageView) itemView.findViewById(BiliChargeResources.id.avatar);
            s = (TextView) itemView.findViewById(BiliChargeResources.id.name);
            t = (TextView) itemView.findViewById(BiliChargeResources.id.message);
            u = (TextView) itemView.findViewById(BiliChargeResources.id.bbtxt);
            v = (TextView) itemView.findViewById(BiliChargeResources.id.reply);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ignores rows with no item or a mid of 0 or less; otherwise opens the space of
            // payMid, not of mid.
            if (w == null || w.mid <= 0) {
                return;
            }
            RouteHelper.openAuthorSpace(v.getContext(), w.payMid, w.name);
        }

        static AvRankHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(BiliChargeResources.layout.bili_app_list_item_videodetail_contract_rank, parent, false);
            return new AvRankHolder(itemView);
        }

        public void bind(ChargeRankItem item, int position) {
            bindView(item, position);
        }

        void bindView(final ChargeRankItem item, int position) {
            if (item == null || position < 0) {
                return;
            }
            final Context context = this.itemView.getContext();
            // Assigned only after the null check, so a skipped bind leaves w pointing at the
            // previously bound item.
            w = item;
            q.setText(String.valueOf(item.rankOrder));
            s.setText(item.name);
            if (TextUtils.isEmpty(item.message)) {
                t.setText(BiliChargeResources.string.charge_rank_message_default);
            } else {
                t.setText(item.message);
            }
            ImageLoader.getInstance().loadImage(item.avatar, r);
            bindTrend(item);
            // isCharged means the signed-in account is the payer; isOwner means it matches the
            // item's mid.
            boolean isCharged = BiliAccount.getInstance(context).getMid() == item.payMid;
            boolean isOwner = BiliAccount.getInstance(context).getMid() == item.mid;
            if (isCharged) {
                String nameAndCharged = new StringBuilder().append(item.name).append(context.getString(BiliChargeResources.string.video_charge_me)).toString();
                s.setText(nameAndCharged);
                int color = ThemeUtils.resolveColor(context, BiliChargeResources.color.theme_color_secondary);
                s.setTextColor(color);
                q.setTextColor(color);
            } else {
                // Both branches set the colors so a recycled holder does not keep a highlight from
                // its previous row.
                q.setTextColor(ContextCompat.getColor(context, BiliChargeResources.color.gray_dark));
                s.setText(item.name);
                s.setTextColor(ThemeUtils.resolveAttrColor(context, android.R.attr.textColorPrimary));
            }
            // Placed after the branch above, so the VIP pink replaces the highlight color.
            if (ChargeRankUtils.isYearVip(item.vipInfo)) {
                s.setTypeface(ChargeRankUtils.getBoldTypeface());
                s.setTextColor(ChargeRankUtils.getPinkColor(context));
            } else {
                s.setTypeface(Typeface.DEFAULT);
            }
            // The reply line needs replyName, name and replyMsg all non-empty and the viewer being
            // the payer or the item's mid.
            if (TextUtils.isEmpty(item.replyName) || TextUtils.isEmpty(item.name) || TextUtils.isEmpty(item.replyMsg)
                    || (!isCharged && !isOwner)) {
                v.setText(null);
                v.setVisibility(View.GONE);
            } else {
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                final int color = ThemeUtils.resolveColor(context, BiliChargeResources.color.theme_color_secondary);
                SpannableHelper.appendSpanned(item.replyName, new ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, spannable);
                // The spans capture item rather than w, so each link opens the user bound when the
                // span was built.
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        long mid = 0;
                        try {
                            // A null or non-numeric replyMid throws NumberFormatException, which
                            // is logged; mid stays 0 and openAuthorSpace is still called with it.
                            mid = Long.valueOf(item.replyMid);
                        } catch (NumberFormatException e) {
                            BLog.d("RankHolder", e.getMessage());
                        }
                        RouteHelper.openAuthorSpace(context, mid, item.replyName);
                    }
                }, 0, item.replyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                String bless = "回复";
                spannable.append(bless);
                // With replyName "Ann" the text is 3 characters, and the two-character connector
                // makes start 5, so "@Bob" is spanned from 5 to 9.
                int start = spannable.length();
                String nameWithAtPrefix = "@" + item.name;
                int end = start + nameWithAtPrefix.length();
                SpannableHelper.appendSpanned(nameWithAtPrefix, new ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, spannable);
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        RouteHelper.openAuthorSpace(context, item.payMid, item.name);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.append(":").append(item.replyMsg);
                v.setText(spannable);
                v.setVisibility(View.VISIBLE);
                // Without LinkMovementMethod the ClickableSpans would not receive taps.
                v.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        /**
         * Maps trend 2 to down, 1 to up and 0 to equal; other values hide u yet still set the
         * default up drawable. The text is emptied so only the icon shows.
         */
        void bindTrend(ChargeRankItem item) {
            int trendRes = BiliChargeResources.drawable.ic_charge_trend_up;
            u.setVisibility(View.VISIBLE);
            if (item.trend == 2) {
                trendRes = BiliChargeResources.drawable.ic_charge_trend_down;
            } else if (item.trend == 1) {
                trendRes = BiliChargeResources.drawable.ic_charge_trend_up;
            } else if (item.trend == 0) {
                trendRes = BiliChargeResources.drawable.ic_charge_trend_equal;
            } else {
                u.setVisibility(View.GONE);
            }
            u.setText("");
            u.setCompoundDrawablesWithIntrinsicBounds(0, 0, trendRes, 0);
        }
    }
}
