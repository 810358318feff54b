/*
 * Shows the fan medal rank of one live room. loadData asks LiveStreamApi for the rank, and
 * fansCallback stores the answer, hands its list to FansRankAdapter and picks the empty or
 * medal-off state. Each row is a FansRankItemHolder that shows an icon for the top three places
 * and a number after them, the avatar with a guard border, the medal and the name; tapping the
 * name or avatar opens a user card for that uid in this room.
 */
package app.player;

import com.bilibili.okretro.ApiCallback;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.bilibililive.api.entity.LiveRoomFansRank;
import com.bilibili.bilibililive.api.livestream.LiveStreamApi;
import com.bilibili.bilibililive.ui.livestreaming.report.LiveReportHelper;
import com.bilibili.bilibililive.ui.livestreaming.user.card.LiveStreamingUserCardController;
import com.bilibili.bilibililive.ui.livestreaming.util.LayoutStyleUtil;
import com.bilibili.norraria.combo.ComboUtils;
import com.bilibili.lib.image.ImageLoader;

public class FansRankFragment extends BaseRankFragment {
    private LiveRoomFansRank fansRank;
    private FansRankAdapter rankAdapter;
    /**
     * Handles fetchFansMedalRank results; every branch hides the refresh spinner and overlay
     * first, then decides what to show.
     */
    private ApiCallback<LiveRoomFansRank> fansCallback = new ApiCallback<LiveRoomFansRank>() {
        @Override
        public boolean isCancel() {
            // Results are dropped once the fragment has no activity or is detached, so the views
            // are not touched after that.
            return getActivity() == null || isDetached();
        }

        @Override
        public void onDataSuccess(LiveRoomFansRank liveRoomFansRank) {
            hideRefreshDelayed();
            hideLoading();
            fansRank = liveRoomFansRank;
            // A null answer swaps in an empty rank so the adapter clears old rows before the empty
            // icon shows.
            if (fansRank == null) {
                rankAdapter.setRank(new LiveRoomFansRank());
                showEmptyIcon();
                return;
            }
            rankAdapter.setRank(fansRank);

            // Status 0 shows the description and the medal-off message over whatever list arrived.
            if (fansRank.mStatus == 0) {
                getDescView().setVisibility(View.VISIBLE);
                showEmpty(R.drawable.ic_empty_cute_girl_box, R.string.live_msg_fans_medal_off);
            } else if (fansRank.mList == null || fansRank.mList.size() == 0) {
                showEmptyIcon();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            hideRefreshDelayed();
            hideLoading();
            // fansRank keeps the last good answer, so a failed refresh leaves an earlier list in
            // place and the overlay appears only when nothing has loaded yet.
            if (fansRank == null) {
                showLoading();
            }
        }
    };

    public static FansRankFragment newInstance(long roomId) {
        FansRankFragment fragment = new FansRankFragment();
        Bundle args = new Bundle();
        // Stored under the key BaseRankFragment.getRoomId reads back.
        args.putLong("roominfo:page:roomid", roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built after super.onViewCreated, which sets up recyclerView; fansCallback uses
        // rankAdapter, and loadData from onActivityCreated runs after this.
        rankAdapter = new FansRankAdapter(this, getRoomId());
        recyclerView.setAdapter(rankAdapter);
    }

    @Override
    protected void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);
        // The tab-show event is reported each time the tab becomes visible, unless
        // LayoutStyleUtil.isBiliApp2 returns true.
        if (isVisibleToUser && !LayoutStyleUtil.isBiliApp2()) {
            reportTabShow();
        }
    }

    private void reportTabShow() {
        LiveReportHelper.reportEventLegacy(new ShowReportTask.ShowReportTaskBuilder()
                .setEventName("live_list_tab_show")
                .setExtraInfo("listtype:4").build());
    }

    @Override
    protected void loadData() {
        LiveStreamApi.getInstance().fetchFansMedalRank(getRoomId(), fansCallback);
    }

    private static class FansRankAdapter extends BaseRankAdapter<LiveRoomFansRank.NorraRiaRankMedal> {

        private Fragment host;
        private long roomId;

        public FansRankAdapter(Fragment host, long roomId) {
            this.host = host;
            this.roomId = roomId;
        }

        @Override
        protected void bindItem(LiveRoomFansRank.NorraRiaRankMedal medal, RecyclerView.ViewHolder holder) {
            ((FansRankItemHolder) holder).bindMedal(medal, host, roomId);
        }

        @Override
        protected RecyclerView.ViewHolder createHolder(ViewGroup parent) {
            return FansRankItemHolder.create(parent);
        }

        /**
         * Replaces all rows with the rank's list, or leaves none when mList is null, then redraws
         * the whole list.
         */
        public void setRank(@NonNull LiveRoomFansRank rank) {
            items.clear();
            if (rank.mList != null) {
                items.addAll(rank.mList);
            }
            notifyDataSetChanged();
        }
    }


    private static class FansRankItemHolder extends RankViewHolder {

        /**
         * Created on the first tap and reused by later taps on this holder.
         */
        private LiveStreamingUserCardController cardDialog;

        public FansRankItemHolder(View itemView) {
            super(itemView);
        }

        static FansRankItemHolder create(ViewGroup parent) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_fans_rank, parent, false);
            return new FansRankItemHolder(root);
        }

        public void bindMedal(LiveRoomFansRank.NorraRiaRankMedal medal, Fragment host, long roomId) {
            if (medal != null) {
                // getAdapterPosition gives the zero-based row, so position 0 gets the first icon
                // and position 4 shows "5".
                int position = getAdapterPosition();
                // the first three ranks show an icon instead of a number
                if (position < 3) {
                    icon.setVisibility(View.VISIBLE);
                    rankText.setVisibility(View.GONE);

                    int resId = BaseRankAdapter.rankIcons.get(position);
                    icon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), resId));
                } else {
                    icon.setVisibility(View.GONE);
                    rankText.setVisibility(View.VISIBLE);

                    rankText.setText(String.valueOf(position + 1));
                }
                if (!TextUtils.isEmpty(medal.mFace)) {
                    ImageLoader.getInstance().loadImage(medal.mFace, avatar);
                }
                // Holders are recycled, so a zero resource is set when there is no border,
                // clearing one left from an earlier row.
                int borderResId = ComboUtils.getGuardBorderRes(medal.guardLevel);
                if (borderResId > 0) {
                    avatarFrame.setImageResource(borderResId);
                } else {
                    avatarFrame.setImageResource(0);
                }
                LiveTextUtils.setSpannedText(medalText,
                        medal.mColor,
                        medal.mMedalName,
                        medal.mLevel,
                        GuardConstants.Companion.getGapSize(),
                        GuardConstants.Companion.getSixteenthSize());
                nameText.setText(medal.mUname);
                // The listeners capture this medal, so rebinding a recycled holder replaces them
                // with the new user's uid.
                nameText.setOnClickListener(v -> {
                    showUserCard(host, medal.mUid, roomId);
                });
                avatarLayout.setOnClickListener(v -> {
                    showUserCard(host, medal.mUid, roomId);
                });
            }
        }

        private void showUserCard(Fragment fragment, Long uid, long roomId) {
            if (cardDialog == null) {
                cardDialog = new LiveStreamingUserCardController(fragment);
            }
            cardDialog.loadCard(uid.longValue(), roomId);
        }
    }

    /**
     * Finds the shared row views once per holder so binding only sets their contents.
     */
    abstract static class RankViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView rankText;
        TextView nameText;
        TextView medalText;
        ImageView avatarFrame;
        ImageView avatar;
        RelativeLayout avatarLayout;

        public RankViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            rankText = (TextView) itemView.findViewById(R.id.rank);
            nameText = (TextView) itemView.findViewById(R.id.name);
            medalText = (TextView) itemView.findViewById(R.id.medal);
            avatarFrame = (ImageView) itemView.findViewById(R.id.avatar_frame);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            avatarLayout = (RelativeLayout) itemView.findViewById(R.id.ll_avatar);
        }
    }
}
