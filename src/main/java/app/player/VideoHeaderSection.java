/*
 * Adds one header row above the video list whenever videos is non-empty. The row carries no data,
 * and tapping its manage label reports the click and opens the archive manager screen.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bilibili.upper.activity.ArchiveManagerActivity;
import com.bilibili.upper.api.bean.VideoItem;

import java.util.List;

public class VideoHeaderSection extends RenderableSection {
    private final int viewType;

    /**
     * Only its emptiness matters, since it decides whether the header row exists.
     */
    public List<VideoItem> videos;

    private VideoHeaderSection(int viewType) {
        this.viewType = viewType;
    }

    public static VideoHeaderSection create(int viewType) {
        return new VideoHeaderSection(viewType);
    }

    @Override
    public Object getItem2(int position) {
        // The header binds nothing, so no item is needed.
        return null;
    }

    @Override
    public int getCount5() {
        if (videos != null && videos.size() != 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        return viewType == this.viewType
                ? HeaderHolder.create(parent)
                : null;
    }

    public static class HeaderHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {
        private final LinearLayout manageLabel;

        public HeaderHolder(View itemView) {
            super(itemView);
            manageLabel = itemView.findViewById(R.id.ll_manage_label);
            manageLabel.setOnClickListener(this);
        }

        public static HeaderHolder create(ViewGroup parent) {
            return new HeaderHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_list_item_upper_center_video_header, parent, false));
        }

        /**
         * Nothing to bind; the header's content comes entirely from its layout.
         */
        @Override
        public void bindData(Object t) {

        }

        @Override
        public void onClick(View v) {
            UploadReporter.reportNewContributionMoreClick();
            // Only the manage label has this listener, so every click here opens the archive
            // manager with argument 1.
            v.getContext().startActivity(ArchiveManagerActivity.createIntent(v.getContext(), 1));
        }
    }
}
