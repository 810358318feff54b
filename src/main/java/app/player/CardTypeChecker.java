package app.player;

/**
 * Stand-in for the ad module's checks of an ad card's data type, which AdRouter passes through.
 * There is no ad service here, so no ad data type is enabled, visible, supported or allowed.
 */
public final class CardTypeChecker {
    private static final CardTypeChecker INSTANCE = new CardTypeChecker();

    public static CardTypeChecker getInstance() {
        return INSTANCE;
    }

    public boolean isTypeEnabled(int dataType) {
        return false;
    }

    public boolean isTypeVisible(int dataType) {
        return false;
    }

    public boolean isTypeSupported(int dataType) {
        return false;
    }

    public boolean isTypeAllowed(int dataType) {
        return false;
    }
}
