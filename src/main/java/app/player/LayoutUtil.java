/*
 * Finds the first visible adapter position for linear and staggered-grid layouts. Any other layout
 * manager, or none, gives -1.
 */
package app.player;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class LayoutUtil {
    public static int firstVisiblePosition(RecyclerView dynamicChannelList) {
        int position;
        RecyclerView.LayoutManager  layoutManager = dynamicChannelList.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids also take this branch.
        if(layoutManager instanceof LinearLayoutManager){
             position=((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }else if(layoutManager instanceof StaggeredGridLayoutManager){
            StaggeredGridLayoutManager staggeredGridLayoutManager=(StaggeredGridLayoutManager)layoutManager;
            // Each span reports its own first visible position into this array.
            int[] positions=new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findFirstVisibleItemPositions(positions);
            // Starts from MAX_VALUE so the loop keeps the smallest span result. For example, spans
            // reporting [4, 2, 7] give 2.
            position=Integer.MAX_VALUE;
            for(int i:positions){
                position=Math.min(position,i);
            }
        }else{
            // A null layout manager fails both instanceof tests and also lands here.
            position=-1;
        }

        return position;
    }
}
