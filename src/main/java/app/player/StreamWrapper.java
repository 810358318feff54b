package app.player;

import java.io.FilterInputStream;
import java.io.InputStream;

/** A stream read through to the one it wraps (StreamUtil.sliceStream's slices). */
class StreamWrapper extends FilterInputStream {
    StreamWrapper(InputStream in) {
        super(in);
    }
}
