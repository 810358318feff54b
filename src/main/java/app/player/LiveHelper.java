package app.player;

/** Text helpers of the streamer's screens. */
public final class LiveHelper {
    private LiveHelper() {
    }

    /** The text cut to at most limit characters, with an ellipsis after a cut when asked. */
    public static String getLimitMedal(String text, int limit, boolean ellipsis) {
        if (text == null || text.length() <= limit) {
            return text;
        }
        return text.substring(0, limit) + (ellipsis ? "..." : "");
    }
}
