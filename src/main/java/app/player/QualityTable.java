package app.player;

import android.util.SparseIntArray;

/**
 * The quality numbers (qn) that play URLs and page sizes are keyed by, for the app's earlier
 * quality levels 1 to 4 (lowest first); any other expected quality is a qn already.
 */
public final class QualityTable {
    public static final SparseIntArray QUALITY_IDS = new SparseIntArray() {
        @Override
        public int get(int quality) {
            return get(quality, quality);
        }
    };

    static {
        QUALITY_IDS.put(1, 16);
        QUALITY_IDS.put(2, 32);
        QUALITY_IDS.put(3, 64);
        QUALITY_IDS.put(4, 80);
    }
}
