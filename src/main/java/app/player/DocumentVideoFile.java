/*
 * Addresses a file or directory inside a Storage Access Framework tree by keeping the tree URI
 * plus a slash-separated relative path, and implements the StorageFile operations with
 * DocumentsContract and DocumentFile calls. Most queries go through getDocument, which builds the
 * document URI once and caches the DocumentFile, so every later call targets the URI computed on
 * first use. Child nodes come from the (parent, child) constructor, which joins paths through
 * joinPath. Listing goes through listChildUris and turns each child URI back into a StorageFile
 * with fromUri. Creation and rename call the provider directly and report failure as null or false
 * rather than throwing.
 */
package app.player;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class DocumentVideoFile extends StorageFile {
  private Context context;
  private Uri treeUri;
  /**
   * Path below the tree root with segments separated by '/'. It is appended verbatim to the tree's
   * document id in getDocument, listChildUris and renameDocument, so an empty path names the tree
   * root itself.
   */
  private String relativePath = "";
  /**
   * Filled lazily by getDocument and never cleared, so it keeps pointing at the URI computed on
   * first use.
   */
  @Nullable private DocumentFile cachedNode;

  public DocumentVideoFile(Context context, Uri treeUri, String relativePath) {
    this.context = context;
    this.treeUri = treeUri;
    this.relativePath = relativePath;
  }

  /**
   * Builds a node in the same tree whose path comes from joinPath, e.g. parent "movies" and child
   * "a.mp4" give "movies/a.mp4".
   */
  public DocumentVideoFile(DocumentVideoFile parent, String child) {
    this.context = parent.context;
    this.treeUri = parent.treeUri;
    this.relativePath = joinPath(parent.relativePath, child);
  }

  @Override
  public FileInputStream openInputStream() throws FileNotFoundException {
    Uri uri = getDocument().getUri();
    // The returned stream owns the descriptor: its close() closes the stream and then the
    // ParcelFileDescriptor, so callers must close the stream to release both.
    final ParcelFileDescriptor fdr = context.getContentResolver().openFileDescriptor(uri, "r");
    if (fdr == null) {
      throw new FileNotFoundException("not obtain File Descriptor for read");
    }
    return new FileInputStream(fdr.getFileDescriptor()){
      @Override
      public void close() throws IOException {
        super.close();
        fdr.close();
      }
    };
  }

  @Override
  public FileOutputStream openOutputStream(boolean append) throws FileNotFoundException {
    Uri uri = getDocument().getUri();
    // Mode "wa" appends to the document and "w" writes from the start; a null descriptor is turned
    // into FileNotFoundException.
    final ParcelFileDescriptor fdr = context.getContentResolver().openFileDescriptor(uri, append?"wa":"w");
    if (fdr == null) {
      throw new FileNotFoundException("not obtain File Descriptor for write");
    }
    return new FileOutputStream(fdr.getFileDescriptor()){
      @Override
      public void close() throws IOException {
        super.close();
        fdr.close();
      }
    };
  }

  @Override
  public boolean canRead() {
    // Walks the path one segment at a time and makes sure each level is a directory. An existing
    // directory becomes the parent URI for the next step, a missing one is created under the
    // previous URI with MIME_TYPE_DIR, and any failure returns false. Each level's id is the tree
    // document id with the segments appended, with separators added only between segments.
    String[] paths = relativePath.split(File.separator);
    String documentId = DocumentsContract.getTreeDocumentId(treeUri);
    Uri uri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
    for (int i = 0; i < paths.length; i++) {
      documentId += (i == 0 ? paths[i] : File.separator + paths[i]);
      DocumentFile document = DocumentFile.fromSingleUri(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId));
      if (document.isDirectory()) {
        uri = document.getUri();
      } else if (createDocument(uri, DocumentsContract.Document.MIME_TYPE_DIR, paths[i]) != null &&
            document.isDirectory()) {
        uri = document.getUri();
      } else {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean canWrite() {
    // Reports whether the document exists; no permission is checked.
    return getDocument().exists();
  }

  @Override
  public boolean delete() {
    DocumentFile document = getDocument();
    // A document that is already missing counts as deleted, so repeated deletes return true.
    return !document.exists() || document.delete();
  }

  @Nullable
  @Override
  public String[] list() {
    if (!getDocument().exists()) {
      return null;
    }

    ArrayList<Uri> uris = listChildUris();
    // Returns null both for a missing node and for an empty directory, unlike listFiles, which
    // returns an empty array in the second case.
    if (uris == null || uris.size() == 0) {
      return null;
    }
    String[] names = new String[uris.size()];
    for (int i = 0; i < uris.size(); i++) {
      Uri uri = uris.get(i);
      // Each name comes from a new StorageFile built from the child URI.
      names[i] = fromUri(context, uri.toString()).getName();
    }
    return names;
  }

  @Nullable
  @Override
  public StorageFile[] listFiles() {
    if (!getDocument().exists()) {
      return null;
    }

    ArrayList<Uri> uris = listChildUris();
    // listChildUris never returns null, so an empty directory or a failed query yields an empty
    // array here.
    StorageFile[] files = new StorageFile[uris.size()];
    for (int i = 0; i < uris.size(); i++) {
      Uri uri = uris.get(i);
      files[i] = fromUri(context, uri.toString());
    }
    return files;
  }

  @Override
  public boolean createNewFile() {
    // Creates the document in the parent directory: the parent's document id is read from its URI
    // and rebuilt inside this tree, and a null MIME type is passed on to the provider.
    String docId = DocumentsContract.getDocumentId(getParentFile().getUri());
    Uri uri = DocumentsContract.buildDocumentUriUsingTree(treeUri, docId);
    uri = createDocument(uri, null, getName());
    return uri != null;
  }

  @Override
  public boolean exists() {
    // True only for a regular file, so a directory gives false.
    return getDocument().isFile();
  }

  @Override
  public boolean isDirectory() {
    return getDocument().isDirectory();
  }

  @Override
  public boolean isFile() {
    // Reports the document's write permission.
    return getDocument().canWrite();
  }

  @Override
  public boolean isReadOnly() {
    // Reports the document's read permission.
    return getDocument().canRead();
  }

  @Override
  public boolean isAncestorOf(StorageFile child) {
    // Renames this document in place to the child's name and ignores the child's location.
    // Children of other StorageFile types and empty names give false.
    if (child instanceof DocumentVideoFile) {
      String newName = child.getName();
      if (!TextUtils.isEmpty(newName)) {
        return renameDocument(newName);
      }
    }
    return false;
  }

  @Override
  public StorageFile getParentFile() {
    // Strips the last segment and the separator before it, e.g. "a/b/c" gives pos 4 and parent
    // "a/b". A single-segment or empty path gives the tree root "". The parent is a new object
    // with its own empty cache.
    String[] paths = relativePath.split(File.separator);
    String parentPath = "";
    if (paths.length > 1) {
      int pos = relativePath.lastIndexOf(paths[paths.length - 1]);
      parentPath = relativePath.substring(0, pos - 1);
    }
    return new DocumentVideoFile(context, treeUri, parentPath);
  }

  @Nullable
  @Override
  public String getName() {
    String name = "";
    if (!TextUtils.isEmpty(relativePath)) {
      // String.split drops trailing empty strings, so "a/b/" still gives "b".
      String[] split = relativePath.split("/");
      name = split[split.length - 1];
    }
    return name;
  }

  @Override
  public String getUriString() {
    return getDocument().getUri().toString();
  }

  @Override
  public Uri getUri() {
    return getDocument().getUri();
  }

  @Override
  public long length() {
    return getDocument().length();
  }

  @Override
  public long lastModified() {
    return getDocument().lastModified();
  }

  private DocumentFile getDocument() {
    if (cachedNode == null) {
      // The id is the tree's document id followed directly by relativePath, with no separator
      // inserted.
      String documentId = DocumentsContract.getTreeDocumentId(treeUri) + relativePath;
      Uri uri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
      cachedNode = DocumentFile.fromSingleUri(context, uri);
    }
    return cachedNode;
  }

  @Nullable
  private Uri createDocument(Uri parentDocumentUri, @Nullable String mimeType, String displayName) {
    Uri documentUri = null;
    try {
       documentUri = DocumentsContract.createDocument(context.getContentResolver(),
              parentDocumentUri, mimeType, displayName);

    } catch (Exception e) {
      Log.e("DocumentVideoFile", "Failed create :" + e);
    }
    return documentUri;
  }

  private ArrayList<Uri> listChildUris() {
    final ContentResolver resolver = context.getContentResolver();
    final ArrayList<Uri> results = new ArrayList<>();
    String documentId = DocumentsContract.getTreeDocumentId(treeUri) + relativePath;
    Uri parentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
    // The children URI is derived from the parent document's own URI and id, so the query lists
    // that directory's direct children.
    final Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(parentUri,
          DocumentsContract.getDocumentId(parentUri));
    Cursor c = null;
    try {
      // Only the document id column is fetched, and each id is turned back into a tree document
      // URI.
      c = resolver.query(childrenUri, new String[]{
            DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
      while (c != null && c.moveToNext()) {
        final String docId = c.getString(0);
        final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(parentUri, docId);
        results.add(documentUri);
      }
    } catch (Exception e) {
      Log.w("DocumentVideoFile", "Failed query: " + e);
    } finally {
      closeQuietly(c);
    }
    return results;
  }

  private boolean renameDocument(String newName) {
    // Success means the provider returned a non-null URI; exceptions are logged and give false.
    String documentId = DocumentsContract.getTreeDocumentId(treeUri) + relativePath;
    Uri fileUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
    try {
      Uri documentUri = DocumentsContract.renameDocument(context.getContentResolver(), fileUri,
            newName);
      if (documentUri != null) {
        String[] paths = relativePath.split("/");
        paths[paths.length - 1] = newName;
        return true;
      }
    } catch (Exception e) {
      Log.e("DocumentVideoFile", "Failed rename :" + e);
    }
    return false;
  }

  /**
   * Runtime exceptions from close() propagate, while checked ones are swallowed.
   */
  private static void closeQuietly(AutoCloseable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (RuntimeException rethrown) {
        throw rethrown;
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Joins with exactly one '/' between the parts: ("a", "b") and ("a/", "b") give "a/b". ("",
   * "/b") recurses with the slash stripped and gives "b", and ("a", "/b") gives "a/b". An empty or
   * "/" child returns the parent path unchanged.
   */
  private String joinPath(String relativePath, String newChild) {
    String fullPath;
    if (newChild.equals("") || newChild.equals("/")) {
      fullPath = relativePath;
    } else {
      if (newChild.charAt(0) == '/') {
        if (TextUtils.isEmpty(relativePath) || relativePath.endsWith("/")) {
          fullPath = joinPath(relativePath, newChild.substring(1));
        } else {
          fullPath = relativePath + newChild;
        }
      } else {
        if (!TextUtils.isEmpty(relativePath)) {
          if (relativePath.endsWith("/")) {
            fullPath = relativePath + newChild;
          } else {
            fullPath = relativePath + "/" + newChild;
          }
        } else {
          fullPath = newChild;
        }
      }
    }
    return fullPath;
  }
}
