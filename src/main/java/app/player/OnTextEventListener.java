package app.player;

public interface OnTextEventListener {

    /**
     * Called with the text and a size on add and remove.
     */
    void onTextAdded(String text,int size);

    void onTextRemoved(String text,int size);
}
