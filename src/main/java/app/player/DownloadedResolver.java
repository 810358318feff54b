/*
 * Static entry points that look for downloaded media across a list of storage directories.
 * resolveWithListener and findResolvedFile both put the directory named by a "downloaded" request
 * in front of the given ones. Each returns the first directory's hit: a MediaResource, or a
 * non-empty danmaku file. countDashSegments parses an XML file with SAX and counts its elements
 * named d.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.media.resource.MediaResource;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class DownloadedResolver {
    static {
        // Runs once at class load and selects the SAX driver that XMLReaderFactory.createXMLReader
        // uses in countDashSegments; the property is process-wide.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
    }

    @Nullable
    public static MediaResource resolve(Context context, ResolveRequest2 request, StorageFile[] dirs) {
        // The same as resolveWithListener, with no failure listener.
        return resolveWithListener(context, request, dirs, null);
    }

    @Nullable
    public static MediaResource resolveWithListener(Context context,
                                                    ResolveRequest2 request,
                                                    StorageFile[] dirs,
                                                    @Nullable ResolveFailureListener listener) {
        MediaResource result = null;
        // A null context or request, or no directories at all, yields null.
        if (context == null || request == null) {
            return result;
        }
        // A request of type downloaded with a directory name has that directory tried first. For
        // example, two given dirs become a three-element array with the request's dir at index 0,
        // and null dirs become just that one.
        if (!TextUtils.isEmpty(request.dirName) && "downloaded".equals(request.type)) {
            StorageFile sdcradDir = StorageFile.fromUri(context, request.dirName);
            if (dirs == null) {
                dirs = new StorageFile[]{sdcradDir};
            } else {
                StorageFile[] newDirs = new StorageFile[dirs.length + 1];
                newDirs[0] = sdcradDir;
                System.arraycopy(dirs, 0, newDirs, 1, dirs.length);
                dirs = newDirs;
            }
        }
        if (dirs == null || dirs.length == 0) {
            return result;
        }

        for (StorageFile file: dirs) {
            // A fresh resolver per directory shares the listener, so each directory that fails may
            // report its own errors before a later one succeeds.
            DownloadedMediaResolver mediaResolver = new DownloadedMediaResolver(listener);
            result = mediaResolver.resolve(context, file, request);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    @Nullable
    public static StorageFile findResolvedFile(Context context, ResolveRequest2 request, StorageFile[] dirs) {
        StorageFile danmakuFile = null;
        if (null == context || null == request) {
            return danmakuFile;
        }
        if (!TextUtils.isEmpty(request.dirName) && "downloaded".equals(request.type)) {
            StorageFile sdcradDir = StorageFile.fromUri(context, request.dirName);
            if (dirs == null) {
                dirs = new StorageFile[]{sdcradDir};
            } else {
                StorageFile[] newDirs = new StorageFile[dirs.length + 1];
                newDirs[0] = sdcradDir;
                System.arraycopy(dirs, 0, newDirs, 1, dirs.length);
                dirs = newDirs;
            }
        }
        if (dirs == null || dirs.length == 0) {
            return danmakuFile;
        }

        for (StorageFile dir: dirs) {
            // Same key precedence as entry lookup: season and episode first, then avid and page.
            // With neither set, nothing is looked up and null is returned.
            if (request.seasonId != null && request.epId != 0) {
                danmakuFile = BangumiDirectory.getDanmakuFile(context, dir.getUriString(), request.seasonId, request.epId);
            } else if (request.avid > 0 && request.page != 0) {
                danmakuFile = AvDirectory.getDanmakuFile(context, dir.getUriString(), request.avid, request.page);
            }

            // Only an existing, non-empty file counts; otherwise the next directory is tried.
            if (danmakuFile != null && danmakuFile.exists() && danmakuFile.length() > 0) {
                return danmakuFile;
            }
        }
        return null;
    }

    public static int countDashSegments(StorageFile segmentFile) {
        DashTagCounter handler = null;
        FileInputStream inputStream = null;
        if (segmentFile == null || !segmentFile.exists()) {
            // handler is still null here, so a missing file counts 0.
            return handler == null ? 0 : handler.getCount();
        }

        XMLReader xr = null;
        try {
            xr = XMLReaderFactory.createXMLReader();
            handler = new DashTagCounter();

            xr.setContentHandler(handler);
            inputStream = segmentFile.openInputStream();
            // Parse errors are logged, not thrown. The count reached before a failure is returned,
            // or 0 if the reader couldn't be created.
            xr.parse(new InputSource(inputStream));
        } catch (SAXException e) {
            DownloadLog.logException(e);
        } catch (FileNotFoundException e) {
            DownloadLog.logException(e);
        } catch (IOException e) {
            DownloadLog.logException(e);
        } finally {
            // Closes the stream whichever way parsing ends.
            IoUtils.close(inputStream);
        }

        return handler == null ? 0 : handler.getCount();
    }

    private static class DashTagCounter extends DefaultHandler {
        private int count = 0;

        public int getCount() {
            return count;
        }

        @Override
        public void startElement(String nsURI, String strippedName, String tagName, Attributes attributes) throws SAXException {
            // Uses the local name, or the qualified name when the local name is empty, then
            // lower-cases and trims it before comparing it to d.
            if (strippedName.length() == 0) {
                strippedName = tagName;
            }
            strippedName = strippedName.toLowerCase(Locale.getDefault());
            strippedName = strippedName.trim();
            if (strippedName.equals("d")) {
                ++count;
            }
        }
    }

}
