/*
 * Builds on-device file paths for downloaded music, ringtones and cover pictures. All of them sit
 * under the app's external files directory, or its internal files directory when that is
 * unavailable. Music and ringtone names come from the track's title, author, id and the extension
 * in its URL, and .tmp variants name in-progress files. It also moves the older pic and music
 * folders out of the cache directory and measures free space on the files volume.
 */
package com.bilibili.music.app.base.download;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import com.bilibili.commons.io.FileIo;
import com.bilibili.music.app.domain.AlbumFlagChecker;

import java.io.File;
import java.io.IOException;

import tv.danmaku.android.log.BLog;

final class PathHelper {

    /**
     * Get the download path of pic for {@param picUrl},
     * or an empty string when the url contains no "/".
     *
     * @param context Context
     * @param picUrl music picture url
     * @return the download path of pic
     */
    static String getPicPath(Context context, String picUrl) {
        // Keeps everything from the last slash on. For example, "a/b/c.jpg" becomes root +
        // "audio_pic/c.jpg", and any query text after that slash is kept too.
        if (!TextUtils.isEmpty(picUrl) && picUrl.contains("/")) {
            String root = getFilesRoot(context) + File.separator;
            int lastSlashIndex = picUrl.lastIndexOf("/");
            picUrl = root + "audio_pic" + picUrl.substring(lastSlashIndex);
        } else {
            picUrl = "";
        }
        return picUrl;
    }

    static String getTempPicPath(Context context, String picUrl) {
        // When getPicPath returns an empty string, this returns just ".tmp".
        return getPicPath(context, picUrl) + ".tmp";
    }

    static File getAudioPicDir(Context ctx) {
        String root = getFilesRoot(ctx) + File.separator;
        File audioPicDir = new File(root + "audio_pic");
        // Returns null unless the folder already exists as a directory, so callers must handle
        // null.
        return audioPicDir.exists() && audioPicDir.isDirectory() ? audioPicDir : null;
    }

    static String getMusicPath(Context context,
                               int categoryId,
                               long mid,
                               String title,
                               String author,
                               String bfsUrl) {
        return buildPath(
                context,
                categoryId,
                mid,
                title,
                author,
                bfsUrl,
                "audio_music"
        );
    }

    static String getTempMusicPath(Context context,
                                   int categoryId,
                                   long mid,
                                   String title,
                                   String author,
                                   String bfsUrl) {
        return getMusicPath(context, categoryId, mid, title, author, bfsUrl) + ".tmp";
    }

    static String getRingtonePath(Context context,
                                  int categoryId,
                                  long mid,
                                  String title,
                                  String author,
                                  String bfsUrl) {
        return buildPath(
                context,
                categoryId,
                mid,
                title,
                author,
                bfsUrl,
                "audio_ringtone"
        );
    }

    private static String buildPath(Context ctx,
                                    int categoryId,
                                    long mid,
                                    String title,
                                    String author,
                                    String bfsUrl,
                                    String type) {

        String root = getFilesRoot(ctx) + File.separator;
        String ext = null;

        if (!TextUtils.isEmpty(bfsUrl)) {
            // The URL is decoded before parsing, so an encoded file name yields its plain
            // extension.
            String decodedUrl = Uri.decode(bfsUrl);
            Uri parsedUri = Uri.parse(decodedUrl);
            String lastPathSegment = parsedUri.getLastPathSegment();
            if (!TextUtils.isEmpty(lastPathSegment)) {
                int lastdotIndex = lastPathSegment.lastIndexOf(".");
                // Needs a dot that is not the last character. For example, "song.flac" gives
                // "flac", while "song." or "song" leave ext null, which later becomes mp3.
                if (lastdotIndex != -1 && lastdotIndex != lastPathSegment.length() - 1) {
                    ext = lastPathSegment.substring(lastdotIndex + 1);
                }
            }
        }

        // An empty title becomes "au" plus mid, so mid 123 gives "au123". A title over 75
        // characters is cut to 70, so an 80-character title keeps 70, while a 75-character title
        // is left unchanged.
        if (TextUtils.isEmpty(title)) {
            title = "au" + mid;
        } else if (title.length() > 75) {
            title = title.substring(0, 70);
        }

        // A non-empty author is capped at 45 characters and joined as "author-title". Only on this
        // branch are separator characters in the combined name replaced with "&".
        if (!TextUtils.isEmpty(author)) {
            author = author.length() > 45 ? author.substring(0, 45) : author;
            title = author + "-" + title;
            title = title.replaceAll(File.separator, "&");
        }

        if (TextUtils.isEmpty(ext)) {
            ext = "mp3";
        }

        String path;
        // For categories that AlbumFlagChecker selects, the file is named by mid alone and has no
        // extension.
        if (AlbumFlagChecker.useIdFileName(categoryId)) {
            path = root + type + File.separator + mid;
        } else {
            // Keeps the file name within 255 bytes in the default charset. For example, a
            // 253-character ASCII title plus ".mp3" is 257 bytes, so 2 characters are cut and the
            // result is 255 bytes.
            String recordingPathOfAuid = title + "." + ext;
            int maxLength = 255;
            int recordingPathLengthOfAuid = recordingPathOfAuid.getBytes().length;
            int deltaLength = recordingPathLengthOfAuid - maxLength;
            if (deltaLength > 0) {
                // Cutting deltaLength characters removes at least deltaLength bytes, since each
                // character encodes to one or more bytes.
                title = title.substring(0, title.length() - deltaLength);
            }
            path = root + type + File.separator + title + "." + ext;
        }
        return path;
    }

    static File getAudioMusicDir(Context ctx) {
        String root = getFilesRoot(ctx) + File.separator;
        File audioDir = new File(root + "audio_music");
        return audioDir.exists() && audioDir.isDirectory() ? audioDir : null;
    }

    static void moveLegacyDirs(Context context) {
        // The pic and music moves are independent: a failure in the first is reported and logged,
        // and the second is still attempted.
        File oldPicPath = new File(getCacheRoot(context) + File.separator + "pic");
        File newPicPath = new File(getFilesRoot(context) + File.separator + "audio_pic");
        if (oldPicPath.exists() && oldPicPath.isDirectory()) {
            try {
                FileIo.moveDirectory(oldPicPath, newPicPath);
            } catch (IOException e) {
                ErrorReporter2.report(e);
                BLog.w("PathHelper", "move pic 515 To 516 IOException");
            }
        }

        File oldMusicPath = new File(getCacheRoot(context) + File.separator + "music");
        File newMusicPath = new File(getFilesRoot(context) + File.separator + "audio_music");
        if (oldMusicPath.exists() && oldMusicPath.isDirectory()) {
            try {
                FileIo.moveDirectory(oldMusicPath, newMusicPath);
            } catch (IOException e) {
                ErrorReporter2.report(e);
                BLog.w("PathHelper", "move music 515 To 516 IOException");
            }
        }
    }

    private static String getCacheRoot(Context context) {
        // Falls back to internal storage when external storage is unavailable, in the same way
        // getFilesRoot does below.
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        return root.getAbsolutePath();
    }

    private static String getFilesRoot(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return root.getAbsolutePath();
    }

    /**
     * Equals 104,857,600 bytes; the int product fits before widening to long.
     */
    private static final long BYTES_100MB = 1024 * 1024 * 100;

    /**
     * @return whether the directory exists and its free space is larger than 100M
     */
    static boolean hasEnoughSpace(Context context) {
        File sdcard = context.getExternalFilesDir(null);
        if (sdcard == null) {
            sdcard = context.getFilesDir();
        }

        if (!sdcard.exists()) {
            return false;
        }

        StatFs statFs = new StatFs(sdcard.getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        // The product is computed in long. For example, 4096-byte blocks times 30,000 available
        // blocks gives 122,880,000, which is above the limit, so the result is true.
        long availableBytes = blockSize * availableBlocks;
        return availableBytes > BYTES_100MB;
    }

    static long getAvailableSpace(Context context) {
        File sdcard = context.getExternalFilesDir(null);
        if (sdcard == null) {
            sdcard = context.getFilesDir();
        }

        if (!sdcard.exists()) {
            // A missing directory counts as no space at all.
            return 0;
        }

        StatFs statFs = new StatFs(sdcard.getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

}
