/*
 * Accepts or rejects an incoming Tinker patch before it is applied. patchCheck runs a chain of
 * gates, each only while the code is still 0: Tinker's default checks, a storage and memory check,
 * a retry limit, then the patch's own metadata. The first nonzero code sticks, and the pass or
 * fail outcome is reported either way.
 */
package app.player;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.bilibili.lib.foundation.Foundation;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.io.File;
import java.util.Properties;

public class HotfixPatchListener extends DefaultPatchListener {

    /**
     * Per-app heap limit in megabytes from ActivityManager, read once at construction and reused
     * by every check.
     */
    private final int memoryClass;

    public HotfixPatchListener(Context context) {
        super(context);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        memoryClass = am.getMemoryClass();

        TinkerLog.i("HotfixPatchListener", "application maxMemory:" + memoryClass);
    }

    @Override
    public int patchCheck(String path, String patchMd5) {
        File file = new File(path);

        TinkerLog.i("HotfixPatchListener", "receive a patch file: %s, file size:%d", path,
                SharePatchFileUtil.getFileOrDirectorySize(file));

        int returnCode = super.patchCheck(path, patchMd5);

        if (returnCode == 0) {
            // 60L << 20 is 60 MiB (62,914,560 bytes), passed with the heap limit; any nonzero
            // result becomes the return code.
            returnCode = ForegroundMonitor.checkSpaceAndMemory(60L << 20, memoryClass);
        }

        if (returnCode == 0) {
            SharedPreferences sp = context.getSharedPreferences("tinker_share_config",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            int patchFailTimes = sp.getInt(patchMd5, 0);
            // Rejects once two failures are stored under this MD5: a stored 1 gives 2 and passes,
            // a stored 2 gives 3 and returns -23.
            if (patchFailTimes + 1 >= 3) {
                returnCode = -23;
            }
        }

        if (returnCode == 0) {
            Properties properties = ShareTinkerInternals.fastGetPatchPackageMeta(file);
            if (properties == null) {
                returnCode = -24;
            } else {
                // check app key
                final String fawkesAppKey = properties.getProperty("FAWKES_APP_KEY");
                if (fawkesAppKey == null || !fawkesAppKey.equals(Foundation.obtain().getAppInfo().getFawkesAppKey2())) {
                    returnCode = -25;
                }
                // check tinker version
                final String tinkerVersion = properties.getProperty("TINKER_VERSION");
                // Both metadata checks run, so when the app key and the version both mismatch, -26
                // overwrites -25; the version must match exactly.
                if (tinkerVersion == null || !tinkerVersion.equals("1.9.8.13")) {
                    returnCode = -26;
                }
            }
        }

        // Runs on every path, passing true only when the code is still 0.
        PatchReporter.reportPatchCheckResult(returnCode == 0);
        return returnCode;
    }
}
