package app.player;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Reads a newly installed package's version in the background and reports the installation as a
 * game download event ("install", package:version).
 */
public class PackageScanTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final String packageName;

    public PackageScanTask(Context context, String packageName) {
        this.context = context.getApplicationContext();
        this.packageName = packageName;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        int version = DownloadUtils.getInstalledVersionCode(context, packageName);
        if (version >= 0) {
            DownloadReporter.report("install", packageName + ":" + version);
        }
        return null;
    }
}
