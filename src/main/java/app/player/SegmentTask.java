/*
 * Callable for one part of an entry's download, reporting bytes and index.
 */
package app.player;

import java.util.concurrent.Callable;

public interface SegmentTask extends Callable<Void> {
    long getDownloadedBytes();
    int getSegmentIndex();
}
