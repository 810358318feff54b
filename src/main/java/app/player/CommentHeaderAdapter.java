/*
 * Adds a single header row above the comment list. The row appears only when there is at least one
 * comment. When tapped, it opens either the studio home or the comment list screen and then
 * reports the tap. Which destination is used is fixed per holder from setManageEnabled at the time
 * the holder is created.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bilibili.upper.activity.CommentListActivityV2;
import com.bilibili.upper.api.bean.UpperComment;

import java.util.List;

public class CommentHeaderAdapter extends RenderableSection {
    private final int viewType;

    /**
     * Copied into each holder when it is created, so a later change does not reach holders that
     * already exist.
     */
    private boolean manageEnabled;

    /**
     * Only checked for emptiness; its items are never bound.
     */
    public List<UpperComment> comments;

    private CommentHeaderAdapter(int viewType) {
        this.viewType = viewType;
    }

    public static CommentHeaderAdapter create(int viewType) {
        return new CommentHeaderAdapter(viewType);
    }

    @Override
    public Object getItem2(int position) {
        //no need
        return null;
    }

    @Override
    public int getCount5() {
        // A null or empty list gives no rows, and any non-empty list gives exactly one header row,
        // so 7 comments still yield 1.
        return comments == null ? 0 : comments.size() == 0 ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    public void setManageEnabled(boolean manageEnabled) {
        this.manageEnabled = manageEnabled;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        if (viewType == this.viewType) {
            return HeaderHolder.create(parent, manageEnabled);
        }

        return null;
    }

    public static class HeaderHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {
        private final RelativeLayout manageLabel;
        private boolean manageMode;

        public HeaderHolder(View itemView, boolean manageEnabled) {
            super(itemView);
            manageLabel = itemView.findViewById(ResourceIds9.Id.ll_manage_label);
            manageLabel.setOnClickListener(this);
            manageMode = manageEnabled;
        }

        @Override
        public void onClick(View v) {
            // The report is sent after either screen has been started.
            if (manageMode) {
                StudioNavigator.openStudioHome(v.getContext());
            } else {
                v.getContext().startActivity(CommentListActivityV2.createIntent(v.getContext()));
            }
            //上报
            UploadReporter.reportNewCommentMoreClick();
        }

        public static HeaderHolder create(ViewGroup parent, boolean manageMode) {
            return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIds9.Layout2.bili_app_list_item_upper_center_comment_header, parent, false), manageMode);
        }

        @Override
        public void bindData(Object data) {
            //no need
        }
    }
}
