package app.player;

/**
 * The controls over a card's inline player (EndCardController and its subclasses). They ask their
 * listener for the play position and tell it of a click on the player and of a mute toggle.
 */
public interface FollowingControls {

    interface Listener {
        int getDuration();

        int getCurrentPosition();

        /**
         * A click on the player (not on the mute icon).
         */
        void onReport();

        void onMuteChanged(boolean isMute);
    }
}
