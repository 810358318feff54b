package common;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import app.player.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The district data package of the address forms: the downloaded file is kept in the app's files,
 * read back (a zip package gives its first file's text) and its text kept with its version, under
 * the keys that {@code AddressInfoHelper} reads.
 */
public final class AddressPackageUtils {
    private static final String TAG = "AddressPackageUtils";
    private static final String DIR = "mall_address";

    private AddressPackageUtils() {
    }

    public static boolean writeAddressFile(Context context, InputStream stream, String fileName) {
        File dir = new File(context.getFilesDir(), DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (InputStream in = stream; OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "district data not written: " + fileName, e);
            return false;
        }
    }

    public static Pair<Boolean, String> readAddressFile(Context context, String fileName) {
        File file = new File(new File(context.getFilesDir(), DIR), fileName);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            if (fileName.endsWith(".zip")) {
                try (ZipInputStream zip = new ZipInputStream(in)) {
                    ZipEntry entry = zip.getNextEntry();
                    while (entry != null && entry.isDirectory()) {
                        entry = zip.getNextEntry();
                    }
                    if (entry == null) {
                        return new Pair<>(false, "");
                    }
                    copy(zip, text);
                }
            } else {
                copy(in, text);
            }
            return new Pair<>(true, text.toString("UTF-8"));
        } catch (IOException e) {
            Log.w(TAG, "district data not read: " + fileName, e);
            return new Pair<>(false, "");
        }
    }

    public static void saveAddressInfo(Context context, String json, long version) {
        PreferenceStore.getInstance().putString("MALL_SUBMIT_ADDRESS_JSON_STR_KEY", json);
        PreferenceStore.getInstance().putLong("MALL_SUBMIT_ADDRESS_VERSION_KEY", version);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
