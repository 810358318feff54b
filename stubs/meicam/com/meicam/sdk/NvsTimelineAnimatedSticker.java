package com.meicam.sdk;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/** Stand-in (see NvsObject): a sticker over a span of the timeline, its place and scale. */
public class NvsTimelineAnimatedSticker extends NvsFx {
    /** A sticker's side before scaling, in canonical units. */
    static final float SIDE = 200f;

    final String packageId;
    private long inPoint;
    private long outPoint;
    private float scale = 1f;
    private float rotationZ;
    private final PointF translation = new PointF();

    NvsTimelineAnimatedSticker(String packageId, long inPoint, long duration) {
        this.packageId = packageId;
        this.inPoint = inPoint;
        this.outPoint = inPoint + duration;
    }

    public String getAnimatedStickerPackageId() { return packageId; }
    public long getInPoint() { return inPoint; }
    public long getOutPoint() { return outPoint; }
    public long changeInPoint(long newInPoint) { if (newInPoint < outPoint) inPoint = newInPoint; return inPoint; }
    public long changeOutPoint(long newOutPoint) { if (newOutPoint > inPoint) outPoint = newOutPoint; return outPoint; }
    public void setScale(float scale) { this.scale = scale; }
    public float getScale() { return scale; }
    public void setRotationZ(float degrees) { rotationZ = degrees; }
    public float getRotationZ() { return rotationZ; }
    public void setTranslation(PointF point) { translation.set(point.x, point.y); }
    public PointF getTranslation() { return new PointF(translation.x, translation.y); }
    public void translateAnimatedSticker(PointF offset) { translation.offset(offset.x, offset.y); }

    public void rotateAnimatedSticker(float degrees) { rotationZ = (rotationZ + degrees) % 360; }

    /** Scales around a pivot: the sticker's centre moves away from (or toward) the pivot too. */
    public void scaleAnimatedSticker(float factor, PointF pivot) {
        scale *= factor;
        translation.offset((translation.x - pivot.x) * (factor - 1), (translation.y - pivot.y) * (factor - 1));
    }

    public List<PointF> getBoundingRectangleVertices() {
        return corners(translation, SIDE * scale / 2, SIDE * scale / 2, rotationZ);
    }

    /** The corners top left, bottom left, bottom right, top right of a box (y up), rotated. */
    static List<PointF> corners(PointF centre, float halfWidth, float halfHeight, float degrees) {
        double r = Math.toRadians(degrees);
        float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
        float[][] offsets = {{-halfWidth, halfHeight}, {-halfWidth, -halfHeight}, {halfWidth, -halfHeight}, {halfWidth, halfHeight}};
        List<PointF> points = new ArrayList<>(4);
        for (float[] o : offsets) {
            points.add(new PointF(centre.x + o[0] * cos - o[1] * sin, centre.y + o[0] * sin + o[1] * cos));
        }
        return points;
    }
}
