/*
 * Copies one block's response stream into its own block file, continuing at the block's stored
 * length. writeStream checks network and storage, opens the file in a mode chosen by
 * DownloadHelper.getFileMode, takes an exclusive channel lock, and copies 8 KiB chunks. It sends
 * progress messages to the DownloadManager at most about once a second. On cancellation or end of
 * stream it returns normally and leaves the outcome to BlockDownloadTask.
 */
package app.player;

import android.content.Context;

import com.bilibili.game.service.DownloadManager;
import com.bilibili.game.service.bean.BlockInfo;
import com.bilibili.game.service.exception.DownloadException;
import com.bilibili.game.DownloadHelper;
import tv.danmaku.android.util.LegacyLogger;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class BlockStreamWriter {
    private Context context;
    private DownloadManager service;
    private BlockDownloadTask task;
    private BlockInfo blockInfo;

    public BlockStreamWriter(Context context, DownloadManager service, BlockDownloadTask task) {
        this.context = context;
        this.service = service;
        this.task = task;
        this.blockInfo = task.getBlockInfo();
    }

    /**
     * Requires enough storage for the bytes still missing: with finishBlockLength 5,000,000 and
     * currentBlockLength 2,000,000, space for 3,000,000 bytes is asserted.
     */
    private void checkStorage() throws DownloadException.NoConnection, DownloadException.InvalidStorageSpace, DownloadException.InvalidStorage {
        DownloadUtils.assertNetworkConnected(context);
        DownloadUtils.assertStorageForSize(blockInfo.finishBlockLength - blockInfo.currentBlockLength, service.getDownloadedBytes(blockInfo.finishBlockLength));
    }

    public void writeStream(BufferedInputStream inputStream)
            throws DownloadException.NoConnection, DownloadException.InvalidStorage, DownloadException.ApkSizeMisMatch, DownloadException.InvalidStorageSpace, DownloadException.NetworkDisConnection, IOException {
        checkStorage();
        // The budget counts failed reads over the whole copy; successful reads never restore it.
        int retryCount = 10;
        byte[] buffer = new byte[8 * 1024];
        RandomAccessFile file = null;
        FileLock lock = null;
        String filePath = blockInfo.blockPath;
        try {
            int mode = DownloadHelper.getFileMode();
            // Mode 1 uses the buffered file class and mode 2 plain "rw" without synchronous
            // writes; any other value uses "rwd", which syncs each content write to storage.
            if (mode == 1) {
                file = new BufferedRandomAccessFile(filePath, "rwd");
            } else if (mode == 2) {
                file = new RandomAccessFile(filePath, "rw");
            } else {
                file = new RandomAccessFile(filePath, "rwd");
            }
        } catch (FileNotFoundException e) {
            throw new DownloadException.InvalidStorage("file not found");
        }
        // New bytes land right after the part already stored; this writer does not itself advance
        // currentBlockLength.
        file.seek(blockInfo.currentBlockLength);
        // Blocks until an exclusive lock on the whole file is obtained; the finally block releases
        // it.
        lock = file.getChannel().lock();
        long lastModified = System.currentTimeMillis();
        try {
            // A failed read is retried after a pause until the retry budget runs out
            while (retryCount > 0) {
                if (task.isCancelled()) {
                    LegacyLogger.debug("InputStreamLoader", "thread is interrupted, skip write file!");
                    return;
                }
                int read;
                try {
                    read = inputStream.read(buffer);
                } catch (IOException e) {
                    LegacyLogger.warn("InputStreamLoader", "network disconnected, retry...");
                    retryCount--;
                    try {
                        // Each failed read costs a 3000 ms pause, so ten failures spend at least
                        // 30 seconds sleeping before the exception below.
                        Thread.sleep(3000);
                        continue;
                    } catch (InterruptedException ie) {
                        // Catching InterruptedException clears the interrupt flag, so it is set
                        // again on the task thread before returning normally.
                        task.thread.interrupt();
                        return;
                    }
                }
                // Both end of stream (-1) and a zero-length read end the copy as success.
                if (read <= 0) {
                    return;
                }
                file.write(buffer, 0, read);
                long now = System.currentTimeMillis();
                // Progress message -2 goes out only when more than 1000 ms have passed since the
                // previous one.
                if (now - lastModified > 1000) {
                    lastModified = now;
                    DownloadUtils.sendHandlerMessage(service, -2, 0, blockInfo.pkgName);
                }
            }
            // Reached only once the retry budget is spent.
            throw new DownloadException.NetworkDisConnection("network disconnected");
        } finally {
            DownloadUtils.closeQuietly(inputStream);
            DownloadUtils.closeQuietly(file);
            DownloadUtils.releaseFileLock(lock);
        }
    }

}
