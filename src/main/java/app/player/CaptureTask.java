/*
 * Describes one capture session: an id stamped from the clock, a status, the caller name, and
 * optional background music and mission info. It also owns duration limits and feature toggles,
 * created with their defaults. Subclasses reach caller, limits and toggles directly as protected
 * fields. Toggles have no setter and are changed through the returned object.
 */
package app.player;

import com.bilibili.studio.videoeditor.capture.data.BGMInfo;
import com.bilibili.studio.videoeditor.capture.web.CaptureSchema;

public class CaptureTask {

    private long taskId;
    private BGMInfo bgmInfo;
    private CaptureSchema.MissionInfo missionInfo;
    private int status;

    // 调用方，默认为 "contribution"
    protected String caller = "contribution";
    protected DurationLimits durationLimits;
    protected CaptureFeatureToggles featureToggles;

    public CaptureTask() {
        // The id is the wall-clock time in milliseconds at construction.
        taskId = System.currentTimeMillis();
        status = 0;
        durationLimits = new DurationLimits();
        featureToggles = new CaptureFeatureToggles();
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getCaller() {
        return caller;
    }

    /**
     * Calls equals on the caller field, so caller must not be null; after setCaller(null) this
     * throws.
     */
    public boolean isContribution() {
        return caller.equals("contribution");
    }

    public void setDurationLimits(DurationLimits durationLimits) {
        this.durationLimits = durationLimits;
    }

    public DurationLimits getDurationLimits() {
        return this.durationLimits;
    }

    public CaptureFeatureToggles getFeatureToggles() {
        return featureToggles;
    }

    public void setMissionInfo(CaptureSchema.MissionInfo missionInfo) {
        this.missionInfo = missionInfo;
    }

    public CaptureSchema.MissionInfo getMissionInfo() {
        return missionInfo;
    }

    public void setBgmInfo(BGMInfo bgmInfo) {
        this.bgmInfo = bgmInfo;
    }

    public BGMInfo getBgmInfo() {
        return bgmInfo;
    }

    @Override
    public String toString() {
        return "task id: " + taskId + "\n"
                + "status: " + status + "\n"
                + "caller: " + caller + "\n";
    }
}
