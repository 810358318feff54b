/*
 * Starts video auto play for at most one visible card when the list settles and clears playback
 * when a drag starts. At rest it scans the visible range in order and plays the first tracked card
 * whose auto play container is shown and at least half visible; tracked cards that fail resume the
 * holder's playback when auto play is enabled.
 */
package app.player;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VideoScrollListener extends AutoPlayScrollListener3<AutoPlayCallback> {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            AutoPlayFragmentHolder.getInstance().clearPlayback();
        }
    }

    /**
     * Hook for subclasses to exclude an adapter index; here nothing is skipped.
     */
    protected boolean shouldSkip(int position) {
        return false;
    }

    @Override
    public void checkVisibility(RecyclerView recyclerView) {
        // Nothing is played or resumed unless MusicPlaybackHelper allows playback for this
        // context.
        if (!MusicPlaybackHelper.isMusicPlayable(recyclerView.getContext())) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

            // Only a single card will be auto played at a time.
            for (int i = firstPosition; i <= lastPosition; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(i);
                if (viewHolder == null) continue;

                int position = viewHolder.getItemViewType();
                // As in GifScrollListener, the tracked set is checked with the item view type.
                if (isPositionTracked(position)) {
                    View autoPlayContainer = viewHolder.itemView.findViewWithTag("view_auto_play_container");
                    if (autoPlayContainer != null &&
                            viewHolder.itemView.isShown() &&
                            isSufficientlyVisible(autoPlayContainer) &&
                            listener != null &&
                            !shouldSkip(i)) {
                        listener.playAt(i, autoPlayContainer);
                        return;
                    }

                    // Runs for each tracked card that fails, so it can be called several times in
                    // one scan before a later card plays.
                    resumeAutoPlay();
                }
            }
        }
    }

    private void resumeAutoPlay() {
        if (AutoPlayFragmentHolder.getInstance().isAutoPlayEnabled()) {
            AutoPlayFragmentHolder.getInstance().resume();
        }
    }
}
