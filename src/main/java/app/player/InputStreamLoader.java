/*
 * Copies the response stream of one download block into its block file, resuming at the block's
 * current length. writeBlock checks network and storage, opens the file, seeks and locks it. It
 * then reads 8 KB chunks until end of stream, a pause or cancel, or two failed reads. Progress
 * messages go to the download manager at most about once a second. The stream, the file and the
 * lock are released in a finally block.
 */
package app.player;

import android.content.Context;
import android.net.ConnectivityManager;

import com.bilibili.adcommon.apkdownload.ADDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.ADBlockInfo;
import com.bilibili.adcommon.apkdownload.exception.ADDownloadException;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileLock;

import tv.danmaku.android.log.BLog;

public class InputStreamLoader {

    private ConnectivityManager connectivity;
    private ADBlockInfo blockInfo;
    private BlockDownloadTask2 task;
    private Context context;
    private ADDownloadManager downloadManager;

    public InputStreamLoader(
        Context context, ADDownloadManager downloadManager, BlockDownloadTask2 task) {
        this.context = context;
        this.downloadManager = downloadManager;
        this.task = task;
        this.blockInfo = task.getBlockInfo();
        connectivity = (ConnectivityManager) this.context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void checkNetworkAndStorage() throws ADDownloadException.NoConnection,
        ADDownloadException.InvalidStorageSpace, ADDownloadException.InvalidStorage {

        IntentResolver.checkNetworkConnected(connectivity);

        IntentResolver.checkStorage(
            blockInfo.finishBlockLength - blockInfo.currentBlockLength,
            downloadManager.getDownloadedLength(blockInfo.finishBlockLength));
    }

    public void writeBlock(BufferedInputStream bis) throws ADDownloadException.NoConnection,
        ADDownloadException.InvalidStorage, ADDownloadException.ApkSizeMisMatch,
        ADDownloadException.InvalidStorageSpace, ADDownloadException.NetworkDisConnection,
        IOException {

        checkNetworkAndStorage();

        // Budget of read failures: each IOException costs one and waits 1.5 s, so a second failure
        // ends the loop and throws NetworkDisConnection.
        int count = 2;
        int length = 0;
        byte[] buffer = new byte[8192];
        long currentLength = 0;
        long lastUpdate = System.currentTimeMillis();
        String savePath = blockInfo.blockPath;
        BlockRandomAccessFile fileOutputStream;
        try {
            fileOutputStream = new BlockRandomAccessFile(savePath, "rwd");
        } catch (FileNotFoundException ex) {
            throw new ADDownloadException.InvalidStorage("file not found");
        }

        // Writing resumes at the stored length; e.g. with 4096 bytes already saved, the next chunk
        // lands at offset 4096.
        fileOutputStream.seek(blockInfo.currentBlockLength);

        FileLock lock = fileOutputStream
            .getChannel().lock();//文件锁，保证断点续传到文件某处时不会出现并发问题

        try {
            while (count > 0) {
                if (task.isPauseRequested() || task.isCancelRequested()) {
                    BLog.d("ADInputStreamLoader", "thread is interrupted, skip write file!");
                    // Returning here leaves the bytes written so far in the file; the finally
                    // block still releases the stream, file and lock.
                    return;
                }

                try {
                    length = bis.read(buffer);
                } catch (IOException ex) {
                    BLog.w("ADInputStreamLoader", "network disconnected, retry...");
                    count--;
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException iex) {
                        task.workerThread.interrupt();
                        return;
                    }
                    continue;
                }

                if (length > 0) {
                    fileOutputStream.write(buffer, 0, length);
                    currentLength += length;
                    long now = System.currentTimeMillis();
                    if (now - lastUpdate > 1000) {
                        // A block that finishes in under a second sends no progress message from
                        // this loop.
                        IntentResolver.sendMessage(this.downloadManager, -2, 0, blockInfo.url);
                        lastUpdate = now;
                    }
                } else {
                    // read returns -1 at end of stream, which ends the copy normally.
                    break;
                }
            }

            // Reached only when both failures used up the budget; a single failure followed by end
            // of stream still succeeds.
            if (count <= 0) {
                throw new ADDownloadException.NetworkDisConnection("network disconnected");
            }
        } finally {
            IntentResolver.closeStream(bis);
            IntentResolver.closeQuietly(fileOutputStream);
            IntentResolver.releaseLock(lock);
        }
    }
}
