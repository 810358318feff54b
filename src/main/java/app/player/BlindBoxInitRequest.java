package app.player;

/**
 * The blind box page's requests, made through the repository that keeps its feeds page count.
 */
public class BlindBoxInitRequest {

    private final BlindBoxSource source = new BlindBoxRepository();

    public BlindBoxSource getSource() {
        return source;
    }
}
