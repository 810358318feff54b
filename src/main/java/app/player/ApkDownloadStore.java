/*
 * Keeps download records for ad APKs as JSON files in a directory obtained for the name
 * third_apks, and works out each download's state from the files on disk. Every file name starts
 * with Md5Util2.md5OfString of the download URL: .bili.td for the record, .apk for the finished
 * file and numbered .block files for the parts. startDownload reuses a task ADDownloadManager
 * already has, or runs DownloadInfoTask, which loads or creates the record, lays out its blocks
 * and sets status and percent. loadLocalApks scans the directory with LocalApkLoadTask. Results
 * reach listeners through AsyncTask.onPostExecute on the main thread.
 */
package app.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.adcommon.apkdownload.ADDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.ADBlockInfo;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.base.AppHolder;
import com.bilibili.base.BiliContext;
import com.bilibili.commons.io.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class ApkDownloadStore {

    /**
     * Number of parts each new download is split into; initBlockInfos creates this many blocks,
     * numbered from 1.
     */
    public static int blockCount = 1;

    /**
     * Shared by all instances and set by the first constructor call. While it is null the record
     * methods return early and joinPath yields null paths.
     */
    private static String thirdApksDir;

    public ApkDownloadStore(Context context) {
        if (thirdApksDir == null) {
            thirdApksDir = IntentResolver.getExternalFilesDirPath(
                context.getApplicationContext(), "third_apks");
            // Only the first construction resets blockCount; later instances keep any value
            // assigned since.
            blockCount = 1;
        }
    }

    private static ADDownloadInfo readInfo(String jsonPath) {
        if (jsonPath == null || thirdApksDir == null) {
            return null;
        }

        File jsonFile = new File(jsonPath);
        if (!jsonFile.exists()) {
            return null;
        }

        ByteArrayOutputStream baos = null;
        FileInputStream is = null;
        try {
            int i = -1;
            byte[] buffer = new byte[1024];
            is = new FileInputStream(jsonFile);
            baos = new ByteArrayOutputStream();
            // read returns -1 at end of file, which ends the loop, so the whole file is collected
            // before parsing.
            while ((i = is.read(buffer)) > 0) {
                baos.write(buffer, 0, i);
                baos.flush();
            }
            // Bytes are decoded as UTF-8, as saveInfo writes them; any read or parse failure is
            // reported and the method returns null.
            return JSON.parseObject(
                new String(baos.toByteArray(), Charset.forName("UTF-8")), ADDownloadInfo.class);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        } finally {
            IoUtils.closeAll(is, baos);
        }
        return null;
    }

    public void saveInfo(ADDownloadInfo info) {
        if (info == null || thirdApksDir == null) {
            return;
        }
        // The path depends only on the URL, so saving again for the same URL replaces the earlier
        // record.
        String jsonPath = infoFilePath(info.url, info.type);
        File jsonFile = new File(jsonPath);
        File parentFile = jsonFile.getParentFile();
        FileOutputStream fos = null;
        try {
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (!jsonFile.exists()) {
                jsonFile.createNewFile();
            }
            // Opening the stream truncates the existing file, so the new JSON fully replaces the
            // old content.
            fos = new FileOutputStream(jsonFile);
            String jsonStr = JSONObject.toJSONString(info);
            fos.write(jsonStr.getBytes(Charset.forName("UTF-8")));
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            ErrorReporter2.report(e);
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    public void deleteInfo(ADDownloadInfo info) {
        if (info == null || thirdApksDir == null) {
            return;
        }

        // Only the record path is passed here; the APK and block paths are not.
        IntentResolver.deleteFileAsync(infoFilePath(info.url, info.type));
    }

    private static String infoFilePath(String url, int type) {
        // Both branches build the same name, so type does not change the result.
        String md5 = Md5Util2.md5OfString(url);
        switch (type) {
            default:
                return joinPath(thirdApksDir, md5 + ".bili.td");
            case 1:
                return joinPath(thirdApksDir, md5 + ".bili.td");
        }
    }

    private static String apkFilePath(String url, int type) {
        String md5 = Md5Util2.md5OfString(url);
        switch (type) {
            default:
                return joinPath(thirdApksDir, md5 + ".apk");
            case 1:
                return joinPath(thirdApksDir, md5 + ".apk");
        }
    }

    private static String blockFilePath(String url, int position, int type) {
        // The block position follows a fixed separator after the digest, so each block of one URL
        // gets its own file ending in .block.
        String md5 = Md5Util2.md5OfString(url) + "-(σ・Д・)σ★-" + position;
        switch (type) {
            default:
                return joinPath(thirdApksDir, md5 + ".block");
            case 1:
                return joinPath(thirdApksDir, md5 + ".block");
        }
    }

    /**
     * A null prefix gives null, so callers inherit a null path. A prefix already ending in a slash
     * gets no second separator, e.g. /a/ and x.apk give /a/x.apk.
     */
    private static String joinPath(String prefix, String append) {
        if (prefix == null) {
            return null;
        }

        if (prefix.endsWith("/")) {
            return prefix + append;
        } else {
            return prefix + File.separator + append;
        }
    }

    /**
     * Runs only for a record without blocks and also sets finalFilePath, so a record loaded with
     * blocks keeps its saved final path.
     */
    private static void initBlockInfos(ADDownloadInfo info, int type) {
        if (info.adBlockInfos == null) {
            List<ADBlockInfo> blockInfos = new ArrayList(blockCount);
            for (int i = 0; i < blockCount; i++) {
                ADBlockInfo blockInfo = new ADBlockInfo();
                // Positions are 1-based; with blockCount 1 a single block at position 1 is made.
                blockInfo.position = i + 1;
                blockInfo.blockPath = blockFilePath(info.url, i + 1, type);
                blockInfos.add(blockInfo);
            }
            info.adBlockInfos = blockInfos;
            info.finalFilePath = apkFilePath(info.url, type);
        }
    }

    public void startDownload(@NonNull ADDownloadManager downloadManager, @NonNull String pkgName,
        @NonNull String url, int type, long length, boolean enableDialog, @NonNull
        DownloadListener4 listener) {

        // A task the manager already holds for this URL is reported at once, without reading disk.
        ADDownloadInfo task = downloadManager.findTaskByUrl(url);
        if (task != null) {
            listener.onDownloadUpdate(task);
            return;
        }

        DownloadInfoTask infoTask = new DownloadInfoTask(
            listener, pkgName, url, type, length, enableDialog);
        try {
            // If the pool rejects the task it is dropped, and the listener receives no update.
            infoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException ignored) {
        }
    }

    public void loadLocalApks(LocalApkListener listener) {
        // If no constructor has set the directory yet, the task delivers null.
        LocalApkLoadTask task = new LocalApkLoadTask(listener, thirdApksDir, this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * prepareInfo runs on a pool thread; notifyListener runs on the main thread through
     * onPostExecute.
     */
    private static class DownloadInfoTask extends AsyncTask<Void, Void, ADDownloadInfo> {

        private String url;
        private String pkgName;
        private boolean enableDialog;
        private int type;
        private long length;
        private DownloadListener4 listener;

        private DownloadInfoTask(
            DownloadListener4 listener, String pkgName, String url, int type, long length,
            boolean enableDialog) {
            this.pkgName = pkgName;
            this.type = type;
            this.listener = listener;
            this.length = length;
            this.url = url;
            this.enableDialog = enableDialog;
        }

        @Override
        protected ADDownloadInfo doInBackground(Void... voids) {
            return prepareInfo(voids);
        }

        @Override
        protected void onPostExecute(ADDownloadInfo info) {
            notifyListener(info);
        }

        protected ADDownloadInfo prepareInfo(Void[] voids) {
            // A saved record for the URL is preferred; a fresh one with status 1 is built only
            // when none can be read.
            ADDownloadInfo info = readInfo(infoFilePath(url, type));
            if (info == null) {
                info = new ADDownloadInfo();
                info.status = 1;
                info.pkgName = pkgName;
                info.url = url;
                info.enableDialog = enableDialog;
            }

            if (info.adBlockInfos == null) {
                initBlockInfos(info, type);
            }

            if (!IntentResolver.isInstalled(BiliContext.getApplication(), pkgName)) {
                // Captured before any change so that an earlier status 11 can survive the
                // blocks-only case below.
                int preStatus = info.status;

                // A missing final path, e.g. when the directory was never set, gives status 11
                // with error code 202.
                if (info.finalFilePath == null) {
                    info.status = 11;
                    info.errorCode = 202;
                } else {
                    File apkFile = new File(info.finalFilePath);
                    if (apkFile.exists()) {
                        // With a stored total, the APK counts as complete only if every block file
                        // still exists; with one block, a missing block file resets the download.
                        if (info.totalLength != 0) {
                            int count = 0;
                            for (ADBlockInfo blockInfo : info.adBlockInfos) {
                                String path = blockInfo.blockPath;
                                if (new File(path).exists()) {
                                    count++;
                                }
                            }

                            if (count == info.adBlockInfos.size()) {
                                info.status = 7;
                                info.percent = 100;
                            } else {
                                // Reset: the files are passed to deleteDownloadFiles and progress
                                // is zeroed, so the download starts again at status 1.
                                IntentResolver.deleteDownloadFiles(info);
                                info.status = 1;
                                info.currentLength = 0;
                                info.percent = 0;
                            }

                        } else if (length != 0) {
                            // Without a stored total, the caller's expected length is compared
                            // with the APK size; e.g. expected 5000000 with 4999000 on disk resets
                            // the download.
                            if (apkFile.length() != length) {
                                IntentResolver.deleteDownloadFiles(info);
                                info.status = 1;
                                info.currentLength = 0;
                                info.percent = 0;
                            } else {
                                info.status = 7;
                                info.percent = 100;
                                // The package name and version come from the archive itself and
                                // replace the caller's values when parsing succeeds.
                                PackageInfo pi = IntentResolver.getArchivePackageInfo(
                                    BiliContext.getApplication(), info.finalFilePath);
                                if (pi != null) {
                                    info.pkgName = pi.packageName;
                                    info.fileVersion = pi.versionCode;
                                }
                            }
                        } else {
                            // With no length to check against, the existing APK is taken as
                            // finished and percent is left as it was.
                            info.status = 7;
                        }
                    } else {
                        // No APK yet: progress is the summed size of the block files, and a
                        // missing block file adds 0 because File.length returns 0 for it.
                        long currentLength = 0;
                        for (ADBlockInfo blockInfo : info.adBlockInfos) {
                            String path = blockInfo.blockPath;
                            File blockFile = new File(path);
                            currentLength += blockFile.length();
                        }

                        if (currentLength != 0) {
                            // Partial data gives status 6 unless the earlier status was 11, which
                            // is kept.
                            if (preStatus != 11) {
                                info.status = 6;
                            } else {
                                info.status = preStatus;
                            }
                        } else {
                            // No bytes on disk gives status 1.
                            info.status = 1;
                        }
                        info.currentLength = currentLength;
                        if (info.totalLength != 0) {
                            // The multiply is done in long before the int cast, so large files
                            // don't overflow; 3000000 of 12000000 bytes gives 25.
                            info.percent = (int) (currentLength * 100 / info.totalLength);
                        } else {
                            info.percent = 0;
                        }
                    }
                }
            } else {
                // If the package is already installed, status becomes 10 and the download files
                // are passed for asynchronous deletion.
                info.status = 10;
                IntentResolver.deleteDownloadFilesAsync(info);
            }
            return info;
        }

        protected void notifyListener(ADDownloadInfo info) {
            listener.onDownloadUpdate(info);
        }
    }

    public static class LocalApkLoadTask extends AsyncTask<Void, Void, ArrayList<ADDownloadInfo
        >> {

        private String localDir;
        private LocalApkListener listener;
        private ApkDownloadStore store;

        private LocalApkLoadTask(LocalApkListener listener, String localDir,
            ApkDownloadStore store) {
            this.localDir = localDir;
            this.listener = listener;
            this.store = store;
        }

        @Override
        protected ArrayList<ADDownloadInfo> doInBackground(Void... voids) {
            return scanLocalApks(voids);
        }

        @Override
        protected void onPostExecute(ArrayList<ADDownloadInfo> infos) {
            deliverLocalApks(infos);
        }

        protected ArrayList<ADDownloadInfo> scanLocalApks(Void[] voids) {
            if (localDir == null) {
                // Without a directory the listener receives null rather than an empty list.
                return null;
            }

            File dir = new File(localDir);

            String[] fileNames = dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Only record files and finished APKs are picked up; .block parts are skipped.
                    return name.endsWith(".bili.td") || name.endsWith(".apk");
                }
            });
            ArrayList<ADDownloadInfo> deliver = new ArrayList<>();
            // File.list returns null when the path is not a readable directory, which leaves the
            // result empty.
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    ADDownloadInfo info;
                    if (fileName.endsWith(".bili.td")) {
                        // readInfo may return null, and that null is still added to the list.
                        info = readInfo(dir.toString() + File.separator + fileName);
                    } else {
                        // A bare APK becomes a completed record built from the file. Each matching
                        // file gives its own entry, so an APK and its record file both appear.
                        info = new ADDownloadInfo();
                        info.percent = 100;
                        info.status = 7;
                        info.finalFilePath = dir.toString() + File.separator + fileName;
                        PackageInfo pi = IntentResolver.getArchivePackageInfo(
                            AppHolder.getApplication(), info.finalFilePath);
                        if (pi != null) {
                            info.pkgName = pi.packageName;
                            info.fileVersion = pi.versionCode;
                        }
                        // When the package is installed, status becomes 10 and fileVersion changes
                        // from the archive's version to the installed one.
                        if (IntentResolver
                            .isInstalled(BiliContext.getApplication(), info.pkgName)) {
                            info.status = 10;
                            info.fileVersion = IntentResolver
                                .getInstalledVersionCode(BiliContext.getApplication(),
                                    info.pkgName);
                        }
                    }
                    deliver.add(info);
                }
            }

            return deliver;
        }

        protected void deliverLocalApks(ArrayList<ADDownloadInfo> infos) {
            listener.onLocalApksLoaded(infos);
        }
    }
}
