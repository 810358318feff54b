/*
 * Adapter for the user's submitted clip videos. Each list entry becomes a video row (view type 0),
 * and an optional trailing footer row (type 1) holds a progress bar. The footer row exists only
 * while footerVisible is set, which makes the item count the list size plus one. Rows forward taps
 * on the more button to a ContributeItemListener, and cover and info taps only for status 0
 * videos.
 */
package app.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideo;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.TintProgressBar;

import java.util.ArrayList;
import java.util.List;

public class ClipContributeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private ContributeItemListener listener;

    private EmoticonSpanHelper titleFormatter;
    /**
     * Held by reference: setVideos stores the caller's list, and clearVideos and removeVideo
     * change it in place, so the fragment that passed it in sees the same changes.
     */
    public List<ClipVideo> videos;
    /**
     * Adds the footer row when true; the fragment sets it from its hasMore flag.
     */
    private boolean footerVisible;
    private Context context;
    private float thumbWidth;

    private static class VideoViewHolder extends RecyclerView.ViewHolder {
        private StaticImageView cover;
        private TextView desc;

        private RelativeLayout infoLayout;
        private TextView duration;
        private TextView playNum;
        private TextView commentNum;
        private ImageView moreButton;
        private RelativeLayout playCommentLayout;
        private TextView statusText;

        private VideoViewHolder(View itemView) {
            super(itemView);
            cover = (StaticImageView) itemView.findViewById(AppResources7.ViewIds.video_view);
            desc = (TextView) itemView.findViewById(AppResources7.ViewIds.introduce);
            statusText = (TextView) itemView.findViewById(AppResources7.ViewIds.status_text);
            playNum = (TextView) itemView.findViewById(AppResources7.ViewIds.play_num);
            commentNum = (TextView) itemView.findViewById(AppResources7.ViewIds.comment_num);
            playCommentLayout = (RelativeLayout) itemView.findViewById(AppResources7.ViewIds.view_layout);
            moreButton = (ImageView) itemView.findViewById(AppResources7.ViewIds.image_more);

            duration = (TextView) itemView.findViewById(AppResources7.ViewIds.video_duration);
            infoLayout = (RelativeLayout)itemView.findViewById(AppResources7.ViewIds.info);
        }
    }

    private static class FootViewHolder extends RecyclerView.ViewHolder {
        private TintProgressBar progressBar;

        private FootViewHolder(View itemView) {
            super(itemView);
            progressBar = (TintProgressBar) itemView.findViewById(AppResources7.ViewIds.bar);
            // Starts hidden; bindFooter sets the visibility from footerVisible on each bind.
            progressBar.setVisibility(View.GONE);
        }
    }

    public ClipContributeAdapter(Context context) {
        this.context = context;
        videos = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
        titleFormatter = EmoticonSpanHelper.getInstance(this.context);
        // 160dp converted to pixels for the current screen density.
        thumbWidth = DensityUtils2.dpToPx(context, 160.0F);
    }

    public void setVideos(List<ClipVideo> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public void clearVideos() {
        videos.clear();
        notifyDataSetChanged();
    }

    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates a video row; any other type, which getItemViewType gives as 1, inflates
        // the footer.
        if (viewType == 0) {
            return new VideoViewHolder(inflater.inflate(AppResources7.LayoutIds.item_clip_contribute_view, parent, false));
        } else {
            return new FootViewHolder(inflater.inflate(AppResources7.LayoutIds.item_clip_contribute_foot_view, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        if (holder1 instanceof VideoViewHolder) {
            bindVideo((VideoViewHolder) holder1, position);
        } else if (holder1 instanceof FootViewHolder) {
            bindFooter((FootViewHolder) holder1);
        }
    }

    private void bindFooter(FootViewHolder holder) {
        if (footerVisible) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Binds only non-null entries. The click handlers capture the entry and its position at bind
     * time. Removals call notifyDataSetChanged, so rows are rebound and the captured positions
     * refreshed.
     */
    private void bindVideo(VideoViewHolder holder, final int position) {
        final ClipVideo video = videos.get(position);
        if (video != null) {
            //更多操作
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the status along so ClipContributeFragment can choose between its
                        // two action dialogs.
                        listener.onMoreClick(v, video, video.mStatus, position);
                    }
                }
            });

            if (video.mCover != null && !TextUtils.isEmpty(video.mCover.mDefault)) {
                ImageLoaderFacade.display(context, holder.cover, video.mCover.mDefault, AppResources7.DrawableIds.ic_video_loading_holder);
            }

            holder.desc.setText(titleFormatter.formatEmojiText(video.mDesc, holder.desc));
            // mVideoTime is scaled by 1000 to milliseconds; for example, 75.5 becomes 75500 ms.
            holder.duration.setText(TimeFormat.formatMillis((long) (video.mVideoTime * 1000)));
            // Status 0 shows the play and comment counts; any other status hides them and shows
            // the server's status text instead.
            if (video.mStatus == 0) {
                holder.playCommentLayout.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.GONE);
                holder.playNum.setText(context.getResources().getString(AppResources7.StringIds.title_play_num, NumberFormatter.formatWCount(video.mWatchedNum)));
                holder.commentNum.setText(context.getResources().getString(AppResources7.StringIds.title_comment_num, NumberFormatter.formatWCount(video.mCommentNum)));
            } else {
                holder.playCommentLayout.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(video.mStatusText);
            }

            holder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the video only for status 0; for other statuses, cover and info taps
                    // do nothing.
                    if (listener != null && video.mStatus == 0) {
                        listener.onVideoClick(video, position);
                    }
                }
            });

            holder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && video.mStatus == 0) {
                        listener.onVideoClick(video, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 如果不是最后一个位置则都为视频item
        int type = 1;
        // Positions inside the list are video rows. The position after the last one is the footer,
        // as is every position while the list is null or empty.
        if (videos != null && !videos.isEmpty() && position < videos.size()) {
            type = 0;
        }

        return type;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows even with the footer flag on. Otherwise, for example, 5
        // videos with the footer visible give 6 rows.
        return videos == null ? 0 : videos.size() + (footerVisible ? 1 : 0);
    }

    public void removeVideo(long videoId) {
        // Negative ids and a null list are ignored. Only the first clip with a matching mId is
        // removed, and nothing is refreshed if none matches.
        if (videos == null || videoId < 0) {
            return;
        }

        ClipVideo video = null;
        for (ClipVideo clip : videos) {
            if (clip.mId == videoId) {
                video = clip;
                break;
            }
        }

        if (video != null) {
            videos.remove(video);
            notifyDataSetChanged();
        }
    }

    public void setListener(ContributeItemListener listener) {
        this.listener = listener;
    }

    public interface ContributeItemListener {

        //更多操作
        void onMoreClick(View view, ClipVideo video, int status, int position);

        //视频操作
        void onVideoClick(ClipVideo video, int position);
    }
}
