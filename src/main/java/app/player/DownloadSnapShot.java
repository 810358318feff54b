/*
 * Stores one download record per package as a UTF-8 JSON file and builds the on-disk paths for its
 * blocks and finished archive, then works out a record's status again on a background thread from
 * which files exist and which version is installed. Every path comes from two roots set in the
 * constructor: type 11 goes under updateDir, and every other type goes under cacheDir, both joined
 * through joinPath. saveInfo writes and loadInfo reads the path from getTempPath, so a record is
 * found again only when pkgName and type match. fetchInfo and loadCache start AsyncTasks on the
 * thread pool executor, and their results reach the given callback or observer on the main thread.
 */
package app.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.AppHolder;
import com.bilibili.commons.io.IoUtils;
import com.bilibili.game.DownloadHelper;
import com.bilibili.game.service.DownloadManager;
import com.bilibili.game.service.bean.BlockInfo;
import com.bilibili.game.service.bean.DownloadInfo;
import tv.danmaku.android.util.LegacyLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class DownloadSnapShot {

    public String cacheDir;
    public String updateDir;
    /**
     * Block count for type-2 tasks in initBlocks, taken from DownloadHelper.getBlockNum with no
     * record to go on.
     */
    public int blockCount;

    private Context context;

    public DownloadSnapShot(Context context) {
        this.context = context;
        // A new instance always has cacheDir null, so this block runs on every construction.
        if (cacheDir == null) {
            // Both roots sit under the application's external files area; if cacheDir ends up
            // null, loadInfo, saveInfo and deleteInfo do nothing.
            this.cacheDir = DownloadUtils.getExternalFilesDirPath(context.getApplicationContext(), "apks");
            this.updateDir = DownloadUtils.getExternalFilesDirPath(context.getApplicationContext(), "update");
            this .blockCount = DownloadHelper.getBlockNum(null);
        }
    }

    /**
     * Returns null when the path or cacheDir is null, when the file is missing, or when reading or
     * parsing throws; the exception is logged, not rethrown.
     */
    public DownloadInfo loadInfo(String path) {
        DownloadInfo downloadInfo = null;
        if (path != null && cacheDir != null) {
            File file = new File(path);
            if (file.exists()) {
                // read file
                FileInputStream in = null;
                ByteArrayOutputStream out = null;
                try {
                    byte[] buffer = new byte[1024];
                    in = new FileInputStream(file);
                    out = new ByteArrayOutputStream();
                    int len = -1;
                    // read returns -1 at end of file, and it cannot return 0 for this non-empty
                    // buffer, so the loop ends only at end of file.
                    while ((len = in.read(buffer)) > 0)  {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    // Decodes as UTF-8 to match the bytes written by saveInfo.
                    String json = new String(out.toByteArray(), Charset.forName("UTF-8"));
                    LegacyLogger.debug("DownloadSnapShot", "getDownloadSnapShot : " + path);
                    downloadInfo = JSON.parseObject(json, DownloadInfo.class);

                } catch (Exception e) {
                    ErrorLogger2.logException(e);
                } finally {
                    // Closes both streams on success and on failure.
                    IoUtils.closeQuietly(in, out);
                }
            }
        }
        return downloadInfo;
    }

    /**
     * Replaces any earlier snapshot for this package and type, because FileOutputStream truncates
     * the file; I/O failures are logged, and the closing debug line runs either way.
     */
    public void saveInfo(DownloadInfo downloadInfo) {
        if (downloadInfo == null || cacheDir == null) {
            LegacyLogger.debug("DownloadSnapShot", "save : downloadInfo is null");
            return;
        }

        String tempCachePath = getTempPath(downloadInfo.pkgName, downloadInfo.type);
        FileOutputStream out = null;
        File file = new File(tempCachePath);
        File parentFile = file.getParentFile();
        try {
            // Creates the root directory on first save, since an empty cache may not have it yet.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            // Serialises the whole record, blockInfos included, so loadInfo can restore the block
            // list without calling initBlocks.
            String json = JSONObject.toJSONString(downloadInfo);
            out.write(json.getBytes(Charset.forName("UTF-8")));
        } catch (FileNotFoundException e) {
            LegacyLogger.debug("DownloadSnapShot", "save : FileNotFoundException");
        } catch (IOException e) {
            ErrorLogger2.logException(e);
        } finally {
            IoUtils.closeQuietly(out);
        }
        LegacyLogger.debug("DownloadSnapShot", "save : " + downloadInfo.pkgName);
    }

    public void deleteInfo(DownloadInfo downloadInfo) {
        if (downloadInfo == null || cacheDir == null) {
            LegacyLogger.debug("DownloadSnapShot", "save : downloadInfo is null");
            return;
        }
        // Removes the same record file that saveInfo writes, off the calling thread; the apk and
        // block files are not touched here.
        DownloadUtils.deleteFileAsync(getTempPath(downloadInfo.pkgName, downloadInfo.type));
    }

    /**
     * Example: pkgName "pkg.a" with type 11 and updateDir "/x/update" gives
     * "/x/update/pkg.a.bili.td"; type 1, 2 or any other value uses cacheDir.
     */
    private String getTempPath(String pkgName, int type) {

        String tempPath = null;
        // Cases 1 and 2 fall through to default, so only 11 picks a different root.
        switch (type) {
            case 11:
                tempPath = joinPath(updateDir, pkgName + ".bili.td");
                break;
            case 1:
            case 2:
            default:
                tempPath = joinPath(cacheDir, pkgName + ".bili.td");
                break;
        }
        return tempPath;
    }

    /**
     * Same root choice as getTempPath, with the ".apk" suffix; initBlocks and initBlocksChanged
     * store this value as finalFilePath.
     */
    public String getApkPath(String pkgName, int type) {
        String cacheApkPath = null;
        switch (type) {
            case 11:
                cacheApkPath = joinPath(updateDir, pkgName + ".apk");
                break;
            case 1:
            case 2:
            default:
                cacheApkPath = joinPath(cacheDir, pkgName + ".apk");
                break;
        }
        return cacheApkPath;
    }

    /**
     * The name is pkgName, a fixed marker string, a dash and p, plus ".block"; p = 3 ends in
     * "-3.block", so each index of one package gets its own file.
     */
    public String getBlockPath(String pkgName, int p, int type) {
        String blockPath = null;
        String blockFileNamePrefix = pkgName + "-(\u03c3\u30fb\u0414\u30fb)\u03c3\u2605-" + p;
        switch (type) {
            case 11:
                blockPath = joinPath(updateDir, blockFileNamePrefix + ".block");
                break;
            case 1:
            case 2:
            default:
                blockPath = joinPath(cacheDir, blockFileNamePrefix + ".block");
                break;
        }
        return blockPath;
    }

    public String getBlockTempPath(String pkgName, int type) {
        String blockPath = null;
        // Uses the same marker but the word "block" in place of an index, so a package and type
        // map to one ".temp" file shared by all its blocks.
        String blockFileNamePrefix = pkgName + "-(\u03c3\u30fb\u0414\u30fb)\u03c3\u2605-" + "block";
        switch (type) {
            case 11:
                blockPath = joinPath(updateDir, blockFileNamePrefix + ".temp");
                break;
            case 1:
            case 2:
            default:
                blockPath = joinPath(cacheDir, blockFileNamePrefix + ".temp");
                break;
        }
        return blockPath;
    }

    /**
     * Returns null when the root is null. "/a/" with "b" gives "/a/b", and "/a" with "b" also
     * gives "/a/b", so the separator is never doubled.
     */
    private String joinPath(String rootDirPath, String others) {
        String ret = null;
        if (rootDirPath != null) {
            if (rootDirPath.endsWith("/")) {
                ret = rootDirPath + others;
            } else {
                ret = rootDirPath + File.separator + others;
            }
        }
        return ret;
    }

    /**
     * Rebuilds the block list only when forced or when none exists; otherwise the record is left
     * as it is, finalFilePath included.
     */
    public void initBlocks(DownloadInfo downloadInfo, int taskType, boolean initBlocks) {
        List<BlockInfo> blockInfoList = downloadInfo.blockInfos;
        if (initBlocks || blockInfoList == null) {
            // Replaces any existing list, so earlier BlockInfo objects and their progress are
            // dropped from the record.
            downloadInfo.blockInfos = blockInfoList = new ArrayList<>(blockCount);
            // create blocks
            if (taskType == 2) {
                // With blockCount 3 this makes positions 1, 2, 3 whose paths end in "-1.block",
                // "-2.block" and "-3.block".
                for (int p = 0; p < blockCount; p++) {
                    BlockInfo blockInfo = new BlockInfo();
                    blockInfo.position = p + 1;
                    blockInfo.blockPath = getBlockPath(downloadInfo.pkgName, p + 1, taskType);
                    blockInfoList.add(blockInfo);
                }
            } else {
                // Single-block tasks use position 1 but path index 0, so the file name ends in
                // "-0.block".
                BlockInfo blockInfo = new BlockInfo();
                blockInfo.position = 1;
                blockInfo.blockPath = getBlockPath(downloadInfo.pkgName, 0, taskType);
                blockInfoList.add(blockInfo);
            }
            downloadInfo.finalFilePath = getApkPath(downloadInfo.pkgName, taskType);
        }
    }

    /**
     * Works like initBlocks but asks DownloadHelper for a count based on this record, points every
     * block at the one temp file, and returns true only when it rebuilt the list.
     */
    public boolean initBlocksChanged(DownloadInfo downloadInfo, int taskType, boolean initBlocks) {
        List<BlockInfo> blockInfoList = downloadInfo.blockInfos;
        boolean base = false;
        if (initBlocks || blockInfoList == null) {
            int blockNum = DownloadHelper.getBlockNum(downloadInfo);
            blockInfoList = new ArrayList<>(blockNum);
            // every block shares the same temp file
            for (int p = 0; p < blockNum; p++) {
                BlockInfo blockInfo = new BlockInfo();
                blockInfo.position = p + 1;
                blockInfo.blockPath = getBlockTempPath(downloadInfo.pkgName, taskType);
                blockInfoList.add(blockInfo);
            }
            // The list is attached only after it is filled, so the record never holds a half-built
            // list.
            downloadInfo.blockInfos = blockInfoList;
            downloadInfo.finalFilePath = getApkPath(downloadInfo.pkgName, taskType);
            base = true;
        }
        return base;
    }

    /**
     * A task the manager already knows goes to the callback at once on the calling thread;
     * otherwise the snapshot is read in the background.
     */
    public void fetchInfo(@NonNull DownloadManager downloadManager, @NonNull String pkgName, int taskType, long size, @NonNull DownloadInfoCallback infoCallback) {
        DownloadInfo downloadInfo = downloadManager.findTask(pkgName);
        if (downloadInfo != null) {
            infoCallback.onDownloadRemoved(downloadInfo);
        } else {
            DownloadInfoTask downloadInfoTask = new DownloadInfoTask(infoCallback, pkgName, taskType, size, this);
            try {
                // If the executor rejects the task, the exception is swallowed and the callback is
                // never called.
                downloadInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException ignored) {}
        }
    }

    /**
     * Holds the snapshot weakly, so a pending task does not keep it alive; if it has been
     * collected, the result is a bare record with status 1.
     */
    private static class DownloadInfoTask extends AsyncTask<Void, Void, DownloadInfo> {

        WeakReference<DownloadSnapShot> contextRef;
        private String pkgName;
        private int type;
        private long fileLength;
        private DownloadInfoCallback listener;

        public DownloadInfoTask(DownloadInfoCallback listener, String pkgName, int type, long fileLength, DownloadSnapShot snapShot) {
            this.pkgName = pkgName;
            this.type = type;
            this.listener = listener;
            this.fileLength = fileLength;
            this.contextRef = new WeakReference<>(snapShot);
        }

        @Override
        protected DownloadInfo doInBackground(Void... params) {
            return loadInfo(params);
        }

        @Override
        protected void onPostExecute(DownloadInfo s) {
            // Runs on the main thread; loadInfo below never returns null, so the listener always
            // gets a record.
            listener.onDownloadRemoved(s);
        }

        protected DownloadInfo loadInfo(Void... params) {
            DownloadSnapShot snapShot = contextRef.get();
            DownloadInfo downloadInfo;
            if (snapShot == null) {
                downloadInfo = new DownloadInfo();
                downloadInfo.status = 1;
                downloadInfo.pkgName = pkgName;
            } else {
                // Reads the saved snapshot for this package and type; a missing or unreadable one
                // gives a fresh record with status 1.
                downloadInfo = snapShot.loadInfo(snapShot.getTempPath(pkgName, type));
                if (downloadInfo == null) {
                    downloadInfo = new DownloadInfo();
                    downloadInfo.status = 1;
                    downloadInfo.pkgName = pkgName;
                }
                if (downloadInfo.blockInfos == null) {
                    // Also sets finalFilePath, which the status checks below depend on.
                    snapShot.initBlocks(downloadInfo, type, false);
                }
                if (DownloadUtils.isOtherPackageInstalled(snapShot.context, pkgName)) {
                    downloadInfo.isInstalled = true;
                    int installedVersion = DownloadUtils.getInstalledVersionCode(snapShot.context, pkgName);
                    downloadInfo.installedVersion = installedVersion;
                    int status = downloadInfo.status;
                    // Takes the in-progress path only when status is not 7, blocks exist, and the
                    // installed version is older than the record's; e.g. installed 5 with
                    // fileVersion 6 and status 3 enters it.
                    if (!((downloadInfo.status == 7) || (downloadInfo.blockInfos == null || downloadInfo.blockInfos.size() <= 0) || installedVersion >= downloadInfo.fileVersion)) {
                        List<BlockInfo> blockInfoList = downloadInfo.blockInfos;
                        // Records with downloaderVersion 0 or less get currentLength by adding up
                        // block file sizes; newer ones keep the stored value.
                        if (downloadInfo.downloaderVersion <= 0) {
                            long currentLength = 0;
                            for (BlockInfo blockInfo : blockInfoList) {
                                // File.length is 0 for a missing file, so absent blocks add
                                // nothing.
                                currentLength += new File(blockInfo.blockPath).length();
                            }
                            downloadInfo.currentLength = currentLength;
                        }
                        // No bytes yet means status 9 at the installed version; partial data means
                        // 6, unless the record already had status 10, which is kept.
                        if (downloadInfo.currentLength == 0) {
                            status = 9;
                            downloadInfo.fileVersion = installedVersion;
                        } else if (status != 10) {
                            status = 6;
                        }
                        // Example: currentLength 250 and totalLength 1000 give 25; a totalLength
                        // of 0 gives 0 and avoids dividing by zero.
                        downloadInfo.percent = (int) (downloadInfo.totalLength == 0 ? 0 : downloadInfo.currentLength * 100 / downloadInfo.totalLength);
                        downloadInfo.status = status;
                    } else {
                        // A finished archive newer than the installed app sets status 7 only when
                        // the caller gave no expected size (fileLength 0); every other case falls
                        // through to status 9.
                        if (!TextUtils.isEmpty(downloadInfo.finalFilePath) && new File(downloadInfo.finalFilePath).exists()) {
                            int archiveVersion = DownloadUtils.getArchiveVersionCode(snapShot.context, downloadInfo.finalFilePath);
                            if (archiveVersion > 0 && archiveVersion > installedVersion && this.fileLength == 0) {
                                downloadInfo.status = 7;
                                downloadInfo.fileVersion = archiveVersion;
                                return downloadInfo;
                            }
                        }
                        downloadInfo.status = 9;
                        downloadInfo.fileVersion = installedVersion;
                    }
                } else {
                    int status = downloadInfo.status;
                    // With no final path the record gets error 202 and status 10.
                    if (downloadInfo.finalFilePath == null) {
                        downloadInfo.errorCode = 202;
                        status = 10;
                    } else {
                        File file = new File(downloadInfo.finalFilePath);
                        if (file.exists()) {
                            // When the total size is known, the download counts as complete only
                            // if every block file exists; e.g. 3 blocks with 2 present deletes the
                            // download files and resets to status 1 at 0 percent.
                            if (downloadInfo.totalLength != 0) {
                                int counter = 0;

                                for (BlockInfo blockInfo : downloadInfo.blockInfos) {
                                    if (new File(blockInfo.blockPath).exists()) {
                                        counter++;
                                    }
                                }
                                if (counter == downloadInfo.blockInfos.size()) {
                                    downloadInfo.percent = 100;
                                    status = 6;
                                } else {
                                    DownloadUtils.deleteDownloadFiles(downloadInfo);
                                    downloadInfo.currentLength = 0;
                                    downloadInfo.percent = 0;
                                    status = 1;
                                }
                            } else if (this.fileLength != 0) {
                                if (file.length() != this.fileLength) {
                                    DownloadUtils.deleteDownloadFiles(downloadInfo);
                                    downloadInfo.currentLength = 0;
                                    downloadInfo.percent = 0;
                                    status = 1;
                                } else {
                                    downloadInfo.percent = 100;
                                    status = 7;
                                }
                            } else {
                                // With no size known from either side, an existing final file is
                                // taken as status 7 and percent is left unchanged.
                                status = 7;
                            }

                            // Runs for all three outcomes above, replacing fileVersion with the
                            // archive's version code when the package info can be read.
                            PackageInfo apkInfo = DownloadUtils.getArchivePackageInfo(snapShot.context, downloadInfo.finalFilePath);
                            if (apkInfo != null) {
                                downloadInfo.fileVersion = apkInfo.versionCode;
                            }
                        } else {
                            // No final file: progress comes from the blocks as in the installed
                            // branch, but zero bytes here means status 1, not 9.
                            List<BlockInfo> blockInfoList = downloadInfo.blockInfos;
                            if (downloadInfo.downloaderVersion <= 0) {
                                long currentLength = 0;
                                for (BlockInfo blockInfo : blockInfoList) {
                                    currentLength += new File(blockInfo.blockPath).length();
                                }
                                downloadInfo.currentLength = currentLength;
                            }

                            if (downloadInfo.currentLength == 0) {
                                status = 1;
                            } else if (status != 10) {
                                status = 6;
                            }
                            downloadInfo.percent = (int) (downloadInfo.totalLength == 0 ? 0 : downloadInfo.currentLength * 100 / downloadInfo.totalLength);
                        }
                    }
                    // Cleared explicitly because a loaded snapshot may still carry a stored true.
                    downloadInfo.isInstalled = false;
                    downloadInfo.status = status;
                }
            }
            return downloadInfo;
        }
    }

    /**
     * Scans only cacheDir, so records and apks under updateDir are not listed; the observer gets
     * the list on the main thread.
     */
    public void loadCache(CacheInfoObserver cacheInfoObserver) {
        CacheLoadTask cacheLoadTask = new CacheLoadTask(cacheInfoObserver, cacheDir, this);
        cacheLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Keeps a strong reference to the owner, which it needs to call loadInfo for each record file.
     */
    public static class CacheLoadTask extends AsyncTask<Void, Void, ArrayList<DownloadInfo>> {

        private String path;
        private CacheInfoObserver listener;
        private DownloadSnapShot owner;

        public CacheLoadTask(CacheInfoObserver listener, String path, DownloadSnapShot owner) {
            this.path = path; this.listener = listener;
            this.owner = owner;
        }

        @Override
        protected ArrayList<DownloadInfo> doInBackground(Void... params) {
            ArrayList<DownloadInfo> applications = null;
            // A null root gives an empty list, so the observer never receives null.
            if (path == null) {
                applications = new ArrayList<>();
            } else {
                try {
                    File file = new File(path);
                    String[] list = file.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.endsWith(".bili.td") || filename.endsWith(".apk");
                        }
                    });
                    // File.list returns null when the path is not a readable directory, which is
                    // treated as empty.
                    if (list == null) list = new String[0];
                    applications = new ArrayList<>(list.length);
                    for (String sub : list) {
                        DownloadInfo downloadInfo;
                        if (sub.endsWith(".bili.td")) {
                            // loadInfo may return null for a bad snapshot; such entries are
                            // skipped below.
                            downloadInfo = owner.loadInfo(file.toString() + File.separator + sub);
                        } else {
                            // bare apk file, build the info from its name
                            downloadInfo = new DownloadInfo();
                            downloadInfo.percent = 100;
                            downloadInfo.finalFilePath = file.toString() + File.separator + sub;
                            PackageInfo apkInfo = DownloadUtils.getArchivePackageInfo(AppHolder.getApplication(), downloadInfo.finalFilePath);
                            if (apkInfo != null) {
                                downloadInfo.fileVersion = apkInfo.versionCode;
                            }
                            downloadInfo.status = 7;
                            downloadInfo.pkgName = sub.replace(".apk", "");
                        }
                        if (downloadInfo != null) {
                            // Works out installation status again for every entry, overriding any
                            // value stored in the snapshot.
                            downloadInfo.isInstalled = DownloadUtils.isOtherPackageInstalled(AppHolder.getApplication(), downloadInfo.pkgName);
                            applications.add(downloadInfo);
                        }
                    }
                } catch (Throwable e) {
                    LegacyLogger.error("DownloadSnapShot", "GetCacheTask ", e);
                }
                // applications is null here only if the failure came before the list was created.
                if (applications == null) applications = new ArrayList<>();
            }
            return applications;
        }

        @Override
        protected void onPostExecute(ArrayList<DownloadInfo> applications) {
            notifyLoaded(applications);
        }

        /**
         * Hands the list to the observer; it is called from onPostExecute, so it runs on the main
         * thread.
         */
        protected void notifyLoaded(ArrayList<DownloadInfo> applications) {
            listener.onCacheInit(applications);
        }
    }
}
