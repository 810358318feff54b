package app.player;

/**
 * The feed ad card styles that are drawn natively: the inline player cards (type 27, its V1 and new
 * forms), which FeedAdDelegate gives a normal holder only, no dynamic one.
 */
public final class FeedStyleRegistry {
    private static final FeedStyleRegistry INSTANCE = new FeedStyleRegistry();

    public static FeedStyleRegistry getInstance() {
        return INSTANCE;
    }

    public boolean isNativeStyle(int styleId) {
        return styleId == 215 || styleId == 216 || styleId == 227;
    }
}
