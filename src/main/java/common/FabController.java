package common;

/** The video page's top bar controls, which VideoDragHelper hides when the floating play button shows. */
public interface FabController {
    void hideControls(int duration);

    void showControls(int duration);

    void setAdVisible(boolean visible);
}
