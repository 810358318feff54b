package player;

/**
 * What an ad controller (AdCompactController, AdFullController) asks of the player while an ad
 * plays: the actions of its buttons and the texts it shows.
 */
public interface AdActionCallback {

    void onBack();

    void onSkip();

    void onAdClick();

    void onFullscreenClick();

    /** The remaining time, shown on every tick; empty when there is nothing to count. */
    CharSequence getCountdownText();

    /** A line under the countdown, or null for none. */
    CharSequence getSubtitle();

    /** The controller has left the screen. */
    void onDismiss();
}
