package app.player;

/**
 * The player state that an ad's imax link carries: the play position and the business id.
 */
public interface PlayerInfoProvider {
    long getPosition();

    String getBizId();
}
