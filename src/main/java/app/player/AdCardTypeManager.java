package app.player;

/**
 * Holds the feed ad card types' checker that the feed ad module registers when its card types load.
 */
public final class AdCardTypeManager {
    private static final AdCardTypeManager INSTANCE = new AdCardTypeManager();

    private AdCardTypeChecker checker;

    public static AdCardTypeManager getInstance() {
        return INSTANCE;
    }

    public void setChecker(AdCardTypeChecker checker) {
        this.checker = checker;
    }
}
