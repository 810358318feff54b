/*
 * Turns font sources into read-only memory-mapped ByteBuffers. mapUri maps a content URI directly.
 * mapResource first copies a raw resource into a uniquely named cache file through copyResource
 * and copyStream, maps that file, and then deletes it. Failures come back as null or false rather
 * than as exceptions, and closeQuietly closes streams without reporting errors.
 */
package app.player;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.RestrictTo;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FontFileUtil {

    /**
     * Creates a new empty temp file in the cache directory.
     *
     * @param context A {@link Context}
     * @return the created {@link File}, or null if none could be created.
     */
    @Nullable
    public static File createTempFontFile(Context context) {
        // Each name combines the process id, the thread id and a counter, for example
        // .font1234-56-0 up to .font1234-56-99, so concurrent threads pick different names.
        // createNewFile fails when the name already exists, and after 100 failed attempts the
        // method returns null.
        final String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(context.getCacheDir(), prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) { /* keep trying if possible */ }
        }
        return null;
    }

    /**
     * Maps the file read-only into memory.
     *
     * @param file  a file to be mmaped
     */
    @Nullable
    @RequiresApi(19 /* VERSION_CODES.KITKAT */)
    private static ByteBuffer mapFile(File file) {
        try {
            try (FileInputStream fis = new FileInputStream(file)) {
                FileChannel channel = fis.getChannel();
                final long size = channel.size();
                // Maps the whole file from offset 0; the mapping stays valid after the stream and
                // its channel are closed.
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Utility method to get ByteBuffer from Uri
     */
    @Nullable
    @RequiresApi(19 /* VERSION_CODES.KITKAT */)
    public static ByteBuffer mapUri(Context context,
            CancellationSignal cancellationSignal, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        // Returns null when the resolver yields no descriptor, or when opening, sizing or mapping
        // fails. The cancellation signal is handed to openFileDescriptor.
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r",
                cancellationSignal)) {
            if (pfd == null) return null;
            try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = fis.getChannel();
                final long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Nullable
    @RequiresApi(19 /* VERSION_CODES.KITKAT */)
    public static ByteBuffer mapResource(Context context, Resources res, int id) {
        // The temp file is deleted in finally even after a successful map. The mapping keeps the
        // data readable, because deleting a mapped file on Linux does not unmap it.
        File tmpFile = createTempFontFile(context);
        if (tmpFile != null) {
            try {
                if (copyResource(tmpFile, res, id)) {
                    return mapFile(tmpFile);
                }
            } finally {
                tmpFile.delete();
            }
        }
        return null;
    }

    /**
     * Copy the input stream into the given file.
     *
     * @param is  input stream to copy from.
     */
    public static boolean copyStream(File outFile, InputStream is) {
        boolean result = false;
        // StrictMode allows disk writes on this thread only while the copy runs, and the previous
        // policy is restored in finally.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream os = null;
        try {
            // Overwrites the file rather than appending to it. The method returns true only when
            // the input was read to end of stream; on an error a partial copy may remain in the
            // file.
            os = new FileOutputStream(outFile, false);
            byte[] buffer = new byte[1024];
            int readLen = 0;
            while ((readLen = is.read(buffer)) != -1) {
                os.write(buffer, 0, readLen);
            }
            result = true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: "
                    + e.getMessage());
        } finally {
            closeQuietly(os);
            StrictMode.setThreadPolicy(oldPolicy);
        }
        return result;
    }

    /**
     * Closes the resource stream even if copying throws, because copyStream closes only its output
     * stream.
     */
    public static boolean copyResource(File file, Resources resources, int id) {
        InputStream is = null;
        try {
            is = resources.openRawResource(id);
            return copyStream(file, is);
        } finally {
            closeQuietly(is);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }
}
