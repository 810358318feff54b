package app.player;

public interface OnTextEventListener {

    /**
     * An edit panel ("image", "text", "filter") reports its result: 1 confirmed, 0 cancelled.
     */
    void onEditResult(String panel, int result);

    /**
     * The panel's exit animation has ended, with the same result; the host removes the panel.
     */
    void onEditFinish(String panel, int result);

    /**
     * The text panel has closed, with the same result.
     */
    void onPanelClosed(String panel, int result);
}
