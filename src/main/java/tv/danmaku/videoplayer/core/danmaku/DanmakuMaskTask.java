/*
 * Reads a mask stream segment by segment, gunzips each segment and passes it to the MaskTask
 * parser. The stream starts with a header: the four bytes MASK, version 1, flags and a positive
 * entry count. After it come one pair of longs per entry, a presentation time in ms and a byte
 * offset. Header and table are read only when none is cached or byteOffset is 0; otherwise the
 * stream's next bytes are taken as the segment at startSegmentIndex. seek picks that segment, sets
 * both values and sets aborted, which ends a running segment loop.
 */
package tv.danmaku.videoplayer.core.danmaku;

import android.util.Log;

import com.bilibili.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import tv.danmaku.android.log.BLog;

public class DanmakuMaskTask extends MaskTask {
    private DanmakuMaskTask.MaskHeader header;
    /**
     * Entry table in file order; each entry's index is its list position, and seek searches it for
     * offsets.
     */
    private List<DanmakuMaskTask.Segment2> segments;
    /**
     * Scratch buffer reused between segments within one parseSegment call; it is cleared in
     * finally, so every call starts without one.
     */
    private byte[] buffer;
    /**
     * Written by seek and read when the segment loop starts; volatile makes a write from seek
     * visible to a parseSegment running on another thread.
     */
    private volatile int startSegmentIndex = 0;

    public DanmakuMaskTask() {
        // Each segment is gunzipped inside parseSegment; the inherited gzipEnabled flag is set
        // false here.
        this.gzipEnabled = false;
    }

    @Override
    protected void setSegmentDuration(long duration) {
        // The argument is ignored; Long.MAX_VALUE keeps segmentDuration positive, which seek
        // requires before it does anything.
        this.segmentDuration = 9223372036854775807L;
    }

    @Override
    protected void parseSegment(long timeMs, DataInputStream stream) throws MaskTask.LoadSegmentException {
        try {
            // With no cached header, or when reading from byte offset 0, the header is parsed from
            // the stream, and any failed check logs and throws LoadSegmentException.
            if (this.header == null || this.byteOffset == 0L) {
                byte[] magicBytes = new byte[4];
                stream.readFully(magicBytes);
                String magic = new String(magicBytes, Charset.defaultCharset());
                if (!"MASK".equals(magic)) {
                    BLog.e("DanmakuMaskTask", "头部4字节读取失败");
                    throw new MaskTask.LoadSegmentException("header MASK err");
                }

                int version = stream.readInt();
                if (version != 1) {
                    BLog.e("DanmakuMaskTask", "头部版本号不为1");
                    throw new MaskTask.LoadSegmentException("header version is't 1");
                }

                int flags = stream.readInt();
                int entryNum = stream.readInt();
                if (entryNum <= 0) {
                    BLog.e("DanmakuMaskTask", "没有帧数据");
                    throw new MaskTask.LoadSegmentException("header no entryNum");
                }

                DanmakuMaskTask.MaskHeader newHeader = new DanmakuMaskTask.MaskHeader();
                newHeader.magic = magic;
                newHeader.version = version;
                newHeader.flags = flags;
                newHeader.entryNum = entryNum;
                this.header = newHeader;
            }

            if (this.segments == null || this.byteOffset == 0L) {
                DanmakuMaskTask.MaskHeader maskHeader;
                if ((maskHeader = this.header) == null) {
                    BLog.e("DanmakuMaskTask", "没有文件头数据");
                    throw new MaskTask.LoadSegmentException("mask header not exist");
                }

                List<DanmakuMaskTask.Segment2> segmentList = Collections.synchronizedList(new ArrayList<DanmakuMaskTask.Segment2>());
                DanmakuMaskTask.Segment2 previous = null;

                // Worked example of the length rule: offsets 100, 350 and 900 give lengths 250 and
                // 550, and the last entry keeps length 0.
                for (int i = 0; i < maskHeader.entryNum; ++i) {
                    DanmakuMaskTask.Segment2 segment = new DanmakuMaskTask.Segment2(stream.readLong(), stream.readLong());
                    // the length of a segment is the distance to the next segment's offset
                    if (previous != null) {
                        previous.length = (int) (segment.offset - previous.offset);
                    }

                    if (segmentList.add(segment)) {
                        // The index stored here is what seek later copies into startSegmentIndex.
                        segment.index = segmentList.size() - 1;
                    } else {
                        segment = previous;
                    }

                    previous = segment;
                }

                if (segmentList.size() > 0) {
                    this.segments = segmentList;
                }
            }

            DanmakuMaskTask.MaskHeader maskHeader;
            List<DanmakuMaskTask.Segment2> segmentList;
            if ((maskHeader = this.header) != null && (segmentList = this.segments) != null && !segmentList.isEmpty()) {
                // Starts at the segment chosen by the last seek, or at 0; only the local index
                // advances, and startSegmentIndex is left unchanged.
                int index = this.startSegmentIndex;

                // released or aborted (seek sets aborted) stops the loop before the next segment.
                while (index < segmentList.size() && !this.released && !this.aborted) {
                    DanmakuMaskTask.Segment2 segment = segmentList.get(index);
                    DataInputStream segmentStream;
                    if (segment.length <= 0) {
                        // unknown length: read everything that is left in the stream
                        if (this.buffer == null) {
                            // 100 KiB first pass; once it fills up, its bytes move into a
                            // ByteArrayOutputStream of twice that size, and later reads go through
                            // the buffer into that stream.
                            this.buffer = new byte[102400];
                        }

                        ByteArrayOutputStream overflow = null;
                        int filled = 0;

                        while (true) {
                            while (!this.released && !this.aborted) {
                                if (overflow == null) {
                                    int remaining;
                                    if ((remaining = this.buffer.length - filled) == 0) {
                                        overflow = new ByteArrayOutputStream(this.buffer.length + this.buffer.length);
                                        overflow.write(this.buffer, 0, this.buffer.length);
                                    } else {
                                        int read = stream.read(this.buffer, filled, remaining);
                                        // A read of 0 or -1 ends collection, as do release and
                                        // abort; the bytes gathered so far are still decompressed.
                                        if (read <= 0) {
                                            break;
                                        }

                                        filled += read;
                                    }
                                } else {
                                    int read = stream.read(this.buffer, 0, this.buffer.length);
                                    if (read <= 0) {
                                        break;
                                    }

                                    overflow.write(this.buffer, 0, read);
                                }
                            }

                            DanmakuMaskTask.ByteArrayStream byteStream;
                            if (overflow == null) {
                                byteStream = new DanmakuMaskTask.ByteArrayStream(this.buffer, 0, filled);
                            } else {
                                byteStream = new DanmakuMaskTask.ByteArrayStream(overflow.toByteArray());
                                IOUtils.closeQuietly(overflow);
                            }

                            // The whole remainder is decompressed as one gzip stream; a payload
                            // that is not gzip raises an IOException, which is rethrown as
                            // LoadSegmentException.
                            segmentStream = new DataInputStream(new GZIPInputStream(byteStream));
                            break;
                        }
                    } else {
                        // An existing buffer is reused when it can hold the segment; otherwise
                        // readSegment returns an array of exactly segment.length bytes, which then
                        // serves later segments.
                        if (this.buffer == null || this.buffer.length < segment.length) {
                            this.buffer = readSegment(stream, segment.length);
                        } else {
                            stream.readFully(this.buffer, 0, segment.length);
                        }
                        segmentStream = new DataInputStream(new GZIPInputStream(new DanmakuMaskTask.ByteArrayStream(this.buffer, 0, segment.length)));
                    }

                    super.parseSegment(timeMs, segmentStream);
                    ++index;
                }

                return;
            }

            Log.e("DanmakuMaskTask", "头部信息、帧数据列表未找到或异常");
            // Reached when the header or the entry table is absent or empty.
            throw new MaskTask.LoadSegmentException("header exception");
        } catch (EOFException e) {
        } catch (IOException e) {
            // End of input anywhere above, even inside the header, returns quietly through the
            // EOFException catch; other I/O errors become LoadSegmentException carrying the
            // exception's text.
            throw new MaskTask.LoadSegmentException("demuxer io exception:" + e.toString());
        } finally {
            // Runs on every exit: the scratch buffer is dropped and the stream closed, so each
            // call consumes its stream.
            this.buffer = null;
            IOUtils.closeQuietly(stream);
        }

    }

    @Override
    public void seek(long seekMills) {
        Log.d("DanmakuMaskTask", "seek seekMills:" + seekMills);
        // Does nothing while released, before prepared, or when segmentDuration is not positive.
        if (!this.released && this.prepared && this.segmentDuration > 0L) {
            this.seekTime = seekMills;
            // aborted stops the parseSegment loop and its unknown-length read; pending handler
            // messages are removed and threads waiting on waitLock are woken.
            this.aborted = true;
            this.skipCount = 0;
            this.handler.removeCallbacksAndMessages(null);
            synchronized (this.waitLock) {
                this.waitLock.notifyAll();
            }

            // Buffered frames and the current frame are discarded before the new position is
            // chosen.
            this.clearFrames();
            if (this.currentFrame != null) {
                this.recycleFrame(this.currentFrame);
                this.currentFrame = null;
            }

            DanmakuMaskTask.Segment2 segment = this.selectFrame(seekMills);
            // With no table or no match, offset and index fall back to 0, so the next parseSegment
            // reads the header from the start.
            this.byteOffset = 0L;
            this.startSegmentIndex = 0;
            if (segment != null) {
                this.byteOffset = segment.offset;
                this.startSegmentIndex = segment.index;
            }

            Log.d("DanmakuMaskTask", "seek out mHttpRangeStart:" + this.byteOffset + ",mStartSegmentIndex:" + this.startSegmentIndex);
        }

    }

    /**
     * Reads exactly length bytes in chunks of up to 8 KiB, and a stream that ends early throws
     * EOFException; the output's initial capacity is capped at 100 KiB.
     */
    private static byte[] readSegment(DataInputStream stream, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 102400));
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int read = stream.read(chunk, 0, Math.min(chunk.length, remaining));
            if (read < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }

    /**
     * Walks entries in list order, so it relies on ascending pts, and keeps the last entry before
     * seekMills. At the first entry at or after seekMills, that entry wins if it starts less than
     * 1500 ms later or if no earlier entry exists. Example with entries at 0, 5000 and 10000 ms:
     * seeking to 4000 gives 5000, 3000 gives 0 and 20000 gives 10000. A null or empty table gives
     * null.
     */
    private DanmakuMaskTask.Segment2 selectFrame(long seekMills) {
        List<DanmakuMaskTask.Segment2> segmentList = this.segments;
        if (segmentList != null) {
            DanmakuMaskTask.Segment2 selected = null;

            for (DanmakuMaskTask.Segment2 segment : segmentList) {
                if (segment.ptsTimeMs < seekMills) {
                    selected = segment;
                } else {
                    // prefer the following segment when it starts within 1.5 seconds
                    if (segment.ptsTimeMs - seekMills < 1500L || selected == null) {
                        selected = segment;
                    }

                    BLog.d("DanmakuMaskTask", "entry.ptsTimeMs:" + selected.ptsTimeMs + ", seekMills:" + seekMills);
                    return selected;
                }
            }
            return selected;
        }

        return null;
    }

    /**
     * ByteArrayInputStream with its two constructors; the offset form reads a range of the shared
     * buffer without copying it.
     */
    static class ByteArrayStream extends ByteArrayInputStream {
        public ByteArrayStream(byte[] buf) {
            super(buf);
        }

        public ByteArrayStream(byte[] buf, int offset, int length) {
            super(buf, offset, length);
        }
    }

    /**
     * Values from the stream header; entryNum sets how many table entries are read.
     */
    static class MaskHeader {
        public String magic;
        public int version;
        public int flags;
        public int entryNum;
    }

    /**
     * One table entry: pts in ms, byte offset, list position and compressed length, which stays 0
     * for the last entry so that the rest of the stream is read.
     */
    static class Segment2 {
        public long ptsTimeMs;
        public long offset;
        public int index;
        public int length;

        public Segment2(long ptsTimeMs, long offset) {
            this.ptsTimeMs = ptsTimeMs;
            this.offset = offset;
        }
    }
}
