/*
 * Implements StorageFile over a plain java.io.File by forwarding each operation to the matching
 * File call, with listings and parent lookups wrapped back through StorageFile.fromFile.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileVideoFile extends StorageFile {
  private File file;

  public FileVideoFile(File parent, @Nullable String child) {
    // A null or empty child means the node is the parent path itself.
    file = !TextUtils.isEmpty(child) ? new File(parent, child) : parent;
  }

  public FileVideoFile(FileVideoFile parent, String child) {
    file = TextUtils.isEmpty(child) ? parent.file : new File(parent.file, child);
  }

  public File getFile() {
    return file;
  }

  @Override
  public FileInputStream openInputStream() throws FileNotFoundException {
    return new FileInputStream(file);
  }

  @Override
  public FileOutputStream openOutputStream(boolean append) throws FileNotFoundException {
    return new FileOutputStream(file, append);
  }

  @Override
  public boolean canRead() {
    // Creates this path and any missing parents. It is true only when directories were made by
    // this call, so an existing directory gives false.
    return file.mkdirs();
  }

  @Override
  public boolean canWrite() {
    // Reports existence, not write permission.
    return file.exists();
  }

  @Override
  public boolean delete() {
    return file.delete();
  }

  @Override
  public String[] list() {
    return file.list();
  }

  @Nullable
  @Override
  public StorageFile[] listFiles() {
    final File[] fileArray = file.listFiles();
    StorageFile[] files;
    // Null for an empty directory, for a non-directory and for an I/O error, since File.listFiles
    // returns null in the last two cases.
    if (fileArray == null || fileArray.length == 0) {
      files = null;
    } else {
      files = new StorageFile[fileArray.length];
      for (int i = 0; i < fileArray.length; i++) {
        files[i] = StorageFile.fromFile(fileArray[i]);
      }
    }
    return files;
  }

  @Override
  public boolean createNewFile() {
    boolean isSuccess;
    // An existing path, file or directory, counts as success; an IOException is logged and
    // reported as false.
    if (file.exists()) {
      isSuccess = true;
    } else {
      try {
        isSuccess = file.createNewFile();
      } catch (IOException e) {
        DownloadLog.logException(e);
        isSuccess = false;
      }
    }
    return isSuccess;
  }

  @Override
  public boolean exists() {
    // True only for a regular file, so directories give false.
    return file.isFile();
  }

  @Override
  public boolean isDirectory() {
    return file.isDirectory();
  }

  @Override
  public boolean isFile() {
    // Reports write permission on the path.
    return file.canWrite();
  }

  @Override
  public boolean isReadOnly() {
    // Reports read permission on the path.
    return file.canRead();
  }

  @Override
  public boolean isAncestorOf(StorageFile child) {
    // Moves or renames this file to the child's path through File.renameTo; children of other
    // StorageFile types give false.
    return child instanceof FileVideoFile && file.renameTo(((FileVideoFile) child).getFile());
  }

  @Override
  public StorageFile getParentFile() {
    return StorageFile.fromFile(file.getParentFile());
  }

  @Override
  public String getName() {
    return file.getName();
  }

  @Override
  public String getUriString() {
    return Uri.fromFile(file).toString();
  }

  @Override
  public Uri getUri() {
    return Uri.fromFile(file);
  }

  @Override
  public long length() {
    return file.length();
  }

  @Override
  public long lastModified() {
    return file.lastModified();
  }
}
