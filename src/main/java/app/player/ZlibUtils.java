/*
 * Inflates zlib data in 1024-byte chunks into a growing buffer. On any failure it logs and returns
 * the input array unchanged, so the caller gets the original bytes back.
 */
package app.player;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ZlibUtils {
    public static byte[] inflate(byte[] bts) {
        Inflater inflater = new Inflater();
        inflater.reset();
        inflater.setInput(bts);
        byte[] ret;
        ByteArrayOutputStream ba = new ByteArrayOutputStream(bts.length);
        try {
            byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // No output while the inflater still wants input means the stream ended early;
                // without this check the loop would never finish.
                if (count == 0 && inflater.needsInput()) {
                    throw new DataFormatException("truncated input");
                }
                ba.write(buffer, 0, count);
            }
            ret = ba.toByteArray();
        } catch (Exception e) {
            ErrorLogger2.log(e);
            ret = bts;
        } finally {
            try {
                ba.close();
            } catch (IOException e) {
                ErrorLogger2.log(e);
            }
        }
        // end() releases the inflater's native memory and runs after both the success and the
        // failure path.
        inflater.end();
        return ret;
    }
}
