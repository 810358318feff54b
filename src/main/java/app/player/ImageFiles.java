package app.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.bilibili.commons.io.FileIo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of the following publisher's images: where the image editor writes, the draft's backup
 * copies (external cache, image_backup/ACCOUNT), copies, and a clip split into upload chunks.
 */
public final class ImageFiles {
    private ImageFiles() {
    }

    /**
     * A new file in the cache's image-editor folder for the edit of the image at the path; it keeps
     * the image's name after a time stamp.
     */
    public static Uri createEditImageUri(Context context, String path) throws IOException {
        File dir = new File(context.getCacheDir(), "following_image_edit");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = path == null ? "image.jpg" : new File(path).getName();
        File file = new File(dir, System.currentTimeMillis() + "_" + name);
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Splits the file into numbered pieces of chunkSize bytes (the last one shorter) in the folder,
     * in order.
     */
    public static List<File> splitFile(File source, int chunkSize, File dir) throws IOException {
        List<File> chunks = new ArrayList<>();
        byte[] buffer = new byte[chunkSize];
        try (InputStream in = new FileInputStream(source)) {
            int read;
            while ((read = readFully(in, buffer)) > 0) {
                File chunk = new File(dir, source.getName() + "." + chunks.size());
                try (OutputStream out = new FileOutputStream(chunk)) {
                    out.write(buffer, 0, read);
                }
                chunks.add(chunk);
            }
        }
        return chunks;
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        int n;
        while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) != -1) {
            total += n;
        }
        return total;
    }

    public static void copyFile(File source, File dest) throws IOException {
        FileIo.copyFile(source, dest);
    }

    /** Deletes the file when it is one of the backup folder's copies; true when it was deleted. */
    public static boolean deleteIfMerged(File backupDir, File file) {
        return isInside(backupDir, file) && file.delete();
    }

    public static void deleteBackupImages(Context context, long id) {
        deleteTree(backupDir(context, id));
    }

    /** True when the path is already a backup copy of the draft with this id. */
    public static boolean hasBackupImage(Context context, long id, String path) {
        return path != null && isInside(backupDir(context, id), new File(path));
    }

    /** Where the backup copy of the image at the path goes; null when the folder can't be made. */
    @Nullable
    public static Uri createBackupImageUri(Context context, long id, String path) {
        File dir = backupDir(context, id);
        if (path == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        return Uri.fromFile(new File(dir, System.currentTimeMillis() + "_" + new File(path).getName()));
    }

    private static File backupDir(Context context, long id) {
        return new File(context.getExternalCacheDir(), "image_backup/" + id);
    }

    private static boolean isInside(File dir, File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        return parent != null && parent.equals(dir.getAbsoluteFile());
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
