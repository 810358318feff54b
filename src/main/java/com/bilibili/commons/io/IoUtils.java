package com.bilibili.commons.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Stream helpers: closing without throwing, copying, reading a whole stream, writing data.
 */
public final class IoUtils {
    private static final int BUFFER_SIZE = 8192;

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException | RuntimeException ignored) {
                // quietly
            }
        }
    }

    public static void closeQuietly(Closeable... closeables) {
        if (closeables != null) {
            for (Closeable c : closeables) {
                closeQuietly(c);
            }
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeStream(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeAll(Closeable... closeables) {
        closeQuietly(closeables);
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long count = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static long copy(Reader in, Writer out) throws IOException {
        char[] buffer = new char[BUFFER_SIZE];
        long count = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /** Exactly size bytes of the stream. */
    public static byte[] toByteArray(InputStream in, int size) throws IOException {
        byte[] data = new byte[size];
        int offset = 0;
        int n;
        while (offset < size && (n = in.read(data, offset, size - offset)) != -1) {
            offset += n;
        }
        if (offset != size) {
            throw new IOException("Unexpected read size. current: " + offset + ", expected: " + size);
        }
        return data;
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        return toByteArray(in);
    }

    public static String toString(InputStream in) throws IOException {
        return toString(in, "UTF-8");
    }

    public static String toString(InputStream in, String charset) throws IOException {
        StringWriter sw = new StringWriter();
        copy(new InputStreamReader(in, Charset.forName(charset == null ? "UTF-8" : charset)), sw);
        return sw.toString();
    }

    public static String readString(InputStream in) throws IOException {
        return toString(in);
    }

    public static void write(byte[] data, OutputStream out) throws IOException {
        if (data != null) {
            out.write(data);
        }
    }

    public static void write(String data, OutputStream out) throws IOException {
        if (data != null) {
            out.write(data.getBytes("UTF-8"));
        }
    }

    public static void writeBytes(byte[] data, OutputStream out) throws IOException {
        write(data, out);
    }
}
