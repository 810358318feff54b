package com.bilibili.studio.videoeditor.nvsstreaming;

import java.util.ArrayList;
import java.util.List;

/**
 * The volumes of the music that a theme brings: each one added is registered, and an enabled one
 * is set on the timeline's theme music.
 */
public class EditNvsVolumeManager {
    private final NvsStreamingController controller;
    private final List<EditNvsVolume> volumes = new ArrayList<>();

    public EditNvsVolumeManager(NvsStreamingController controller) {
        this.controller = controller;
    }

    /** A new volume, enabled at full level on both channels. */
    public EditNvsVolume createNvsVolume() {
        return new EditNvsVolume();
    }

    public void addVolume(EditNvsVolume volume) {
        volumes.add(volume);
        EditNvsTimeline timeline = controller.getTimelineWrapper();
        if (volume.getEnable() && timeline != null) {
            timeline.setThemeMusicVolume(volume);
        }
    }

    public void clearVolumes() {
        volumes.clear();
    }
}
