/*
 * Abstract handle for a storage location that is either a plain File, as FileVideoFile, or a
 * Storage Access Framework tree document, as DocumentVideoFile. The static factories pick the
 * subclass from a File, a parent handle or a URI string, and return null where no subclass fits.
 * The static helpers classify URI strings as tree or primary-storage locations, and subclasses
 * supply every file operation.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

public abstract class StorageFile {

    /**
     * The percent-encoded colon; in strict mode a tree URI must end with it.
     */
    public static final String encodedColon = Uri.encode(":");

    // won't check if the file exists
    public static StorageFile fromFile(File targetFile) {
        return new FileVideoFile(targetFile, null);
    }

    public static StorageFile fromFile(File targetFile, String relativePath) {
        return new FileVideoFile(targetFile, relativePath);
    }

    @Nullable
    public static StorageFile getChild(StorageFile parent, String relativePath) {

        StorageFile result = null;

        if (parent instanceof DocumentVideoFile) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                result = new DocumentVideoFile((DocumentVideoFile) parent, relativePath);
        } else if (parent instanceof FileVideoFile) {
            result = new FileVideoFile((FileVideoFile) parent, relativePath);
        }

        return result;
    }

    @Nullable
    public static StorageFile fromUri(Context context, String uri) {
        return fromUri(context, uri, null);
    }

    @Nullable
    public static StorageFile fromUri(Context context, String uri, String relativePath) {
        if (TextUtils.isEmpty(uri) || context == null)
            return null;

        StorageFile result = null;

        if (uri.startsWith("file://")) {
            result = new FileVideoFile(new File(Uri.parse(uri).getPath()), relativePath);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isTreeUri(uri, false)) {
            Uri rootUri = Uri.parse(uri);
            String treeDocumentId = DocumentsContract.getTreeDocumentId(rootUri);
            if (treeDocumentId == null)
                return null;

            // Example: tree id primary:Movies gives index 7, so the rebuilt tree URI ends in the
            // segment primary:, the volume root.
            int index = treeDocumentId.indexOf(":");
            if (index == -1 || index >= treeDocumentId.length())
                return null;

            Uri treeUri = new Uri.Builder().scheme(rootUri.getScheme())
                    .authority(rootUri.getAuthority())
                    .appendPath(rootUri.getPathSegments().get(0))
                    .appendPath(treeDocumentId.substring(0, index + 1))
                    .build();

            String documentId = "";

            // The document id is cut at the same index as the tree id, e.g. primary:Movies/Clips
            // becomes Movies/Clips. It stays empty when rootUri is not a document URI, or when its
            // id is empty or no longer than index + 1.
            if (DocumentsContract.isDocumentUri(context, rootUri)) {
                documentId = DocumentsContract.getDocumentId(rootUri);
                if (TextUtils.isEmpty(documentId) || index + 1 >= documentId.length())
                    documentId = "";
                else {
                    documentId = documentId.substring(index + 1);
                }
            }

            DocumentVideoFile documentVideoFile = new DocumentVideoFile(context, treeUri, documentId);
            if (TextUtils.isEmpty(relativePath)) {
                result = documentVideoFile;
            } else {
                result = new DocumentVideoFile(documentVideoFile, relativePath);
            }
        }

        return result;
    }

    public static boolean isTreeUri(String path) {
        return isTreeUri(path, true);
    }

    public static boolean isTreeUri(String path, boolean strict) {
        if (TextUtils.isEmpty(path))
            return false;

        Uri uri = Uri.parse(path);

        List<String> pathSegments = uri.getPathSegments();

        return "content".equals(uri.getScheme()) && pathSegments != null && pathSegments.size() > 1 && "tree".equals(pathSegments.get(0)) && (!strict || path.endsWith(encodedColon));
    }

    /**
     * An empty path counts as primary. A tree URI is primary only when its volume name before the
     * colon is primary, and a file URI defers to isPathWritable. Any other URI counts as primary.
     */
    public static boolean isPrimaryStorage(Context context, String uriPath) {
        if (TextUtils.isEmpty(uriPath))
            return true;

        boolean isPrimary = true;

        Uri uri = Uri.parse(uriPath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isTreeUri(uri)) {
            String treeDocumentId = DocumentsContract.getTreeDocumentId(uri);
            if (!TextUtils.isEmpty(treeDocumentId)) {
                int index = treeDocumentId.indexOf(":");
                if (index != -1 && index < treeDocumentId.length()) {
                    String volumeName = treeDocumentId.substring(0, index);
                    isPrimary = !TextUtils.isEmpty(volumeName) && volumeName.equals("primary");
                }
            }
        } else if ("file".equals(uri.getScheme())) {
            isPrimary = DownloadFacade.isPathWritable(context, uri.getPath());
        }

        return isPrimary;
    }

    public static boolean isTreeUri(Uri uri) {
        // Above Marshmallow the platform check is used; otherwise only the path segments are
        // tested, with no scheme check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            return DocumentsContract.isTreeUri(uri);

        List<String> paths = uri.getPathSegments();
        return paths.size() >= 2 && "tree".equals(paths.get(0));
    }

    public abstract boolean isAncestorOf(StorageFile child);

    public abstract Uri getUri();

    public abstract String getUriString();

    public abstract FileInputStream openInputStream() throws FileNotFoundException;

    public abstract boolean isFile();

    public abstract boolean isDirectory();

    public abstract boolean createNewFile();

    /** True for a folder: such a path can't take a file's content. */
    public boolean isVirtual() {
        return isDirectory();
    }

    public abstract boolean exists();

    public abstract boolean canWrite();

    public abstract boolean canRead();

    public abstract boolean isReadOnly();

    public abstract String getName();

    public abstract long lastModified();

    public abstract long length();

    public abstract boolean delete();

    public abstract String[] list();

    public abstract StorageFile[] listFiles();

    public abstract StorageFile getParentFile();

    public abstract FileOutputStream openOutputStream(boolean append) throws FileNotFoundException;

    /**
     * Opens for overwrite, not append.
     */
    public FileOutputStream openOutputStream() throws FileNotFoundException {
        return openOutputStream(false);
    }
}
