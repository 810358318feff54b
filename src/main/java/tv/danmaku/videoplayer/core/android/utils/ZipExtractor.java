package tv.danmaku.videoplayer.core.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {

    /**
     * 解压zip档案指定条目。如果原地不存在或者内容不同，解压之，并修改时间戳。如果原地存在且内容相同，不进行操作，并且保持时间戳不变。
     */
    public static boolean extractZipEntry(String zipfile, String name, String path) {
        ZipFile zip = null;
        InputStream input = null;
        OutputStream output = null;
        boolean x;
        File f = new File(path);
        // 确保所在文件夹存在
        File d = f.getParentFile();
        // A non-directory at the parent path is deleted so mkdirs can create the folder.
        if (!d.isDirectory()) {
            d.delete();
            if (!d.mkdirs()) return false;
        }
        byte[] buf = new byte[32768];
        long count = 0;
        // Stays -1 when the entry cannot be read. getSize also returns -1 for an unknown size, and
        // either case makes the result false.
        long size = -1;
        try {
            zip = new ZipFile(zipfile);
            ZipEntry zipEntry = zip.getEntry(name);
            if (zipEntry == null) {
                return false;
            }

            // if file=path exists and contains the same content of zipentry,
            // well, do nothing
            size = zipEntry.getSize();
            // The existing file is judged by timestamp and length only, not by its bytes.
            if (f.lastModified() == zipEntry.getTime() && size == f.length()) {
                return true;
            }

            input = zip.getInputStream(zipEntry);
            output = new FileOutputStream(path);
            int rr;
            // Copying stops at the first read that returns zero or less.
            while ((rr = input.read(buf)) > 0) {
                output.write(buf, 0, rr);
                count += rr;
            }
        } catch (IOException e) {
            // Any I/O failure returns false. The finally block still closes whatever was opened.
            return false;
        } finally {
            // Output is closed before input and the archive. Close failures are ignored.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    // eat it
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // eat it
                }
            }
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    // eat it
                }
            }
        }

        // 如果收到的数据进过了校验 则认为成功 修改时间戳
        x = (size > 0 && size == count);
        if (x) {
            x = f.setLastModified(0);
        }
        return x;

    }
}
