/*
 * Byte output stream that keeps data in a list of arrays instead of one growing buffer, so growing
 * never copies bytes already written. Writes fill the current chunk and allocate a larger one when
 * it runs out; count is the total bytes written and chunkOffset is where the current chunk starts
 * within that total. toByteArray joins the chunks into one array, and the toString variants decode
 * that array. State changes happen under the object's monitor.
 */
package app.player;

import com.bilibili.commons.ArrayUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 按块存储数据的字节输出流.
 */
public class ChunkedByteArrayStream extends OutputStream {

  private static final byte[] EMPTY_BYTES = ArrayUtils.EMPTY_BYTE_ARRAY;

  /**
   * Chunks in write order; the current chunk is the last one added and the only one that can still
   * have free space.
   */
  private final List<byte[]> chunks = new ArrayList<>();
  private byte[] currentChunk;
  private int chunkOffset;
  private int count;

  private int chunkIndex;
  private boolean writable = true;

  public ChunkedByteArrayStream() {
    this(1024);
  }

  public ChunkedByteArrayStream(int size) {
    // A size of 0 is allowed: the first chunk is then empty, and the first write(int) calls
    // addChunk(1), which allocates max(0, 1) = 1 byte.
    if (size < 0) {
      throw new IllegalArgumentException("Negative initial size: " + size);
    }

    synchronized (this) {
      this.addChunk(size);
    }
  }

  private void addChunk(int newTotal) {
    if (chunkIndex < chunks.size() - 1) {
      chunkOffset += currentChunk.length;
      chunkIndex++;
      currentChunk = chunks.get(chunkIndex);
    } else {
      if (currentChunk == null) {
        chunkOffset = 0;
      } else {
        // The new chunk is the larger of double the current chunk and newTotal minus the current
        // chunk's start. Example: empty stream with the default 1024-byte chunk and a 3000-byte
        // write: 1024 bytes fill the first chunk, then newTotal is 3000 and chunkOffset 0, so the
        // second chunk gets max(2048, 3000) = 3000 bytes and starts at offset 1024.
        newTotal = Math.max(currentChunk.length << 1, newTotal - chunkOffset);
        chunkOffset += currentChunk.length;
      }

      chunkIndex++;
      currentChunk = new byte[newTotal];
      chunks.add(currentChunk);
    }
  }

  @Override
  public void write(byte[] b, int off, int len) {
    // The off + len < 0 test catches int overflow when both values are large and positive.
    if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
      throw new IndexOutOfBoundsException();
    }

    if (len != 0) {
      synchronized (this) {
        int newCount = count + len;
        int remaining = len;
        // Next free index inside the current chunk; when the chunk is full it equals the chunk
        // length, so the first copyLen is 0 and the loop moves straight to a new chunk.
        int inCurrentChunkPos = count - chunkOffset;

        while (remaining > 0) {
          int copyLen = Math.min(remaining, currentChunk.length - inCurrentChunkPos);
          // off + len - remaining is the next source index, so each pass continues where the
          // previous copy stopped.
          System.arraycopy(b, off + len - remaining, currentChunk, inCurrentChunkPos, copyLen);
          remaining -= copyLen;
          if (remaining > 0) {
            addChunk(newCount);
            inCurrentChunkPos = 0;
          }
        }

        count = newCount;
      }
    }
  }

  @Override
  public synchronized void write(int b) {
    int inCurrentChunkPos = count - chunkOffset;
    // A full chunk is replaced before storing, so the byte always lands at a valid index.
    if (inCurrentChunkPos == currentChunk.length) {
      addChunk(count + 1);
      inCurrentChunkPos = 0;
    }

    currentChunk[inCurrentChunkPos] = (byte) b;
    count++;
  }

  @Override
  public void close() throws IOException {}

  public synchronized byte[] toByteArray() {
    int remaining = count;
    // An empty stream returns the shared empty array rather than a new one.
    if (remaining == 0) {
      return EMPTY_BYTES;
    } else {
      byte[] newBuf = new byte[remaining];
      int pos = 0;

      for (byte[] buf : chunks) {
        // The last chunk is usually only partly filled, so each copy is capped by the bytes still
        // owed.
        int c = Math.min(buf.length, remaining);
        System.arraycopy(buf, 0, newBuf, pos, c);
        pos += c;
        remaining -= c;
        if (remaining == 0) {
          break;
        }
      }

      return newBuf;
    }
  }

  /**
   * 使用默认字符集解码
   *
   * @see ChunkedByteArrayStream#toStringWithCharsetName(String)
   */
  @Override
  @Deprecated
  public String toString() {
    return new String(this.toByteArray(), Charset.defaultCharset());
  }

  /**
   * 使用指定名称的字符集解码
   *
   * @param charsetName
   * @return
   * @throws UnsupportedEncodingException
   */
  public String toStringWithCharsetName(String charsetName) throws UnsupportedEncodingException {
    return new String(this.toByteArray(), charsetName);
  }

  /**
   * 使用指定字符集解码
   *
   * @param charset
   * @return
   */
  public String toStringWithCharset(Charset charset) {
    return new String(this.toByteArray(), charset);
  }
}
