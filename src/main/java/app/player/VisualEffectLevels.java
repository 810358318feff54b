package app.player;

/**
 * Between a picture adjustment's intensity and its seek bar's progress. Brightness, saturation
 * and contrast are 1 at rest, 0..2 on a -100..100 bar; sharpening takes twentieths (0..5 on
 * 0..100) and the vignette hundredths (0..1 on 0..100).
 */
public class VisualEffectLevels {

    public static int intensityToProgress(float intensity) {
        return Math.round((intensity - 1f) * 100f);
    }

    public static float progressToIntensity(int progress) {
        return 1f + progress / 100f;
    }

    public static int floatToProgressTwentieth(float value) {
        return Math.round(value * 20f);
    }

    public static float progressToFloatTwentieth(int progress) {
        return progress / 20f;
    }

    public static int floatToProgressHundredth(float value) {
        return Math.round(value * 100f);
    }

    public static float progressToFloatHundredth(int progress) {
        return progress / 100f;
    }
}
