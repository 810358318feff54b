package app.player;

import java.io.InputStream;

/**
 * A danmaku document to parse, as a stream.
 */
public class StreamSource {

    private final InputStream stream;

    public StreamSource(InputStream stream) {
        this.stream = stream;
    }

    public InputStream getStream() {
        return stream;
    }
}
