/*
 * Shows the same thumbnail strip, padded with 50 head and 50 tail spacers and editable at both
 * ends through two handle frames. setClips joins the clips' frames with zero-width dividers
 * between them, then hands the list to setFrames. setFrames pads the list, refreshes the view and
 * rebuilds the ruler from the first content item at index 50. moveLeftHandle and moveRightHandle
 * take a drag delta. Inside a frame they crop it; past its edge they drop the handle frame or
 * bring in its neighbour from the video. Each change updates both the adapter list and the clip's
 * own frame list and notifies the RecyclerView. The handles must be set to frames in the list
 * before dragging has any effect.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BFrame;
import com.bilibili.studio.videoeditor.bean.BRuler;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PaddedFrameAdapter extends RecyclerView.Adapter<PaddedFrameAdapter.FrameViewHolder> {

    private Context context;
    private List<BClip> clips;
    private RecyclerView recyclerView;

    private FrameImageLoader thumbLoader;

    /**
     * After setFrames, indices 0 to 49 are head spacers and the last 50 items are tail spacers;
     * the content getters and updateRuler rely on this layout.
     */
    private List<BFrame> frames;
    BRuler ruler = new BRuler();
    /**
     * Frame whose left edge a drag crops. It is replaced by a neighbouring video frame when a drag
     * crosses its edge, and while it is null moveLeftHandle does nothing.
     */
    private BFrame leftHandle;
    /**
     * Mirror of leftHandle for the right edge; while it is null moveRightHandle does nothing.
     */
    private BFrame rightHandle;

    // Shifts the view left by the indicator offset and resizes its parent to the visible width.
    public static void positionIndicator(View child, int left, int width) {
        child.setX(0 - left);
        ViewParent parent = child.getParent();
        ViewGroup parentGroup = (ViewGroup) parent;
        ViewGroup.LayoutParams childIndicatorParams = parentGroup.getLayoutParams();
        if (childIndicatorParams.width != width) {
            childIndicatorParams.width = width;
            parentGroup.setLayoutParams(childIndicatorParams);
        }
    }

    public PaddedFrameAdapter(RecyclerView recyclerView, List<BFrame> frames) {
        this.recyclerView = recyclerView;
        context = recyclerView.getContext();
        thumbLoader = new FrameImageLoader(context);
        // A null list becomes an empty one, so getItemCount returns 0 before data arrives.
        this.frames = frames == null ? new ArrayList<>() : frames;
    }

    @Override
    @NonNull
    public PaddedFrameAdapter.FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder viewHolder, int position) {
        bindFrame(viewHolder, position);
    }

    @NonNull
    public FrameViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(EditorResources.LayoutRes2.bili_app_upper_editor_rv_item, parent, false);
        FrameViewHolder holder = new FrameViewHolder(view);
        return holder;
    }

    public void bindFrame(@NonNull FrameViewHolder viewHolder, final int position) {
        BFrame frame = frames.get(position);

        // Spacers and dividers keep their slot width but hide the thumbnail and load no image.
        if (frame.isDivider || frame.isHead || frame.isTail) {
            viewHolder.thumbnail.setVisibility(View.INVISIBLE);
            positionIndicator(viewHolder.thumbnail, frame.indicLeft, frame.indicRight - frame.indicLeft);
        } else {
            viewHolder.thumbnail.setVisibility(View.VISIBLE);
            positionIndicator(viewHolder.thumbnail, frame.indicLeft, frame.indicRight - frame.indicLeft);
            thumbLoader.loadFrame(viewHolder.thumbnail, frame);
        }
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    public static class FrameViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumbnail;

        public FrameViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(EditorResources.IdRes2.iv);
        }
    }

    // Surrounds the content with 50 head and 50 tail placeholder frames of half the screen width each.
    public void setFrames(List<BFrame> frames) {
        int paddedSize = 50;
        List<BFrame> list = new ArrayList<>();
        for (int i = 0; i < paddedSize; i++) {
            BFrame head = new BFrame("head" + System.currentTimeMillis());
            // On a 1080-pixel screen each spacer is 540 pixels, so the 50 spacers pad 27000 pixels
            // on each side.
            head.setWidthStand(VideoUtils.getScreenWidth(context) / 2);
            head.isHead = true;
            list.add(head);
        }

        list.addAll(frames);

        for (int i = 0; i < paddedSize; i++) {
            BFrame tail = new BFrame("tail:" + System.currentTimeMillis());
            tail.setWidthStand(VideoUtils.getScreenWidth(context) / 2);
            tail.isTail = true;
            list.add(tail);
        }

        this.frames = list;
        notifyDataSetChanged();
        // updateRuler also assigns every item's posInRv through measureTotalWidth.
        updateRuler();
    }

    public List<BClip> getClips() {
        return clips;
    }

    public void setClips(List<BClip> clips) {
        this.clips = clips;

        List<BFrame> frames = new ArrayList<>();
        if (clips != null) {
            for (BClip bClip : clips) {
                List<BFrame> bFrames = bClip.getFramesInClip();
                frames.addAll(bFrames);
                // A zero-width divider is added after every clip, and the trailing one is dropped
                // below, so n clips yield n-1 dividers; an empty clip list yields no items.
                BFrame divider = new BFrame("divider:" + System.currentTimeMillis());
                divider.setWidthStand(0);
                divider.isDivider = true;
                frames.add(divider);
            }

            if (frames.size() >= 1) { // 去掉最后一个divider
                frames.remove(frames.size() - 1);
            }
        }
        setFrames(frames);
    }

    public int measureTotalWidth() {
        int totalWidth = 0;
        if (frames != null) {
            for (BFrame bFrame : frames) {
                bFrame.posInRv = totalWidth;
                totalWidth += bFrame.indicRight - bFrame.indicLeft;
            }
        }
        return totalWidth;
    }

    /**
     * Widens the first head spacer by adding dx to its indicRight (a negative dx narrows it); only
     * item 0 is rebound and the ruler is not recomputed.
     */
    public void extendHead(int dx) {
        if (frames != null && frames.size() > 0) {
            BFrame head = frames.get(0);
            head.indicRight = head.indicRight + dx;
            notifyItemChanged(0);
        }
    }

    public BFrame getFirstContentFrame() {
        // Index 50 is the first item after the head spacers; with no content it is the first tail
        // spacer, and a list shorter than 51 items throws IndexOutOfBoundsException.
        return frames.get(50);
    }

    public BFrame getLastContentFrame() {
        // size - 51 is the last item before the tail spacers; 100 spacers plus 3 content items
        // give index 52.
        return frames.get(frames.size() - 50 - 1);
    }

    /**
     * Calls measureTotalWidth first so that posInRv values are current. startOffset becomes item
     * 50's position, which is the summed visible width of the head spacers. distance counts only
     * non-spacer widths. Durations are always summed in trimmed form, and null clips give a
     * duration of 0.
     */
    public BRuler updateRuler() {
        if (frames == null || frames.size() == 0) {
            return null;
        }
        measureTotalWidth();
        BFrame headFrame = frames.get(50);
        ruler.startOffset = headFrame.posInRv;
        ruler.startTimeOffset = 0;
        ruler.distance = getContentWidth();
        long totalDuration = 0;
        for (BClip clip : clips != null ? clips : new ArrayList<BClip>()) {
            totalDuration += clip.getDuration(true);
        }
        ruler.duration = totalDuration;

        return ruler;
    }

    /**
     * Sums the visible widths of every non-spacer item, including dividers, which are zero wide
     * unless they have been resized.
     */
    public int getContentWidth() {
        int width = 0;
        for (BFrame frame : frames) {
            if (!frame.isHead && !frame.isTail) {
                width += frame.indicRight - frame.indicLeft;
            }
        }

        return width;
    }

    public BRuler getRuler() {
        return ruler;
    }

    public BFrame getLeftHandle() {
        return leftHandle;
    }

    public void setLeftHandle(BFrame leftHandle) {
        this.leftHandle = leftHandle;
    }

    /**
     * newWidth is the proposed left crop inside the handle. Above the width stand, the handle's
     * right edge is crossed by the overflow. From 0 to the width stand, only the crop changes.
     * Below 0, the drag reaches into the previous frame. Example: width stand 50, indicLeft 40, dx
     * 15 gives 55, so moveLeftForward(5) runs.
     */
    public boolean moveLeftHandle(int dx) {
        if (leftHandle == null) {
            return false;
        }
        boolean sizeChanged = false;
        int newWidth = leftHandle.indicLeft + dx;
        if (newWidth > leftHandle.getWidthStand()) {
            sizeChanged = moveLeftForward(newWidth - leftHandle.getWidthStand());
        } else if (newWidth >= 0 && newWidth <= leftHandle.getWidthStand()) {
            resizeLeftInside(newWidth);
            sizeChanged = true;
        } else if (newWidth < 0) {
            sizeChanged = moveLeftBack(newWidth);
        }
        return sizeChanged;
    }

    public BFrame getRightHandle() {
        return rightHandle;
    }

    public void setRightHandle(BFrame rightHandle) {
        this.rightHandle = rightHandle;
    }

    /**
     * Mirror of moveLeftHandle using indicRight. Example: width stand 50, indicRight 10, dx -15
     * gives -5, so moveRightBack(-5) gives the previous frame a right edge of 45.
     */
    public boolean moveRightHandle(int dx) {
        if (rightHandle == null) {
            return false;
        }
        boolean sizeChanged = false;
        int newWidth = rightHandle.indicRight + dx;
        if (newWidth < 0) {
            sizeChanged = moveRightBack(newWidth);
        } else if (newWidth >= 0 && newWidth <= rightHandle.getWidthStand()) {
            resizeRightInside(newWidth);
            sizeChanged = true;
        } else if (newWidth > rightHandle.getWidthStand()) {
            sizeChanged = moveRightForward(newWidth - rightHandle.getWidthStand());
        }
        return sizeChanged;
    }

    /**
     * Sets the handle's right edge and rebinds its row only when the handle is still in the list.
     */
    private void resizeRightInside(final int newWidth) {
        rightHandle.setIndicRightByTail(newWidth);
        int position = frames.indexOf(rightHandle);
        if (position >= 0 && position <= frames.size() - 1) {
            notifyItemChanged(position);
        }
    }

    /**
     * Sets the handle's left crop and rebinds its row only when the handle is still in the list.
     */
    private void resizeLeftInside(final int newWidth) {
        leftHandle.setIndicLeftByHead(newWidth);
        int position = frames.indexOf(leftHandle);
        if (position >= 0 && position <= frames.size() - 1) {
            notifyItemChanged(position);
        }
    }

    /**
     * Removes the handle from its clip and from the adapter, then makes the next video frame the
     * handle, cropped dx from its left. The row now at the old position is rebound. Returns false
     * with nothing changed when the handle is not listed or has no next frame.
     */
    private boolean moveLeftForward(final int dx) {
        boolean moved = false;
        int position = frames.indexOf(leftHandle);
        if (position >= 0 && position <= frames.size() - 1) {
            BFrame newLeftHandle = leftHandle.getNextBFrameInVideo();
            if (newLeftHandle != null) {
                leftHandle.bClip.getFramesInClip().remove(leftHandle);
                frames.remove(position);
                notifyItemRemoved(position);
                leftHandle = newLeftHandle;
                leftHandle.setIndicLeftByHead(dx);
                notifyItemChanged(position);
                moved = true;
            }
        }
        return moved;
    }

    /**
     * Removes the handle from its clip and from the adapter, then makes the previous video frame
     * the handle with its right edge at width stand + dx; dx is negative, so 50 + -5 gives 45. The
     * row before the old position is rebound.
     */
    private boolean moveRightBack(final int dx) {
        boolean moved = false;
        int position = frames.indexOf(rightHandle);
        if (position >= 0 && position <= frames.size() - 1) {
            BFrame newRightHandle = rightHandle.getPreBFrameInVideo();
            if (newRightHandle != null) {
                rightHandle.bClip.getFramesInClip().remove(rightHandle);
                frames.remove(position);
                notifyItemRemoved(position);
                rightHandle = newRightHandle;
                rightHandle.setIndicRightByTail(rightHandle.getWidthStand() + dx);
                notifyItemChanged(position - 1);
                moved = true;
            }
        }
        return moved;
    }

    /**
     * Clears the old handle's left crop, then puts the previous video frame at the old handle's
     * index and at the front of that frame's clip list, with its left crop at width stand + dx (50
     * + -5 gives 45). The ruler is not updated here.
     */
    private boolean moveLeftBack(final int dx) {
        boolean moved = false;
        int position = frames.indexOf(leftHandle);
        if (position >= 0 && position <= frames.size() - 1) {
            BFrame newLeftHandle = leftHandle.getPreBFrameInVideo();
            if (newLeftHandle != null) {
                leftHandle.setIndicLeftByHead(0);
                notifyItemChanged(position);
                leftHandle = newLeftHandle;
                leftHandle.setIndicLeftByHead(leftHandle.getWidthStand() + dx);
                frames.add(position, leftHandle);
                notifyItemInserted(position);
                leftHandle.bClip.getFramesInClip().add(0, leftHandle);
                moved = true;
            }
        }
        return moved;
    }

    /**
     * Restores the old handle's full right edge, then puts the next video frame just after it in
     * the adapter list and at the end of its clip list, showing dx pixels. The ruler is not
     * updated here.
     */
    private boolean moveRightForward(final int dx) {
        boolean moved = false;
        int position = frames.indexOf(rightHandle);
        if (position >= 0 && position <= frames.size() - 1) {
            BFrame newRightHandle = rightHandle.getNextBFrameInVideo();
            if (newRightHandle != null) {
                rightHandle.setIndicRightByTail(rightHandle.getWidthStand());
                notifyItemChanged(position);
                rightHandle = newRightHandle;
                rightHandle.setIndicRightByTail(dx);
                frames.add(position + 1, rightHandle);
                notifyItemInserted(position + 1);
                rightHandle.bClip.getFramesInClip().add(rightHandle);
                moved = true;
            }
        }
        return moved;
    }

    public List<BFrame> getFrames() {
        return frames;
    }
}
