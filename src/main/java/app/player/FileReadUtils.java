/*
 * Reads one text line from a file and returns it trimmed, never null. An unreadable file, an empty
 * file or an IOException all yield an empty string; the IOException is passed to ErrorReporter2.
 * The reader is closed on every path once opened.
 */
package app.player;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileReadUtils {
    public static String readFirstLine(File file) {
        if (!file.canRead()) {
            return "";
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            if (line == null) {
                return "";
            }
            return line.trim();
        } catch (IOException e) {
            ErrorReporter2.report(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return "";
    }
}
