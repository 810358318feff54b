/*
 * Binds ClipVideoMain entries to video cards in a RecyclerView, with an optional single footer row
 * marking the end of the list. Positions inside the list use view type 0 and any position past it
 * uses type 1, the footer; footerCount adds that extra row to the count. A tap on a card's cover
 * calls the click listener, then logs a click event carrying upMid. The list is held by reference,
 * so removeVideo and clearVideos change the list the caller passed in.
 */
package app.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoMain;
import com.bilibili.lib.image.ScalableImageView;

import java.util.HashMap;
import java.util.List;

public class ClipVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<ClipVideoMain> videoList;
    private OnItemClickListener itemClickListener;
    private Context context;
    private LayoutInflater inflater;
    private float spacing;
    private int footerCount = 0;
    private long upMid;

    public ClipVideoAdapter(Context context, long upMid) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        spacing = DensityUtils2.dp2px(this.context, 52.0F);
        this.upMid = upMid;
    }

    /**
     * Keeps the given list itself, not a copy, and redraws every row.
     */
    public void setVideos(List<ClipVideoMain> videos) {
        videoList = videos;
        notifyDataSetChanged();
    }

    /**
     * Type 0 inflates a video card; any other type inflates the footer.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return viewType == 0 ? new VideoViewHolder(inflater.inflate(ClipR.LayoutIds.bili_app_fragment_clip_person_zoom, viewGroup, false)) : new FooterViewHolder(inflater.inflate(ClipR.LayoutIds.bili_app_layout_loading_view, viewGroup, false));
    }

    /**
     * Footer rows need no binding, because their content is fixed in FooterViewHolder.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        if (viewHolder instanceof VideoViewHolder) {
            bindVideoItem((VideoViewHolder) viewHolder, index);
        }
    }

    /**
     * A null entry leaves the recycled card showing what it held before. The click listener
     * captures the position at bind time.
     */
    private void bindVideoItem(VideoViewHolder videoHolder, final int position) {
        ClipVideoMain item = videoList.get(position);
        final ClipVideoMain video = item;
                if (video != null) {
                    if (video.mCover != null) {
                        ImageLoaderFacade.display(context, videoHolder.cover, video.mCover, ClipR.DrawableIds.ic_video_loading_holder);
                    }

                    videoHolder.cover.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onVideoClicked(video, position);
                        ClipVideoAdapter.reportClick(upMid);
                    }
                        }
                    });

                    // Duration is scaled by a long factor before formatting, so 75 becomes 75000
                    // with no int overflow.
                    videoHolder.duration.setText(TimeFormat.formatMillis(video.mDuration * 1000L));
                    videoHolder.title.setText(EmoticonSpanHelper.getInstance(context).formatEmojiText(video.mTitle, videoHolder.title));

                    videoHolder.playCount.setText(NumberFormatter.formatWCount((video.mWatchNum)));
                    videoHolder.danmuCount.setText(NumberFormatter.formatWCount(video.mCommentNum));
                    videoHolder.uploadTime.setText(video.mUploadTimeText);

                    videoHolder.container.setId(video.hashCode());

                }
    }

    /**
     * With 5 videos and a footer, positions 0 to 4 are type 0 and position 5 is type 1. A null or
     * empty list makes every position type 1.
     */
    @Override public int getItemViewType(int position) {
        return (videoList == null || videoList.isEmpty() || position >= videoList.size()) ? 1 : 0;
    }

    /**
     * A null list gives 0 even with a footer, while an empty list with a footer gives 1, a lone
     * footer row.
     */
    @Override public int getItemCount() {
        return videoList == null ? 0 : videoList.size() + footerCount;
    }

    /**
     * Empties the list held by reference, which is the one passed to setVideos.
     */
    public void clearVideos() {
        if (videoList != null) {
            videoList.clear();
            notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
        void onVideoClicked(ClipVideoMain video, int position);
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        private ScalableImageView cover;
        private TextView duration;
        private TextView title;
        private TextView playCount;
        private TextView danmuCount;
        private TextView uploadTime;

        private VideoViewHolder(View itemView) {
            super(itemView);
            this.container = (RelativeLayout) itemView.findViewById(ClipR.ViewIds.clip_video_container);
            this.cover = (ScalableImageView) itemView.findViewById(ClipR.ViewIds.video_view);
            this.duration = (TextView) itemView.findViewById(ClipR.ViewIds.video_duration);
            this.title = (TextView) itemView.findViewById(ClipR.ViewIds.introduction);
            this.playCount = (TextView) itemView.findViewById(ClipR.ViewIds.play_num);
            this.danmuCount = (TextView) itemView.findViewById(ClipR.ViewIds.danmu_num);
            this.uploadTime = (TextView) itemView.findViewById(ClipR.ViewIds.upload_time);
        }
    }

    /**
     * Shows the no-more text with its spinner hidden, and the row is not clickable.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;
        ProgressBar progressBar;

        private FooterViewHolder(View itemView) {
            super(itemView);
            this.progressBar = (ProgressBar) itemView.findViewById(ClipR.ViewIds.loading);
            this.footerText = (TextView) itemView.findViewById(ClipR.ViewIds.text1);
            itemView.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.GONE);
            this.footerText.setText(ClipR.StringIds.footer_no_more);
            itemView.setClickable(false);
        }
    }

    /**
     * Only changes the count. The footer appears or disappears at the next notify, such as from
     * setVideos.
     */
    public void setHasFooter(boolean hasFooter) {
        footerCount = hasFooter ? 1 : 0;
    }

    /**
     * Removes the first entry with the given mVideoId; negative or unknown ids change nothing.
     * Emptying the list also drops the footer, so the count falls to 0.
     */
    public void removeVideo(long id) {
        if (videoList != null &&id>=0) {
            ClipVideoMain video = null;
            for (ClipVideoMain item : videoList) {
                if (item.mVideoId == id) {
                    video = item;
                    break;
                }
            }
            if (video != null) {
                 videoList.remove(video);
                if((videoList==null)||videoList.isEmpty()){
                    footerCount=0;
                }
                notifyDataSetChanged();
            }

        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Static, so it needs no adapter state. It sends upMid as the up_mid string parameter.
     */
    public static void reportClick(long upMid) {
        HashMap<String, String> argsMap = new HashMap<>();
        argsMap.put("up_mid", String.valueOf(upMid));
        EventReporter2.report(false, "main.space-contribution.small-video.content.click", argsMap);
    }
}
