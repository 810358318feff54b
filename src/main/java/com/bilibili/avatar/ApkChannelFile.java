/*
 * Keeps a channel string in the final bytes of an apk and reads or strips it. writeChannel
 * replaces the file's last two bytes with a tail: a little-endian length n+8, the n UTF-8 channel
 * bytes, a length n+2, then MAGIC. readChannelRaw walks this tail backwards from MAGIC.
 * removeChannel copies everything before the tail to a temp file, appends two zero bytes and
 * renames the copy over the apk. A file ending in those zero bytes counts as having no channel.
 */
package com.bilibili.avatar;

import app.player.ErrorReporter2;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 为apk写入渠道信息
 */
class ApkChannelFile {

    private static final byte[] MAGIC = new byte[]{0x40, 0x42, 0x49, 0x4C, 0x49, 0x21};
    /**
     * A file ending in these two zero bytes is treated as carrying no channel.
     */
    private static final byte[] emptyMarker = new byte[]{0x00, 0x00};


    static String readChannel(final File apk) throws Avatar.AvatarError {
        String channel = null;
        try {
            // Returns null when the empty marker ends the file; otherwise a missing or malformed
            // tail becomes code 2101.
            if (!hasEmptyMarker(apk)) {
                channel = readChannelRaw(apk);
            }
        } catch (Exception e) {
            throw new Avatar.AvatarError(e, 2101);
        }
        return channel;
    }

    static void writeChannel(final File apk, final String channel) throws Avatar.AvatarError {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(apk, "rw");
            // Example: channel "abc" writes 11, abc, 5 and MAGIC, 13 bytes starting two bytes
            // before the end, so the file grows by 11.
            raf.seek(apk.length() - 2);
            byte[] channelBytes = channel.getBytes(Charset.forName("UTF-8"));
            // 写入长度
            writeShort(channelBytes.length + 2 + MAGIC.length, raf);
            // 写入渠道
            writeBytes(channelBytes, raf);
            // 写入另一份长度
            writeShort(channelBytes.length + 2, raf);
            // 写入标志
            writeBytes(MAGIC, raf);
        } catch (IOException e) {
            throw new Avatar.AvatarError(e, 2201);
        } finally {
            closeQuietly(raf);
        }
    }

    static void removeChannel(final File apk) throws Avatar.AvatarError {
        File temp = new File(apk.getParentFile(), apk.getName() + "_temp");
        if (temp.exists()) {
            temp.delete();
        }
        try {
            temp.createNewFile();
        } catch (IOException e) {
            throw new Avatar.AvatarError("Can not create temp file.", e, 2302);
        }

        try {
            String channel = readChannelRaw(apk);
            // Tail size, 13 for "abc"; subtracting it leaves the length before writing minus the
            // two replaced bytes.
            long endLength = 2 + channel.getBytes(Charset.forName("UTF-8")).length + 2 + MAGIC.length;

            InputStream in = null;
            OutputStream out = null;
            try {
                long contentLength = apk.length() - endLength;
                in = new FileInputStream(apk);
                out = new FileOutputStream(temp);
                // Taken before buffering wraps the stream so sync() can force the copy to disk
                // before the apk is deleted.
                FileDescriptor outFd = ((FileOutputStream)out).getFD();
                out = new BufferedOutputStream(out);
                byte[] buf = new byte[512 * 8];
                int offset = 0;
                int readLen = 0;
                // Copies full 4096-byte blocks while one still fits: contentLength 10000 copies
                // two blocks to offset 8192, and the last 1808 bytes are read below.
                while (offset <= contentLength - buf.length) {
                    readLen = in.read(buf);
                    out.write(buf, 0, readLen);
                    offset += readLen;
                    out.flush();
                }

                buf = new byte[(int) (contentLength - offset)];
                readLen = in.read(buf);
                out.write(buf, 0, readLen);

                offset += readLen;
                out.flush();
                outFd.sync();

                if (offset != contentLength) {
                    throw new Avatar.AvatarError("File length invalid.", 2301);
                }

                // Restores the original length and makes the result read as channel-less.
                out.write(emptyMarker);
                out.flush();
                outFd.sync();
                apk.delete();
                if (!temp.renameTo(apk)) {
                    throw new Avatar.AvatarError("Rename file fail.", 2305);
                }
            } catch (IOException e) {
                throw new Avatar.AvatarError("IO exception.", e, 2303);
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }

        } catch (Exception e) {
            // AvatarErrors 2301, 2303 and 2305 from above land here too; all are rethrown as 2304
            // unless the apk already ends in the empty marker, in which case the call returns
            // quietly.
            if (!hasEmptyMarker(apk)) {
                throw new Avatar.AvatarError("Bad channel.", e, 2304);
            }
        }
    }

    private static String readChannelRaw(final File apk) throws Exception {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(apk, "r");

            long fileLength = raf.length();
            byte[] buf = new byte[MAGIC.length];
            long offset = fileLength - buf.length;
            raf.seek(offset);
            raf.readFully(buf);
            if (!Arrays.equals(MAGIC, buf)) {
                throw new Exception("Bad channel.");
            }

            // 读两次渠道名长度，避免误判
            offset -= 2;
            raf.seek(offset);
            int channelSize = readShort(raf);
            if (channelSize <= 0) {
                throw new Exception("Bad channel.");
            }
            // Moves back n+2 bytes to the first length; for "abc", the 5 read at the second length
            // leads to the stored 11.
            raf.seek(offset - channelSize);
            int channelSize2 = readShort(raf);
            // The two lengths must differ by MAGIC.length, here 11 - 5 = 6.
            if ((channelSize2 - channelSize) != MAGIC.length) {
                throw new Exception("Bad channel.");
            }

            // 读渠道
            channelSize -= 2;
            // The pointer now sits at the channel start; decoding uses the platform default
            // charset.
            buf = new byte[channelSize];
            raf.readFully(buf);
            return new String(buf);
        } catch (IOException e) {
            ErrorReporter2.report(e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e2) {
                    // ignored
                }
            }
        }
        throw new Exception("Bad channel.");
    }

    /**
     * An unreadable or too-short file is reported and yields false.
     */
    private static boolean hasEmptyMarker(final File apk) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(apk, "r");

            long fileLength = raf.length();
            byte[] buf = new byte[emptyMarker.length];
            long offset = fileLength - buf.length;
            raf.seek(offset);
            raf.readFully(buf);
            return Arrays.equals(emptyMarker, buf);
        } catch (IOException e) {
            ErrorReporter2.report(e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return false;
    }


    /**
     * Low byte first; the short cast makes values from 0x8000 up negative, which readChannelRaw
     * rejects.
     */
    private static short readShort(DataInput in) throws IOException {
        return (short) (in.readUnsignedByte() + (in.readUnsignedByte() << 8));
    }

    /**
     * Bits above 16 are dropped, so a length field past 65535 wraps.
     */
    private static void writeShort(int v, DataOutput out) throws IOException {
        out.write(v >>> 0 & 0xFF);
        out.write(v >>> 8 & 0xFF);
    }

    private static void writeBytes(byte[] bytes, DataOutput out) throws IOException {
        out.write(bytes);
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignore) {
            }
        }
    }

}
