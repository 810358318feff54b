/*
 * Static helpers for the video editor: dp and px conversion, manual view measurement, md5 hex
 * digests used as cache file names, and locating and pruning the thumbnail and trim cache folders.
 * They also read a video's duration, format times, run a callback once after a RecyclerView lays
 * out, and persist lists of generated videos and video records as JSON in a PreferenceStore. The
 * cache and preference helpers meet in clearOldCache, which keeps only trim files whose paths
 * appear in the saved generated-video list.
 */
package app.player;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.PreferenceStore;
import com.bilibili.studio.videoeditor.bean.RecordVR;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class VideoUtils {

    /**
     * Memoized absolute path of the thumbnail folder; once set, getCacheDir returns it without
     * touching the context or checking that the folder still exists.
     */
    private static String cachePath = "";

    public static int pxToDp(int pxValue) {
        // Uses the system display density and truncates, so at density 1.5, 5 px gives 3 dp.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale);
    }

    /**
     * dip单位转换为px(像素)
     */
    public static int dpToPx(int dipValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Truncates: at density 1.5, 3 dp gives 4.5 and returns 4, whereas the float overload
        // below returns 5.
        return (int) (dipValue * scale);
    }

    /**
     * 根据分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }

    /** dp to px, unrounded. */
    public static float dpToPxF(float dpValue) {
        return dpValue * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Measure the view and its content to determine the measured width and the measured height
     */
    public static void measureView(@NonNull View view) {
        // Layout params must be set, and for MATCH_PARENT the parent must already be measured,
        // since its measured size is read.
        ViewGroup.LayoutParams p = view.getLayoutParams();

        int widthSpec, heightSpec;
        int widthMode, heightMode;
        int width, height;

        switch (p.width) {
            // Wrap content is measured unconstrained, letting the view choose its own size.
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                widthMode = View.MeasureSpec.UNSPECIFIED;
                width = 0;
                break;
            case ViewGroup.LayoutParams.MATCH_PARENT:
                // Margins are subtracted only under a vertical LinearLayout parent, e.g. parent
                // 1080 with margins 16 and 16 gives 1048; this path casts the params to
                // MarginLayoutParams, so they must be of that type.
                if (view.getParent() instanceof LinearLayout && ((LinearLayout) view.getParent()).getOrientation() == LinearLayout.VERTICAL) {
                    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    width = ((View) view.getParent()).getMeasuredWidth()
                            - margin.leftMargin
                            - margin.rightMargin;
                } else
                    width = ((View) view.getParent()).getMeasuredWidth();
                widthMode = View.MeasureSpec.EXACTLY;
                break;
            default:
                // Any other value is a fixed pixel size taken from the params.
                width = p.width;
                widthMode = View.MeasureSpec.EXACTLY;
                break;
        }
        widthSpec = View.MeasureSpec.makeMeasureSpec(width, widthMode);
        switch (p.height) {
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                heightMode = View.MeasureSpec.UNSPECIFIED;
                height = 0;
                break;
            case ViewGroup.LayoutParams.MATCH_PARENT:
                // Mirrors the width case: under a horizontal LinearLayout parent, top and bottom
                // margins are subtracted from its measured height.
                if (view.getParent() instanceof LinearLayout && ((LinearLayout) view.getParent()).getOrientation() == LinearLayout.HORIZONTAL) {
                    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    height = ((View) view.getParent()).getMeasuredHeight()
                            - margin.topMargin
                            - margin.bottomMargin;
                } else {
                    height = ((View) view.getParent()).getMeasuredHeight();
                }
                heightMode = View.MeasureSpec.EXACTLY;
                break;
            default:
                height = p.height;
                heightMode = View.MeasureSpec.EXACTLY;
                break;
        }
        heightSpec = View.MeasureSpec.makeMeasureSpec(height, heightMode);
        // Afterwards getMeasuredWidth and getMeasuredHeight hold the result, even for a view that
        // has not been laid out yet.
        view.measure(widthSpec, heightSpec);
    }

    public static String md5(String str) {
        byte[] digest = null;
        String str1 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes of str, then prints each of the 16 digest bytes as two
            // lowercase hex digits.
            md.update(str.getBytes("UTF-8"));
            digest = md.digest();
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) { //此处转换
                // toHexString drops leading zeros, so a byte 0x0A would print as "a"; the padding
                // makes it "0a" and keeps the result 32 characters long.
                if (Integer.toHexString(0xFF & b).length() == 1) {
                    builder.append("0").append(Integer.toHexString(0xFF & b));
                } else {
                    builder.append(Integer.toHexString(0xFF & b));
                }
            }
            str1 = builder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        return str1;
    }

    /** 视频缩略图缓存目录 */
    public static File getCacheDir(Context context) {
        File cacheFile;
        if (!TextUtils.isEmpty(cachePath)) {
            cacheFile = new File(cachePath);
            return cacheFile;
        }
        try {
            // Prefers external app cache storage, falling back to internal cache when external is
            // unavailable; thumbnails live in the VideoImgCache subfolder.
            cacheFile = context.getExternalCacheDir();
            if (cacheFile == null) {
                cacheFile = context.getCacheDir();
            }
            cacheFile = new File(cacheFile, "VideoImgCache");
            if (!cacheFile.exists()) {
                cacheFile.mkdir();
            }
        } catch (Exception e) {
            ErrorLogger2.report(e);
            cacheFile = null;
        }
        // Only a successful lookup is memoized, so after an exception the next call tries again.
        if (cacheFile != null) {
            cachePath = cacheFile.getAbsolutePath();
        }
        return cacheFile;
    }

    /** 编译转码缓存 */
    @Nullable
    public static File getTrimDir(Context context) {
        File cacheFile;
        try {
            // Trim output lives in VideoTrimDir under the external "video_edit" files folder, or
            // under internal files storage when that is null; unlike getCacheDir this is looked up
            // on every call.
            cacheFile = context.getExternalFilesDir("video_edit");
            if (cacheFile == null) {
                cacheFile = context.getFilesDir();
            }
            if (!cacheFile.exists()) {
                cacheFile.mkdir();
            }
            cacheFile = new File(cacheFile, "VideoTrimDir");
            if (!cacheFile.exists()) {
                cacheFile.mkdir();
            }
        } catch (Exception e) {
            ErrorLogger2.report(e);
            cacheFile = null;
        }
        return cacheFile;
    }

    public static void clearOldCache(Context context) {
        // 缩略图超过 500 个时全部删除
        bolts.Task.callInBackground(() -> {
            File cacheFiles = VideoUtils.getCacheDir(context.getApplicationContext());
            if (cacheFiles != null && cacheFiles.exists()) {
                File[] files = cacheFiles.listFiles();
                // Thumbnail cleanup is all or nothing: at 501 files or more every file is deleted,
                // at 500 or fewer none are.
                if (files != null && files.length > 500) {
                    for (File file : files) {
                        try {
                            file.delete();
                        } catch (Exception e) {
                            ErrorLogger2.report(e);
                        }
                    }
                }
            }

            File cacheVideo = VideoUtils.getTrimDir(context);
            if (cacheVideo != null) {
                File[] filesVideos = cacheVideo.listFiles();
                if (filesVideos != null) {
                    // Trim files survive only when their absolute path exactly matches,
                    // case-sensitively, an entry saved by saveGeneratedVideoPath; with no saved
                    // list, targetList is null and every file in the folder is deleted.
                    List<String> targetList = getGeneratedVideoList(context);
                    boolean needDelete;
                    for (File file : filesVideos) {
                        needDelete = true;
                        if (targetList != null) {
                            for (String name : targetList) {
                                if (name.equals(file.getAbsolutePath())) {
                                    needDelete = false;
                                    break;
                                }
                            }
                        }
                        try {
                            if (needDelete && file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            ErrorLogger2.report(e);
                        }
                    }
                }
            }
            return null;
        });
    }

    /**
     * Throws rather than returning a default: a bad path fails setDataSource and a missing or
     * non-numeric duration fails parseInt; the retriever is released in every case.
     */
    public static long getVideoDuration(@NonNull String path) throws Exception {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            return Integer.parseInt(mediaMetadataRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION)); // ms
        } finally {
            mediaMetadataRetriever.release();
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm2 = context.getResources().getDisplayMetrics();
        float density = dm2.density;
        int screenWidth = dm2.widthPixels; // 屏幕宽（像素，如：480px
        int screenHeight = dm2.heightPixels;
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String formatDuration(long duration) {
        // Input is milliseconds floored to whole seconds: 3,725,000 gives t = 3725, so hh 1, mm 2,
        // ss 5 and "01:02:05"; 65,000 gives "01:05".
        int t = (int) Math.floor(duration / 1000D);// 秒

        int hh = t / 3600;
        int mm = (t % 3600) / 60;
        int ss = t % 60;

        // Zero returns "00:00" directly; values under 1000 ms reach the same text through the
        // minutes branch.
        if (duration == 0) {
            return "00:00";
        } else if (hh > 0) {
            return String.format("%02d:%02d:%02d", hh, mm, ss);
        } else {
            return String.format("%02d:%02d", mm, ss);
        }
    }

    /** 在 duration 上加 1 后再格式化 */
    public static String formatDurationCeil(long duration) {
        // Adding 1 ms changes the text only when it crosses a whole second, e.g. 59,999 becomes
        // 60,000 and prints "01:00" instead of "00:59".
        return formatDuration(duration + 1);
    }

    public static String formatTimeWithMillis(long duration) {
        // Input here is microseconds: the part below one second divided by 100,000 gives tenths,
        // so 65,500,000 yields decimal 5, t 65 and "01:05.5".
        int decimal = (int) ((duration % 1_000_000) / 100_000); // eg. 500ms -> 5
        int t = (int) Math.floor(duration / 1000L / 1000D);// 秒

        int hh = t / 3600;
        int mm = (t % 3600) / 60;
        int ss = t % 60;

        if (duration == 0) {
            return "00:00";
        } else if (hh > 0) {
            return String.format("%02d:%02d:%02d.%d", hh, mm, ss, decimal);
        } else {
            return String.format("%02d:%02d.%d", mm, ss, decimal);
        }
    }

    public static String formatSeconds(long duration) {
        // Hundredths of a second from microseconds: 1,250,000 gives decimal 25 and t 1, printed as
        // "1.25"; %02d keeps 50,000 as "0.05".
        int decimal = (int) ((duration % 1_000_000) / 10_000); // eg. 500ms -> 50
        int t = (int) Math.floor(duration / 1000L / 1000D);// 秒
        if (duration == 0) {
            return "0.0";
        } else {
            return String.format("%01d.%02d", t, decimal);
        }
    }

    public static void runAfterLayout(final RecyclerView recyclerView, final ActionListener2 listener) {
        // From API 16 the action waits for the next global layout plus 50 ms; below that a fixed
        // 250 ms delay is used instead of a layout callback.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            ViewTreeObserver.OnGlobalLayoutListener listenerLayout = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAction();
                            }
                        }
                    }, 50);

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        // The listener removes itself so the action fires once, not on every later
                        // layout pass.
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            };
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(listenerLayout);
        } else {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This branch catches exceptions thrown by the action; the layout branch
                        // does not, but it checks listener for null first.
                        listener.onAction();
                    } catch (Exception e) {
                        ErrorLogger2.report(e);
                    }
                }
            }, 150 + 100);
        }
    }

    public static void saveGeneratedVideoPath(Context context, String path) {
        PreferenceStore bPref = new PreferenceStore(context.getApplicationContext());
        // Paths are kept as a JSON array string under "video_gen_suc_list"; a path already
        // present, compared ignoring case, is not added twice.
        String finishList = bPref.getString("video_gen_suc_list", "");
        if (!TextUtils.isEmpty(finishList)) {
            List<String> list = com.alibaba.fastjson.JSONObject.parseArray(finishList, String.class);
            if (list != null) {
                for (String s : list) {
                    if (s.equalsIgnoreCase(path)) {
                        return;
                    }
                }
            }
            list.add(path);
            bPref.edit().putString("video_gen_suc_list", JSON.toJSONString(list)).apply();
        } else {
            List<String> list = new ArrayList<>();
            list.add(path);
            bPref.edit().putString("video_gen_suc_list", JSON.toJSONString(list)).apply();
        }
    }

    /**
     * Returns null, not an empty list, when nothing is saved; callers must check, as clearOldCache
     * does.
     */
    public static List<String> getGeneratedVideoList(Context context) {
        PreferenceStore bPref = new PreferenceStore(context.getApplicationContext());
        String finishList = bPref.getString("video_gen_suc_list", "");
        if (!TextUtils.isEmpty(finishList)) {
            return JSONObject.parseArray(finishList, String.class);
        }
        return null;
    }

    public static void saveVideoRecord(Context context, String videoPath, List<String> image) {
        if (TextUtils.isEmpty(videoPath) || image == null || image.size() == 0) {
            return;
        }
        RecordVR videoRecord = new RecordVR(videoPath, image);
        PreferenceStore bPref = new PreferenceStore(context.getApplicationContext());
        // Records are a JSON array under "video_record_gen_list"; a video path already recorded,
        // by exact match, is left as is and keeps its older image list.
        String recordList = bPref.getString("video_record_gen_list", "");
        if (!TextUtils.isEmpty(recordList)) {
            List<RecordVR> list = JSON.parseArray(recordList, RecordVR.class);
            if (list != null && list.size() > 0) {
                boolean find = false;
                for (RecordVR record : list) {
                    if (record.getVideoPath().equals(videoPath)) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    // The list is capped at 40: when it already holds 40, the first and oldest
                    // entry is removed before appending, so the size stays 40.
                    if (list.size() >= 40) {
                        list.remove(0);
                    }
                    list.add(videoRecord);
                    bPref.edit().putString("video_record_gen_list", JSON.toJSONString(list)).apply();
                }
                return;
            }

            // A stored value that parses to null or an empty list is replaced by a fresh list
            // holding only this record.
            List<RecordVR> list0 = new ArrayList<>();
            list0.add(videoRecord);
            bPref.edit().putString("video_record_gen_list", JSON.toJSONString(list0)).apply();
        } else {
            List<RecordVR> list0 = new ArrayList<>();
            list0.add(videoRecord);
            bPref.edit().putString("video_record_gen_list", JSON.toJSONString(list0)).apply();
        }
    }

    public static void removeVideoRecord(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        PreferenceStore bPref = new PreferenceStore(context.getApplicationContext());
        String recordList = bPref.getString("video_record_gen_list", "");
        if (!TextUtils.isEmpty(recordList)) {
            // Matches are collected first and removed afterwards, because removing from a list
            // inside a for-each over it throws ConcurrentModificationException.
            List<RecordVR> removeRecord = new ArrayList<>();
            List<RecordVR> list = JSON.parseArray(recordList, RecordVR.class);
            if (list != null && list.size() > 0) {
                for (RecordVR record : list) {
                    // Records with a null path are skipped rather than compared.
                    if (record.getVideoPath() != null && record.getVideoPath().equals(path)) {
                        removeRecord.add(record);
                    }
                }
                if (removeRecord.size() > 0) {
                    for (RecordVR record : removeRecord) {
                        list.remove(record);
                    }
                    // The list is written back only when at least one record was removed.
                    bPref.edit().putString("video_record_gen_list", JSON.toJSONString(list)).apply();
                }
            }
        }
    }
}
