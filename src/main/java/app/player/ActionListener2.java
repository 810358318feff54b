package app.player;

/** An action to run later, such as after a layout pass. */
public interface ActionListener2 {
    void onAction();
}
