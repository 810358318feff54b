package app.player;

import android.graphics.Point;

import com.bilibili.studio.videoeditor.bean.BClip;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps between timeline times (microseconds) and positions in the clip strip (pixels): each clip
 * covers [inPoint, outPoint) of the timeline and [x, y] of the strip (its frames' positions), and
 * times inside a clip map linearly onto its span.
 */
public class ClipTimeMapper {
    private List<BClip> clips = new ArrayList<>();

    public void setClips(List<BClip> clips) {
        this.clips = clips == null ? new ArrayList<>() : clips;
    }

    public int startPosition() {
        return clips.isEmpty() ? 0 : clips.get(0).getPositionInRv().x;
    }

    public int endPosition() {
        return clips.isEmpty() ? 0 : clips.get(clips.size() - 1).getPositionInRv().y;
    }

    /** The strip position of a timeline time; times past the ends map to the ends. */
    public int positionAtTime(long time) {
        if (clips.isEmpty()) return 0;
        for (BClip clip : clips) {
            if (time < clip.getOutPoint()) return map(clip, Math.max(time, clip.getInPoint()));
        }
        return endPosition();
    }

    /** The timeline time at a strip position; positions past the ends map to the ends. */
    public long timeAtPosition(int position) {
        if (clips.isEmpty()) return 0;
        for (BClip clip : clips) {
            Point span = clip.getPositionInRv();
            if (position < span.y) {
                if (position <= span.x || span.y == span.x) return clip.getInPoint();
                return clip.getInPoint() + (long) ((clip.getOutPoint() - clip.getInPoint()) * ((position - span.x) / (double) (span.y - span.x)));
            }
        }
        return clips.get(clips.size() - 1).getOutPoint();
    }

    /** The strip position of a timeline time inside the clip with this id; 0 if there's no such clip. */
    public int clipTimeToPosition(long time, String clipId) {
        for (BClip clip : clips) {
            if (clip.id.equals(clipId)) return map(clip, Math.max(clip.getInPoint(), Math.min(time, clip.getOutPoint())));
        }
        return 0;
    }

    private static int map(BClip clip, long time) {
        Point span = clip.getPositionInRv();
        long length = clip.getOutPoint() - clip.getInPoint();
        if (length <= 0) return span.x;
        return span.x + (int) ((span.y - span.x) * ((time - clip.getInPoint()) / (double) length));
    }
}
