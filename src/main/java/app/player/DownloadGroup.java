/*
 * Groups download entries for display ordering; COMPARATOR calls compareGroup on the second group
 * with the first, so each implementation's order comes out reversed.
 */
package app.player;

import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.util.Comparator;

public interface DownloadGroup {

    Comparator<DownloadGroup> COMPARATOR = new Comparator() {
        @Override
        public int compare(Object o, Object o1) {
            return this.compareGroups((DownloadGroup)o, (DownloadGroup)o1);
        }

        public int compareGroups(DownloadGroup g1, DownloadGroup g2) {
            // A null on either side returns 1, so the first argument sorts after the second.
            return g1 != null && g2 != null ? g2.compareGroup(g1) : 1;
        }
    };


    int compareGroup(DownloadGroup group);

    long getTimestamp();

    void addEntry(VideoDownloadEntry entry);
}
