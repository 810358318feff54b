/*
 * Abstract factory for a Path built from start and end coordinates.
 */
package app.player;

import android.graphics.Path;

public abstract class PathFactory {
    public abstract Path createPath(float xs, float ys, float xe, float ye);
}
