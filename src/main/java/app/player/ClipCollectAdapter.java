/*
 * Feeds a RecyclerView with a list of collected clips followed by an optional single footer row.
 * Row type follows position: indices inside the clip list bind a video row, and anything past the
 * list binds the footer, whose text switches between an error tip and the layout's own text
 * through setShowFooter. The clip list is held by reference and changed in place by the clear and
 * remove methods, which call notifyDataSetChanged themselves. Clicks on a row's cover, its more
 * button or the footer go to the one ItemListener given to setListener.
 */
package app.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoCollect;
import com.bilibili.bplus.clipvideo.ui.widget.EllipsizeTextView;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.List;

public class ClipCollectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list itself, so clearClips, removeVideo and removeVideoSafely change that
     * same list object.
     */
    public List<ClipVideoCollect> clips;

    private LayoutInflater inflater;
    private Context context;
    private int itemHeightPx;
    /**
     * Either 0 or 1; it only counts toward getItemCount while clips is non-null.
     */
    private int footerCount = 0;
    private boolean showFooter;
    private ItemListener listener;

    public ClipCollectAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        itemHeightPx = DensityUtils.dpToPx(this.context, 52);
    }

    /**
     * Passing null makes getItemCount return 0, even with the footer enabled.
     */
    public void setClips(List<ClipVideoCollect> data) {
        this.clips = data;
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place, so the caller's list is emptied as well; with a null list nothing
     * happens and no notify is sent.
     */
    public void clearClips() {
        if (clips != null) {
            clips.clear();
            notifyDataSetChanged();
        }
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType returns 0 only for positions inside the clip list, so every other type
        // gets the footer layout.
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.bili_app_fragment_clip_collection, parent, false);
            holder = new VideoViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.layout_attention_zoom_footer, parent, false);
            holder = new FooterViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {
            bindVideoItem((VideoViewHolder) holder, position);
        } else if (holder instanceof FooterViewHolder) {
            // The footer's text is set on every bind, because a recycled footer holder may still
            // show the other state.
            if (showFooter) {
                ((FooterViewHolder) holder)
                        .footerText.setText(R.string.title_error_zoom_tip);
                ((FooterViewHolder) holder).footerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // showFooter is read again at click time because the listener stays
                        // attached after the footer goes back to its default text.
                        if (listener != null && showFooter) {
                            listener.onFooterClick();
                        }
                    }
                });
            } else {
                ((FooterViewHolder) holder).footerText.setText(((FooterViewHolder) holder).defaultText);
            }

        }
    }

    private void bindVideoItem(VideoViewHolder holder,
                               final int position) {
        // Only video rows reach here, and getItemViewType gives type 0 only for positions below
        // clips.size(), so this get stays in range.
        final ClipVideoCollect collect = clips.get(position);
        if (collect != null) {
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The long argument receives the clip's video id, and the int argument
                        // receives the adapter position captured at bind time.
                        listener.onMoreClick(view, collect.mVideoId, position);
                    }
                }
            });
            if (collect.mCover != null) {
                ImageLoaderFacade.display(context, holder.videoView, collect.mCover.mDefault,
                        R.drawable.ic_video_loading_holder);
            }

            holder.videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(collect);
                    }
                }
            });

            // The duration is multiplied into milliseconds for the formatter, for example 75
            // becomes 75000; the long literal keeps the product in long arithmetic.
            holder.durationView.setText(TimeFormat.formatMillis(collect.mDuration * 1000L));

            if (!TextUtils.isEmpty(collect.mDesc)) {
                holder.introView.setEllipsizedText(EmoticonSpanHelper.getInstance(context)
                                .formatEmojiText(collect.mDesc, holder.introView),
                        2);
            }
            holder.playNumView.setText(NumberFormatter.formatWCount(collect.mPlayNum));
            holder.danmuNumView.setText(NumberFormatter.formatWCount(collect.mDanmuNum));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 clips and the footer enabled the count is 4: positions 0 to 2 return 0, and
        // position 3 returns 1, which is the footer.
        if (clips != null && !clips.isEmpty() && position < clips.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows before footerCount is added, so no footer can show until a
        // list is set.
        return clips == null ? 0 : clips.size() + footerCount;
    }

    /**
     * Makes no notify call, so the new count appears at the next notify, for example from setClips
     * or setShowFooter.
     */
    public void setFooterEnabled(boolean eable) {
        this.footerCount = eable ? 1 : 0;
    }

    private static class VideoViewHolder extends RecyclerView.ViewHolder {
        private ScalableImageView videoView;
        private ImageView moreButton;
        private EllipsizeTextView introView;
        private TextView durationView;
        private TintTextView danmuNumView;
        private TintTextView playNumView;

        private VideoViewHolder(View itemView) {
            super(itemView);
            moreButton = (ImageView) itemView.findViewById(R.id.more_btn);
            videoView = (ScalableImageView) itemView.findViewById(R.id.video_view);
            durationView = (TextView) itemView.findViewById(R.id.video_duration);
            introView = (EllipsizeTextView) itemView.findViewById(R.id.introduction);
            playNumView = (TintTextView) itemView.findViewById(R.id.play_num);
            danmuNumView = (TintTextView) itemView.findViewById(R.id.danmu_num);
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView footerText;
        private CharSequence defaultText;

        private FooterViewHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(R.id.footer);
            // Keeps the layout's initial footer text so that onBindViewHolder can put it back when
            // showFooter is false.
            defaultText = footerText.getText();
        }
    }

    /**
     * Negative ids are ignored. The loop does not stop at a match, so the last entry with the id
     * is kept and removed, one entry at most, and a notify is sent even when nothing matched.
     */
    public void removeVideo(long videoId) {
        if (clips != null && videoId >= 0) {
            ClipVideoCollect tmp = null;
            for (int i = 0; i < clips.size(); i++) {
                tmp = clips.get(i).mVideoId == videoId ? clips.get(i) : tmp;
            }
            if (tmp != null) {
                clips.remove(tmp);
            }
            notifyDataSetChanged();
        }
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Receivers of row cover clicks, more-button clicks and footer clicks; each is called only
     * while a listener is set.
     */
    public interface ItemListener {
        void onItemClick(ClipVideoCollect video);

        void onMoreClick(View view, long position, int pos);

        void onFooterClick();
    }

    /**
     * Stops at the first matching clip and removes only that one. When the list becomes empty the
     * footer count is reset to 0, so getItemCount drops to 0. A notify is sent only when something
     * was removed.
     */
    public void removeVideoSafely(long videoId) {
        if (clips != null && videoId >= 0) {
            ClipVideoCollect tmp = null;
            for (ClipVideoCollect clip : clips) {
                if (clip.mVideoId == videoId) {
                    tmp = clip;
                    break;
                }
            }
            if (tmp != null) {
                clips.remove(tmp);
                if (clips == null || clips.isEmpty()) {
                    footerCount = 0;
                }
                notifyDataSetChanged();
            }
        }
    }

}
