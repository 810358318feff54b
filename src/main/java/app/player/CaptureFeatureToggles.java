/*
 * Holds three independent on/off switches for capture features (caption, filter, record), with
 * plain getters and setters.
 */
package app.player;

import android.support.annotation.NonNull;

/**
 * 采集功能开关：字幕、录制、滤镜，默认全部开启
 */
public class CaptureFeatureToggles {

    private boolean captionEnabled;
    private boolean filterEnabled;
    private boolean recordEnabled;

    /**
     * Every switch starts true, so a new task has all features on until a caller turns one off.
     */
    public CaptureFeatureToggles() {
        captionEnabled = true;
        filterEnabled = true;
        recordEnabled = true;
    }

    public boolean isCaptionEnabled() {
        return captionEnabled;
    }

    public void setCaptionEnabled(boolean captionEnabled) {
        this.captionEnabled = captionEnabled;
    }

    public boolean isRecordEnabled() {
        return recordEnabled;
    }

    public void setRecordEnabled(boolean recordEnabled) {
        this.recordEnabled = recordEnabled;
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints one line per switch in the order caption, record, filter, each ending in a
        // newline.
        return "Enable Caption: " + captionEnabled + "\n"
                + "Enable Record: " + recordEnabled + "\n"
                + "Enable Filter: " + filterEnabled + "\n";
    }
}
