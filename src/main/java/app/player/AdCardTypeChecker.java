package app.player;

/**
 * The feed ad card types' checks, which the feed ad module registers with AdCardTypeManager.
 */
public interface AdCardTypeChecker {
    boolean isCancelableV1Type(int cardType);

    boolean isPlayerEnabledType(int cardType);

    boolean isNewCardType(int cardType);

    boolean isNewNoCancelType(int cardType);
}
