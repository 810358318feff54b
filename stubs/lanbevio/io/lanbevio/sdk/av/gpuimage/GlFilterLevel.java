/*
 * Stand-in for the streaming SDK's beauty filter at a level (the smoothing strength); it keeps the
 * level.
 */
package io.lanbevio.sdk.av.gpuimage;

public class GlFilterLevel extends GlFilter {
    private final int level;

    public GlFilterLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
