package app.player;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a GIF's frame timing: read walks the file's blocks (without decoding the pictures) and
 * keeps each frame's delay from its graphic control extension.
 */
public class GifDecoder {
    private final List<Integer> delays = new ArrayList<>();

    /** @return the number of frames read; a stream that is not a GIF gives 0. */
    public int read(InputStream input) {
        delays.clear();
        try {
            InputStream in = new BufferedInputStream(input);
            byte[] header = new byte[6];
            if (readFully(in, header) < 6 || header[0] != 'G' || header[1] != 'I' || header[2] != 'F') {
                return 0;
            }
            skip(in, 4);
            int packed = in.read();
            skip(in, 2);
            if ((packed & 0x80) != 0) {
                skip(in, 3 * (1 << ((packed & 7) + 1)));
            }
            int delay = 0;
            int block;
            while ((block = in.read()) != -1 && block != 0x3B) {
                if (block == 0x21) {
                    int label = in.read();
                    if (label == 0xF9) {
                        in.read();
                        in.read();
                        // Delays are in hundredths of a second, low byte first.
                        delay = (in.read() | (in.read() << 8)) * 10;
                        skip(in, 2);
                    } else {
                        skipSubBlocks(in);
                    }
                } else if (block == 0x2C) {
                    skip(in, 8);
                    int imagePacked = in.read();
                    if ((imagePacked & 0x80) != 0) {
                        skip(in, 3 * (1 << ((imagePacked & 7) + 1)));
                    }
                    in.read();
                    skipSubBlocks(in);
                    delays.add(delay);
                    delay = 0;
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            ErrorReporter2.report(e);
        }
        return delays.size();
    }

    /** The frame's delay in milliseconds; -1 for a frame the file doesn't have. */
    public long getDelay(int frame) {
        return frame >= 0 && frame < delays.size() ? delays.get(frame) : -1;
    }

    private static void skipSubBlocks(InputStream in) throws IOException {
        int size;
        while ((size = in.read()) > 0) {
            skip(in, size);
        }
    }

    private static void skip(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() == -1) return;
                skipped = 1;
            }
            count -= skipped;
        }
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n < 0) break;
            total += n;
        }
        return total;
    }
}
