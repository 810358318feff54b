/*
 * Adapter delegate that inflates and binds vertical video cards for compact video items in the
 * home list. createViewHolder and bindViewHolder forward to the protected createVideoHolder and
 * bindVideoItem, which a subclass can override. Binding fills the cover, the play count, the
 * comment count (shown in the danmu field), the duration and the title. The play-song button
 * appears only when the video has a song with a non-empty schema. The holder's listeners read the
 * item at the clicked adapter position. The card opens the video by its aid and reports
 * statistics, while the button opens the song's schema through the home view cast to PageRouter.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.NumberFormatter;
import com.bilibili.music.app.base.utils.TimeFormatUtils;
import com.bilibili.music.app.domain.home.v2.VideoItem2;
import com.bilibili.music.app.ui.home.HomeContract;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.facebook.drawee.view.SimpleDraweeView;

public class HomeVideoDelegate extends BaseDelegate<VideoItem2.CompactVideoItem, RecyclerView.ViewHolder> {
    
    public HomeVideoDelegate(HomeContract.HomeView presenter) {
        super(presenter);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater layoutInflater,  @NonNull ViewGroup parent) {
        return createVideoHolder(layoutInflater,  parent);
    }

    @NonNull
    protected VideoViewHolder createVideoHolder(@NonNull LayoutInflater layoutInflater,  @NonNull ViewGroup parent) {
        View itemView = layoutInflater.inflate(R.layout.music_item_home_video_vertical, parent, false);
        return new VideoViewHolder(itemView);
    }

    @Override
    protected void bindViewHolder(@NonNull RecyclerView.ViewHolder holder,  @NonNull VideoItem2.CompactVideoItem item) {
        bindVideoItem((VideoViewHolder) holder, item);
    }

    protected void bindVideoItem(@NonNull VideoViewHolder holder, @NonNull VideoItem2.CompactVideoItem item) {

        ImageLoader.INSTANCE.load(ImageUrlUtils.toXLargeCoverUrl(holder.itemView.getContext(), item.video.cover), holder.cover);
        holder.playCount.setText(NumberFormatter.formatCount(item.video.playCount));
        holder.danmuCount.setText(NumberFormatter.formatCount(item.video.commentCount));
        // The stored duration is multiplied by 1000 before formatting, so a value of 95 is passed
        // as 95000.
        holder.duration.setText(TimeFormatUtils.formatDuration(item.video.duration * 1000));
        holder.title.setText(item.video.title);
        // A video without a song hides the button, as does a song with an empty schema. Visibility
        // is set on every path because holders are recycled.
        if (item.video.song != null) {
            holder.playSongButton.setVisibility(TextUtils.isEmpty(item.video.song.schema) ? View.GONE : View.VISIBLE);
        } else {
            holder.playSongButton.setVisibility(View.GONE);
        }
    }


    /**
     * This is an inner, non-static class, so its listeners can reach the delegate's getHomeView,
     * getAdapter and sendStatistics.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TintTextView playCount;
        TintTextView danmuCount;
        TintTextView duration;
        TintTextView title;
        TextView playSongButton;

        public VideoViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            playCount = itemView.findViewById(R.id.play_count);
            danmuCount = itemView.findViewById(R.id.danmu_count);
            duration = itemView.findViewById(R.id.duration);
            title = itemView.findViewById(R.id.tv_title);
            playSongButton = itemView.findViewById(R.id.tv_play_song);
            itemView.setOnClickListener(v -> {
                // A position of -1 means the holder is not currently bound to an adapter position,
                // so the click is ignored. The click is also ignored when the home view is gone.
                if (getAdapterPosition() != -1 && getHomeView().get() != null) {
                    // The item is read from the adapter's list at click time, not captured at
                    // bind, because the holder is reused for other positions.
                    VideoItem2 videoItem = (VideoItem2) getAdapter().getItems().get(getAdapterPosition());
                    MusicRouter.openVideo(v.getContext(), videoItem.video.aid + "");
                    sendStatistics(getAdapterPosition());
                    DataStatistics.getInstance().reportEvent("home_click_video_item");
                }
            });
            playSongButton.setOnClickListener(v -> {
                // Same guards as the card click. This button reports no statistics of its own.
                if (getAdapterPosition() != -1 && getHomeView().get() != null) {
                    VideoItem2 videoItem = (VideoItem2) getAdapter().getItems().get(getAdapterPosition());
                    ((PageRouter) getHomeView().get()).openUrl(videoItem.video.song.schema);
                }
            });
        }
    }
}
