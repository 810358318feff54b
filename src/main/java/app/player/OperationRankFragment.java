/*
 * Shows one operation type's ranking for a room. newInstance stores the type and the room id in
 * the arguments, onViewCreated sets up OperationRankAdapter and loads at once, and rankCallback
 * stores the reply and passes it to the adapter, which binds rows through OperationViewHolder. The
 * adapter must exist before loadData runs, because a successful reply goes straight to it. After a
 * failed load, the loading view returns only while no rank has loaded.
 */
package app.player;

import com.bilibili.okretro.ApiCallback;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.bilibililive.api.entity.LiveRoomInfo;
import com.bilibili.bilibililive.api.entity.LiveRoomOperationRank;
import com.bilibili.bilibililive.api.livestream.LiveStreamApi;
import com.bilibili.bilibililive.uibase.widget.MeasurableMinWidthTextView;
import com.bilibili.lib.image.ImageLoader;

public class OperationRankFragment extends BaseRankFragment {
    private LiveRoomOperationRank rank;
    private OperationRankAdapter adapter;

    private ApiCallback<LiveRoomOperationRank> rankCallback = new ApiCallback<LiveRoomOperationRank>() {
        @Override
        public void onSuccess(LiveRoomOperationRank data) {
            onRankLoaded(data);
        }

        @Override
        public boolean isCancel() {
            // True once there is no activity or the fragment is detached, so the reply is not
            // applied to a view that is gone.
            return getActivity() == null || isDetached();
        }

        @Override
        public void onError(Throwable e) {
            hideRefreshDelayed();
            hideLoading();
            if (rank == null) {
                showLoading();
            }
        }

        private void onRankLoaded(LiveRoomOperationRank data) {
            hideRefreshDelayed();
            hideLoading();
            rank = data;
            adapter.setRank(rank);
            // No rank, a null list and an empty list all show the empty icon, after the adapter was
            // cleared.
            if (rank == null || rank.mList == null || rank.mList.size() == 0) {
                showEmptyIcon();
            }
        }
    };

    public static OperationRankFragment newInstance(LiveRoomInfo.OperationType operationType, final long roomId) {
        OperationRankFragment fragment = new OperationRankFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("OperationType", operationType);
        bundle.putLong("roominfo:page:roomid", roomId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new OperationRankAdapter();
        recyclerView.setAdapter(adapter);

        // Called after the adapter is set, so the reply in rankCallback has a target.
        loadData();
    }

    @Override
    protected void loadData() {
        // The type string comes from the arguments; the fixed density string is passed through
        // unchanged.
        LiveStreamApi.getInstance().fetchOperationRank(getRoomId(), getOperationType(), "hdpi", rankCallback);
    }

    private String getOperationType() {
        // Falls back to an empty type string when no operation type was stored.
        final LiveRoomInfo.OperationType operationType = getArguments().getParcelable("OperationType");
        return operationType == null ? "" : operationType.mType;
    }

    private static class OperationViewHolder extends BaseOperationViewHolder {
        public OperationViewHolder(final View itemView) {
            super(itemView);
        }

        static OperationViewHolder create(final ViewGroup viewGroup) {
            return new OperationViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_live_op_rank, viewGroup, false));
        }

        public void bind(@Nullable LiveRoomOperationRank.NorraRiaOperation item, String maxWord) {
            if (item != null) {
                final int i = getAdapterPosition();
                // Rows 0 to 2 show an icon from rankIcons, later rows print i+1. INVISIBLE rather
                // than GONE, so the hidden one keeps its space in the row.
                if (i < 3) {
                    rankIcon.setVisibility(View.VISIBLE);
                    rankText.setVisibility(View.INVISIBLE);
                    rankIcon.setImageResource(BaseRankAdapter.rankIcons.get(i));
                } else {
                    rankIcon.setVisibility(View.INVISIBLE);
                    rankText.setVisibility(View.VISIBLE);
                    rankText.setText(String.valueOf(i + 1));
                }

                nameText.setText(item.mUname);
                // Cleared first so that a recycled row whose item has no mImg2 does not keep the
                // previous row's image.
                icon1.setImageDrawable(null);
                if (item.mImg2 != null) {
                    ImageLoader.getInstance().bindImage(item.mImg2.mSrc, icon1);
                }
                // Every row receives the same maxWord, which the adapter builds from the longest
                // raw score.
                numText.setText(formatCount(item.mScore));
                numText.setStaffStr(maxWord);
            }
        }
    }

    /**
     * Looks up the row views by id once per holder; OperationViewHolder binds data into them.
     */
    private static class BaseOperationViewHolder extends RecyclerView.ViewHolder {
        ImageView rankIcon;
        TextView rankText;
        MeasurableMinWidthTextView numText;
        ImageView icon1;
        TextView nameText;

        public BaseOperationViewHolder(final View itemView) {
            super(itemView);
            rankIcon = itemView.findViewById(R.id.icon);
            rankText = itemView.findViewById(R.id.rank);
            numText = itemView.findViewById(R.id.num);
            icon1 = itemView.findViewById(R.id.icon_1);
            nameText = itemView.findViewById(R.id.name);
        }
    }

    /**
     * Keeps the rows in the base adapter's items list and recomputes maxScoreText on every
     * setRank.
     */
    private static class OperationRankAdapter extends BaseRankAdapter<LiveRoomOperationRank.NorraRiaOperation> {
        private LiveRoomOperationRank rank;

        @Override
        protected void bindItem(LiveRoomOperationRank.NorraRiaOperation norraRiaOperation, RecyclerView.ViewHolder v) {
            ((OperationViewHolder) v).bind(norraRiaOperation, maxScoreText);
        }

        @Override
        protected RecyclerView.ViewHolder createHolder(final ViewGroup parent) {
            return OperationViewHolder.create(parent);
        }

        private String maxScoreText = "";

        public void setRank(@Nullable LiveRoomOperationRank rank) {
            this.rank = rank;
            // Cleared before refilling, so a null rank or a null list leaves no rows from the
            // previous load.
            items.clear();
            if (this.rank != null && this.rank.mList != null) {
                items.addAll(this.rank.mList);
            }
            // Reset so that an earlier, longer score does not carry over. Only a strictly longer
            // digit string replaces it: scores 80, 950 and 120 give 950, and when lengths are
            // equal the first is kept.
            maxScoreText = "";
            for (LiveRoomOperationRank.NorraRiaOperation item : items) {
                if (String.valueOf(item.mScore).length() > maxScoreText.length()) {
                    maxScoreText = String.valueOf(item.mScore);
                }
            }
            maxScoreText += "fk";
            notifyDataSetChanged();
        }
    }
}
