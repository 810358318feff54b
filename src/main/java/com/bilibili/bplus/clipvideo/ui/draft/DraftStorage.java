/*
 * Handles the storage side of drafts: a process-wide cache of loaded sessions, the per-draft cache
 * directory, rebuilding sessions from stored strings, and removing drafts that are no longer
 * listed for the current account. getSession fills the cache from VideoClipEditSession.read, and
 * evictSession and cleanupStaleDrafts empty it. parseSession first tries Java deserialization of
 * the string; when that fails it rebuilds a session from the .mp4 paths that findPackageDraftPaths
 * pulls out of the text. cleanupStaleDrafts looks up each unlisted draft's session through the
 * cache, deletes its video and draft folder, evicts it and deletes its preference file.
 */
package com.bilibili.bplus.clipvideo.ui.draft;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.player.EditVideoDraftChecker;
import videodraft.SelectVideoCache;

import com.bilibili.commons.io.FileIo;
import com.bilibili.commons.io.filefilter.IOFileFilter;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.studio.videoeditor.bean.SelectVideo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DraftStorage {

    /**
     * Static, so entries outlive any one screen; keys are session keys, and only non-null sessions
     * are stored.
     */
    private static HashMap<String, VideoClipEditSession> sessionCache = new HashMap<>();

    /**
     * Checks the cache first. A failed read returns null and is not cached, so the next call reads
     * again.
     */
    public static VideoClipEditSession getSession(Context context, String sessionKey) {
        VideoClipEditSession session = sessionCache.get(sessionKey);
        if (session == null) {
            session = VideoClipEditSession.read(context, sessionKey);
            if (session != null) {
                sessionCache.put(sessionKey, session);
            }
        }

        return session;
    }

    public static boolean isSessionValid(VideoClipEditSession session) {
        if (session == null) {
            return false;
        }

        int error = EditVideoDraftChecker.checkDraft(session.getEditVideoInfo());
        if (error != 0) {
            return false;
        }

        return true;
    }

    public static void evictSession(String sessionKey) {
        // Null or empty keys are ignored.
        if (sessionCache == null || TextUtils.isEmpty(sessionKey)) {
            return;
        }

        sessionCache.remove(sessionKey);
    }

    public static String generateCoverFileName() {
        // Gives cover_temp_<current millis>.jpg, so two calls in the same millisecond return the
        // same name.
        return String.format("cover_temp_%s.jpg", String.valueOf(System.currentTimeMillis()));
    }

    public static File getDraftDir(Context context, String sessionKey) {

        // The path is <external cache>/draft/<sessionKey>, the same folder deleteSessionFiles
        // removes; it is created if missing.
        File edit = new File(context.getExternalCacheDir() + File.separator + "draft", sessionKey);
        if (!edit.exists()) {
            edit.mkdirs();
        }
        return edit;
    }

    public static VideoClipEditSession parseSession(Context context, String sessionKey, String data) {
        VideoClipEditSession session = null;
        try {
            // ISO-8859-1 maps each char from 0 to 255 to one byte, so a string that holds
            // serialized bytes turns back into those exact bytes.
            ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes("ISO-8859-1"));
            ObjectInputStream ois = new ObjectInputStream(bais);
            session = (VideoClipEditSession) ois.readObject();
        } catch (Exception e) {
            // not a serialized session: rebuild it from the video paths found in the data
            session = new VideoClipEditSession(sessionKey);
            String packageName = context.getPackageName();
            ArrayList<String> stringList = findPackageDraftPaths(context, data);
            File targetFile;
            File rootFile = context.getExternalCacheDir();
            for (String packagePath : stringList) {
                // With no external cache dir nothing is rebuilt, and an empty session keyed by
                // sessionKey is returned.
                if (rootFile != null && rootFile.exists()) {
                    // The parent of the external cache dir contains the package name, which is
                    // replaced by the found path. For example, parent ".../data/com.app" and found
                    // "/com.app/v.mp4" give ".../data//com.app/v.mp4", which File reduces to
                    // ".../data/com.app/v.mp4".
                    String videoBasePath = rootFile.getParent().replace(packageName, packagePath);
                    File videoFile = new File(videoBasePath);
                    targetFile = videoFile;
                    // A file whose name starts with "20" is saved to the selected-video cache
                    // under this key and is not set on the session.
                    if (targetFile.getName().startsWith("20")) {
                        ArrayList<SelectVideo> tempVideos = new ArrayList<>();
                        tempVideos.add(new SelectVideo(videoFile.getAbsolutePath()));
                        SelectVideoCache.save(context, tempVideos, sessionKey);
                    } else {
                        // Any other path must exist. One missing file discards the whole session
                        // and ends the loop. Paths arrive last occurrence first and each existing
                        // one overwrites the video path, so the earliest occurrence in the data is
                        // the one that remains.
                        if (targetFile.exists()) {
                            session.setVideoPath(targetFile.getAbsolutePath());
                            session.setLastEditTimestamp(System.currentTimeMillis());
                            session.setVideoDuration(ClipEditorManager.loadLong(context, targetFile.getAbsolutePath()) / 1000L);
                        } else {
                            session = null;
                            break;
                        }
                    }
                }
            }
        }
        return session;
    }

    private static ArrayList<String> findPackageDraftPaths(Context context, String data) {
        ArrayList<String> packageList = new ArrayList<>();
        try {
            String strPackage = data;
            int packageLastIndex;
            // Works backwards through the data. It finds the last occurrence of the package name,
            // which ends the loop if it is missing or at index 0. It then scans forward to the
            // next ".mp4", keeps from one char before the name through the "4", cuts the string
            // before that occurrence and repeats. For example, "a/pkg/x.mp4;b/pkg/y.mp4" yields
            // "/pkg/y.mp4" and then "/pkg/x.mp4".
            while ((packageLastIndex = strPackage.lastIndexOf(context.getPackageName())) > 0) {
                int packageTempLength = strPackage.length();
                for (int index = packageLastIndex; index < packageTempLength; index++) {
                    //匹配.mp4 字符
                    if (strPackage.charAt(index) == '4' && strPackage.charAt(index - 1) == 'p'
                            && strPackage.charAt(index - 2) == 'm' && strPackage.charAt(index - 3) == '.') {
                        String result = strPackage.substring(packageLastIndex - 1, index + 1);
                        packageList.add(result);
                        break;
                    }
                }
                strPackage = strPackage.substring(0, packageLastIndex);
            }
        } catch (Exception e) {
        }
        return packageList;
    }

    public static void cleanupStaleDrafts(final Context context) {
        // The listed set is compared against preference file names without their extension, prefix
        // included.
        SharedPreferences sp = context.getSharedPreferences("draft_box_" + BiliAccount.getInstance(context).getMid(), Context.MODE_PRIVATE);
        final Set<String> sessionList = sp.getStringSet("list", new HashSet<String>());

        File dataDir = new File("/data/data/" + context.getPackageName() + "/shared_prefs/");
        IOFileFilter filter = new IOFileFilter() {
            @Override
            public boolean accept(File pathname) {
                // A file is stale when its name starts with draft_item_ and its base name is not
                // in the listed set.
                return pathname.getName().startsWith("draft_item_") &&
                    !sessionList.contains(stripExtension(pathname));
            }
            @Override
            public boolean accept(File dir, String name) {
                return false;
            }
        };
        Collection<File> staleFiles = FileIo.listFiles(dataDir, filter, null);
        for (File f : staleFiles) {
            String sessionKey = toDraftKey(f);
            // getSession may read and cache the session only for it to be evicted a few lines
            // later.
            VideoClipEditSession session = getSession(context, sessionKey);
            try {
                // Deletion errors are ignored, so the cache entry and the preference file are
                // still removed.
                deleteSessionFiles(context, session);
            } catch (IOException e) {
            }
            sessionCache.remove(sessionKey);
            if (!sessionList.contains(stripExtension(f))) {
                f.delete();
            }
        }
    }

    private static void deleteSessionFiles(Context context, VideoClipEditSession session) throws IOException {
        // A null session deletes nothing here; the caller still deletes its preference file.
        if (session != null) {
            if (!TextUtils.isEmpty(session.getVideoPath())) {
                File videoFile = new File(session.getVideoPath());
                if (videoFile.exists()) {
                    videoFile.delete();
                }
            }

            File editFolder = new File(context.getExternalCacheDir() + File.separator + "draft", session.getSessionKey());
            FileIo.deleteDirectory(editFolder);
        }
    }

    private static String stripExtension(File file) {
        String name = file.getName();
        // Drops the last extension: "draft_item_ab.xml" becomes "draft_item_ab". A name without a
        // dot makes substring throw.
        return name.substring(0, name.lastIndexOf("."));
    }

    private static String toDraftKey(File file) {
        String sessionKey = stripExtension(file);
        if (sessionKey.startsWith("draft_item_")) {
            // replace strips every occurrence of the prefix, not just the leading one.
            return sessionKey.replace("draft_item_" , "");
        }
        return sessionKey;
    }
}
