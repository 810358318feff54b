package tv.danmaku.videoplayer.core.danmaku;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which pieces of a video's danmaku (ranges of its timeline, per cid) have been read, and how many
 * pieces the video has, so that a piece is read once; and the play position that the next piece is
 * read from.
 */
public final class DanmakuManager {

    private static final DanmakuManager INSTANCE = new DanmakuManager();

    private final Map<Long, List<int[]>> ranges = new HashMap<>();
    private final Map<Long, long[]> pieces = new HashMap<>();
    private long position;

    public static DanmakuManager getInstance() {
        return INSTANCE;
    }

    public synchronized void markRange(long cid, int start, int end) {
        List<int[]> read = ranges.get(cid);
        if (read == null) {
            read = new ArrayList<>();
            ranges.put(cid, read);
        }
        read.add(new int[]{start, end});
    }

    public synchronized boolean contains(long cid, int position) {
        List<int[]> read = ranges.get(cid);
        if (read != null) {
            for (int[] range : read) {
                if (position >= range[0] && position <= range[1]) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void setPieceInfo(long cid, int count, long pieceLength) {
        pieces.put(cid, new long[]{count, pieceLength});
    }

    /** A cid's danmaku is read again from the server next time (its video's player closed). */
    public synchronized void removeCidDanmaku(long cid) {
        ranges.remove(cid);
        pieces.remove(cid);
    }

    /** The player seeked: the next piece is read from this position (ms). */
    public synchronized void seekTo(long position) {
        this.position = position;
    }

    /** Another page plays: its danmaku are read from its start. */
    public synchronized void onPageChanged() {
        position = 0;
    }
}
