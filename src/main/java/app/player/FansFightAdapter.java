/*
 * Fills a two-kind list for a fan-club battle panel: row 0 is a head-to-head card showing the
 * master club against an opponent alliance, and each later row shows one ranked club from
 * fightData.list, capped at ten. setFightData stores the data and triggers a full rebind.
 * getItemViewType picks the row kind by position, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder reads fightData with an offset of one, so row N shows list entry N-1. The
 * whiteText flag is fixed at construction; it turns both holders' text white and swaps rank icons
 * for numeric ranks.
 */
package app.player;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.base.AppHolder;
import com.bilibili.bilibililive.uibase.widget.MeasurableMinWidthTextView;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomFansFight;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.ui.CircleImageView;

import java.util.List;
import java.util.Locale;

public class FansFightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private NorraRiaRoomFansFight fightData;
    /**
     * Both sizes are in dp and are converted on each use by dpToPx. Because the gap is smaller
     * than the avatar, opponent avatars overlap, each shifted 16 dp right of the one before.
     */
    private int avatarGap = 16;
    private int avatarSize = 38;
    private boolean whiteText;

    /**
     * Indexed by list index (position - 1). Ten entries cover every rank row getItemCount can
     * produce, since it caps rows at 11 including the card row.
     */
    static SparseArray<Integer> rankIcons = new SparseArray<>(10);
    /**
     * Fixed name colors for the first three rank rows only; later rows fall back to the holder's
     * nameColors.
     */
    static SparseArray<Integer> titleColors = new SparseArray<>(3);

    static {
        rankIcons.put(0, R.drawable.ic_live_rank_1);
        rankIcons.put(1, R.drawable.ic_live_rank_2);
        rankIcons.put(2, R.drawable.ic_live_rank_3);
        rankIcons.put(3, R.drawable.ic_live_rank_4);
        rankIcons.put(4, R.drawable.ic_live_rank_5);
        rankIcons.put(5, R.drawable.ic_live_rank_6);
        rankIcons.put(6, R.drawable.ic_live_rank_7);
        rankIcons.put(7, R.drawable.ic_live_rank_8);
        rankIcons.put(8, R.drawable.ic_live_rank_9);
        rankIcons.put(9, R.drawable.ic_live_rank_10);
        titleColors.put(0, 0xFFD16700);
        titleColors.put(1, 0xFF3BA6FF);
        titleColors.put(2, 0xFFFF901D);
    }

    public FansFightAdapter(Context context, boolean whiteText) {
        this.context = context;
        this.whiteText = whiteText;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is the head-to-head card and type 2 a rank row. getItemViewType only yields these
        // two, so this adapter's own types never reach the null return.
        if (1 == viewType) {
            return new PkViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_list_item_live_love_pk, parent, false));
        } else if (2 == viewType) {
            return new NormalRankViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_list_item_live_love_rank, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PkViewHolder) {
            PkViewHolder mPkHolder = (PkViewHolder) holder;
            // The master and opponent halves are checked separately. A missing side leaves its
            // views untouched while the other side is still filled.
            NorraRiaRoomFansFight.MemberInfo master = fightData.master;
            if (master != null) {
                ImageLoader.getInstance().loadImage(master.face, mPkHolder.lordAvatar);  // 头像
                mPkHolder.lordName.setText(master.union_name);                           // 粉丝团名称
                mPkHolder.lordScore.setText(master.score);                              // 战斗值
            }
            NorraRiaRoomFansFight.Other other = fightData.other;
            // The opponent half is filled only when the alliance has at least one member; an empty
            // list also skips its name and score.
            if (other != null && other.list != null && other.list.size() > 0) {
                fillUnionAvatars(mPkHolder.unionAvatarGroups, other.list);               // 粉丝团成员
                mPkHolder.unionName.setText(AppHolder.getApplication().getString(R.string.live_competitor_alliance));// 对手联军
                mPkHolder.unionScore.setText("" + other.score);                         // 战斗值
            }
        } else if (holder instanceof NormalRankViewHolder) {
            List<NorraRiaRoomFansFight.MemberInfo> list = fightData.list;
            NormalRankViewHolder mRankHolder = (NormalRankViewHolder) holder;
            // Row 0 is the card, so rank rows are offset by one: position 3 reads list index 2.
            // getItemCount keeps position - 1 within the list size.
            NorraRiaRoomFansFight.MemberInfo memberInfo = list.get(position - 1);
            // With whiteText the numeric rank replaces the icon. Otherwise the padding comes from
            // dimension resources and the icon from rankIcons.
            if (whiteText) { //隐藏 icon，显示 rank
                mRankHolder.icon.setVisibility(View.GONE);
                mRankHolder.rank.setVisibility(View.VISIBLE);
                mRankHolder.rank.setTextColor(Color.WHITE);
                mRankHolder.rank.setText(String.format(Locale.getDefault(), "%s", memberInfo.rank));
            } else {
                mRankHolder.itemView.setPadding(AppHolder.getApplication().getResources().getDimensionPixelSize(R.dimen.item_spacing),
                        AppHolder.getApplication().getResources().getDimensionPixelSize(R.dimen.live_rank_list_padding_top),
                        AppHolder.getApplication().getResources().getDimensionPixelSize(R.dimen.item_large_spacing),
                        AppHolder.getApplication().getResources().getDimensionPixelSize(R.dimen.live_rank_list_padding_top));
                // Guards the lookup so that an index past the ten icons would not unbox a null
                // returned by SparseArray.get.
                if (position - 1 < rankIcons.size()) {
                    mRankHolder.icon.setImageResource(rankIcons.get(position - 1));        //排名图标
                }
            }
            // Indexes 0 to 2 get the fixed colors. From index 3 on, the color captured in the
            // holder's constructor is restored, because a recycled holder may still carry a
            // top-three color.
            if (position - 1 < titleColors.size()) {
                mRankHolder.name.setTextColor(titleColors.get(position - 1));
            } else {
                mRankHolder.name.setTextColor(mRankHolder.nameColors);
            }
            mRankHolder.name.setText(memberInfo.union_name);                               //粉丝团名字
            mRankHolder.num.setText(memberInfo.score);                                     //战斗值
            mRankHolder.num.setStaffStr("12345678910FUCK");
        }
    }

    /**
     * Rebuilds the opponent avatar strip from scratch. Old children are removed first, because a
     * recycled card would otherwise keep the previous avatars under the new ones.
     */
    private void fillUnionAvatars(RelativeLayout unionAvatarGroups, List<NorraRiaRoomFansFight.MemberInfo> list) {
        int realAvatarSize = dpToPx(avatarSize);
        int realAvatarGap = dpToPx(avatarGap);

        unionAvatarGroups.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realAvatarSize, realAvatarSize);
            CircleImageView avatar = new CircleImageView(context);
            avatar.setThumbWidth(realAvatarSize);
            avatar.setThumbHeight(realAvatarSize);

            // Margins grow by one gap per member. At density 2.0 the gap is 32 px, so the third
            // avatar (i = 2) sits 64 px from the left edge.
            lp.leftMargin = i * realAvatarGap;
            avatar.setLayoutParams(lp);

            // Inserting at index 0 puts each newer avatar earlier in drawing order. Where avatars
            // overlap, earlier list members are drawn above later ones, so the first member ends
            // up on top.
            unionAvatarGroups.addView(avatar, 0);
            ImageLoader.getInstance().loadImage(list.get(i).face, avatar);
        }

        unionAvatarGroups.requestLayout();
    }

    /**
     * Rounds to the nearest pixel: 38 dp at density 2.625 gives 99.75 + 0.5 = 100.25, which
     * truncates to 100.
     */
    private int dpToPx(float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }

    @Override
    public int getItemCount() {
        // Null data or a null list shows nothing. Otherwise there is one card row plus up to ten
        // rank rows: a list of 25 gives 11 rows, and an empty list gives only the card.
        return (fightData != null && fightData.list != null) ? Math.min(fightData.list.size() + 1, 11) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 2;
    }

    /**
     * Replaces the whole data set and rebinds every visible row; the adapter keeps the object it
     * is given.
     */
    public void setFightData(NorraRiaRoomFansFight fightData) {
        this.fightData = fightData;
        notifyDataSetChanged();
    }

    /**
     * A non-static inner class, so the constructor can read the owning adapter's whiteText,
     * context and dpToPx.
     */
    class PkViewHolder extends RecyclerView.ViewHolder {
        CircleImageView lordAvatar;
        TextView lordName;
        TextView lordScore;
        RelativeLayout unionAvatarGroups;
        TextView unionName;
        TextView unionScore;
        TextView tvVs;

        public PkViewHolder(View itemView) {
            super(itemView);
            lordAvatar = (CircleImageView) itemView.findViewById(R.id.lord_avatar);
            lordName = (TextView) itemView.findViewById(R.id.lord_name);
            lordScore = (TextView) itemView.findViewById(R.id.lord_score);
            unionAvatarGroups = (RelativeLayout) itemView.findViewById(R.id.union_avatar_groups);
            unionName = (TextView) itemView.findViewById(R.id.union_name);
            unionScore = (TextView) itemView.findViewById(R.id.union_score);
            tvVs = (TextView) itemView.findViewById(R.id.tv_vs);

            if (whiteText) {
                tvVs.setTextColor(Color.WHITE);
                lordScore.setTextColor(Color.WHITE);
                unionScore.setTextColor(Color.WHITE);
            }

            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are first
            // set to a 20 dp square. One drawable instance is placed beside both scores.
            Drawable iconPk = context.getResources().getDrawable(R.drawable.ic_live_pbi);
            int realPkIconSize = dpToPx(20);
            iconPk.setBounds(0, 0, realPkIconSize, realPkIconSize);
            lordScore.setCompoundDrawables(iconPk, null, null, null);
            unionScore.setCompoundDrawables(iconPk, null, null, null);
        }
    }

    class NormalRankViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView rank;
        MeasurableMinWidthTextView num;
        TextView name;
        ColorStateList nameColors;

        public NormalRankViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            rank = (TextView) itemView.findViewById(R.id.rank);
            num = (MeasurableMinWidthTextView) itemView.findViewById(R.id.num);
            name = (TextView) itemView.findViewById(R.id.name);
            if (whiteText) {
                name.setTextColor(Color.WHITE);
                num.setTextColor(Color.WHITE);
            }
            // Read after the optional white override, so nameColors is the color this holder's
            // name returns to for rows past the top three.
            nameColors = name.getTextColors();
        }
    }
}
