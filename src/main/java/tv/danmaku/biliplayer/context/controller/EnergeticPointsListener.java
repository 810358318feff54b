/*
 * Lets a controller take energetic points for its seek bar and clear them; EMPTY_ENERGETIC_POINTS
 * is a shared empty list used in place of null.
 */
package tv.danmaku.biliplayer.context.controller;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.features.seek.ThumbnailInfo;

public interface EnergeticPointsListener {
    List<ThumbnailInfo.EnergeticPoint> EMPTY_ENERGETIC_POINTS = new ArrayList<>(0);

    void setEnergeticPoints(List<ThumbnailInfo.EnergeticPoint> energeticPoints);

    void clearEnergeticPoints();
}
