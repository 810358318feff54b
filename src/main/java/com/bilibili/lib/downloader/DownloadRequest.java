package com.bilibili.lib.downloader;

import android.net.Uri;

import com.bilibili.lib.downloader.core.DownloadListener2;
import com.bilibili.lib.downloader.core.DownloadValidator;

import java.io.File;

/**
 * One file to download: from where, to which file, whether a partial file is resumed or an
 * existing one overwritten, the check the finished file must pass, and who hears how it goes.
 */
public class DownloadRequest {

    private final Uri uri;
    private File destFile;
    private boolean resumable;
    private boolean overwrite;
    private boolean synchronous;
    private DownloadValidator verifier;
    private DownloadListener2 listener;
    private volatile boolean canceled;

    public DownloadRequest(String url) {
        uri = Uri.parse(url);
    }

    public Uri getUri() {
        return uri;
    }

    public File getDestFile() {
        return destFile;
    }

    public DownloadRequest setDestFile(File destFile) {
        this.destFile = destFile;
        return this;
    }

    public DownloadRequest setDestPath(String destPath) {
        return setDestFile(new File(destPath));
    }

    public boolean isResumable() {
        return resumable;
    }

    public DownloadRequest setResumable(boolean resumable) {
        this.resumable = resumable;
        return this;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public DownloadRequest setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
        return this;
    }

    /** A synchronous request runs on the thread that hands it to the processor. */
    public boolean isSynchronous() {
        return synchronous;
    }

    public DownloadRequest setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
        return this;
    }

    public DownloadValidator getVerifier() {
        return verifier;
    }

    public DownloadRequest setVerifier(DownloadValidator verifier) {
        this.verifier = verifier;
        return this;
    }

    public DownloadListener2 getListener() {
        return listener;
    }

    public DownloadRequest setListener(DownloadListener2 listener) {
        this.listener = listener;
        return this;
    }

    /** Stops the download at its next chunk; the listener then hears failure 1201. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled || (listener != null && listener.isPaused());
    }
}
