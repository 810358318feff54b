/*
 * Null-tolerant string checks for file paths: a suffix test and the position of the extension dot.
 */
package app.player;

import java.io.File;

class FileNameUtil {

    static boolean endsWith(String s, String postfix) {
        return s != null && postfix != null && s.endsWith(postfix);
    }

    static int extensionIndex(String filepath) {
        if (filepath != null) {
            int extensionIndex = filepath.lastIndexOf('.');
            int lastSperatorIndex = filepath.lastIndexOf(File.separatorChar);
            // A dot before the last separator belongs to a directory, so "a.b/c" gives -1; a path
            // without a dot also gives -1.
            return lastSperatorIndex > extensionIndex ? -1 : extensionIndex;
        }
        return -1;
    }
}
