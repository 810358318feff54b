/*
 * Reads a raw resource as text, line by line, and ends every line with a single "\n". Windows line
 * ends are therefore normalised, and a non-empty result always ends with a newline.
 */
package app.player;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResourceReader {

    public static String readRawResource(Context context, int resId) {
        final StringBuilder body = new StringBuilder();
        InputStream raw = null;
        try {
            raw = context.getResources().openRawResource(resId);

            InputStreamReader inputStreamReader = new InputStreamReader(raw);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String nextLine;
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                body.append('\n');
            }
        } catch (IOException e) {
            // Both read failures become unchecked exceptions carrying the resource id, and only a
            // failure to close the stream is logged and ignored.
            throw new RuntimeException("Couldn't open resource: " + resId, e);
        } catch (Resources.NotFoundException nfe) {
            throw new RuntimeException("Resource not found: " + resId, nfe);
        } finally {
            if (raw != null) {
                try {
                    raw.close();
                } catch (IOException e) {
                    ErrorLogger2.log(e);
                }
            }
        }
        return body.toString();
    }
}
