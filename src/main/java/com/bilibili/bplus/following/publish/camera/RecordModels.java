package com.bilibili.bplus.following.publish.camera;

/**
 * The camera screen's recording roles: a Recordable is the control that the photograph layout
 * hands out as its recording subscriber (its record button).
 */
public final class RecordModels {
    private RecordModels() {
    }

    public interface Recordable {
    }
}
