package app.player;

public class Easing2 {
    /** cubic ease out - decelerating to the end value */
    public static float easeOutCubic(float t, float b, float c, float d) {
        // t becomes t/d - 1, so t = 0 yields b and t = d yields b + c.
        return c * ((t = t / d - 1) * t * t + 1) + b;
    }

    /** cubic ease in/out - slow in and out */
    public static float easeInOutCubic(float t, float b, float c, float d) {
        return (t /= d / 2) < 1 ? c / 2 * t * t * t + b : c / 2 * ((t -= 2) * t * t + 2) + b;
    }
}
