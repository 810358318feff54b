package app.player;

/**
 * An ad player controller that is told when the network alert goes away, so it closes its own
 * dialog and plays on (AdImaxControlView).
 */
public interface AdVoiceListener {
    void onDismiss();
}
