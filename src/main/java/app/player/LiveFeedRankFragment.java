/*
 * Shows a room's feed ranking as a list. loadData asks LiveStreamApi for the rank with
 * rankCallback, which stores the reply in feedRank and passes it to FeedRankAdapter; the adapter
 * then binds each user row through FeedRankViewHolder. loadData depends on the adapter that
 * onViewCreated creates, so it must run after the view exists. Each time this tab becomes visible,
 * a tab-show report is sent unless LayoutStyleUtil.isBiliApp2 is true.
 */
package app.player;

import com.bilibili.okretro.ApiCallback;
import android.os.Bundle;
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

import com.bilibili.bilibililive.api.entity.LiveRoomFeedRank;
import com.bilibili.bilibililive.api.livestream.LiveStreamApi;
import com.bilibili.bilibililive.ui.livestreaming.report.LiveReportHelper;
import com.bilibili.bilibililive.ui.livestreaming.user.card.LiveStreamingUserCardController;
import com.bilibili.bilibililive.ui.livestreaming.util.LayoutStyleUtil;
import com.bilibili.bilibililive.uibase.widget.MeasurableMinWidthTextView;
import com.bilibili.norraria.combo.ComboUtils;
import com.bilibili.lib.image.ImageLoader;

import java.util.Locale;

public class LiveFeedRankFragment extends BaseRankFragment {
    private LiveRoomFeedRank feedRank;
    private FeedRankAdapter adapter;

    /**
     * One callback shared by every loadData call. isCancel returns true once there is no activity
     * or the fragment is detached, so a late reply is not applied to a view that is gone.
     */
    private ApiCallback<LiveRoomFeedRank> rankCallback = new ApiCallback<LiveRoomFeedRank>() {
        @Override
        public void onSuccess(LiveRoomFeedRank data) {
            onRankLoaded(data);
        }

        @Override
        public boolean isCancel() {
            return getActivity() == null || isDetached();
        }

        @Override
        public void onError(Throwable e) {
            hideRefreshDelayed();
            hideLoading();
            // Both indicators are hidden first, and the loading view comes back only when no rank
            // has ever loaded, so a failed refresh keeps the last good list on screen.
            if (feedRank == null) {
                showLoading();
            }
        }

        private void onRankLoaded(LiveRoomFeedRank data) {
            hideRefreshDelayed();
            hideLoading();
            // A null reply is also stored and clears the adapter; a null rank, a null list and an
            // empty list each end with the empty icon.
            feedRank = data;
            adapter.setRank(feedRank);
            if (feedRank == null || feedRank.mList == null || feedRank.mList.size() == 0) {
                showEmptyIcon();
            }
        }
    };

    public static LiveFeedRankFragment newInstance(final long roomId) {
        LiveFeedRankFragment fragment = new LiveFeedRankFragment();
        Bundle bundle = new Bundle();
        // Kept in the fragment arguments, which the framework retains when it re-creates the
        // fragment.
        bundle.putLong("roominfo:page:roomid", roomId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here with this fragment and the room id, which every row uses to open the user
        // card.
        adapter = new FeedRankAdapter(this, getRoomId());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setUserVisibleCompat(final boolean visible) {
        super.setUserVisibleCompat(visible);
        // Reports only on becoming visible, and only when isBiliApp2 is false; each show sends a
        // new event.
        if (visible && !LayoutStyleUtil.isBiliApp2()) {
            reportTabShow();
        }
    }

    private void reportTabShow() {
        LiveReportHelper.reportEventLegacy(new ShowReportTask.ShowReportTaskBuilder()
                .setEventName("live_list_tab_show")
                .setExtraInfo(String.format(Locale.US, "listtype:%s", "1"))
                .build());
    }

    @Override
    protected void loadData() {
        LiveStreamApi.getInstance().fetchFeedRank(getRoomId(), rankCallback);
    }

    private static class FeedRankViewHolder extends RecyclerView.ViewHolder {
        ImageView rankIcon;
        TextView rankText;
        MeasurableMinWidthTextView numText;
        TextView nameText;
        ImageView avatarFrame;
        ImageView avatarView;
        RelativeLayout avatarLayout;
        /**
         * Created on the first avatar or name click and reused by later clicks on this holder.
         */
        private LiveStreamingUserCardController userCard;

        public FeedRankViewHolder(final View itemView) {
            super(itemView);
            rankIcon = itemView.findViewById(R.id.icon);
            rankText = itemView.findViewById(R.id.rank);
            numText = itemView.findViewById(R.id.num);
            nameText = itemView.findViewById(R.id.name);
            avatarFrame = itemView.findViewById(R.id.avatar_frame);
            avatarView = itemView.findViewById(R.id.avatar);
            avatarLayout = itemView.findViewById(R.id.llAvatar);
        }

        static FeedRankViewHolder create(final ViewGroup viewGroup) {
            return new FeedRankViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_live_feed_rank, viewGroup, false));
        }

        public void bind(@Nullable LiveRoomFeedRank.NorraRiaFeedRankUser item, String maxWord, final Fragment fragment, final long selfRoomId) {
            if (item != null) {
                // Rows 0 to 2 take a drawable from rankIcons and later rows print their 1-based
                // rank, so position 3 shows 4. GONE frees the hidden view's space, whereas the
                // operation list keeps it.
                final int i = getAdapterPosition();
                if (i < 3) {
                    rankIcon.setVisibility(View.VISIBLE);
                    rankText.setVisibility(View.GONE);
                    final int id = BaseRankAdapter.rankIcons.get(i);
                    rankIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), id));
                } else {
                    rankIcon.setVisibility(View.GONE);
                    rankText.setVisibility(View.VISIBLE);
                    rankText.setText(String.valueOf(i+1));
                }

                if (!TextUtils.isEmpty(item.mFace)) {
                    ImageLoader.getInstance().bindImage(item.mFace, avatarView);
                }
                // A positive resource id draws the guard border; otherwise resource 0 clears it,
                // so a recycled row does not keep the previous user's frame.
                int guardBorderRes = ComboUtils.getGuardBorderRes(item.guardLevel);
                if (guardBorderRes > 0) {
                    avatarFrame.setImageResource(guardBorderRes);
                } else {
                    avatarFrame.setImageResource(0);
                }

                // Counts longer than nine characters become a fixed label: 1234567890 has ten
                // characters and is replaced, while 999999999 is shown as is.
                String num = String.valueOf(item.mCoin);
                if (num.length() > 9) {
                    num = "10亿+";
                }
                numText.setText(String.valueOf(num));
                nameText.setText(item.mUname);
                // Every row gets the same maxWord from the adapter: the longest coin string in the
                // list plus a suffix.
                numText.setStaffStr(maxWord);

                // Both listeners are set again on each bind, so a recycled row opens the card for
                // its current user.
                avatarLayout.setOnClickListener(v -> showUserCard(fragment, item.mUid, selfRoomId));
                nameText.setOnClickListener(v -> showUserCard(fragment, item.mUid, selfRoomId));
            }
        }

        private void showUserCard(Fragment fragment, Long mid, long roomId) {
            if (userCard == null) {
                userCard = new LiveStreamingUserCardController(fragment);
            }

            userCard.loadCard(mid, roomId);
        }
    }

    /**
     * Keeps the rows in the base adapter's items list and recomputes maxCoinText each time setRank
     * replaces them.
     */
    private static class FeedRankAdapter extends BaseRankAdapter<LiveRoomFeedRank.NorraRiaFeedRankUser> {
        private LiveRoomFeedRank rank;
        private Fragment fragment;
        private long roomId;

        public FeedRankAdapter(Fragment fragment, long roomId) {
            this.fragment = fragment;
            this.roomId = roomId;
        }

        @Override
        protected void bindItem(LiveRoomFeedRank.NorraRiaFeedRankUser norraRiaFeedRankUser, RecyclerView.ViewHolder v) {
            ((FeedRankViewHolder) v).bind(norraRiaFeedRankUser, maxCoinText, fragment, roomId);
        }

        @Override
        protected RecyclerView.ViewHolder createHolder(final ViewGroup parent) {
            return FeedRankViewHolder.create(parent);
        }

        private String maxCoinText = "";

        public void setRank(@Nullable LiveRoomFeedRank rank) {
            this.rank = rank;
            // Cleared before refilling, so a null rank or a null list leaves no rows rather than
            // stale ones.
            items.clear();
            if (this.rank != null && this.rank.mList != null) {
                items.addAll(this.rank.mList);
            }
            // Reset first so that a longer value from an earlier rank does not carry over. Only a
            // strictly longer string replaces the current one: coins 5, 1200 and 3400 give 1200.
            maxCoinText = "";
            for (LiveRoomFeedRank.NorraRiaFeedRankUser item : items) {
                if (String.valueOf(item.mCoin).length() > maxCoinText.length()) {
                    maxCoinText = String.valueOf(item.mCoin);
                }
            }
            maxCoinText += "fuck";
            notifyDataSetChanged();
        }
    }
}
