package app.player;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Reads one upload chunk of a file: the bytes from an offset into the buffer. */
public class ChunkReader {
    /** Returns the number of bytes read, or -1 at the end of the file. */
    public static int readChunk(RandomAccessFile file, long offset, byte[] buffer) throws IOException {
        file.seek(offset);
        return file.read(buffer);
    }
}
