/*
 * Static helpers for the picker: dp-to-pixel conversion, clock-style duration text, caching a
 * bitmap as a JPEG file and probing videos through NvsStreamingContext. saveBitmap names each file
 * by the MD5 hex of its key, so a repeated key returns the existing file's path without encoding
 * again. Both video checks depend on getInstance() being non-null; without it is10BitVideo answers
 * false and hasLongKeyframeInterval answers true.
 */
package com.bilibili.upper.contribute.picker.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import app.player.ErrorReporter2;
import app.player.VideoUtils;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MediaFileUtils {

    //资源大小适配工具
    public static int dipToPx(int dip) {
        // The cast truncates: 10 dip at density 2.75 gives 27.5, returned as 27.
        final float densityDpi = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dip*densityDpi);
    }

    public static String formatDuration(long durationMs) {
        // Rounds to the nearest second; 3,725,400 ms gives 3725 s, split into 1 hour, 2 minutes
        // and 5 seconds, printed "01:02:05".
        int seconds = ((int) (((double) durationMs) / 1000.0 + 0.5));
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        seconds %= 3600;
        seconds %= 60;
        String zero = "00:00";
        if(durationMs == 0) {
            return zero;
        }

        // Hours appear only when non-zero, so 59,600 ms rounds to 60 s and prints "01:00".
        if(hours > 0) {
            return String.format("%02d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds));
        }

        return String.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds));
    }
    public static String saveBitmap(Context context, String key, Bitmap bitmap) {
        String path;
        String result = null;
        // Returns null when neither cache directory exists; the file itself goes under
        // VideoUtils.getCacheDir, not under cacheDir.
        File cacheDir = context.getExternalCacheDir();
        if(cacheDir == null) {
            cacheDir = context.getCacheDir();
        }

        if(cacheDir == null) {
            return result;
        }

        File dir = VideoUtils.getCacheDir(context);
        if(!dir.exists()) {
            dir.mkdir();
        }

        String fileName = md5(key);
        path = dir.getAbsolutePath() + "/" + fileName;
        // A file already named by the hash returns its path at once, without rewriting.
        String[] existing = dir.list();
        if(existing != null) {
            int count = existing.length;
            int index;
            for(index = 0; index < count; ++index) {
                if(existing[index].equals(fileName)) {
                    return path;
                }
            }
        }

        FileOutputStream stream = null;
        File file = new File(path);
        try {
            file.createNewFile();
            stream = new FileOutputStream(file);
            // A false return becomes an exception, so the catch deletes the partial file and the
            // method returns null.
            if(!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                throw new IOException("Bitmap compression failed");
            }
            path = file.getAbsolutePath();
        }
        catch(Exception e) {
            ErrorReporter2.report(e);
            try {
                file.delete();
            }
            catch(Exception deleteError) {
                ErrorReporter2.report(deleteError);
            }

            path = result;
        }
        finally {
            // Closed on both paths; a close error is reported but keeps the returned path.
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(IOException closeError) {
                    ErrorReporter2.report(closeError);
                }
            }
        }

        return path;
    }

    /**
     * Lowercase hex of the MD5 of the UTF-8 bytes, two digits per byte, 32 in all; either checked
     * exception yields an empty string.
     */
    private static String md5(String text) {
        String empty = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            StringBuilder builder = new StringBuilder();
            int length = bytes.length;
            int index = 0;
            while(index < length) {
                byte value = bytes[index];
                // Pads one-digit bytes: 0x0A gives "a", written as "0a".
                if(Integer.toHexString(value & 255).length() == 1) {
                    builder.append("0").append(Integer.toHexString(value & 255));
                }
                else {
                    builder.append(Integer.toHexString(value & 255));
                }

                ++index;
            }

            return builder.toString();
        }
        catch(NoSuchAlgorithmException e) {}
        catch(UnsupportedEncodingException e) {
        }

        return empty;
    }

    public static boolean is10BitVideo(String path) {
        boolean result = false;
        if(NvsStreamingContext.getInstance() != null) {
            // True only when file info comes back and stream component 0 has more than 8 bits.
            NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(path, 1);
            if(info != null && info.getVideoStreamComponentBitCount(0) > 8) {
                result = true;
            }

            return result;
        }

        return false;
    }

    public static boolean hasLongKeyframeInterval(String path) {
        // A detected interval above 90 counts as long.
        return NvsStreamingContext.getInstance() == null || NvsStreamingContext.getInstance().detectVideoFileKeyframeInterval(path) > 90;
    }

}
