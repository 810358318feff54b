/*
 * Maps a download entry to its storage layout. The root directory comes from entry.localPath or,
 * when that is empty, from the subclass's getStorageDir. It holds entry.json, danmaku.xml and
 * <typeTag>_remux.mp4, plus a type directory named after entry.mTypeTag with index.json,
 * video.m4s, audio.m4s and numbered segment files. Getters build paths through getRootDir and
 * getTypeDir, and their isMkdir flag decides whether missing directories are created on the way.
 * Static helpers read and write the entry JSON through the model's fromJson and toJson.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.lib.media.resolver.resolve.ResolveApi;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.utils.EntryChecker;
import com.bilibili.videodownloader.utils.JsonModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * entry.json
 * danmaku.xml
 * [mTypeTag]_remux.mp4
 * <p/>
 * [mTypeTag]
 * |-- index.json
 * |-- video.m4s
 * |-- audio.m4s
 * |-- 0.flv 第一p
 * |-- 1.flv 第二p
 */
public abstract class VideoEntryFile<T extends VideoDownloadEntry> {

  /**
   * Combined with segmentSuffix these give the stream file names video.m4s and audio.m4s inside
   * the type directory.
   */
  private static String videoDirName = "video";
  private static String audioDirName = "audio";
  private static String segmentSuffix = ".m4s";

  protected final @Nullable T entry;
  protected final @Nullable StorageFile rootFile;
  
  private String description;

  /**
   * entry must be non-null, because most methods dereference its mTypeTag or localPath without
   * checking.
   */
  VideoEntryFile(@Nullable StorageFile rootFile, @NonNull T entry) {
    this.rootFile = rootFile;
    this.entry = entry;
  }

  static StorageFile resolveChild(Context context, String parent, String... pathSegs) {
    // Every segment is followed by a separator, so ("a", "b") gives "a/b/".
    StringBuilder sb = new StringBuilder();
    for (String seg : pathSegs) {
      sb.append(seg).append(File.separatorChar);
    }
    return StorageFile.fromUri(context, parent, sb.toString());
  }

  static StorageFile getCreatedDirectory(Context context, String parent,boolean isMkdir, String... pathSegs) throws IOException {
    StringBuilder sb = new StringBuilder();
    for (String seg : pathSegs) {
      sb.append(seg).append(File.separatorChar);
    }
    return ensureDirectory(isMkdir, StorageFile.fromUri(context, parent, sb.toString()));
  }

  static StorageFile ensureDirectory(boolean isMkdir, StorageFile dir) throws IOException {
    // Acts only when isMkdir is set. canRead() is called for its side effect, which in both shown
    // StorageFile subclasses creates the missing directories, and isDirectory is checked again
    // because canRead's return value is not used. Without isMkdir the directory is returned
    // unchecked.
    if (isMkdir && !dir.isDirectory()) {
      //创建目录
      dir.canRead();
      if (!dir.isDirectory()) {
        throw new IOException("directory not created" + dir.getUriString());
      }
    }
    return dir;
  }

  public static <T extends VideoDownloadEntry> T loadEntry(StorageFile entryJson, Class<T> klass)
            throws IOException, JSONException {
    final T entry = parseEntry(entryJson, klass);
    // updateFromSource runs only for a valid entry, and an invalid one is still returned to the
    // caller.
    if (entry != null && entry.isValid()) {
      entry.updateFromSource(entryJson);
    }
    return entry;
  }

  @Nullable
  public static <T extends JsonModel> T parseEntry(StorageFile entryJson, Class<T> klass)
          throws IOException, JSONException {
    // The target file check runs before the stream is opened.
    EntryChecker.checkTargetFile(entryJson, false);

    BufferedInputStream bis = null;
    T obj = null;

    try {
      bis = new BufferedInputStream(entryJson.openInputStream());
      final String fieldJson = com.bilibili.commons.io.IoUtils.toString(bis, "UTF-8");

      // Empty text and an empty JSON object both throw JSONException. A class that cannot be
      // instantiated is only logged and yields null.
      if (!TextUtils.isEmpty(fieldJson)) {
        JSONObject jsonObj = new JSONObject(fieldJson);
        if (jsonObj.length() == 0) {
          throw new JSONException("invalid json");
        }
        // klass needs an accessible no-argument constructor for newInstance.
        obj = klass.newInstance();
        obj.fromJson(jsonObj);
      } else {
        throw new JSONException("null json text");
      }
    } catch (InstantiationException e) {
      DownloadLog.logException(e);
    } catch (IllegalAccessException e) {
      DownloadLog.logException(e);
    } finally {
      com.bilibili.commons.io.IoUtils.closeQuietly(bis);
    }
    return obj;
  }

  public static void writeEntry(@Nullable JsonModel entry, StorageFile entryJson)
          throws JSONException, IOException {
    // A null entry writes nothing and leaves any existing file untouched.
    if (entry == null) {
      return;
    }
    EntryChecker.checkTargetFile(entryJson, true);

    final FileOutputStream fos = entryJson.openOutputStream();
    OutputStream os = fos;
    try {
      // Closing the buffered wrapper in finally flushes it and closes fos as well.
      os = new BufferedOutputStream (fos);
      com.bilibili.commons.io.IoUtils.write(entry.toJson().toString(), os);
    } finally {
      com.bilibili.commons.io.IoUtils.closeQuietly(os);
    }
  }

  /**
   * @return entry json StorageFile
   */
  public static StorageFile getEntryJsonFile(@NonNull StorageFile dir) {
    return StorageFile.getChild(dir, "entry.json");
  }

  public static String stripRemuxSuffix(String fileName) {
    // Returns the type tag part of a remux file name, e.g. "32_remux.mp4" gives "32". The bare
    // "_remux.mp4", entry.json, danmaku.xml, null and any other name give null.
    if (fileName == null || "entry.json".equals(fileName)
            || "danmaku.xml".equals(fileName)
            || fileName.length() <= "_remux.mp4".length()
            || !fileName.endsWith("_remux.mp4")) {
      return null;
    }
    return fileName.substring(0, fileName.length() - "_remux.mp4".length());
  }

  public String getRootPath() {
    return rootFile == null ? "" : rootFile.getUriString();
  }

  public StorageFile getVideoFile(Context context, boolean isMkdir) throws IOException {
    final StorageFile dir = getTypeDir(context, isMkdir);
    return StorageFile.getChild(dir, videoDirName + segmentSuffix);
  }

  public StorageFile getAudioFile(Context context, boolean isMkdir) throws IOException {
    final StorageFile dir = getTypeDir(context, isMkdir);
    return StorageFile.getChild(dir, audioDirName + segmentSuffix);
  }

  /**
   * 找对应P的media file
   * @return return media file if exist, or default .blv file
   */
  public StorageFile findMediaFile(Context context, int p, boolean isMkdir) throws IOException {
    // Lookup order for part p is p.flv, then p.<extension from resolveExtension>, then p.blv as
    // the default. A candidate is returned when it exists (canWrite reports existence in both
    // shown subclasses) or when a sibling with ".bdl" appended exists. E.g. p = 0 with an mp4
    // extension tries 0.flv and 0.mp4, then returns 0.blv.
    if (TextUtils.isEmpty(entry.mTypeTag)) {
      throw new IllegalArgumentException("typeTag of entry is null");
    }

    StorageFile typeDir = getTypeDir(context, isMkdir);
    StorageFile file = StorageFile.getChild(typeDir, p + ".flv");
    if (file != null) {
      if (file.canWrite()) {
        return file;
      }

      //对应的 .bdl 文件存在时也返回该文件
      StorageFile file1 = StorageFile.fromUri(context,file.getUriString() + ".bdl");
      if (file1 != null && file1.canWrite()) {
        return file;
      }
    }
    file = StorageFile.getChild(typeDir, p + "." + resolveExtension(entry.mTypeTag.trim()));
    if (file != null) {
      if (file.canWrite()) {
        return file;
      }

      StorageFile file1 = StorageFile.fromUri(context, file.getUriString()+".bdl");
      if (file1 != null && file1.canWrite()) {
        return file;
      }
    }

    file = StorageFile.getChild(typeDir, p + ".blv");
    return file;
  }

  private String resolveExtension(String typeTag) {
    String extension = "flv";
    // Defaults to flv, including for "any" and empty tags. Only a tag accepted by
    // ResolveApi.isLuaResource whose text after its first four characters contains "mp4" switches
    // the extension to mp4.
    if (!TextUtils.isEmpty(typeTag) && !"any".equals(typeTag)) {
      if (ResolveApi.isLuaResource(typeTag)) {
        String producder = typeTag.substring("lua.".length());
        if (producder.contains("mp4")) {
          extension = "mp4";
        }
      }
    }
    return extension;
  }

  public StorageFile getDanmakuFile(Context context, boolean isMkdir) throws IOException {
    final StorageFile rootDir = getRootDir(context, isMkdir);
    return StorageFile.getChild(rootDir, "danmaku.xml");
  }

  public StorageFile getIndexFile(Context context, boolean isMkdir) throws IOException {
    final StorageFile dir = getTypeDir(context, isMkdir);
    return StorageFile.getChild(dir, "index.json");
  }

  public StorageFile getTypeDir(Context context, boolean isMkdir) throws IOException {
    StorageFile dir = getRootDir(context, isMkdir);
    // The type directory is the root's child named by mTypeTag and is created only when isMkdir is
    // set.
    dir = StorageFile.getChild(dir, entry.mTypeTag);
    return ensureDirectory(isMkdir, dir);
  }
  
  public StorageFile getEntryFile(Context context, boolean isMkdir) throws IOException {
    return StorageFile.getChild(getRootDir(context, isMkdir), "entry.json");
  }

  public long getCacheSize(Context context) {
    // Returns what DownloadFacade.getFreeSpace reports for rootFile, or 0 when rootFile is null or
    // does not exist.
    if (rootFile != null && rootFile.canWrite()) {
      return DownloadFacade.getFreeSpace(context, rootFile);
    }
    return 0;
  }

  @Nullable
  public StorageFile getRemuxFile(Context context) {
    StorageFile remuxFile = null;
    try {
      // Looked up without creating directories; an IOException from getRootDir is swallowed and
      // yields null.
      remuxFile = StorageFile.getChild(getRootDir(context, false), entry.mTypeTag + "_remux.mp4");
    } catch (IOException e) {
    }
    return remuxFile;
  }

  public StorageFile getBdlFile(Context context, @NonNull StorageFile srcFile) {
    return StorageFile.fromUri(context, srcFile.getUriString() + ".bdl");
  }

  public boolean isRemuxComplete(Context context) {
    final StorageFile file = getRemuxFile(context);
    // Counts as complete only when the remux file is a regular file of at least 1000 bytes.
    return file.exists() && file.length() >= 1000L;
  }

  public boolean isEntryWritable(Context context) {
    try {
      // Creates missing root directories and then returns isFile, which in both shown subclasses
      // reports write permission; an IOException gives false.
      return getEntryFile(context, true).isFile();
    } catch (IOException e) {
    }
    return false;
  }

  @Nullable
  public VideoDownloadEntry readEntry(Context context) {
    VideoDownloadEntry downloadEntry = null;
    try {
      StorageFile entryJson = getEntryFile(context, false);
      if (entryJson.exists()) {
        // The entry's runtime class is used as the parse target so that subclass fields are
        // filled. IO and JSON errors are logged and give null.
        downloadEntry = loadEntry(entryJson, entry.getClass());
      }
    } catch (IOException e) {
      DownloadLog.logException(e);
    } catch (JSONException e) {
      DownloadLog.logException(e);
    }
    return downloadEntry;
  }

  public StorageFile getRootDir(Context context, boolean isMkdir) throws IOException {
    StorageFile dir;
    // A non-empty localPath overrides getStorageDir. With isMkdir set, a missing directory is
    // created through canRead and a failure throws; otherwise the URI is used as it is.
    if (!TextUtils.isEmpty(entry.localPath)) {
      dir = StorageFile.fromUri(context, entry.localPath);
      if (isMkdir && !dir.isDirectory() && !dir.canRead())
        throw new IOException(dir.getUriString() + " is not directory!");
    } else {
      dir = getStorageDir(context, isMkdir);
    }
    return dir;
  }

  public String getDescription() {
    // Built once and cached, so later changes to the entry are not reflected.
    if (description == null) {
      description = "rootPath: "+getRootPath()+" entry: "+entry.describe();
    }
    return description;
  }
  
  /**
   * Supplies the root directory when the entry has no localPath.
   */
  abstract StorageFile getStorageDir(Context context, boolean isMkdir) throws IOException;
}
