/*
 * Uses FrameListAdapter in trimmed mode, so ruler durations use trimmed clip lengths, and measures
 * the pixel span from the first to the last content frame.
 */
package app.player;

import android.support.v7.widget.RecyclerView;

import com.bilibili.studio.videoeditor.bean.BFrame;

import java.util.List;

public class TrimFrameAdapter extends FrameListAdapter {


    public TrimFrameAdapter(RecyclerView recyclerView, List<BFrame> frames) {
        super(recyclerView, frames);
        setTrimmed(true);
    }

    /**
     * Needs applyClips to have set content frames and measureTotalWidth to have assigned posInRv;
     * otherwise getFirstFrame can be null.
     */
    public int getTrimWidth() {
        return getLastFrame().posInRv + getLastFrame().indicRight - getFirstFrame().posInRv;
    }

}
