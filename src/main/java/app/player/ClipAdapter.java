/*
 * Adapts a list of editor clips for a RecyclerView. setClips wraps each clip in a ClipItem, and
 * each row inflates the drag item layout. Binding shows the clip's first frame through the
 * optional FrameImageLoader, plus its formatted duration. moveItem reorders the backing list in
 * place and notifies the view, so getClipItems always reflects the current order.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BFrame;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClipAdapter extends RecyclerView.Adapter {
    /**
     * Backing list owned by the adapter; getClipItems hands out this same list, so outside edits
     * change what the adapter shows.
     */
    List<ClipItem> clipItems = new ArrayList<>();
    FrameImageLoader imageLoader;

    public void setClips(List<BClip> clips) {
        clipItems.clear();
        for (BClip clip : clips) {
            clipItems.add(new ClipItem(clip));
        }
        notifyDataSetChanged();
    }

    public List<ClipItem> getClipItems() {
        return clipItems;
    }

    public void moveItem(int from, int to) {
        // Exchanges only the two entries; notifyItemMoved then reports the item at from as now
        // sitting at to.
        Collections.swap(clipItems, from, to);
        notifyItemMoved(from, to);
    }

    public ClipViewHolder createClipViewHolder(ViewGroup parent, int viewType) {
        // parent 与 inflate 里面的 view return 的 layout 应该一样，参数顺序 parentView attachToRoot
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(EditorResources.LayoutRes2.bili_app_upper_editor_item_video_drag, parent, false);
        return new ClipViewHolder(itemView);
    }

    public void bindItem(final ClipViewHolder holder, int position) {
        holder.bind(clipItems.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createClipViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ClipViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return clipItems.size();
    }

    public void setImageLoader(FrameImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    class ClipViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView thumbView;
        final TextView durationView;

        public ClipViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(EditorResources.IdRes2.iv);
            durationView = itemView.findViewById(EditorResources.IdRes2.tv_dura);
        }

        public void bind(ClipItem item) {
            // With no loader set, or a clip with no frames, the thumbnail view is left as it was
            // from its previous binding.
            if (imageLoader != null && item.clip.getFramesInClip().size() > 0) {
                imageLoader.loadFrame(thumbView, (BFrame) item.clip.getFramesInClip().get(0));
            }
            // The clip duration is divided by 1000 here and again inside formatDuration, so
            // 65,000,000 becomes 65,000 and then "01:05".
            durationView.setText(VideoUtils.formatDuration(item.clip.getDuration(true) / 1000));
        }
    }

    public static class ClipItem {
        public BClip clip;

        public ClipItem(BClip clip) {
            this.clip = clip;
        }
    }
}
