package app.player;

public interface TapListener {
    void onSingleTap();

    void onDoubleTap();
}
