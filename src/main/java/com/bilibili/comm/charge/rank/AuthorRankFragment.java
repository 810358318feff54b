/*
 * Shows a ranked list of charge supporters in a RecyclerView, with the first three rows drawn
 * larger with medal icons and bordered round avatars. The fragment owns one RankAdapter, wraps it
 * in a HeaderAdapter2 whose single header is a no-data view, and callers push rows in through
 * setData. Each bind copies the item into the holder's w field, which row clicks and reply-link
 * clicks read later to open a user space. Rows tied to the signed-in account get a highlighted
 * name and may show a reply line.
 */
package com.bilibili.comm.charge.rank;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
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
import com.bilibili.magicasakura.widgets.TintTextView;
import com.facebook.drawee.generic.RoundingParams;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class AuthorRankFragment extends LoadingRecyclerFragment implements ItemPagerAdapter2.FragmentFactory {

    /**
     * Created in onCreate, so it exists before setData can run, and each onViewCreated wraps this
     * same instance in a new HeaderAdapter2.
     */
    private RankAdapter adapter;
    /**
     * Header view inflated in onViewCreated; it shadows the base class's field of the same name,
     * which setData reaches through super.loadingView for empty input. It is null before
     * onViewCreated, so showNoData and hideHeaderLoading do nothing then.
     */
    private View loadingView;
    /**
     * Read from the "mid" argument in onCreate; stays 0 when no arguments were set.
     */
    private long mid;

    /**
     * Stores the id under the "mid" key that onCreate reads back; going through the arguments
     * bundle lets the value survive the framework re-creating the fragment.
     */
    public static AuthorRankFragment newInstance(long mid) {
        AuthorRankFragment fragment = new AuthorRankFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("mid", mid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mid = arguments.getLong("mid");
        }
        adapter = new RankAdapter();
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);
        // Centers the base class's loading view; the cast requires its layout params to be
        // FrameLayout.LayoutParams and throws ClassCastException otherwise.
        if (super.loadingView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) super.loadingView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            super.loadingView.setLayoutParams(layoutParams);
        }
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Lets the layout manager recycle its child views when the RecyclerView is detached from
        // the window.
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        // The RecyclerView is passed as parent only to get matching layout params; attachToRoot is
        // false because HeaderAdapter2 places the view as a header row.
        loadingView = LayoutInflater.from(getActivity())
                .inflate(BiliChargeResources.layout.bili_app_layout_loading_view, recyclerView, false);
        loadingView.setVisibility(View.GONE);
        HeaderAdapter2 headerAdapter2 = new HeaderAdapter2(adapter);
        headerAdapter2.addHeaderView(loadingView);
        int margin = (int) getResources().getDimension(BiliChargeResources.dimen.charge_rank_left_margin);
        // Draws dividers inset by the rank margin but skips the last row. getItemCount is the
        // count of the attached HeaderAdapter2, so with a count of 6 the holder at adapter
        // position 5 gets no divider while positions 0 to 4 follow the base rule.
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
        recyclerView.setAdapter(headerAdapter2);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Turns the header into a no-data message by showing it, setting the tips text and hiding its
     * spinner. Used when non-empty input was filtered down to zero rows.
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
     * Null or empty input keeps the current rows and only updates super.loadingView. Non-empty input
     * replaces all rows, but addItems drops null entries and those with mid <= 0, so the list can
     * still end up empty.
     */
    public void setData(List<ChargeRankItem> rankItems) {
        // Hides any earlier no-data header first, so each call starts hidden and re-shows it only
        // if this input ends with no rows.
        hideHeaderLoading();
        if (rankItems == null || rankItems.isEmpty()) {
            // Empty input uses the base class's loading view with the empty image and the
            // load-failure tips, not the header view.
            if (super.loadingView != null) {
                if (!super.loadingView.isShown()) super.loadingView.setVisibility(View.VISIBLE);
                super.loadingView.setImageResource(BiliChargeResources.drawable.ic_holder_empty);
                super.loadingView.setTipsText(BiliChargeResources.string.video_pages_load_fail);
            }
        } else {
            if (adapter != null) {
                // Cleared first because addItems only appends, so a new list fully replaces the
                // old rows.
                adapter.items.clear();
                adapter.addItems(rankItems);
                adapter.notifyDataSetChanged();
            }
            // Covers both a missing adapter and input whose every entry was filtered out; for
            // example [null, item with mid 0] adds nothing and shows the header message.
            if (adapter == null || adapter.items.isEmpty()) {
                showNoData();
            }
        }
    }

    /**
     * Hides the header, then leaves the error display to the base class's showError.
     */
    public void onLoadComplete() {
        hideHeaderLoading();
        showError();
    }

    /**
     * Holds the filtered rows and picks the holder by position: positions 0 to 2 get view type
     * 2014 and a TopRankHolder, later ones 2015 and a plain RankHolder, both from the same layout.
     */
    public class RankAdapter extends RecyclerView.Adapter {
        /**
         * Filled only through addItems and cleared in setData, so it never holds null entries or
         * entries with mid <= 0.
         */
        private List<ChargeRankItem> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder only returns RankHolder or its subclass
            // TopRankHolder.
            bindHolder((RankHolder) holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        RankAdapter() {

        }

        /**
         * Appends non-null items with a positive mid in input order; a null list adds nothing.
         */
        public void addItems(List<ChargeRankItem> list) {
            if (list != null) {
                for (ChargeRankItem item : list) {
                    if (item != null && item.mid > 0) {
                        items.add(item);
                    }
                }
            }
        }

        @NonNull
        public RankHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            // Any view type other than 2014 falls back to a plain RankHolder.
            if (2015 == viewType) {
                return RankHolder.create(parent, BiliChargeResources.layout.bili_app_list_item_videodetail_contract_rank);
            } else if (2014 == viewType) {
                return TopRankHolder.create(parent, BiliChargeResources.layout.bili_app_list_item_videodetail_contract_rank);
            }
            return RankHolder.create(parent, BiliChargeResources.layout.bili_app_list_item_videodetail_contract_rank);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 2 gives 2014 and position 3 gives 2015; negative positions also get 2015.
            return position >= 0 && position < 3 ? 2014 : 2015;
        }

        public void bindHolder(@NonNull RankHolder holder, int position) {
            ChargeRankItem item = items.get(position);
            // Set before binding, so after a holder is recycled its row and reply-link clicks read
            // the newly bound item.
            holder.w = item;
            if (item != null) {
                holder.bind(item, position);
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    /**
     * After the common bind it enlarges the avatar, gives it a colored circular border, swaps the
     * rank number for a medal icon and shows the charge count.
     */
    private static class TopRankHolder extends RankHolder {
        /**
         * Subclass field initializers run after RankHolder's constructor, so r is already looked
         * up. x is 48dp converted to whole pixels: at density 2.0 it is 96.
         */
        private int x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, r.getResources().getDisplayMetrics());
        /**
         * Border width: 2dp, which is 6 pixels at density 3.0.
         */
        private int y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, r.getResources().getDisplayMetrics());


        TopRankHolder(View itemView) {
            super(itemView);
        }

        public static TopRankHolder create(ViewGroup parent, int layoutId) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new TopRankHolder(itemView);
        }

        @Override
        public void bind(ChargeRankItem item, int position) {
            bindView(item, position);
            // Changes the avatar's existing layout params object to an x-by-x square.
            ViewGroup.LayoutParams layoutParams = r.getLayoutParams();
            layoutParams.width = x;
            layoutParams.height = x;

            // With no rounding params on the avatar hierarchy none of the top-row styling runs,
            // and the row keeps the number and trend icon set by bindView.
            RoundingParams roundingParams = r.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                // Positions 0, 1 and 2 get yellow, gray and pink borders with medal icons 1, 2 and
                // 3; any other position changes nothing here.
                if (position == 0) {
                    roundingParams.setBorder(r.getResources().getColor(BiliChargeResources.color.yellow_light), y).setRoundAsCircle(true);
                    r.getHierarchy().setRoundingParams(roundingParams);
                    setRankIcon(BiliChargeResources.drawable.icon_rank_num_1);
                    bindElecNum(item);
                } else if (position == 1) {
                    roundingParams.setBorder(r.getResources().getColor(BiliChargeResources.color.gray_light), y).setRoundAsCircle(true);
                    r.getHierarchy().setRoundingParams(roundingParams);
                    setRankIcon(BiliChargeResources.drawable.icon_rank_num_2);
                    bindElecNum(item);
                } else if (position == 2) {
                    roundingParams.setBorder(r.getResources().getColor(BiliChargeResources.color.pink_light), y).setRoundAsCircle(true);
                    r.getHierarchy().setRoundingParams(roundingParams);
                    setRankIcon(BiliChargeResources.drawable.icon_rank_num_3);
                    bindElecNum(item);
                }
            }
        }

        /**
         * A positive elecNum is formatted into u's text with its trend drawable removed; 0 or less
         * keeps the trend icon instead.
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


        /**
         * Empties the rank number so only the medal drawable on the left shows.
         */
        private void setRankIcon(@DrawableRes int resId) {
            q.setText("");
            q.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
    }

    /**
     * Looks up the row views once and binds texts, avatar, trend and reply line. w is the item
     * most recently given by RankAdapter.bindHolder and is read by the click handlers.
     */
    private static class RankHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView q;
        StaticImageView r;
        TextView s;
        TextView t;
        TintTextView u;
        TextView v;
        @Nullable
        ChargeRankItem w;

        RankHolder(View itemView) {
            super(itemView);
            q = (TextView) itemView.findViewById(BiliChargeResources.id.rank);
            r = (StaticImageView) itemView.findViewById(BiliChargeResources.id.avatar);
            s = (TextView) itemView.findViewById(BiliChargeResources.id.name);
            t = (TextView) itemView.findViewById(BiliChargeResources.id.message);
            u = (TintTextView) itemView.findViewById(BiliChargeResources.id.bbtxt);
            v = (TextView) itemView.findViewById(BiliChargeResources.id.reply);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Does nothing with no bound item, a payMid of 0 or less, or when the signed-in
            // account's mid equals payMid; otherwise opens the payer's space.
            if (w == null || BiliAccount.getInstance(v.getContext()).getMid() == w.payMid || w.payMid <= 0) {
                return;
            }
            RouteHelper.openAuthorSpace(v.getContext(), w.payMid, w.name);
        }

        public static RankHolder create(ViewGroup parent, int layoutId) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new RankHolder(itemView);
        }

        public void bind(ChargeRankItem item, int position) {
            if (item != null) {
                bindView(item, position);
            }
        }

        void bindView(ChargeRankItem item, int position) {
            // A null item or negative position leaves every view as it was.
            if (item == null || position < 0) {
                return;
            }
            final Context context = this.itemView.getContext();
            q.setText(String.valueOf(item.rankOrder));
            s.setText(item.name);
            if (TextUtils.isEmpty(item.message)) {
                t.setText(BiliChargeResources.string.charge_rank_message_default);
            } else {
                t.setText(item.message);
            }
            ImageLoader.getInstance().loadImage(item.avatar, r);
            bindTrend(item);
            // isCharged means the signed-in account is this entry's payer; isOwner means it
            // matches the item's mid. Either one makes the reply line eligible.
            boolean isCharged = BiliAccount.getInstance(context).getMid() == item.payMid;
            boolean isOwner = BiliAccount.getInstance(context).getMid() == item.mid;
            // Both branches set name and rank colors because holders are recycled and would
            // otherwise keep the previous row's colors.
            if (isCharged) {
                String nameAndCharged = new StringBuilder().append(item.name).append(context.getString(BiliChargeResources.string.video_charge_me)).toString();
                s.setText(nameAndCharged);
                int color = ThemeUtils.resolveColor(context, BiliChargeResources.color.theme_color_secondary);
                s.setTextColor(color);
                q.setTextColor(color);
            } else {
                s.setTextColor(ThemeUtils.resolveAttrColor(q.getContext(), android.R.attr.textColorPrimary));
                s.setText(item.name);
                q.setTextColor(ContextCompat.getColor(context, BiliChargeResources.color.gray_dark));
            }
            // Runs after the branch above, so a year VIP's pink replaces the highlight color even
            // on the viewer's own row.
            if (ChargeRankUtils.isYearVip(item.vipInfo)) {
                s.setTypeface(ChargeRankUtils.getBoldTypeface());
                s.setTextColor(ChargeRankUtils.getPinkColor(context));
            } else {
                s.setTypeface(Typeface.DEFAULT);
            }
            // The reply line appears only when replyName, name and replyMsg are all non-empty and
            // the viewer is the payer or the item's mid.
            if (TextUtils.isEmpty(item.replyName) || TextUtils.isEmpty(item.name) || TextUtils.isEmpty(item.replyMsg)
                    || (!isCharged && !isOwner)) {
                v.setText(null);
                v.setVisibility(View.GONE);
            } else {
                // Builds replyName, a fixed connector, "@" plus name, ":" and replyMsg, with both
                // names colored and clickable. With replyName "Ann" the first span covers 0 to 3
                // and the two-character connector brings the length to 5.
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                int color = ThemeUtils.resolveColor(context, BiliChargeResources.color.theme_color_secondary);
                SpannableHelper.appendSpanned(item.replyName, new ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, spannable);
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Reads w at click time, not the item bound here. A replyMid that does not
                        // parse as a long opens nothing.
                        if (w != null) {
                            long mid = 0;
                            try {
                                mid = Long.valueOf(w.replyMid);
                            } catch (NumberFormatException e) {
                                BLog.d("RankHolder", e.getMessage());
                                return;
                            }
                            RouteHelper.openAuthorSpace(context, mid, w.replyName);
                        }
                    }
                }, 0, item.replyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                String bless = "回复";
                spannable.append(bless);
                // Taken after the connector is appended, so with the example above "@Bob" is
                // spanned from 5 to 9.
                int start = spannable.length();
                String nameWithAtPrefix = "@" + item.name;
                int end = start + nameWithAtPrefix.length();
                SpannableHelper.appendSpanned(nameWithAtPrefix, new ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, spannable);
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (w != null) {
                            RouteHelper.openAuthorSpace(context, w.payMid, w.name);
                        }
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.append(":").append(item.replyMsg);
                v.setText(spannable);
                v.setVisibility(View.VISIBLE);
                // LinkMovementMethod is what delivers taps on the text to the ClickableSpans.
                v.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        /**
         * Maps trend 2 to down, 1 to up and 0 to equal; any other value hides u, though the
         * default up drawable is still set on it. The text is emptied so only the icon shows.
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
