/*
 * Base for block-based byte codecs. Subclasses implement processEncode and processDecode, which
 * write output into a CodecContext's growable buffer; this class drives them and drains the
 * result. encode and decode call the subclass once with the real input and once more with length
 * -1 as an end-of-input call, then copy out what was written. All per-call state lives in the
 * context, so each call works on its own fresh context. getEncodedLength predicts the output size
 * from the block sizes and line settings.
 */
package app.player;

import java.util.Arrays;

abstract class ByteBlockCodec {
    private final int inputBlockSize;
    protected final byte padValue = (byte) 61;
    private final int outputBlockSize;
    protected final int lineLength;
    private final int lineSeparatorSize;

    /**
     * Per-call state. Output sits in buffer between readPos (next byte to read) and pos (next byte
     * to write); the bit work areas, modulus, eof and line position are read and written by the
     * subclasses.
     */
    static class CodecContext {
        int ibitWorkArea;
        long lbitWorkArea;
        byte[] buffer;
        int pos;
        int readPos;
        boolean eof;
        int currentLinePos;
        int modulus;

        CodecContext() {
        }

        @Override
        public String toString() {
            return String.format("%s[buffer=%s, currentLinePos=%s, eof=%s, ibitWorkArea=%s, lbitWorkArea=%s, modulus=%s, pos=%s, readPos=%s]", new Object[]{getClass().getSimpleName(), Arrays.toString(this.buffer), Integer.valueOf(this.currentLinePos), Boolean.valueOf(this.eof), Integer.valueOf(this.ibitWorkArea), Long.valueOf(this.lbitWorkArea), Integer.valueOf(this.modulus), Integer.valueOf(this.pos), Integer.valueOf(this.readPos)});
        }
    }

    abstract void processDecode(byte[] bArr, int i, int i2, CodecContext codecContext);

    abstract void processEncode(byte[] bArr, int i, int i2, CodecContext codecContext);

    protected abstract boolean isAlphabetByte(byte b);

    /**
     * lineLength is rounded down to a whole multiple of chunkSize: with chunkSize 4, 76 stays 76
     * and 78 becomes 76. Line breaking stays off (0) unless lineLength and lineSeparatorSize are
     * both positive.
     */
    protected ByteBlockCodec(int unitBytes, int chunkSize, int lineLength, int lineSeparatorSize) {
        this.inputBlockSize = unitBytes;
        this.outputBlockSize = chunkSize;
        boolean useChunking = lineLength > 0 && lineSeparatorSize > 0;
        if (useChunking) {
            this.lineLength = (lineLength / chunkSize) * chunkSize;
        } else {
            this.lineLength = 0;
        }
        this.lineSeparatorSize = lineSeparatorSize;
    }

    int available(CodecContext context) {
        // Counts bytes written but not yet read; it is 0 while no buffer is allocated.
        return context.buffer != null ? context.pos - context.readPos : 0;
    }

    protected int getDefaultBufferSize() {
        return 8192;
    }

    /**
     * Grows by one step per call. First use allocates getDefaultBufferSize() bytes and resets both
     * positions; later calls double the length, copy the old bytes and leave pos and readPos
     * unchanged.
     */
    private byte[] ensureBuffer(CodecContext context) {
        if (context.buffer == null) {
            context.buffer = new byte[getDefaultBufferSize()];
            context.pos = 0;
            context.readPos = 0;
        } else {
            byte[] b = new byte[(context.buffer.length * 2)];
            System.arraycopy(context.buffer, 0, b, 0, context.buffer.length);
            context.buffer = b;
        }
        return context.buffer;
    }

    protected byte[] ensureCapacity(int minCapacity, CodecContext context) {
        // Grows only when the write position plus minCapacity would pass the array length.
        if (context.buffer == null || context.buffer.length < context.pos + minCapacity) {
            return ensureBuffer(context);
        }
        return context.buffer;
    }

    /**
     * Copies up to len of the available bytes. Once everything written has been read, the buffer
     * is dropped, so the next ensureCapacity starts a fresh default-size one. With no buffer it
     * returns -1 after eof and 0 otherwise.
     */
    int readBuffer(byte[] b, int offset, int len, CodecContext context) {
        if (context.buffer != null) {
            int c = Math.min(available(context), len);
            System.arraycopy(context.buffer, context.readPos, b, offset, c);
            context.readPos += c;
            if (context.readPos >= context.pos) {
                context.buffer = null;
            }
            return c;
        }
        return context.eof ? -1 : 0;
    }

    public byte[] encode(byte[] pArray) {
        // Null and empty input come back as the same reference, not as a new array.
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        CodecContext context = new CodecContext();
        processEncode(pArray, 0, pArray.length, context);
        processEncode(pArray, 0, -1, context);
        byte[] buf = new byte[context.pos];
        // Reading everything also releases the context's buffer.
        readBuffer(buf, 0, buf.length, context);
        return buf;
    }

    public byte[] decode(byte[] pArray) {
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        CodecContext context = new CodecContext();
        processDecode(pArray, 0, pArray.length, context);
        processDecode(pArray, 0, -1, context);
        // The result is sized to the unread bytes only.
        byte[] result = new byte[(context.pos - context.readPos)];
        readBuffer(result, 0, result.length, context);
        return result;
    }

    /**
     * Returns true at the first byte that equals the pad value or belongs to the subclass
     * alphabet; a null array gives false.
     */
    protected boolean containsAlphabetOrPad(byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        for (byte element : arrayOctet) {
            if (61 == element || isAlphabetByte(element)) {
                return true;
            }
        }
        return false;
    }

    public long getEncodedLength(byte[] pArray) {
        // Rounds input up to whole blocks. With inputBlockSize 3, outputBlockSize 4 and 10 bytes,
        // (10+3-1)/3 = 4 blocks give 16 bytes. With lineLength 8 and a 2-byte separator,
        // (8+16-1)/8 = 2 lines add 4, for 20. A separator is counted for every started line, the
        // last one included.
        long len = ((long) (((pArray.length + this.inputBlockSize) - 1) / this.inputBlockSize)) * ((long) this.outputBlockSize);
        if (this.lineLength > 0) {
            return len + ((((long) this.lineLength) + len) - 1) / ((long) this.lineLength)
                    * ((long) this.lineSeparatorSize);
        }
        return len;
    }
}
