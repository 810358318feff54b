/*
 * An API 21+ font loader. It picks the best match for the requested style, opens that font's
 * content URI read-only and resolves the descriptor's real path. A readable regular file is loaded
 * directly; otherwise the open descriptor is streamed through the superclass. It returns null when
 * the array is empty or an IOException occurs.
 */
package app.player;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.RestrictTo;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@RequiresApi(21)
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class FileDescriptorTypefaceLoader extends FontResolver {
    /**
     * readlink on /proc/self/fd/N gives the path the descriptor points to; pipes, sockets or
     * failed lookups give null.
     */
    private File resolveFilePath(ParcelFileDescriptor descriptor) {
        try {
            String path = Os.readlink("/proc/self/fd/" + descriptor.getFd());
            if (OsConstants.S_ISREG(Os.stat(path).st_mode)) {
                return new File(path);
            }
        } catch (ErrnoException e) {
            // fallthrough
        }
        return null;
    }

    @Override
    public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal,
                                       @NonNull FontsContractHelper.FontInfo[] fonts, int style) {
        Typeface typeface = null;
        if (fonts.length >= 1) {
            FontsContractHelper.FontInfo font = selectBestFont(fonts, style);
            ContentResolver resolver = context.getContentResolver();
            // try-with-resources closes the descriptor after either loading path;
            // FileNotFoundException from opening is caught below as an IOException.
            try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(font.getUri(), "r", cancellationSignal)) {
                File file = resolveFilePath(pfd);
                if (file != null && file.canRead()) {
                    return Typeface.createFromFile(file);
                }
                // Used when the path is unknown or unreadable; it reads the font bytes through the
                // already-open descriptor instead.
                try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {
                    return super.createTypefaceFromStream(context, fis);
                }
            } catch (IOException e) {
                // nothing
            }
        }
        return typeface;
    }
}
