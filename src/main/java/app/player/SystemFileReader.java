/*
 * Small device and file helpers. isSamsungDevice compares the manufacturer case-insensitively and
 * returns false when the manufacturer or model is empty; isSamsungNougatOrLater also requires API
 * 24 or newer. readFirstLine returns the trimmed first line of a file.
 */
package app.player;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class SystemFileReader {

    public static boolean isSamsungNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isSamsungDevice();
    }

    public static boolean isSamsungDevice() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(model)) {
            return false;
        }
        return manufacturer.equalsIgnoreCase("samsung");
    }

    /**
     * Never returns null: an unreadable file, an empty file and an IOException all give an empty
     * string, and IOException is also reported. The reader is closed in finally on every path.
     */
    public static String readFirstLine(File file) {
        if (file.canRead()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line = reader.readLine();
                if (line == null) {
                    return "";
                }
                return line.trim();
            } catch (IOException e) {
                ErrorLogger2.report(e);
                return "";
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return "";
    }
}
