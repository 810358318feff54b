/*
 * Binds large video items to horizontal video cards in the home list. bindItem loads the
 * extra-large cover and sets title, duration, play count and comment count. It shows the play-song
 * button only for a video whose song has a non-empty schema. The holder sets two click listeners
 * once. A card tap opens the video by aid through MusicRouter and sends statistics, and a
 * play-song tap opens the song schema through the home view cast to a PageRouter. Both listeners
 * look the item up by adapter position in the shared adapter list.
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

public class HomeVideoAdapter extends BaseDelegate<VideoItem2.LargeVideoItem, HomeVideoAdapter.HomeVideoViewHolder> {
    public HomeVideoAdapter(HomeContract.HomeView weakRef) {
        super(weakRef);
    }

    @NonNull
    @Override
    protected HomeVideoViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.music_item_home_video_horizontal, parent, false);
        HomeVideoViewHolder holder = new HomeVideoViewHolder(view);
        return holder;
    }

    @Override
    protected void bindViewHolder(@NonNull HomeVideoViewHolder holder, @NonNull VideoItem2.LargeVideoItem item) {
        bindItem(holder, item);
    }

    protected void bindItem(@NonNull HomeVideoViewHolder holder, @NonNull VideoItem2.LargeVideoItem item) {
        ImageLoader.INSTANCE.load(ImageUrlUtils.toXLargeCoverUrl(holder.itemView.getContext(), item.video.cover), holder.cover);
        holder.title.setText(item.video.title);
        // duration is multiplied by 1000 before formatting; for example, 245 is passed to
        // formatDuration as 245000.
        holder.duration.setText(TimeFormatUtils.formatDuration(item.video.duration * 1000));
        holder.playCount.setText(NumberFormatter.formatCount(item.video.playCount));
        // The second counter, danmuCount, is filled from commentCount.
        holder.danmuCount.setText(NumberFormatter.formatCount(item.video.commentCount));

        // The play-song button is hidden when no song is attached. Otherwise it is
        // shown only when the schema is not empty.
        if (item.video.song != null) {
            boolean showPlaySong = !TextUtils.isEmpty(item.video.song.schema);
            holder.playSongButton.setVisibility(showPlaySong ? View.VISIBLE : View.GONE);
        } else {
            holder.playSongButton.setVisibility(View.GONE);
        }
    }

    class HomeVideoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView title, duration;
        View playSongButton;
        TintTextView playCount, danmuCount;

        public HomeVideoViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            duration = (TextView) itemView.findViewById(R.id.tv_duration);
            playCount = (TintTextView) itemView.findViewById(R.id.play_count);
            danmuCount = (TintTextView) itemView.findViewById(R.id.danmu_count);
            playSongButton = itemView.findViewById(R.id.tv_play_song);

            itemView.setOnClickListener(v -> {
                // A value of -1 from getAdapterPosition() ends the click early, so the item lookup never indexes
                // with -1.
                if (getAdapterPosition() == -1) {
                    return;
                }
                if (getHomeView().get() != null) {
                    // The list element is cast to VideoItem2, so the entry at this position must
                    // be of that type for the click to proceed.
                    VideoItem2 item = (VideoItem2) getAdapter().getItems().get(getAdapterPosition());
                    // The video is opened before statistics are sent; aid becomes a string by
                    // concatenation with "".
                    MusicRouter.openVideo(v.getContext(), item.video.aid + "");
                    sendStatistics(getAdapterPosition());
                    DataStatistics.getInstance().reportEvent("home_click_video_item");
                }
            });

            // bindItem hides this button unless the video has a song with a non-empty schema, so a
            // visible button belongs to a bound video whose song carries a schema.
            playSongButton.setOnClickListener(v -> {
                if (getAdapterPosition() == -1) {
                    return;
                }
                if (getHomeView().get() != null) {
                    VideoItem2 item = (VideoItem2) getAdapter().getItems().get(getAdapterPosition());
                    ((PageRouter) getHomeView().get()).openUrl(item.video.song.schema);
                }
            });
        }
    }
}
