package app.player;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Provides buffering of reads and writes to the file system. Pending writes are written out by
 * flush() or close().
 */
public final class BufferedRandomAccessFile extends RandomAccessFile {

  /**
   * 2^16 = 65536 bytes. BuffMask_ clears the low 16 bits, so position 70000 maps to a block
   * starting at 65536.
   */
  static final int LogBuffSz_ = 16; // 64K buffer
  public static final int BuffSz_ = (1 << LogBuffSz_);
  static final long BuffMask_ = ~(((long) BuffSz_) - 1L);

  private boolean dirty_; // true iff unflushed bytes exist
  private boolean closed_; // true iff the file is closed
  private long curr_; // current position in file
  private long lo_, hi_; // bounds on characters in "buff"
  private byte[] buff_; // local buffer
  private long maxHi_; // this.lo + this.buff.length
  private boolean hitEOF_; // buffer contains last file block?
  private long diskPos_; // disk position

  public BufferedRandomAccessFile(String name, String mode) throws IOException {
    super(name, mode);
    reset(0);
  }

  /**
   * A size above BuffSz_ enlarges the buffer, but maxHi_ stays at BuffSz_ until the first seek.
   */
  private void reset(int size) {
    closed_ = false;
    dirty_ = false;
    lo_ = hi_ = 0;
    curr_ = 0;
    maxHi_ = BuffSz_;
    buff_ = (size > BuffSz_) ? new byte[size] : new byte[BuffSz_];
    hitEOF_ = false;
    diskPos_ = 0L;
  }

  /**
   * Flush must come before super.close(), or pending buffered writes are lost.
   */
  @Override public void close() throws IOException {
    this.flush();
    this.closed_ = true;
    super.close();
  }

  public void flush() throws IOException {
    this.flushBuffer();
  }

  private void flushBuffer() throws IOException {
    if (this.dirty_) {
      // After reads the underlying pointer may differ from lo_, so it is moved back before writing
      // the block.
      if (this.diskPos_ != this.lo_) super.seek(this.lo_);
      // Writes only the bytes from lo_ up to curr_.
      int len = (int) (this.curr_ - this.lo_);
      super.write(this.buff_, 0, len);
      this.diskPos_ = this.curr_;
      this.dirty_ = false;
    }
  }

  /*
   * Read at most "this.buffer.length" bytes into this.buffer, returning the
   * number of bytes read. If the return result is less than
   * "this.buffer.length", then EOF was read.
   */
  private int fillBuffer() throws IOException {
    int cnt = 0;
    int rem = this.buff_.length;
    while (rem > 0) {
      int n = super.read(this.buff_, cnt, rem);
      if (n < 0) break;
      cnt += n;
      rem -= n;
    }
    if ((cnt < 0) && (cnt < this.buff_.length)) {
      this.hitEOF_ = true;
      Arrays.fill(this.buff_, cnt, this.buff_.length, (byte) -1);
    }
    // diskPos_ mirrors the underlying pointer so that later seeks can be skipped when it already
    // matches.
    this.diskPos_ += cnt;
    return cnt;
  }

  /*
   * This method positions <code>this.curr</code> at position <code>pos</code>. If
   * <code>pos</code> does not fall in the current buffer, it flushes the current
   * buffer and loads the correct one.
   */
  @Override public void seek(long pos) throws IOException {
    // hi_ is exclusive, so a pos equal to hi_ also loads a new block.
    if (pos >= this.hi_ || pos < this.lo_) {
      // seeking outside of current buffer -- flush and read
      this.flushBuffer();
      this.lo_ = pos & BuffMask_;
      // maxHi_ limits how far writes may grow the buffer beyond the bytes read.
      this.maxHi_ = this.lo_ + this.buff_.length;
      if (this.diskPos_ != this.lo_) {
        super.seek(this.lo_);
        this.diskPos_ = this.lo_;
      }
      int n = this.fillBuffer();
      this.hi_ = this.lo_ + n;
    } else {
      // seeking inside current buffer -- no read required
      if (pos < this.curr_) {
        // if seeking backwards, flush the pending bytes first
        this.flushBuffer();
      }
    }
    this.curr_ = pos;
  }

  @Override public long getFilePointer() {
    return this.curr_;
  }

  @Override public long length() throws IOException {
    // Counts bytes written into the buffer beyond the on-disk end before they are flushed.
    return Math.max(this.curr_, super.length());
  }

  @Override public int read() throws IOException {
    if (this.curr_ >= this.hi_) {
      // test for EOF
      if (this.hitEOF_) return -1;

      // slow path -- read another buffer
      this.seek(this.curr_);
      // If the reload left curr_ == hi_, no byte exists here: end of file.
      if (this.curr_ == this.hi_) return -1;
    }
    byte res = this.buff_[(int) (this.curr_ - this.lo_)];
    this.curr_++;
    // Masking makes byte 0xFF return 255 rather than -1, which means EOF.
    return ((int) res) & 0xFF; // convert byte -> int
  }

  @Override public int read(byte[] b) throws IOException {
    return (this.read(b, 0, b.length));
  }

  @Override public int read(byte[] b, int off, int len) throws IOException {
    if (this.curr_ >= this.hi_) {
      // test for EOF
      if (this.hitEOF_) return -1;

      // slow path -- read another buffer
      this.seek(this.curr_);
      if (this.curr_ == this.hi_) return -1;
    }
    // Never crosses the buffer end, so callers may receive fewer than len bytes.
    len = Math.min(len, (int) (this.hi_ - this.curr_));
    int buffOff = (int) (this.curr_ - this.lo_);
    System.arraycopy(this.buff_, buffOff, b, off, len);
    this.curr_ += len;
    return len;
  }

  @Override public void write(int b) throws IOException {
    if (this.curr_ >= this.hi_) {
      // At end of file the buffer grows one byte per write up to maxHi_ without touching disk.
      if (this.hitEOF_ && this.hi_ < this.maxHi_) {
        // at EOF -- bump "hi"
        this.hi_++;
      } else {
        // slow path -- write current buffer; read next one
        this.seek(this.curr_);
        if (this.curr_ == this.hi_) {
          // appending to EOF -- bump "hi"
          this.hi_++;
        }
      }
    }
    this.buff_[(int) (this.curr_ - this.lo_)] = (byte) b;
    this.curr_++;
    this.dirty_ = true;
  }

  @Override public void write(byte[] b) throws IOException {
    this.write(b, 0, b.length);
  }

  /**
   * Loops because writeAtMost stops at the buffer end; each pass may flush and load the next
   * block.
   */
  @Override public void write(byte[] b, int off, int len) throws IOException {
    while (len > 0) {
      int n = this.writeAtMost(b, off, len);
      off += n;
      len -= n;
      this.dirty_ = true;
    }
  }

  /*
   * Copy at most "len" bytes from "b" starting at position "off" into the
   * buffer, and return the number of bytes written.
   */
  private int writeAtMost(byte[] b, int off, int len) throws IOException {
    if (this.curr_ >= this.hi_) {
      // Unlike write(int), hi_ jumps straight to maxHi_, so the whole rest of the buffer becomes
      // writable.
      if (this.hitEOF_ && this.hi_ < this.maxHi_) {
        // at EOF -- bump "hi"
        this.hi_ = this.maxHi_;
      } else {
        // slow path -- write current buffer; read next one
        this.seek(this.curr_);
        if (this.curr_ == this.hi_) {
          // appending to EOF -- bump "hi"
          this.hi_ = this.maxHi_;
        }
      }
    }
    len = Math.min(len, (int) (this.hi_ - this.curr_));
    int buffOff = (int) (this.curr_ - this.lo_);
    System.arraycopy(b, off, this.buff_, buffOff, len);
    this.curr_ += len;
    return len;
  }
}
