/*
 * Shows live room cards in a RecyclerView, kept in a SortedItemList whose update callback is built
 * around this adapter. Cards are ordered by mIndex and identified by mRoomId, which is also the
 * stable item id. Each card sends a show report the first time it is bound and a click report when
 * tapped, both as a tracking event and through the card's callback string. A tap then opens the
 * room with a source code combined from the area ids. areaTag decides which report tag and area id
 * the holders use.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.area;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.player.RecyclerAdapterUpdateCallback;
import app.player.SortedItemList;

import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2;
import com.bilibili.bililive.videoliveplayer.report.tracking.LiveHomeCardEvent;
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeCardEventKt;
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.LiveMsgUtils;
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveAreaVideoCard;

@Deprecated
public class LiveCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public so callers can fill the list directly; ordering and change notifications come from
     * LiveCardDiffCallback.
     */
    public SortedItemList<NorraRiaV2> cards;
    /**
     * Copied into each holder at creation and again on every bind, so a change takes effect as
     * rows are rebound.
     */
    public boolean areaTag;

    public static class LiveCardViewHolder extends RecyclerView.ViewHolder {
        public final LiveAreaVideoCard cardView;
        public boolean areaTag;

        public LiveCardViewHolder(View itemView, boolean areaTag) {
            super(itemView);
            this.cardView = (LiveAreaVideoCard) itemView;
            this.areaTag = areaTag;
            // Set once per holder; the handler receives the card that was clicked, not one
            // captured at bind time.
            cardView.setCardClick((NorraRiaV2 card) -> {
                // With areaTag set, the room source carries 0 in place of the card's own area id.
                long areaId = isAreaTag() ? 0 : card.mAreaId;
                // 26000: room source of the area list
                int roomFrom = LiveMsgUtils.combineKeys(26000, card.mParentAreaId,
                        areaId);
                reportCard(true, card);
                AreaVideoListFragment.openLiveRoom(itemView.getContext(), card, roomFrom);
                return null;
            });
        }

        private void reportCard(boolean isClick, NorraRiaV2 card) {
            // The reported position is 1-based, so adapter position 0 is reported as 1, and the
            // order label is always HOT's short text.
            LiveHomeCardEventKt.buildCardEvent(
                    LiveHomeCardEvent.Message.getAreaReportMessage(getReportTag(), getAdapterPosition() + 1, card, LiveOrderV2.HOT.text),
                    isClick,
                    null, null, card.sessionId);

            // Sends the card's click callback for a tap and its show callback otherwise.
            String callback = isClick ? card.clickCallback : card.showCallback;
            LiveApiClient.getInstance().noticeCardCallback(callback);
        }

        public void bindCard(NorraRiaV2 card) {
            cardView.bind(card);
            // mHasReported lives on the card object, so the show report goes out once per card
            // instance; rebinding the same card after scrolling does not repeat it.
            if (!card.mHasReported) {
                card.mHasReported = true;
                reportCard(false, card);
            }
        }

        private boolean isAreaTag() {
            return areaTag;
        }

        private String getReportTag() {
            if (areaTag) {
                return "area_tag";
            } else {
                return "subarea_tag";
            }
        }
    }

    public LiveCardAdapter() {
        cards = new SortedItemList<>(NorraRiaV2.class, new LiveCardDiffCallback(this));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card view itself is the row, so no layout is inflated.
        return new LiveCardViewHolder(new LiveAreaVideoCard(parent.getContext()), areaTag);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LiveCardViewHolder vh = (LiveCardViewHolder) holder;
        vh.areaTag = areaTag;
        vh.bindCard(getItem(position));
    }


    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids follow the room rather than the position.
        return cards.get(position).mRoomId;
    }

    public NorraRiaV2 getItem(int position) {
        // Positions outside the list return null instead of throwing.
        return position >= 0 && position < cards.size() ? cards.get(position) : null;
    }

    static class LiveCardDiffCallback extends RecyclerAdapterUpdateCallback<NorraRiaV2> {

        public LiveCardDiffCallback(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        @Override
        public int compare(NorraRiaV2 item1, NorraRiaV2 item2) {
            if (item1.mRoomId == item2.mRoomId) {
                return 0;
            } else {
                return item1.mIndex - item2.mIndex;
            }
        }

        @Override
        public boolean areContentsTheSame(NorraRiaV2 oldItem, NorraRiaV2 newItem) {
            // A card counts as unchanged only when room id, online count and title all match; any
            // other difference redraws its row.
            return oldItem.mRoomId == newItem.mRoomId && oldItem.mOnline == newItem.mOnline
                    && TextUtils.equals(oldItem.mTitle, newItem.mTitle);
        }

        @Override
        public boolean areItemsTheSame(NorraRiaV2 item1, NorraRiaV2 item2) {
            return item1.mRoomId == item2.mRoomId;
        }
    }

}
