/*
 * Cubic ease-in-out from b over change c and duration d: it gives b at t=0, b+c/2 at t=d/2 and b+c
 * at t=d.
 */
package app.player;

public final class Easing {

    public static float easeInOutCubic(float t, float b, float c, float d) {
        t /= d / 2;
        if (t < 1) {
            return c / 2 * t * t * t + b;
        }
        t -= 2;
        return c / 2 * (t * t * t + 2) + b;
    }
}
