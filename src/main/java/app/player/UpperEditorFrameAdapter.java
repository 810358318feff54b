/*
 * Shows a strip of video frame thumbnails, one cell per BFrame in the given list. Head, tail and
 * divider frames keep their cell but hide the image. Every frame's cell is positioned and sized
 * from its indicLeft and indicRight values. The list is stored as passed, so changes to it appear
 * once the adapter is notified.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bean.BFrame;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class UpperEditorFrameAdapter extends RecyclerView.Adapter<UpperEditorFrameViewHolder> {
    private List<BFrame> mFramesList;
    private FrameImageLoader imageLoader;

    public UpperEditorFrameAdapter(@NonNull Context context,
                                   @NonNull List<BFrame> frameList) {
        mFramesList = frameList;
        imageLoader = new FrameImageLoader(context);
    }

    @NonNull
    @Override
    public UpperEditorFrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
            EditorResources.LayoutRes2.bili_app_upper_editor_rv_item, parent, false);
        return new UpperEditorFrameViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull UpperEditorFrameViewHolder holder, int position) {
        BFrame item = mFramesList.get(position);
        // A null entry leaves the recycled cell as it was last bound.
        if (item != null) {
            if (isVisibleFrame(item)) {
                imageLoader.loadFrame(holder.imageView, item);
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the image's space in the layout.
                holder.imageView.setVisibility(View.INVISIBLE);
            }
            layoutFrameView(holder.imageView, item);
        }
    }

    @Override
    public int getItemCount() {
        return mFramesList.size();
    }

    private boolean isVisibleFrame(BFrame frame) {
        return !frame.isHead && !frame.isTail && !frame.isDivider;
    }

    /**
     * 设置单帧位置
     */
    private void layoutFrameView(SimpleDraweeView frameView, BFrame frame) {
        // Shifting the image left by indicLeft lines that point up with the container's left edge.
        // Example: indicLeft 20 and indicRight 80 place the image at x -20 inside a 60 px wide
        // container.
        int frameLeft = 0 - frame.indicLeft;
        frameView.setX(frameLeft);

        // 微调帧容器宽度
        ViewGroup framePlaceHolder = (ViewGroup) frameView.getParent();
        ViewGroup.LayoutParams lp = framePlaceHolder.getLayoutParams();
        int width = frame.indicRight - frame.indicLeft;
        // Layout params are reassigned only when the width differs, which avoids a layout request
        // on every bind.
        if (lp.width != width) {
            lp.width = width;
            framePlaceHolder.setLayoutParams(lp);
        }
    }
}
