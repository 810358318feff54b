/*
 * Snaps a requested thumbnail size to one of a fixed list of standard sizes, grouped by aspect
 * ratio. getThumbnailSize maps a ratio code to one of three results: the raw rounded size, a
 * search by the request's own aspect ratio, or a search for a fixed ratio. Both searches walk the
 * shared list in order and take the first matching entry at least as wide as the request. Failing
 * that they take the last matching entry, and failing that the request itself.
 */
package com.bilibili.lib.image;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailSizes {

    /**
     * Mutable and package-wide, and ImageConfig.Builder.build appends to it. The search follows
     * insertion order, so within each ratio group entries must stay in ascending width.
     */
    static final List<Point> sizes = new ArrayList<>();

    static {
        sizes.add(new Point(90, 90));
        sizes.add(new Point(180, 180));
        sizes.add(new Point(270, 270));
        sizes.add(new Point(360, 360));

        sizes.add(new Point(84, 112));
        sizes.add(new Point(126, 168));
        sizes.add(new Point(210, 280));
        sizes.add(new Point(336, 448));
        sizes.add(new Point(504, 672));

        sizes.add(new Point(80, 50));
        sizes.add(new Point(120, 75));
        sizes.add(new Point(160, 100));
        sizes.add(new Point(200, 125));
        sizes.add(new Point(320, 200));
        sizes.add(new Point(480, 300));
        sizes.add(new Point(640, 400));
        sizes.add(new Point(360, 106));
        sizes.add(new Point(720, 212));
        sizes.add(new Point(1080, 318));
        sizes.add(new Point(1440, 424));
        sizes.add(new Point(672, 140));
        sizes.add(new Point(1344, 280));

    }


    /**
     * Ratio codes 1 to 5 select aspect ratios 4.8, 3.4, 1.6, 0.75 and 1; any code other than
     * these, 0 and -1 throws IllegalArgumentException. Example: 100x100 with code 5 skips 90x90 as
     * too narrow and takes 180x180, while 400x400 finds nothing wide enough and returns 360x360.
     */
    public static Point getThumbnailSize(float width, float height, int ratio) {
        Point thumbSize = new Point(Math.round(width), Math.round(height));
        if (ratio == 0) {
            return new Point(Math.round(width), Math.round(height));
        } else if (ratio == -1) {
            return findClosestSize(thumbSize);
        } else {
            float rRatio;
            switch (ratio) {
                case 1:
                    rRatio = 4.8f;
                    break;
                case 2:
                    rRatio = 3.4f;
                    break;
                case 3:
                    rRatio = 1.6f;
                    break;
                case 4:
                    rRatio = 0.75f;
                    break;
                case 5:
                    rRatio = 1f;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown ratio");
            }
            return findClosestSizeForRatio(thumbSize, rRatio);
        }
    }

    static Point findClosestSizeForRatio(Point point, float ratio) {
        // Ratios under 0.01 skip the search and return the input; getThumbnailSize never passes
        // one.
        if (ratio < 0.01f) {
            return point;
        }
        Point closestPoint = point;
        final int thumbOriginWidth = point.x;
        final int size = sizes.size();
        for (int i = 0; i < size; i++) {
            Point contestant = sizes.get(i);
            float contestantRatio = 1f * contestant.x / contestant.y;
            if (Math.abs(contestantRatio - ratio) < 0.01f) {
                // falls back to the last size of this ratio when none is wide enough
                closestPoint = contestant;
                if (thumbOriginWidth <= contestant.x) {
                    break;
                }
            }
        }
        return closestPoint;
    }

    static Point findClosestSize(Point thumbSize) {
        Point closestPoint = thumbSize;
        // A zero height yields an infinite or NaN ratio that isSameRatio never matches, so the
        // input comes back unchanged.
        float ratio = 1f * thumbSize.x / thumbSize.y;
        final int thumbOriginWidth = thumbSize.x;
        final int size = sizes.size();
        for (int i = 0; i < size; i++) {
            Point contestant = sizes.get(i);
            float contestantRatio = 1f * contestant.x / contestant.y;
            if (isSameRatio(ratio, contestantRatio)) {
                // falls back to the last size of this ratio when none is wide enough
                closestPoint = contestant;
                if (thumbOriginWidth <= contestant.x) {
                    break;
                }
            }
        }
        return closestPoint;
    }

    /**
     * Near-square requests match only near-square entries. Any other ratio matches entries within
     * 0.1 of it, so 1.05 can still match a square entry.
     */
    static boolean isSameRatio(float ratio, float contestant) {
        return (Math.abs(ratio - 1) < 0.01f && Math.abs(contestant - 1) < 0.01f)
                ||
                (Math.abs(ratio - 1) >= 0.01f && Math.abs(ratio * 100 - contestant * 100) < 10);
    }
}
