/*
 * Builds a horizontal RecyclerView strip of clip thumbnails, with invisible spacer items at both
 * ends and between clips. applyClips joins each clip's frames into one list and puts a divider
 * after every clip but the last. It records the first and last content frames, then hands the list
 * to setFrames. setFrames wraps the list in one head and one tail spacer, recomputes the ruler and
 * refreshes the view. Binding crops each thumbnail to the span between its indicLeft and
 * indicRight. updateRuler maps the pixel span between the spacers to the summed clip durations.
 * The FrameProvider getFrames exposes only the dividers.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BFrame;
import com.bilibili.studio.videoeditor.bean.BRuler;
import com.bilibili.studio.videoeditor.help.widget.FrameProvider;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class FrameListAdapter extends RecyclerView.Adapter<FrameListAdapter.FrameViewHolder> implements FrameProvider {


    Context           context;
    /**
     * Clips from the latest applyClips; updateRuler sums their durations and returns null while
     * EditUtils.isListEmpty reports this list empty.
     */
    private List<BClip> clips;
    RecyclerView recyclerView;

    private FrameImageLoader thumbLoader;

    /**
     * Before setFrames this is the constructor's list as given; afterwards it is the padded list,
     * with the head spacer first and the tail spacer last.
     */
    List<BFrame> frames;
    /**
     * Dividers built by the latest applyClips; cleared at the start of each call and returned by
     * the FrameProvider getFrames.
     */
    private List<BFrame> dividers = new ArrayList<>();
    /**
     * First and last content items, taken before the head and tail spacers are added; an empty
     * clip list leaves the previous values in place.
     */
    private BFrame firstFrame;
    private BFrame lastFrame;
    private BRuler ruler = new BRuler();

    /**
     * Passed to BClip.getDuration when the ruler sums clip lengths; TrimFrameAdapter sets it to
     * true.
     */
    private boolean trimmed;

    /**
     * Width stand given to each new divider; it only affects dividers built by later applyClips
     * calls.
     */
    private int dividerWidth;

    public static final int defaultWidth = VideoUtils.dpToPx(35);

    // Shifts the view left by the indicator offset and resizes its parent to the visible width.
    public static void positionIndicator(View child, int left, int width) {
        // Negative x hides the first indicLeft pixels, and the parent is narrowed to the width;
        // e.g. indicLeft 10 and indicRight 60 give a 50-pixel parent showing thumbnail pixels 10
        // to 60.
        child.setX(0 - left);
        ViewParent parent = child.getParent();
        ViewGroup parentGroup = (ViewGroup) parent;
        ViewGroup.LayoutParams childIndicatorParams = parentGroup.getLayoutParams();
        // Layout params are only reassigned when the width differs, so rebinding an unchanged item
        // requests no new layout.
        if (childIndicatorParams.width != width) {
            childIndicatorParams.width = width;
            parentGroup.setLayoutParams(childIndicatorParams);
        }
    }

    public FrameListAdapter(RecyclerView recyclerView, @Nullable List<BFrame> frames) {
        this.recyclerView = recyclerView;
        context = recyclerView.getContext();
        thumbLoader = new FrameImageLoader(context);
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing before
        // data arrives.
        this.frames = frames == null ? new ArrayList<>() : frames;
    }

    @Override
    @NonNull
    public FrameListAdapter.FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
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

        // Spacer items keep their slot width but hide the thumbnail and load no image.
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

    public void setFrames(List<BFrame> frames) {
        List<BFrame> list = new ArrayList<>();
        // Each spacer is half the screen width minus one pixel, so content can scroll to about the
        // strip's centre; a 1080-pixel screen gives 539-pixel spacers.
        int frameWidth = VideoUtils.getScreenWidth(recyclerView.getContext()) / 2;
        BFrame head = new BFrame("head" + System.currentTimeMillis());
        head.setWidthStand(frameWidth - 1);
        head.isHead = true;
        list.add(head);
        list.addAll(frames);
        BFrame tail = new BFrame("tail:" + System.currentTimeMillis());
        tail.setWidthStand(frameWidth - 1);
        tail.isTail = true;
        list.add(tail);
        this.frames = list;
        // updateRuler also assigns every item's posInRv through measureTotalWidth, and it runs
        // before the view is told to rebind.
        updateRuler();
        notifyDataSetChanged();
    }

    public List<BClip> getClips() {
        return clips;
    }


    public void setClips(List<BClip> clips) {
        applyClips(clips, false);
    }

    public void applyClips(List<BClip> clips, boolean isTrim) {
        this.clips = clips;

        dividers.clear();
        List<BFrame> frames = new ArrayList<>();
        if (clips != null) {
            for (int clipIndex = 0; clipIndex < clips.size(); clipIndex++) {
                BClip clip = clips.get(clipIndex);
                List<BFrame> bFrames = clip.getFramesInClip();
                frames.addAll(bFrames);
                // A divider follows every clip except the last. It points at the next clip and
                // stores the previous clip's id, so clips A and B give A's frames, divider(bClip
                // B, pre id A), then B's frames.
                if (clipIndex < clips.size() - 1) {
                    BClip nextClip = clips.get(clipIndex + 1);
                    BFrame divider = new BFrame("divider:" + System.currentTimeMillis());
                    divider.setWidthStand(dividerWidth);
                    divider.isDivider = true;
                    divider.bClip = nextClip;
                    divider.setPreBClipId(clip.id);
                    // In trim mode each divider is given theme role 4.
                    if (isTrim) {
                        divider.setRoleInTheme(4);
                    }
                    frames.add(divider);
                    dividers.add(divider);
                }
            }
        }
        if (frames.size() > 0) {
            firstFrame = frames.get(0);
            lastFrame = frames.get(frames.size() - 1);
        }
        setFrames(frames);
    }

    public BFrame getFirstFrame() {
        return firstFrame;
    }

    public BFrame getLastFrame() {
        return lastFrame;
    }

    /**
     * Sets each item's posInRv to the running total of visible widths before it and returns the
     * sum; visible widths 539, 50, 50, 539 give posInRv 0, 539, 589, 639 and a total of 1178.
     */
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
     * startOffset is the head spacer's width stand. distance is the total visible width minus the
     * head and tail width stands, so 1178 with two 539 spacers gives 100. duration is the sum of
     * the clip durations, using the trimmed flag.
     */
    public BRuler updateRuler() {
        if (EditUtils.isListEmpty(frames) || EditUtils.isListEmpty(clips)) {
            return null;
        }
        BFrame firstFrame = frames.get(0);
        BFrame lastFrame = frames.get(frames.size() - 1);
        ruler.startOffset = firstFrame.getWidthStand();
        int totalWidth = measureTotalWidth();
        ruler.distance = totalWidth - firstFrame.getWidthStand() - lastFrame.getWidthStand();
        long totalDuration = 0;
        for (BClip clip : clips) {
            totalDuration += clip.getDuration(trimmed);
        }
        ruler.duration = totalDuration;
        return ruler;
    }

    public BRuler getRuler() {
        return ruler;
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
    }

    public int getDividerWidth() {
        return dividerWidth;
    }

    /**
     * Returns the full padded item list, whereas the getFrames override returns only the dividers.
     */
    public List<BFrame> getFrames2() {
        return this.frames;
    }

    @Override
    public List<BFrame> getFrames() {
        return dividers;
    }

    public void setTrimmed(boolean trimmed) {
        this.trimmed = trimmed;
    }
}
