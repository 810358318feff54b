/*
 * Creates and remembers a set of cache directories under the app's "video_edit" files folder,
 * scans them to build the editor's sticker, filter, transition, caption-template and font lists,
 * and extracts downloaded zip packages into them. initCacheDirs resolves one root folder (external
 * files dir, else internal files dir) and stores each subfolder path in a static field. The plain
 * getters return whatever is stored, null before initialisation, while the getters that take a
 * Context initialise on demand. The rest reads bundled JSON assets into caption and audio-fx
 * lists, builds record JSON, converts colors between packed ints and NvsColor, and supplies
 * comparators for sorting the item types.
 */
package com.bilibili.studio.videoeditor.ms;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import app.player.ErrorReporter2;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.ms.caption.CaptionListItem;
import com.bilibili.studio.videoeditor.ms.filter.FilterEffectHelper;
import com.bilibili.studio.videoeditor.ms.filter.FilterInfo;
import com.bilibili.studio.videoeditor.ms.filter.FilterListItem;
import com.bilibili.studio.videoeditor.ms.record.AudioFxListItem;
import com.bilibili.studio.videoeditor.ms.record.RecordInfo;
import com.bilibili.studio.videoeditor.ms.sticker.StickerListItem;
import com.bilibili.studio.videoeditor.ms.transition.TransitionSelectItem;
import com.meicam.sdk.NvsColor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.android.log.BLog;

/**
 * Static-only helper; every path field below is process-wide state shared by all callers, set by
 * initCacheDirs or by the lazy getters.
 */
public class EditorResourceUtil {
    /**
     * Each path field holds an absolute folder path ending in "/", e.g. ".../video_edit/default/";
     * it stays null until one of the initialising methods runs.
     */
    private static String defaultDir;
    private static String captionCacheDir;
    private static String sxCacheDir;
    private static String transitionCacheDir;
    private static String fxCacheDir;
    private static String recordCacheDir;
    private static String makeupCacheDir;
    private static String materDir;
    private static String ftMaterialCacheDir;
    private static String editorStickerCacheDir;
    private static String editorThemeCacheDir;

    /**
     * Rebuilds every cache path field in one pass. It can be called again safely because existing
     * folders are only checked, never recreated. File.mkdir creates only the last path segment, so
     * each subfolder depends on the resolved root already existing. Example: with root
     * "/x/video_edit", captionCacheDir becomes "/x/video_edit/capCache/".
     */
    public static void initCacheDirs(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to the internal files directory.
        File file = context.getExternalFilesDir("video_edit");
        if (file == null) {
            file = context.getFilesDir();
        }

        String str = file.getAbsolutePath() + "/default/";
        File tempFile = new File(str);
        if (!tempFile.exists()) {
            tempFile.mkdir();
        }
        defaultDir = str;

        str = file.getAbsolutePath() + "/capCache/";
        tempFile = new File(str);
        if (!tempFile.exists()) {
            tempFile.mkdir();
        }
        captionCacheDir = str;

        str = file.getAbsolutePath() + "/sxCache/";
        tempFile = new File(str);
        if (!tempFile.exists()) {
            tempFile.mkdir();
        }
        sxCacheDir = str;

        str = file.getAbsolutePath() + "/makeupCache/";
        tempFile = new File(str);
        if (!tempFile.exists()) {
            tempFile.mkdir();
        }
        makeupCacheDir = str;

        str = file.getAbsolutePath() + "/recordCache/";
        tempFile = new File(str);
        if (!tempFile.exists()) {
            tempFile.mkdir();
        }
        recordCacheDir = str;

        str = file.getAbsolutePath() + "/transitionCache/";
        tempFile = new File(str);
        if (!tempFile.exists()) {
            tempFile.mkdir();
        }
        transitionCacheDir = str;

        str = file.getAbsolutePath() + "/mater/";
        tempFile = new File(str);
        if (!tempFile.exists()) {
            tempFile.mkdir();
        }
        materDir = str;
        // These three paths go through ensureDir, so a failed mkdir stores "" instead of the path.
        // The folders above keep their path string even if mkdir failed.
        str = file.getAbsolutePath();
        fxCacheDir = ensureDir(str, "/fxCache/");
        editorStickerCacheDir = ensureDir(str, "/editorStickerCache/");
        editorThemeCacheDir = ensureDir(str, "/editorThemeCache/");

        str = file.getAbsolutePath() + "/ftMaterialCache/";
        tempFile = new File(str);
        if (!tempFile.exists()) {
            tempFile.mkdir();
        }
        ftMaterialCacheDir = str;

    }

    /**
     * Resolves the same root as initCacheDirs, creating it when absent, then ensures one subfolder
     * under it. Returns "" when either the root or the subfolder cannot be created. The lazy
     * getters store that "" as their field value, and because it is non-null it is returned on
     * later calls without another attempt.
     */
    private static String ensureExternalSubDir(Context context, String subName) {
        File rootDir = context.getExternalFilesDir("video_edit");
        if (rootDir == null) {
            rootDir = context.getFilesDir();
        }
        String result = "";
        if (!rootDir.exists()) {
            if (rootDir.mkdir()) {
                result = ensureDir(rootDir.getAbsolutePath(), subName);
            } else {
                BLog.e("VideoUtil", "init parent download dir failed dirName: " + subName);
            }
        } else {
            result = ensureDir(rootDir.getAbsolutePath(), subName);
        }
        return result;
    }

    /**
     * Joins the two strings with no separator added, so dirName must start with "/":
     * ensureDir("/r", "/fxCache/") gives "/r/fxCache/". An existing folder returns the path
     * unchanged; a failed mkdir is logged and yields "".
     */
    private static String ensureDir(String absolutePath, String dirName) {
        String tempPath;
        File dir;
        tempPath = absolutePath + dirName;
        dir = new File(tempPath);
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                BLog.e("VideoUtil", "initDownloadDir failed dirName: " + dirName);
                tempPath = "";
            }

        }
        return tempPath;
    }

    /**
     * Returns the text after the last "/". With no slash, lastIndexOf gives -1, so substring(0)
     * returns the whole string. A trailing slash yields "". Null or empty input also yields "".
     */
    public static String getFileName(String filePath) {
        String fileName = "";
        if (filePath != null && !filePath.isEmpty()) {
            int start = filePath.lastIndexOf("/");
            fileName = filePath.substring(start + 1);
        }
        return fileName;
    }

    public static String getDefaultDir() {
        return defaultDir;
    }

    public static String getCaptionCacheDir() {
        return captionCacheDir;
    }

    public static String getSxCacheDir() {
        return sxCacheDir;
    }

    public static String getFxCacheDir() {
        return fxCacheDir;
    }

    /**
     * A null field triggers a full initCacheDirs, which reassigns every path field, not just this
     * one. The same pattern is used by the next two getters.
     */
    public static String getRecordCacheDir(Context context) {
        if (recordCacheDir == null) {
            initCacheDirs(context);
        }
        return recordCacheDir;
    }

    public static String getSxCacheDirWithContext(Context context) {
        if (sxCacheDir == null) {
            initCacheDirs(context);
        }
        return sxCacheDir;
    }

    public static String getMakeupCacheDir(Context context) {
        if (makeupCacheDir == null) {
            initCacheDirs(context);
        }
        return makeupCacheDir;
    }

    /**
     * Unlike the getters above, this and the theme getter create only their own subfolder through
     * ensureExternalSubDir rather than running the full initialisation.
     */
    public static String getEditorStickerCacheDir(Context context) {
        if (editorStickerCacheDir == null) {
            editorStickerCacheDir = ensureExternalSubDir(context, "/editorStickerCache/");
        }
        return editorStickerCacheDir;
    }

    public static String getEditorThemeCacheDir(Context context) {
        if (editorThemeCacheDir == null) {
            editorThemeCacheDir = ensureExternalSubDir(context, "/editorThemeCache/");
        }
        return editorThemeCacheDir;
    }

    public static String getTransitionCacheDir() {
        return transitionCacheDir;
    }

    public static String getMaterDir() {
        return materDir;
    }

    public static String getFtMaterialCacheDir() {
        return ftMaterialCacheDir;
    }

    /**
     * Returns the folder path without a trailing separator, since getAbsolutePath drops it, e.g.
     * ".../video_edit/draftCover". This differs from the cache fields, which end in "/".
     */
    public static String getDraftCoverDir(Context context) {
        File dir = getVideoEditDir(context);
        String dirPath = dir.getAbsolutePath() + "/draftCover/";
        File accountDir = new File(dirPath);
        if (!accountDir.exists()) {
            accountDir.mkdir();
        }
        return accountDir.getAbsolutePath();
    }

    /**
     * Same root resolution as initCacheDirs, but it also creates the root when it does not exist
     * yet.
     */
    private static File getVideoEditDir(Context context) {
        File dir = context.getExternalFilesDir("video_edit");
        if (dir == null) {
            dir = context.getFilesDir();
        }

        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Extracts every entry of the archive below outPutPath. The target path is outPutPath + entry
     * name with no separator inserted, so outPutPath must end with "/". A failure inside one entry
     * is reported and extraction moves on to the next entry. A failure opening or advancing the
     * archive ends extraction. Nothing is returned, so callers learn the result only by inspecting
     * the output folder.
     */
    public static void unzip(String zipName, String outPutPath) {
        ZipInputStream zipInputStream = null;
        BufferedOutputStream out = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(zipName);
            zipInputStream = new ZipInputStream(new BufferedInputStream(fis));

            ZipEntry zipEntry = null;
            int size = 0;
            int BUFFER = (int) (4096);
            // Canonical form of the output root, used as the containment boundary below; an empty
            // output path means the current directory.
            String basePath = new File(outPutPath.isEmpty() ? "." : outPutPath).getCanonicalPath();
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                try {
                    Log.d("unzip: ", "=" + zipEntry);

                    byte[] buffer = new byte[BUFFER];

                    String fileName = zipEntry.getName();
                    // skip macOS metadata entries
                    if (fileName.contains("MACOSX")) {
                        continue;
                    }
                    File file = new File(outPutPath + fileName);
                    // Entries whose canonical target lies outside basePath are skipped. Example:
                    // base "/d/out" and entry "../x" resolve to "/d/x", which does not start with
                    // "/d/out/". The appended separator also stops a sibling such as "/d/outer"
                    // from passing the prefix test.
                    String filePath = file.getCanonicalPath();
                    if (!filePath.startsWith(basePath + File.separator)) {
                        continue;
                    }
                    // A directory entry only creates the folder; it has no data to copy.
                    if (zipEntry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // Archives may list a file before its folder entry, or leave the folder entry
                    // out, so the parent is created here as well.
                    File parent = new File(file.getParent());
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }

                    FileOutputStream outputStream = null;
                    outputStream = new FileOutputStream(file);
                    out = new BufferedOutputStream(outputStream, BUFFER);
                    // ZipInputStream.read returns -1 at the end of the current entry, not the
                    // whole archive, so this loop copies exactly one file.
                    while ((size = zipInputStream.read(buffer, 0, BUFFER)) != -1) {
                        out.write(buffer, 0, size);
                    }
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                } finally {
                    // Flushing and closing in finally makes each extracted file complete before
                    // getNextEntry moves on.
                    if (out != null) {
                        try {
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            ErrorReporter2.report(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    ErrorReporter2.report(e);
                }
            }

            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    ErrorReporter2.report(e);
                }
            }
        }
    }

    /**
     * Unzips into toDir (which needs a trailing "/"), takes the first top-level file whose name
     * ends in "tf" or "TF", and moves it one level up under toFileName; then toDir is deleted.
     * Example: toDir "/c/tmp/" and toFileName "a.ttf" give "/c/a.ttf". When toDir is missing or
     * nothing matches, it returns null and toDir is left in place. listFiles has no defined order,
     * so with several matches the chosen file is not fixed.
     */
    @Nullable
    public static String unzipAndRenameTf(String zipName, String toDir, String toFileName) {
        String installPath = null;
        unzip(zipName, toDir);
        File file = new File(toDir);
        if (file.exists()) {
            File[] ls = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getName().endsWith("tf") || file.getName().endsWith("TF");
                }
            });
            if (ls != null && ls.length > 0) {
                File destFile = new File(file.getParent(), toFileName);
                ls[0].renameTo(destFile);
                deleteRecursively(new File(toDir));
                installPath = destFile.getAbsolutePath();
            }
        }
        return installPath;
    }

    /**
     * Deletes children before their parent folder, because File.delete refuses a non-empty folder.
     * It stops and returns false at the first child that cannot be deleted; otherwise the result
     * is that of deleting the file itself.
     */
    public static boolean deleteRecursively(File file) {
        boolean success = true;
        String childs[];

        if (file.isDirectory()) {
            childs = file.list();

            for (int i = 0; i < childs.length; i++) {
                success = deleteRecursively(new File(file, childs[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return file.delete();
    }

    /**
     * Compares the last suffix.length() characters of each path, case-sensitively. It checks only
     * regular files directly inside dir and returns the first match in listing order. It returns
     * null when the folder cannot be listed or nothing matches.
     */
    @Nullable
    public static String findFileBySuffix(String dir, String suffix) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isFile()) {
                if ((f.getPath().substring(f.getPath().length() - suffix.length())).equals(suffix)) {
                    return f.getPath();
                }
            }
        }
        return null;
    }

    /**
     * Cuts at the first dot, not the last: "a.b.zip" gives "a" and ".hidden" gives "". Null, empty
     * or dot-free names come back unchanged.
     */
    public static String removeExtension(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.indexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * Returns the part after the last "/" unless that slash is the final character. In that case
     * the input comes back whole: "a/b" gives "b" but "a/b/" stays "a/b/". getFileName returns ""
     * for that second case.
     */
    public static String stripDirectoryPrefix(@Nullable String filepath) {
        if (filepath != null && filepath.length() > 0) {
            int dirSep = filepath.lastIndexOf("/");
            if (dirSep > -1 && dirSep < filepath.length() - 1) {
                return filepath.substring(dirSep + 1);
            }
        }
        return filepath;
    }

    /**
     * Width in pixels of the default display, read through WindowManager display metrics.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Each subfolder of the sx cache becomes one entry keyed by its name up to the first dot. Any
     * non-empty folder gets an item even if it holds no zip. When several zips exist, the last one
     * in listing order sets localPath and name.
     */
    public static Map<String, StickerListItem> getStickerItems() {
        Map<String, StickerListItem> map = new HashMap<>();
        File file;
        try {
            // new File(null) throws NullPointerException when initCacheDirs has not run; that case
            // returns an empty map.
            file = new File(getSxCacheDir());
        } catch (NullPointerException e) {
            return map;
        }

        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; ++i) {
                    if (files[i].isDirectory()) {
                        File dir = files[i];
                        File[] subFiles = files[i].listFiles();
                        if (subFiles != null && subFiles.length != 0) {
                            String key = removeExtension(dir.getName());
                            StickerListItem item = new StickerListItem();
                            map.put(key, item);

                            for (int j = 0; j < subFiles.length; ++j) {
                                File f = subFiles[j];
                                String filePath = f.getPath();
                                String fileName = f.getName();
                                if (fileName.toLowerCase(Locale.US).endsWith(".zip")) {
                                    item.stickerInfo.localPath = filePath;
                                    item.stickerInfo.name = fileName;
                                }
                            }
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * Builds one filter item per subfolder of the fx cache, keyed by its name up to the first dot;
     * an empty subfolder still yields an item with no path. A ".png" marks a LUT filter with the
     * fixed id "Lut". Every other file updates the path or license fields and then calls
     * installPackage again with the fields collected so far. The final id therefore depends on
     * listing order, and a later png or non-png file overwrites what an earlier one set.
     */
    public static Map<String, FilterListItem> getFilterItems() {
        Map<String, FilterListItem> map = new HashMap<>();
        File file;
        try {
            file = new File(getFxCacheDir());
        } catch (NullPointerException e) {
            return map;
        }

        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null) {
                return map;
            }
            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory()) {
                    File dir = files[i];
                    File[] subFiles = files[i].listFiles();
                    if (subFiles == null) {
                        continue;
                    }
                    String key = removeExtension(dir.getName());
                    FilterListItem item = new FilterListItem();
                    map.put(key, item);
                    FilterInfo info = item.getFilterInfo();
                    for (int j = 0; j < subFiles.length; ++j) {
                        File f = subFiles[j];
                        String filePath = f.getPath();
                        String fileName = f.getName();
                        if (fileName.toLowerCase(Locale.US).endsWith(".png")) {
                            info.filter_path = filePath;
                            info.filter_id = "Lut";
                        } else {
                            if (fileName.toLowerCase(Locale.US).endsWith(".videofx")) {
                                info.filter_path = filePath;
                            }
                            if (fileName.toLowerCase(Locale.US).endsWith(".lic")) {
                                info.filter_lic = filePath;
                            }
                            info.filter_id = FilterEffectHelper.installPackage(info.filter_path, info.filter_lic);
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * Requires transitionCacheDir to be set already, since new File(null) throws here. A subfolder
     * is kept only when it holds both a ".videotransition" file and a file whose name ends in
     * "lic" (no dot required); otherwise it is dropped. The key is the folder name up to the first
     * dot.
     */
    public static Map<String, TransitionSelectItem> getTransitionItems() {
        Map<String, TransitionSelectItem> map = new HashMap<>();
        File file = new File(getTransitionCacheDir());

        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null) {
                return map;
            }
            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory()) {
                    File dir = files[i];
                    File[] subFiles = files[i].listFiles();
                    if (subFiles == null) {
                        continue;
                    }
                    String key = removeExtension(dir.getName());
                    TransitionSelectItem item = new TransitionSelectItem();
                    for (int j = 0; j < subFiles.length; ++j) {
                        File f = subFiles[j];
                        String filePath = f.getPath();
                        String fileName = f.getName();
                        if (fileName.toLowerCase(Locale.US).endsWith(".videotransition")) {
                            item.transitionFile = filePath;
                        } else if (fileName.toLowerCase(Locale.US).endsWith("lic")) {
                            item.transitionFileLic = filePath;
                        }
                    }
                    if (!TextUtils.isEmpty(item.transitionFile) && !TextUtils.isEmpty(item.transitionFileLic)) {
                        map.put(key, item);
                    }
                }
            }
        }
        return map;
    }

    public static Map<String, CaptionListItem> getCaptionTemplateItems() {
        Map<String, CaptionListItem> map = new HashMap<>();
        // captionCacheDir already ends in "/", giving ".../capCache/template". A null field
        // concatenates to the relative path "nulltemplate" instead of throwing.
        File file = new File(getCaptionCacheDir() + "template");

        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null) {
                return map;
            }
            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory()) {
                    File dir = files[i];
                    File[] subFiles = files[i].listFiles();
                    if (subFiles == null) {
                        continue;
                    }
                    String key = removeExtension(dir.getName());
                    CaptionListItem item = new CaptionListItem();
                    for (int j = 0; j < subFiles.length; ++j) {
                        File f = subFiles[j];
                        String filePath = f.getPath();
                        String fileName = f.getName();
                        if (fileName.toLowerCase(Locale.US).endsWith("captionstyle")) {
                            item.setAssetPath(filePath);
                        } else if (fileName.toLowerCase(Locale.US).endsWith("lic")) {
                            item.setAssetLic(filePath);
                        }
                    }

                    // Templates lacking either a style file or a license are dropped, as in the
                    // transition scan.
                    if (item.getAssetPath() == null || item.getAssetPath().isEmpty()
                            || item.getAssetLic() == null || item.getAssetLic().isEmpty()) {
                        continue;
                    }
                    map.put(key, item);
                }
            }
        }
        return map;
    }

    /**
     * Lists only plain files in ".../capCache/font" whose names end in "ttf", case-insensitively.
     * The first kept font is marked selected.
     */
    public static List<CaptionListItem> getFontItems() {
        List<CaptionListItem> list = new ArrayList<>();
        File file = new File(getCaptionCacheDir() + "font");

        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null) {
                return list;
            }
            for (int i = 0; i < files.length; ++i) {
                if (files[i].isFile()) {
                    File f = files[i];
                    String path = f.getPath();
                    String name = f.getName();

                    if (name.toLowerCase(Locale.US).endsWith("ttf")) {
                        CaptionListItem item = new CaptionListItem();
                        item.setAssetPath(path);
                        // The id comes from the position in the full listing, skipped entries
                        // included: i = 0 gives 1 and i = 3 gives -2.
                        item.setId(-(i - 1));
                        if (list.isEmpty()) {
                            item.setSelected(true);
                        }
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Reads the bundled asset "caption/caption.json" and turns each element of its
     * "caption_template" array into a local, already-downloaded item. Each item gets id -i and a
     * fixed duration. The item with rank 0 is also selected, given the preset drawable, and tagged
     * with assetId. Items are sorted by rank. An IO or JSON error is reported and the items built
     * so far are returned; if the error comes mid-array, that partial list is not sorted.
     */
    public static List<CaptionListItem> loadCaptionItems(Context context, String assetId) {
        List<CaptionListItem> list = new ArrayList<>();

        try {
            InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open("caption/caption.json"), "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            StringBuilder builder = new StringBuilder();
            // readLine drops line breaks; JSON does not need them, so the joined text still
            // parses.
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }

            bufferedReader.close();
            inputStreamReader.close();

            JSONObject captionPackageObj = new JSONObject(builder.toString());
            JSONArray captionJsonArray = captionPackageObj.getJSONArray("caption_template");
            for (int i = 0; i < captionJsonArray.length(); ++i) {
                JSONObject jsonObject = captionJsonArray.getJSONObject(i);
                CaptionListItem item = new CaptionListItem();
                item.setId(-i);
                item.setAssetPath(jsonObject.getString("asset_path"));
                item.setAssetLic(jsonObject.getString("asset_lic"));
                item.setIndex(jsonObject.getInt("rank"));
                item.setDownloaded(true);
                item.setLocal(true);
                item.setDuration(3000000);
                if (item.getIndex() == 0) {
                    item.setImageLocal(EditorResources.DrawableIds.upper_cap_tmp1);
                    item.setSelected(true);
                    item.setAssetID(assetId);
                }

                list.add(item);
            }

            Collections.sort(list, new CaptionIndexComparator());
        } catch (IOException e) {
            ErrorReporter2.report(e);
        } catch (JSONException e) {
            ErrorReporter2.report(e);
        }

        return list;
    }

    /**
     * Same read-parse-sort flow as loadCaptionItems, using the asset "record/record.json" and its
     * "record_fx" array. Each element maps name, builtin_fx_name and rank onto an item, and the
     * list is sorted by rank.
     */
    public static List<AudioFxListItem> loadAudioFxItems(Context context) {
        List<AudioFxListItem> list = new ArrayList<>();

        try {
            InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open("record/record.json"), "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }

            bufferedReader.close();
            inputStreamReader.close();

            JSONObject recordFxObj = new JSONObject(builder.toString());
            JSONArray recordFxArray = recordFxObj.getJSONArray("record_fx");
            for (int i = 0; i < recordFxArray.length(); ++i) {
                JSONObject jsonObject = recordFxArray.getJSONObject(i);
                AudioFxListItem item = new AudioFxListItem();
                item.nameCH = jsonObject.getString(("name"));
                item.fxID = jsonObject.getString("builtin_fx_name");
                item.index = jsonObject.getInt("rank");
                list.add(item);
            }

            Collections.sort(list, new AudioFxIndexComparator());
        } catch (IOException e) {
            ErrorReporter2.report(e);
        } catch (JSONException e) {
            ErrorReporter2.report(e);
        }

        return list;
    }

    /**
     * Produces {"count": n}, where n is the list size and a null list counts as 0. The empty
     * LinkedHashMap only seeds an empty object. Any exception is reported and null is returned.
     */
    @Nullable
    public static JSONObject buildRecordCountJson(List<RecordInfo> list) {
        Map record = new LinkedHashMap();
        JSONObject recordCountJsonObj = null;

        try {
            recordCountJsonObj = new JSONObject(record);
            if (list == null) {
                recordCountJsonObj.put("count", 0);
            } else {
                recordCountJsonObj.put("count", list.size());
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            recordCountJsonObj = null;
        }

        return recordCountJsonObj;
    }

    /**
     * Produces {"origin_volume": v, "clips": [...]}, with one object per RecordInfo holding its fx
     * name and volume. A null list returns null before any JSON is built. Any exception is
     * reported and null is returned.
     */
    @Nullable
    public static JSONObject buildRecordJson(List<RecordInfo> list, float originVolume) {
        Map record = new LinkedHashMap();
        JSONObject recordJsonObj = null;

        if (list == null) {
            return null;
        }

        try {
            recordJsonObj = new JSONObject(record);
            recordJsonObj.put("origin_volume", originVolume);

            JSONArray recordArray = new JSONArray();
            for (int i = 0; i < list.size(); ++i) {
                RecordInfo recordInfo = list.get(i);
                if (recordInfo == null) {
                    continue;
                }
                JSONObject clipObj = new JSONObject();
                clipObj.put("filter_name", recordInfo.getFxName());
                clipObj.put("record_volume", recordInfo.getVolumn());
                // Each clip is put at its own list index. A skipped null RecordInfo leaves its
                // slot as JSON null, because JSONArray.put(index, value) pads missing positions.
                recordArray.put(i, clipObj);
            }
            recordJsonObj.put("clips", recordArray);

        } catch (Exception e) {
            ErrorReporter2.report(e);
            recordJsonObj = null;
        }

        return recordJsonObj;
    }

    /**
     * Unpacks an 8-bit-per-channel ARGB int into floats in 0..1. Alpha uses >>> so a set top bit
     * does not turn the value negative. Example: 0x80FF0000 gives a = 128/255 ≈ 0.502, r = 1, g =
     * 0, b = 0.
     */
    @Nullable
    public static NvsColor colorFromInt(int color) {
        NvsColor nvsColor = new NvsColor(0.0f, 0.0f, 0.0f, 0.0f);
        if (nvsColor == null) {
            return null;
        } else {
            nvsColor.a = ((color & 0xff000000) >>> 24) / 255.0f;
            nvsColor.r = ((color & 0x00ff0000) >> 16) / 255.0f;
            nvsColor.g = ((color & 0x0000ff00) >> 8) / 255.0f;
            nvsColor.b = (color & 0x000000ff) / 255.0f;
        }

        return nvsColor;
    }

    /**
     * Reverse of colorFromInt. Each channel is scaled by 255 and truncated, not rounded: 0.999f
     * gives 254.7, stored as 254.
     */
    public static int toArgb(NvsColor color) {
        return Color.argb((int) (color.a * 255), (int) (color.r * 255), (int) (color.g * 255), (int) (color.b * 255));
    }

    /**
     * Raw Comparator that casts both arguments, so it sorts only RecordInfo lists; other types
     * throw ClassCastException.
     */
    public static class RecordInPointComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareInPoint((RecordInfo) o1, (RecordInfo) o2);
        }

        public int compareInPoint(RecordInfo recordInfo1, RecordInfo recordInfo2) {
            // inPoint is divided by 1000 and truncated before subtracting, so in-points 1500 and
            // 1999 both become 1 and compare as equal. The resulting order is ascending.
            return (int) (recordInfo1.inPoint / 1000) - (int) (recordInfo2.inPoint / 1000);
        }
    }

    /**
     * Sorts AudioFxListItem ascending by index; loadAudioFxItems uses it to order entries by their
     * JSON rank.
     */
    public static class AudioFxIndexComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareIndex((AudioFxListItem) o1, (AudioFxListItem) o2);
        }

        public int compareIndex(AudioFxListItem item1, AudioFxListItem item2) {
            return item1.index - item2.index;
        }
    }

    /**
     * Sorts CaptionListItem ascending by index, which loadCaptionItems sets from the JSON rank.
     */
    public static class CaptionIndexComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareIndex((CaptionListItem) o1, (CaptionListItem) o2);
        }

        public int compareIndex(CaptionListItem item1, CaptionListItem item2) {
            return item1.getIndex() - item2.getIndex();
        }
    }

    /**
     * Ascending by getPriority; like the others, it casts its arguments and accepts only
     * FilterListItem.
     */
    public static class FilterPriorityComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return comparePriority((FilterListItem) o1, (FilterListItem) o2);
        }

        public int comparePriority(FilterListItem filterItem1, FilterListItem filterItem2) {
            return filterItem1.getPriority() - filterItem2.getPriority();
        }
    }

    /**
     * Ascending by the priority field, by subtraction; it accepts only StickerListItem.
     */
    public static class StickerPriorityComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return comparePriority((StickerListItem) o1, (StickerListItem) o2);
        }

        public int comparePriority(StickerListItem stickerItem1, StickerListItem stickerItem2) {
            return stickerItem1.priority - stickerItem2.priority;
        }
    }
}
