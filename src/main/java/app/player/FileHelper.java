/*
 * Static helpers for the recording cache directory and some plain file work. prepareCacheDir
 * chooses the app's external files directory, or the internal one when that is unavailable, and
 * stores ".../video_edit/recordvideocache/" in a static field. getCacheDir and createVideoFile
 * reuse that stored path. createVideoFile returns a timestamped .mp4 path inside it. The other
 * helpers delete a file on a background task, read a stream into one string, unpack a zip archive
 * into a directory, and check whether a file parses as XML.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class FileHelper {
    /**
     * Holds a path ending in "/". It is set on the first prepare call and never reset during the
     * process.
     */
    private static String cacheDir = null;

    public static void prepareCacheDir(Context context) {
        if (cacheDir == null) {
            // Passing null asks for the root of the app-specific external files directory. That
            // directory can be null, for example when external storage is not mounted.
            File file = context.getExternalFilesDir(null);
            if (file == null) {
                file = context.getFilesDir();
            }
            String path = file.getAbsolutePath() + "/video_edit/recordvideocache/";
            File cache = new File(path);
            if (!cache.exists()) {
                cache.mkdir();
            }

            // Cached only inside the null check, so later calls keep the first path even if the
            // context changes.
            cacheDir = path;
        }
    }

    public static String getCacheDir(Context context) {
        if (cacheDir == null) {
            prepareCacheDir(context);
        }

        return cacheDir;
    }

    public static String createVideoFile(Context context) {
        if (cacheDir == null) {
            prepareCacheDir(context);
        }

        File mediaStorageDir = new File(cacheDir);
        // mkdirs creates every missing level of the path. If the directory is still absent after
        // that, the method returns null instead of a path.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.e("FileUtil", "Failed to make directory");
            return null;
        }

        // Create a media file name
        String timeStamp = formatTimestamp();
        // The pattern yyyyMMddHHmmss yields 14 digits, so the name is those digits plus ".mp4".
        // Two calls within the same second produce the same path.
        String captureFilePath = mediaStorageDir.getPath() + File.separator + timeStamp + ".mp4";
        File file = new File(captureFilePath);
        if (file.exists()) {
            // Removes a file already at that name, for example one from an earlier call in the
            // same second. Only the path is returned and no file is created.
            file.delete();
        }
        return file.getAbsolutePath();
    }


    public static String formatTimestamp() {
        // A new formatter is made on each call because SimpleDateFormat is not safe to share
        // across threads. The fixed locale keeps the output independent of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                // The existence check runs on the caller's thread, while the delete runs later on
                // a bolts background executor. The method returns before the file is gone, and the
                // delete result is not reported.
                bolts.Task.callInBackground(() -> {
                    try {
                        file.delete();
                    } catch (SecurityException e) {
                        ErrorLogger2.log(e);
                    }
                    return null;
                });
            }
        }
    }

    public static String readStream(InputStream inStream) throws IOException {
        // No charset is given, so the platform default charset decodes the bytes.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
        StringBuffer buffer = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            // readLine strips line terminators, so lines are joined with no separator. For
            // example, "a\nb" becomes "ab".
            buffer.append(line);
        }
        // The caller's stream is closed here, after every line has been read.
        inStream.close();
        return buffer.toString();
    }

    public static void unzip(File zipFile, String outDir) throws ZipException, IOException {
        Enumeration<?> enumeration;
        ZipEntry zipEntry;
        InputStream input;
        OutputStream output;
        File outFile = new File(outDir);
        if (!outFile.exists()) {
            outFile.mkdirs();
        }
        ZipFile zip = new ZipFile(zipFile);
        for (enumeration = zip.entries(); enumeration.hasMoreElements(); ) {
            zipEntry = (ZipEntry) enumeration.nextElement();
            input = zip.getInputStream(zipEntry);
            // URLEncoder turns "/" into "%2F", so an entry "img/a.png" is written as the file
            // "img%2Fa.png" directly inside outDir. Every entry therefore lands flat in outDir,
            // and the parent directory checked below is outDir itself.
            outFile = new File(outDir, URLEncoder.encode(zipEntry.getName(), "UTF-8"));
            if (!outFile.exists()) {
                File file = outFile.getParentFile();
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            output = new FileOutputStream(outFile);
            // A 1 MiB buffer is allocated again for each entry. Each entry is copied in chunks
            // until read returns -1.
            byte[] buffer = new byte[1024 * 1024];
            int size = 0;
            while ((size = input.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
            output.close();
            input.close();
        }
        zip.close();
    }

    public static boolean isValidXml(String filepath) {
        // A null or empty path returns false without touching the file system.
        if (!TextUtils.isEmpty(filepath)) {
            File file = new File(filepath);
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // 不加载外部实体；解析器不支持这些特性时保持默认设置
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                // Only checks that the file parses. The document is discarded, and any exception,
                // such as a missing file or malformed XML, makes the method return false.
                builder.parse(file);
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        return false;
    }
}
