package com.bilibili.burstlinker;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes an animated GIF (GIF89a): {@code open(width, height, path, loop, threads)} opens the file,
 * {@code addFrames(frames, ...)} adds each bitmap as one frame, {@code close()} ends and closes it. Colours go
 * to one global 256-colour palette (3 bits red, 3 green, 2 blue) and each frame is LZW-coded.
 */
public class BurstLinker {

    /** The most worker threads an encoding may use. */
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private OutputStream out;
    private int width;
    private int height;

    public void open(int width, int height, String path, int loopCount, int threads) throws IOException {
        this.width = width;
        this.height = height;
        out = new BufferedOutputStream(new FileOutputStream(path));
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(width);
        writeShort(height);
        // global colour table of 256 entries, 8 bits per primary
        out.write(0xF7);
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            out.write(((i >> 5) & 7) * 255 / 7);
            out.write(((i >> 2) & 7) * 255 / 7);
            out.write((i & 3) * 255 / 3);
        }
        // NETSCAPE2.0 loop block; 0 loops forever
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(new byte[]{3, 1});
        writeShort(loopCount);
        out.write(0);
    }

    /**
     * Adds each bitmap as a frame at left/top, shown for delayMs. The quantizer and dither types
     * are taken as given: every frame uses the fixed palette, undithered.
     */
    public void addFrames(List<Bitmap> frames, int quantizer, int dither, int left, int top, int delayMs,
                  IProgressListener listener) throws IOException {
        if (out == null) {
            throw new IOException("not initialised");
        }
        for (Bitmap frame : frames) {
            int w = Math.min(frame.getWidth(), width - left);
            int h = Math.min(frame.getHeight(), height - top);
            int[] pixels = new int[w * h];
            frame.getPixels(pixels, 0, w, 0, 0, w, h);
            byte[] indexed = new byte[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                indexed[i] = (byte) ((((p >> 21) & 7) << 5) | (((p >> 13) & 7) << 2) | ((p >> 6) & 3));
            }
            // graphic control: delay in hundredths of a second
            out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
            writeShort(Math.round(delayMs / 10f));
            out.write(0);
            out.write(0);
            out.write(0x2C);
            writeShort(left);
            writeShort(top);
            writeShort(w);
            writeShort(h);
            out.write(0);
            out.write(8);
            byte[] data = lzw(indexed);
            for (int offset = 0; offset < data.length; offset += 255) {
                int n = Math.min(255, data.length - offset);
                out.write(n);
                out.write(data, offset, n);
            }
            out.write(0);
        }
    }

    /** Ends the file and closes it. */
    public void close() {
        if (out == null) {
            return;
        }
        try {
            try {
                out.write(0x3B);
            } finally {
                out.close();
            }
        } catch (IOException ignored) {
        }
        out = null;
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /** GIF's variable-length LZW over 8-bit indexes, codes packed least significant bit first. */
    private static byte[] lzw(byte[] indexed) {
        final int clear = 256;
        final int end = 257;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int[] table = new int[4096 * 256];
        java.util.Arrays.fill(table, -1);
        int codeSize = 9;
        int next = 258;
        int bitBuffer = 0;
        int bitCount = 0;
        // clear code first
        bitBuffer |= clear << bitCount;
        bitCount += codeSize;
        int prefix = -1;
        for (byte b : indexed) {
            int c = b & 0xFF;
            if (prefix < 0) {
                prefix = c;
                continue;
            }
            int key = prefix * 256 + c;
            if (table[key] >= 0) {
                prefix = table[key];
                continue;
            }
            bitBuffer |= prefix << bitCount;
            bitCount += codeSize;
            while (bitCount >= 8) {
                bytes.write(bitBuffer & 0xFF);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
            if (next < 4096) {
                table[key] = next++;
                if (next > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                bitBuffer |= clear << bitCount;
                bitCount += codeSize;
                while (bitCount >= 8) {
                    bytes.write(bitBuffer & 0xFF);
                    bitBuffer >>>= 8;
                    bitCount -= 8;
                }
                java.util.Arrays.fill(table, -1);
                next = 258;
                codeSize = 9;
            }
            prefix = c;
        }
        if (prefix >= 0) {
            bitBuffer |= prefix << bitCount;
            bitCount += codeSize;
            while (bitCount >= 8) {
                bytes.write(bitBuffer & 0xFF);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
            if (next >= (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
        }
        bitBuffer |= end << bitCount;
        bitCount += codeSize;
        while (bitCount > 0) {
            bytes.write(bitBuffer & 0xFF);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
        return bytes.toByteArray();
    }
}
