package app.player;

/**
 * The size an image is decoded or scaled to. A scale type of 2 crops to fill both sides (center
 * crop); any other fits inside them. Unless orientation aware, the short side is matched with the
 * short side and the long with the long.
 */
public class DecodeSize {
    public int width;
    public int height;
    public int scaleType;
    public boolean orientationAware;
}
