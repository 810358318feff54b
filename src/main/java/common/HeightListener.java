package common;

/** Hears the new height of the video page's player area. */
public interface HeightListener {
    void setHeight(int height);
}
