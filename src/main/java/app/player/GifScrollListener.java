/*
 * Drives GIF auto play in a list: dragging pauses the shared GifAutoPlayer, and when scrolling
 * stops the visible range is scanned for the first tracked card with a GIF whose painting view has
 * a next item, which is handed to the listener. If none qualifies, the player is released. Nothing
 * happens at rest unless the network allows auto play.
 */
package app.player;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

public class GifScrollListener extends AutoPlayScrollListener3<AutoPlayCardProvider> {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            GifAutoPlayer.getInstance().setPaused(true);
        }
    }

    @Override
    public void checkVisibility(RecyclerView recyclerView) {
        Context context = recyclerView.getContext();
        MusicConfigManager config = MusicConfigManager.getInstance(context);
        if (!config.isNetworkAllowed(context)) {
            return;
        }

        // Unpausing happens before the scan, so it applies even when nothing is played.
        GifAutoPlayer.getInstance().setPaused(false);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();


            int i;
            for (i = firstPosition; i <= lastPosition; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(i);
                if (viewHolder == null) continue;
                // The tracked set is checked with the holder's view type, not its adapter index,
                // so trackPositions must receive view type values.
                int position = viewHolder.getItemViewType();
                if (isPositionTracked(position) && listener != null && listener.getCard(i) != null) {
                    FollowingCard card = listener.getCard(i);
                    if (!card.hasGif) {
                        continue;
                    }
                    View single = viewHolder.itemView.findViewById(R.id.painting_single);
                    View list = viewHolder.itemView.findViewById(R.id.painting_list);
                    // Whichever of the two painting views is visible decides; both ids must exist
                    // in the item and be ItemPlaylist views.
                    boolean hasNext = single.getVisibility() == View.VISIBLE
                            ? ((ItemPlaylist) single).hasNext()
                            : ((ItemPlaylist) list).hasNext();
                    if (hasNext) {
                        listener.playAt(i, null);
                        break;
                    }
                }
            }
            // i is only inside the range after a break; for example with items 3 to 5 and no match
            // the loop ends at 6 and the player is released.
            if (i < firstPosition || i > lastPosition) {
                GifAutoPlayer.getInstance().release();
            }
        }
    }
}
