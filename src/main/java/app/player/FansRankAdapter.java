/*
 * Shows a list of fan clubs, one row each, with a rank title, the owner's avatar and name, a
 * weekly score label, the score and a fight-status line. setRanks supplies the list and triggers a
 * full rebind. onBindViewHolder hands each row to bindRank, which derives the title, colors, texts
 * and icon from the item's position and fight_status. A tap on a row's avatar or name passes that
 * item's uid to the listener given at construction, if there is one.
 */
package app.player;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.base.AppHolder;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomFansRank;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.ui.CircleImageView;

import java.util.List;

public class FansRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<NorraRiaRoomFansRank> fansRanks;
    private OnUserClickListener userClickListener;
    private boolean whiteText;

    public FansRankAdapter(boolean whiteText, OnUserClickListener userClickListener) {
        this.whiteText = whiteText;
        this.userClickListener = userClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bili_app_list_item_live_love_club, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RankViewHolder) {
            bindRank((RankViewHolder) holder, position);
        }
    }

    /**
     * The click lambdas capture this row's item, and each bind replaces the previous listeners, so
     * a recycled holder always reports the uid of the item it now shows.
     */
    private void bindRank(RankViewHolder holder, int position) {
        NorraRiaRoomFansRank rank = fansRanks.get(position);
        holder.rankTitle.setText(getRankTitle(rank, position));// 排名
        holder.rankTitle.setTextColor(getTitleColor(holder, position));// 排名颜色
        holder.roleName.setText(AppHolder.getApplication().getString(R.string.live_proprieter));
        ImageLoader.getInstance().loadImage(rank.face, holder.userAvatar); // 头像
        holder.userAvatar.setOnClickListener((v) -> notifyUserClick(rank.uid));
        holder.userName.setText(rank.uname); // 用户名
        holder.userName.setOnClickListener((v) -> notifyUserClick(rank.uid));
        // The label depends only on fight_status being 0; every other value, not just 1, gets the
        // preparation label.
        holder.weekFightValues.setText(rank.fight_status == 0?AppHolder.getApplication().getString(R.string.live_weekly_support_value):AppHolder.getApplication().getString(R.string.live_weekly_preparation_value)); //  周战斗值
        holder.fightValues.setText("" + rank.score);// 战斗值
        holder.fightStatus.setText(getRankDesc(rank));
        holder.fightStatus.setCompoundDrawablesWithIntrinsicBounds(getRankIcon(rank), 0, 0, 0);// 图标
        // The padding is in raw pixels, not dp.
        holder.fightStatus.setCompoundDrawablePadding(10);
    }

    /**
     * With a null listener, taps do nothing.
     */
    private void notifyUserClick(long uid) {
        if (userClickListener != null) {
            userClickListener.onUserClick(uid);
        }
    }

    private int getRankIcon(NorraRiaRoomFansRank rank) {
        // Status 0 gets one icon. Any other status gets the other icon, including statuses that
        // getRankDesc leaves blank.
        return rank.fight_status == 0 ? R.drawable.ic_live_dun : R.drawable.ic_live_jian;
    }

    private int getTitleColor(RankViewHolder mHolder, int position) {
        // Only the first row gets the no1 color; every other row shares no2.
        return position == 0 ? mHolder.itemView.getResources().getColor(R.color.love_title_no1) : mHolder.itemView.getResources().getColor(R.color.love_title_no2);
    }

    private String getRankDesc(NorraRiaRoomFansRank rank) {
        StringBuilder sbR = new StringBuilder("");
        // Status 0 yields the support text, the days value and the day unit, so days 12 gives
        // support + "12" + unit. Status 1 yields the preparing text, and any other status yields
        // an empty string.
        return (rank.fight_status == 0 ? sbR.append(AppHolder.getApplication().getString(R.string.live_support)).append(rank.days).append(AppHolder.getApplication().getString(R.string.live_day)).toString() : rank.fight_status == 1 ? sbR.append(AppHolder.getApplication().getString(R.string.live_preparing)).toString() : "");
    }

    private String getRankTitle(NorraRiaRoomFansRank rank, int position) {
        // Positions are zero-based, so position 0 with club name A gives "No.1 A".
        return "No." + (position + 1) + " " + rank.union_name;
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setRanks, shows no rows.
        return fansRanks == null ? 0 : fansRanks.size();
    }

    public void setRanks(List<NorraRiaRoomFansRank> ranks) {
        this.fansRanks = ranks;
        notifyDataSetChanged();
    }

    class RankViewHolder extends RecyclerView.ViewHolder {
        TextView rankTitle;
        TextView roleName;
        CircleImageView userAvatar;
        TextView userName;
        TextView weekFightValues;
        TextView fightValues;
        TextView fightStatus;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankTitle = (TextView) itemView.findViewById(R.id.love_rank_title);
            roleName = (TextView) itemView.findViewById(R.id.role_name);
            userAvatar = (CircleImageView) itemView.findViewById(R.id.user_avatar);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            weekFightValues = (TextView) itemView.findViewById(R.id.week_fight_values);
            fightValues = (TextView) itemView.findViewById(R.id.fight_values);
            fightStatus = (TextView) itemView.findViewById(R.id.fight_status);
            // Applied once per holder. The rank title is left out here because bindRank sets its
            // color on every bind.
            if (whiteText) {
                roleName.setTextColor(Color.WHITE);
                userName.setTextColor(Color.WHITE);
                weekFightValues.setTextColor(Color.WHITE);
                fightValues.setTextColor(Color.WHITE);
                fightStatus.setTextColor(Color.WHITE);
            }
        }
    }

    public interface OnUserClickListener {
        void onUserClick(long userId);
    }
}
