/*
 * Returns the trimmed first line of a file, or "" when the file is unreadable, empty or fails to
 * read; it never returns null and logs IO errors.
 */
package app.player;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils2 {

    public static String readFirstLine(File file) {
        BufferedReader myReader = null;
        if (file.canRead()) {
            try {
                String result;
                myReader = new BufferedReader(new FileReader(file));
                String onceType = myReader.readLine();
                if (onceType == null) {
                    result = "";
                } else {
                    result = onceType.trim();
                }
                return result;
            } catch (IOException e) {
                ErrorLogger2.log(e);
                return "";
            } finally {
                // myReader stays null when the FileReader constructor threw, so there is nothing
                // to close.
                if (myReader != null) {
                    try {
                        myReader.close();
                    } catch (IOException e) {
                        //ignore
                    }
                }
            }
        } else {
            return "";
        }
    }
}
