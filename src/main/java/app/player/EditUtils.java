/*
 * Static helpers for the player code: list checks and accessors that accept null, resource lookups
 * through a Context, floor division, a click debounce, file create and delete wrappers, and a
 * MIME-type lookup from a file's extension. The methods are independent except in two places.
 * isFastClick reads and writes the shared lastClickTime, and getMimeType depends on
 * getFileExtension.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import tv.danmaku.android.log.BLog;

/**
 * 非通用Utility
 */

public class EditUtils {
    /**
     * Time in milliseconds of the previous isFastClick call. It starts at 0, so the first call
     * reports a slow click.
     */
    private static long lastClickTime;

    public static boolean isListEmpty(@Nullable List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isListNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    @Nullable
    public static <T> T getFirst(List<T> list) {
        // A null or empty list gives null, so a null result does not tell an empty list apart from
        // a null first element.
        return isListEmpty(list) ? null : list.get(0);
    }

    @Nullable
    public static <T> T getLast(List<T> list) {
        return isListEmpty(list) ? null : list.get(list.size() - 1);
    }

    public static <T> boolean isListEqual(List<T> a, List<T> b) {
        if (a == null && b == null) {
            return true;
        }
        // If exactly one side is null the lists are unequal; when both are non-null, List.equals
        // compares them element by element, in order.
        if ((a != null && b == null) || (b != null && a == null)) {
            return false;
        }
        return a.equals(b);
    }

    public static boolean isValidIndex(List<?> list, int index) {
        if (list != null && index >= 0 && index < list.size()) {
            return true;
        }
        return false;
    }


    public static int getColor(Context context, int color) {
        return ContextCompat.getColor(context, color);
    }


    /**
     * When context is null this returns 0 and logs the current stack instead of throwing.
     */
    public static int getDimensionPixelSize2(Context context, int id) {
        int result = 0;
        if (context == null) {
            BLog.e("Utils", "failed getDimensionPixelSize context null " + Log.getStackTraceString(new Throwable()));
        } else {
            result = context.getResources().getDimensionPixelSize(id);
        }
        return result;
    }


    public static int divideFloor(int a, int b) {
        int i = a / b;
        // Integer division truncates toward zero, so when the signs differ and there is a
        // remainder, step down once to round toward negative infinity. Example: -7 / 2 gives -3,
        // and -3 * 2 = -6 differs from -7, so the result is -4. A zero divisor throws
        // ArithmeticException.
        if ((a ^ b) < 0 && i * b != a) {
            i--;
        }
        return i;
    }

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Every call updates lastClickTime, so a call within 800 ms of the previous call returns
        // true even when that previous call was itself rejected.
        boolean isFastClick = time - lastClickTime <= 800;
        lastClickTime = time;
        return isFastClick;
    }

    public static boolean createFile(String filePath, String fileName) {
        boolean result = true;
        File filePathObj = new File(filePath);
        File fileNameObj = new File(filePath, fileName);
        try {
            if (!filePathObj.exists()) {
                result = filePathObj.mkdirs();
            }
            if (!fileNameObj.exists()) {
                // If mkdirs failed, the short-circuit skips createNewFile and the result stays
                // false. A file that already exists leaves the result true.
                if (!result || !fileNameObj.createNewFile()) {
                    result = false;
                }
            }
        } catch (IOException e) {
            ErrorReporter2.report(e);
            result = false;
        }
        return result;
    }

    public static boolean deleteFile(String filePath, String fileName) {
        boolean result = true;
        File filePathObj = new File(filePath);
        // A missing directory or a missing file counts as success; only a failed delete returns
        // false.
        if (filePathObj.exists()) {
            File fileNameObj = new File(filePath, fileName);
            if (fileNameObj.exists()) {
                result = fileNameObj.delete();
            }
        }
        return result;
    }

    private static String getFileExtension(File f) {
        String ext = null;
        if (f != null && f.exists() && !f.isDirectory()) {
            String s = f.getName();
            // A name ending in a dot has no extension. The text after the last dot is lower-cased
            // with Locale.US, so "Clip.MP4" gives "mp4" and ".nomedia" gives "nomedia".
            if (!s.equals("") && !s.endsWith(".")) {
                int i = s.lastIndexOf(".");

                if (i != -1) {
                    ext = s.substring(i + 1).toLowerCase(Locale.US);
                }
            }
        }
        return ext;
    }

    public static String getMimeType(File file) {
        String mimeType;
        String fileExtension = getFileExtension(file);
        // Missing files, directories, files with no extension, and extensions that MimeTypeMap
        // does not know all fall back to the same wildcard type.
        if (fileExtension == null) {
            mimeType = "file/*";//任意文件类型
        } else {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
            if (mimeType == null || mimeType.isEmpty()) {
                mimeType = "file/*";
            }
        }
        return mimeType;
    }

}
