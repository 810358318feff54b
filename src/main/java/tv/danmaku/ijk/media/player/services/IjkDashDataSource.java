/*
 * Holds a DASH description Bundle with up to three streams, reached by the names "264", "265" and
 * "audio", each carrying id, base URL, backup URL, bandwidth and descriptor sub-bundles.
 * setIjkDashDataSource stores the bundle and caches each stream's pieces in fields, which the
 * getters return by stream name. handleDashBundle works on that stored bundle in place, swapping
 * content: base URLs for opened descriptors and local paths for decoded strings. The cached fields
 * are read only when setIjkDashDataSource runs, so descriptors opened by handleDashBundle show up
 * as pipe: URLs only after a further set call. releaseDashBundle closes those descriptors and
 * drops the stored bundle.
 */
package tv.danmaku.ijk.media.player.services;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IjkDashDataSource for DashStream
 */

public class IjkDashDataSource {

    /**
     * The bundle last passed to setIjkDashDataSource, and the one that handleDashBundle and
     * releaseDashBundle walk.
     */
    private Bundle mDashDataSource = null;

    private Bundle mDashDataSource264BaseUrl = null;
    private Bundle mDashDataSource265BaseUrl = null;
    private Bundle mDashDataSourceAudioBaseUrl = null;
    private Bundle mDashDataSource264BackUpUrl0 = null;
    private Bundle mDashDataSource265BackUpUrl0 = null;
    private Bundle mDashDataSourceAudioBackUpUrl0 = null;
    private Bundle mDashDataSource264BackUpUrl1 = null;
    private Bundle mDashDataSource265BackUpUrl1 = null;
    private Bundle mDashDataSourceAudioBackUpUrl1 = null;

    private Bundle mDashDataSource264BandWidth = null;
    private Bundle mDashDataSource265BandWidth = null;
    private Bundle mDashDataSourceAudioBandWidth = null;

    /**
     * Stream ids; when a descriptor bundle is present, their decimal text is the key looked up in
     * it.
     */
    private int[] mDashDataSource264IdArray = null;
    private int[] mDashDataSource265IdArray = null;
    private int[] mDashDataSourceAudioIdArray = null;

    /**
     * Descriptor bundles read from each stream's dash_fd entry, which handleDashStreamBundle
     * fills.
     */
    private Bundle mDashDataSource264FD = null;
    private Bundle mDashDataSource265FD = null;
    private Bundle mDashDataSourceAudioFD = null;

    public IjkDashDataSource() {
    }

    @SuppressWarnings("unused")
    public IjkDashDataSource(Bundle dash) {
        setIjkDashDataSource(dash);
    }

    /**
     * A null argument changes nothing, and a missing stream sub-bundle leaves that stream's fields
     * holding whatever an earlier call cached.
     */
    public void setIjkDashDataSource(Bundle dash) {
        if (dash != null) {
            mDashDataSource = dash;
            Bundle dash264 = mDashDataSource.getBundle("dash_video_264");
            if (dash264 != null) {
                mDashDataSource264IdArray = dash264.getIntArray("dash_id");

                mDashDataSource264BaseUrl = dash264.getBundle("dash_base_url");
                mDashDataSource264BackUpUrl0 = dash264.getBundle("dash_backup_url0");
                mDashDataSource264BackUpUrl1 = dash264.getBundle("dash_backup_url1");
                mDashDataSource264BandWidth = dash264.getBundle("dash_bandwidth");
                mDashDataSource264FD = dash264.getBundle("dash_fd");

                // If FDs exist, convert them to pipe:FD urls
                if (mDashDataSource264IdArray != null && mDashDataSource264FD != null) {
                    // A fresh bundle replaces the given base URLs entirely, so ids without a
                    // descriptor get no base URL; ids {10, 20} with a descriptor only under "10"
                    // give {"10": "pipe:" plus that fd}.
                    mDashDataSource264BaseUrl = new Bundle();
                    parseFDToBaseUrl(mDashDataSource264BaseUrl, mDashDataSource264FD, mDashDataSource264IdArray);
                }
            }
            Bundle dash265 = mDashDataSource.getBundle("dash_video_265");
            if (dash265 != null) {
                mDashDataSource265IdArray = dash265.getIntArray("dash_id");
                mDashDataSource265BaseUrl = dash265.getBundle("dash_base_url");
                mDashDataSource265BackUpUrl0 = dash265.getBundle("dash_backup_url0");
                mDashDataSource265BackUpUrl1 = dash265.getBundle("dash_backup_url1");
                mDashDataSource265BandWidth = dash265.getBundle("dash_bandwidth");
                mDashDataSource265FD = dash265.getBundle("dash_fd");

                if (mDashDataSource265IdArray != null && mDashDataSource265FD != null) {
                    mDashDataSource265BaseUrl = new Bundle();
                    parseFDToBaseUrl(mDashDataSource265BaseUrl, mDashDataSource265FD, mDashDataSource265IdArray);
                }
            }
            Bundle dashAudio = mDashDataSource.getBundle("dash_video_audio");
            if (dashAudio != null) {
                mDashDataSourceAudioIdArray = dashAudio.getIntArray("dash_id");
                mDashDataSourceAudioBaseUrl = dashAudio.getBundle("dash_base_url");
                mDashDataSourceAudioBackUpUrl0 = dashAudio.getBundle("dash_backup_url0");
                mDashDataSourceAudioBackUpUrl1 = dashAudio.getBundle("dash_backup_url1");
                mDashDataSourceAudioBandWidth = dashAudio.getBundle("dash_bandwidth");
                mDashDataSourceAudioFD = dashAudio.getBundle("dash_fd");

                if (mDashDataSourceAudioIdArray != null && mDashDataSourceAudioFD != null) {
                    mDashDataSourceAudioBaseUrl = new Bundle();
                    parseFDToBaseUrl(mDashDataSourceAudioBaseUrl, mDashDataSourceAudioFD, mDashDataSourceAudioIdArray);
                }
            }
        }
    }

    /**
     * Each id's descriptor is read under its decimal text, and "pipe:" plus the raw fd number is
     * written under the same key; ids lacking a descriptor are skipped, and no descriptor is
     * closed here.
     */
    private void parseFDToBaseUrl(Bundle urlBundle, Bundle fdBundle, int[] idArray) {
        for (int i : idArray) {
            ParcelFileDescriptor descriptor = (ParcelFileDescriptor)fdBundle.getParcelable(String.valueOf(i));
            if (descriptor != null) {
                String urlStr = "pipe:" + descriptor.getFd();
                urlBundle.putString(String.valueOf(i), urlStr);
            }
        }
    }

    @Nullable
    public int[] getIdArray(String stream) {
        // Names match exactly and case-sensitively; any other name gives null, and a null name
        // throws NullPointerException.
        if (stream.equals("264")) {
            return mDashDataSource264IdArray;
        }
        if (stream.equals("265")) {
            return mDashDataSource265IdArray;
        }
        if (stream.equals("audio")) {
            return mDashDataSourceAudioIdArray;

        }
        return null;
    }

    @Nullable
    public Bundle getBaseUrl(String stream) {
        if (stream.equals("264")) {
            return mDashDataSource264BaseUrl;
        }
        if (stream.equals("265")) {
            return mDashDataSource265BaseUrl;
        }
        if (stream.equals("audio")) {
            return mDashDataSourceAudioBaseUrl;
        }
        return null;
    }

    @Nullable
    public Bundle getBackupUrl0(String stream) {
        if (stream.equals("264")) {
            return mDashDataSource264BackUpUrl0;
        }
        if (stream.equals("265")) {
            return mDashDataSource265BackUpUrl0;
        }
        if (stream.equals("audio")) {
            return mDashDataSourceAudioBackUpUrl0;
        }
        return null;
    }

    @Nullable
    public Bundle getBackupUrl1(String stream) {
        if (stream.equals("264")) {
            return mDashDataSource264BackUpUrl1;
        }
        if (stream.equals("265")) {
            return mDashDataSource265BackUpUrl1;
        }
        if (stream.equals("audio")) {
            return mDashDataSourceAudioBackUpUrl1;
        }
        return null;
    }

    @Nullable
    public Bundle getBandWidth(String stream) {
        if (stream.equals("264")) {
            return mDashDataSource264BandWidth;
        }
        if (stream.equals("265")) {
            return mDashDataSource265BandWidth;
        }
        if (stream.equals("audio")) {
            return mDashDataSourceAudioBandWidth;
        }
        return null;
    }

    /**
     * Does nothing until setIjkDashDataSource has stored a bundle, and it changes the stored
     * stream sub-bundles in place rather than the cached fields.
     */
    public void handleDashBundle(Context context) {
        if (mDashDataSource != null) {
            Bundle avc = mDashDataSource.getBundle("dash_video_264");
            handleDashStreamBundle(context, avc);
            Bundle hevc = mDashDataSource.getBundle("dash_video_265");
            handleDashStreamBundle(context, hevc);
            Bundle audio = mDashDataSource.getBundle("dash_video_audio");
            handleDashStreamBundle(context, audio);
        }
    }

    /**
     * Each base URL entry is handled in turn: a content: URL is opened into a descriptor, a local
     * path is replaced by its decoded form, and anything else stops the scan.
     */
    private void handleDashStreamBundle(Context context, Bundle streamBundle) {
        if (streamBundle != null && context != null) {
            Bundle baseUrlBundle = streamBundle.getBundle("dash_base_url");

            if (baseUrlBundle != null) {
                Bundle fdBundle = new Bundle();
                for (String key : baseUrlBundle.keySet()) {
                    // The descriptor is tried first; uriDecodeForLocal rejects content: strings
                    // anyway, so the two cases never both match.
                    ParcelFileDescriptor candidateFD = getFdFromUrl(context, baseUrlBundle.get(key));
                    String filePath = uriDecodeForLocal(baseUrlBundle.get(key));
                    if (candidateFD != null) {
                        fdBundle.putParcelable(key, candidateFD);
                        continue;
                    }
                    if (filePath != null) {
                        baseUrlBundle.putString(key, filePath);
                        continue;
                    }
                    // Entries the loop has not yet reached keep their original strings and are
                    // never opened.
                    break;
                }
                // Only when at least one descriptor opened does the stream switch to descriptors.
                // dash_fd is set and dash_base_url cleared, so a later setIjkDashDataSource
                // rebuilds base URLs as pipe: strings for just the ids that got a descriptor, and
                // decoded local paths in that stream go with the cleared bundle.
                if (fdBundle.size() > 0) {
                    streamBundle.putBundle("dash_fd", fdBundle);
                    streamBundle.putBundle("dash_base_url", null);
                }
            }
        }
    }

    /**
     * Returns null for a missing context, a non-string or empty value, a scheme other than
     * content:, or an open that fails or throws.
     */
    private ParcelFileDescriptor getFdFromUrl(Context context, Object object) {
        if (context == null || object == null || !(object instanceof String)) { return null; }

        String urlStr = (String)object;
        if (TextUtils.isEmpty(urlStr) || !urlStr.startsWith("content:")) { return null; }

        Uri uri = Uri.parse(urlStr);
        try {
            AssetFileDescriptor assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            if (assetFileDescriptor != null) {
                // The duplicate is needed because closing the AssetFileDescriptor closes its own
                // descriptor; the caller then owns the single copy that stays open.
                ParcelFileDescriptor descriptor = ParcelFileDescriptor.dup(assetFileDescriptor.getFileDescriptor());
                assetFileDescriptor.close();
                return descriptor;
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return null;
    }

    private String uriDecodeForLocal(Object object) {
        if (object == null || !(object instanceof String)) { return null; }

        String string = (String)object;
        if (TextUtils.isEmpty(string) || (!string.startsWith("file:") && string.contains(":"))) {
            return null;
        }

        return Uri.decode(string);
    }

    /**
     * Cached fields such as the id arrays and pipe: URLs are not cleared here; only the stored
     * bundle reference is dropped after its descriptors are closed.
     */
    public void releaseDashBundle() {
        if (mDashDataSource != null) {
            Bundle avc = mDashDataSource.getBundle("dash_video_264");
            releaseDashStreamBundle(avc);

            Bundle hevc = mDashDataSource.getBundle("dash_video_265");
            releaseDashStreamBundle(hevc);

            Bundle audio = mDashDataSource.getBundle("dash_video_audio");
            releaseDashStreamBundle(audio);

            mDashDataSource = null;
        }
    }

    private void releaseDashStreamBundle(Bundle streamBundle) {
        if (streamBundle != null) {
            Bundle fdBundle = streamBundle.getBundle("dash_fd");
            if (fdBundle != null) {
                for (String key : fdBundle.keySet()) {
                    Parcelable object = fdBundle.getParcelable(key);
                    // A close that throws is ignored, so the loop goes on to the remaining
                    // descriptors.
                    if (object != null && object instanceof ParcelFileDescriptor) {
                        ParcelFileDescriptor descriptor = (ParcelFileDescriptor)object;
                        try {
                            descriptor.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // Clearing the bundle leaves it with no entries for descriptors that are now
                // closed.
                fdBundle.clear();
            }
        }
    }
}
