/*
 * Binds a list of recommended videos into cards showing a title, a play and danmaku count line,
 * and a cover image. The list is supplied by setVideoDetails, and the adapter reports zero items
 * until then. Every bound item view gets the single click listener passed to the constructor. Each
 * view also carries two tags, the item object as its plain tag and its position under R.id.click1,
 * which that listener reads to tell what was clicked.
 */
package tv.danmaku.biliplayer.features.sidebar;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.CountFormatter6;
import player.R;

import com.bilibili.lib.image.ImageLoader;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.biliplayer.features.endpage.BiliVideoDetailEndpage;

public class RecommendItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<BiliVideoDetailEndpage> mVideoDetails;
    protected View.OnClickListener mItemClickListener = null;

    public RecommendItemAdapter(@NotNull View.OnClickListener clickListener) {
        super();
        mItemClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RecommendViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecommendViewHolder) {
            // Reads from mVideoDetails without a null check, which holds because getItemCount
            // returns 0 while the list is null, so nothing is bound.
            final BiliVideoDetailEndpage videoDetail = mVideoDetails.get(holder.getAdapterPosition());
            if (videoDetail != null) {
                String title = videoDetail.label;
                ((RecommendViewHolder) holder).titleView.setText(title);

                // The counts arrive as strings in the name and avatar fields; a null or
                // non-numeric value throws NumberFormatException, and the catch keeps whatever was
                // already assigned, so a valid name with a bad avatar leaves playCount parsed and
                // danmakuCount at 0.
                Long playCount = 0L;
                Long danmakuCount = 0L;
                try {
                    playCount = Long.valueOf(videoDetail.name);
                    danmakuCount = Long.valueOf(videoDetail.avatar);
                } catch (NumberFormatException e) {
                    // do nothing
                }

                // Joins formatted play count, play label, formatted danmaku count and danmaku
                // label with no separator of its own; "0" is the fallback text handed to the
                // formatter.
                String stat = CountFormatter6.formatCountOrDefault(playCount, "0") + holder.itemView.getContext()
                        .getString(R.string.player_play_block) + CountFormatter6.formatCountOrDefault(danmakuCount, "0") + holder.itemView
                        .getContext().getString(R.string.player_danmaku);

                ((RecommendViewHolder) holder).subTitleView.setText(stat);
                ImageLoader.getInstance().loadImage(videoDetail.message, ((RecommendViewHolder) holder).coverView);
            }

            // for itemClickListener
            holder.itemView.setTag(videoDetail);
        }
        // for looger
        holder.itemView.setTag(R.id.click1, position);
        // One listener instance serves every item and tells them apart only by the two tags set
        // above.
        holder.itemView.setOnClickListener(mItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mVideoDetails == null ? 0 : mVideoDetails.size();
    }

    /**
     * Stores the given list reference itself and redraws every item.
     */
    public void setVideoDetails(ArrayList<BiliVideoDetailEndpage> videoDetails) {
        mVideoDetails = videoDetails;
        notifyDataSetChanged();
    }


    /**
     * Looks up the title, subtitle and cover views once from the inflated item layout so binding
     * does no view searches.
     */
    public static class RecommendViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subTitleView;
        public ImageView coverView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            subTitleView = (TextView) itemView.findViewById(R.id.sub_title);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
        }

        public static RecommendViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_player_side_bar_recomment_item, parent, false);
            return new RecommendViewHolder(view);
        }
    }
}
