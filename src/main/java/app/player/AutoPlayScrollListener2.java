/*
 * Runs an autoplay check each time a RecyclerView scroll comes to rest. The check proceeds only
 * when AutoPlayHelper.isWifiOrFreeData() allows it and no non-ad video is already playing. It then
 * walks the visible rows of a LinearLayoutManager and hands the first row whose player container
 * is at least half visible to the subclass. Rows passed over before that one have their ad
 * playback paused if they hold the current player.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class AutoPlayScrollListener2 extends RecyclerView.OnScrollListener {

    /**
     * Called at most once per idle event, with the row's adapter position, its tagged container
     * and its holder.
     */
    public abstract void onItemPlayable(int position, ViewGroup container,RecyclerView.ViewHolder holder);

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            autoPlayVisible(recyclerView);
        }
    }

    private void autoPlayVisible(RecyclerView recyclerView) {
        if(!AutoPlayHelper.isWifiOrFreeData()){
            return;
        }
        // Continues when nothing is playing or when an ad is attached; a plain video that is
        // already playing is left alone.
        if(ListPlayerManager.getInstance().isPlaying() && !ListPlayerManager.getInstance().isAdAttached()){
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof LinearLayoutManager){
            int firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            for (int i = firstPosition;i<=lastPosition;i++){
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
                if(holder == null){
                    continue;
                }
                // Rows without a view tagged "list_player_container" give null here, which
                // isViewMostlyVisible treats as not visible.
                ViewGroup container = (ViewGroup) holder.itemView.findViewWithTag("list_player_container");

                // The loop stops at the first qualifying row, so later rows are never checked. For
                // example, with rows 3 to 5 visible and row 3 half hidden, row 3 goes to tryResume
                // and row 4 is played.
                if (VisibilityUtil.isViewMostlyVisible(container)) {
                    onItemPlayable(i, container,holder);
                    break;
                }else {
                   tryResume(container);
                }

            }
        }

    }

    /**
     * Pauses only when this container holds the current player and an attached ad is playing.
     */
    private void tryResume(ViewGroup container) {
        if(ListPlayerManager.getInstance().isSameContainer(container) && ListPlayerManager.getInstance().isAdAttached() &&  ListPlayerManager.getInstance().isPlaying()){
            ListPlayerManager.getInstance().pause();
        }
    }

}
