/*
 * Single-method callback that hands a CaptureRecordTask to its receiver as a result.
 */
package app.player;

public interface ResultCallback4 {
    void onResult(CaptureRecordTask task);
}
