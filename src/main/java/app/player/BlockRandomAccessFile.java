/*
 * Wraps RandomAccessFile with one in-memory block, so reads and writes go to a byte array aligned
 * on 65536-byte boundaries instead of straight to the file. position is the pointer the caller
 * sees, filePointer tracks where the underlying file pointer really stands, and bufferStart to
 * bufferEnd is the file range now held in the buffer. seek moves within or reloads the block, the
 * read and write methods work inside it and call seek when they run past bufferEnd, and
 * flushBuffer writes modified bytes back. close flushes before closing the file.
 */
package app.player;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Buffered random access file.
 */
public final class BlockRandomAccessFile extends RandomAccessFile {

    private byte[] buffer;
    private long bufferStart;
    private long bufferEnd;
    /**
     * Highest file offset the current block may grow to through writes; seek sets it to
     * bufferStart plus the buffer length.
     */
    private long bufferLimit;
    /**
     * Where the underlying file pointer actually stands, used to skip redundant super.seek calls.
     */
    private long filePointer;
    private long position;
    /**
     * Set by every write; tells flushBuffer that the bytes from bufferStart to position must be
     * written back.
     */
    private boolean dirty;
    private boolean closed;
    private boolean endOfFile;

    public BlockRandomAccessFile(String name, String mode) throws IOException {
        super(name, mode);
        reset(0);
    }

    /**
     * Allocates at least 65536 bytes, more only for a larger estimate; the constructor passes 0,
     * so the buffer starts as 65536 empty bytes at offset 0.
     */
    private void reset(int pNewFileSizeEstimation) {
        this.closed = false;
        this.dirty = false;
        this.bufferEnd = this.position = this.bufferStart = 0L;
        if (pNewFileSizeEstimation > 65536) {
            this.buffer = new byte[pNewFileSizeEstimation];
        } else {
            this.buffer = new byte[65536];
        }
        this.bufferLimit = 65536L;
        this.endOfFile = false;
        this.filePointer = 0L;
    }

    @Override
    public void close() throws IOException {
        flush();
        closed = true;
        super.close();
    }

    public void flush() throws IOException {
        flushBuffer();
    }

    /**
     * Writes buffer bytes from bufferStart up to position, seeking first only if the real pointer
     * is elsewhere; e.g. bufferStart 65536 and position 65600 writes 64 bytes and leaves
     * filePointer at 65600.
     */
    private void flushBuffer() throws IOException {
        if (dirty) {
            if (filePointer != bufferStart) {
                super.seek(bufferStart);
            }
            int len = (int) (position - bufferStart);
            super.write(buffer, 0, len);
            filePointer = position;
            dirty = false;
        }
    }

    /**
     * Loops because a single read may return fewer bytes than asked; stops when the buffer is full
     * or read reports end of file, then advances filePointer by the count read, which may be 0.
     */
    private int fillBuffer() throws IOException {
        int totalBytesRead = 0;
        int bytesRead = 0;// Number of bytes read.
        int bytesLeft = this.buffer.length;// Number of bytes to read.
        int pos = 0;// Offset to buffer position to write read buffer.
        while (bytesLeft > 0) {
            bytesRead = super.read(buffer, pos, bytesLeft);
            if (bytesRead >= 0) {
                pos += bytesRead;
                bytesLeft -= bytesRead;
                totalBytesRead += bytesRead;
            } else {
                break;
            }
        }
        if (totalBytesRead < 0) {
            if (totalBytesRead < buffer.length) {
                endOfFile = true;
            } else {
                endOfFile = false;
            }
            if (endOfFile) {
                // Pad the remaining buffer with -1 (EOF).
                Arrays.fill(buffer, totalBytesRead, buffer.length, (byte) -1);
            }
        }
        this.filePointer += totalBytesRead;
        return totalBytesRead;
    }

    @Override
    public void seek(long pPosition) throws IOException {
        // A target inside the loaded block only moves position; moving backwards first flushes,
        // because flushBuffer measures the dirty range up to position and would otherwise drop
        // bytes already written.
        if (pPosition < bufferEnd && pPosition >= bufferStart) {
            if (pPosition < position) {
                flushBuffer();
            }
        } else {
            flushBuffer();
            // Rounds down to a 65536-byte boundary, e.g. seeking to 70000 loads the block starting
            // at 65536; bufferEnd then marks how much of it the file actually supplied.
            bufferStart = pPosition & (~65535L);
            bufferLimit = bufferStart + buffer.length;
            if (this.filePointer != this.bufferStart) {
                super.seek(this.bufferStart);
                this.filePointer = bufferStart;
            }
            int bytesRead = fillBuffer();
            this.bufferEnd = this.bufferStart + bytesRead;
        }
        position = pPosition;
    }

    @Override
    public long getFilePointer() {
        return position;
    }

    @Override
    public long length() throws IOException {
        // Counts buffered writes, not yet flushed, that reach past the file's current end.
        return Math.max(position, super.length());
    }

    @Override
    public int read() throws IOException {
        // Past the loaded data, re-seeking to the same position loads the block that holds it; if
        // that block still ends at position, the file has no more bytes and -1 is returned.
        if (position >= bufferEnd) {
            if (endOfFile) {
                return -1;
            }
            seek(position);
            if (position == bufferEnd) {
                return -1;
            }
        }
        int result = buffer[(int) (position - bufferStart)] & 255;
        position += 1L;
        return result;
    }

    @Override
    public int read(byte[] pBuffer) throws IOException {
        return read(pBuffer, 0, pBuffer.length);
    }

    @Override
    public int read(byte[] pBuffer, int pOffset, int pLength) throws IOException {
        if (position >= bufferEnd) {
            if (endOfFile) {
                return -1;
            }
            seek(position);
            if (position == bufferEnd) {
                return -1;
            }
        }
        // Returns at most the bytes left in the current block, so a caller wanting more must call
        // again; e.g. asking for 100 with 40 left gives 40.
        int bytesToRead = Math.min(pLength, (int) (bufferEnd - position));
        int bufferPos = (int) (position - bufferStart);
        System.arraycopy(buffer, bufferPos, pBuffer, pOffset, bytesToRead);
        position += bytesToRead;
        return bytesToRead;
    }

    @Override
    public void write(int value) throws IOException {
        if (position >= bufferEnd) {
            // Writing at the end of the data grows bufferEnd by one while it stays below
            // bufferLimit; otherwise seek loads the block for position first.
            if (endOfFile && bufferEnd < bufferLimit) {
                this.bufferEnd += 1L;
            } else {
                seek(position);
                if (position == bufferEnd) {
                    this.bufferEnd += 1L;
                }
            }
        }
        buffer[(int) (position - bufferStart)] = (byte) value;
        position = (position + 1L);
        dirty = true;
    }

    @Override
    public void write(byte[] pB) throws IOException {
        write(pB, 0, pB.length);
    }

    @Override
    public void write(byte[] pB, int pOffset, int pLength) throws IOException {
        // Loops because writeToBuffer copies only what fits in the current block; each pass may
        // call seek, which flushes the previous block before loading the next.
        while (pLength > 0) {
            int n = this.writeToBuffer(pB, pOffset, pLength);
            pOffset += n;
            pLength -= n;
            dirty = true;
        }
    }

    private int writeToBuffer(byte[] pB, int pOffset, int pLength) throws IOException {
        long writeEnd = bufferEnd;
        if (position >= bufferEnd) {
            // At the end of loaded data the write may fill the block up to bufferLimit; otherwise
            // the block for position is loaded, and writing is limited to its existing data, or to
            // bufferLimit when position is the end of that data.
            if ((endOfFile || position == bufferEnd) && bufferEnd < bufferLimit) {
                writeEnd = bufferLimit;
            } else {
                seek(position);
                writeEnd = bufferEnd;
                if (position == bufferEnd) {
                    writeEnd = bufferLimit;
                }
            }
        }
        int bytesToWrite = Math.min(pLength, (int) (writeEnd - position));
        int bufferPos = (int) (position - bufferStart);
        System.arraycopy(pB, pOffset, buffer, bufferPos, bytesToWrite);
        position += bytesToWrite;
        // Growing bufferEnd keeps newly written bytes readable from the buffer and inside seek's
        // in-block check.
        bufferEnd = Math.max(bufferEnd, position);
        return bytesToWrite;
    }

}
