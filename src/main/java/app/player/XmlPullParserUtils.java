/*
 * Reads an effect package directory and turns its descriptor XML into a map of string lists used
 * to build a shader filter. The first file that FileHelper.isValidXml accepts is parsed with a
 * pull parser. A filter tag fills the filter_id, vertex and fragment entries, and an input_texture
 * tag fills textureIds and picture_path. Relative file names from the XML are joined to the
 * package directory. The returned map is never null: an unreadable directory, no valid XML or a
 * parse error leaves it empty or partly filled, and errors are logged and reported.
 */
package app.player;

import android.support.annotation.NonNull;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.danmaku.android.log.BLog;

public class XmlPullParserUtils {

    @NonNull
    public static HashMap<String, ArrayList<String>> parseFilterConfig(String fxPackagePath) {
        // Because put overwrites, a later matching tag replaces the entries written by an earlier
        // one.
        HashMap<String, ArrayList<String>> returnMap = new HashMap<>(4);


        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        File xmlFile = null;
        File file = new File(fxPackagePath);
        File[] files = file.listFiles();
        // listFiles returns null when the path is not a readable directory, and that case yields
        // the empty map.
        if (files == null) {
            return returnMap;
        }
        // File.listFiles gives no guaranteed order, so when several files are accepted, which one
        // gets parsed is not fixed.
        for (int i = 0; i < files.length; i++) {
            File basicDetailFile = files[i];
            if (FileHelper.isValidXml(basicDetailFile.getPath())) {
                xmlFile = basicDetailFile;
                break;
            }
        }
        if (xmlFile == null) {
            return returnMap;
        }
        int eventType;
        InputStream in = null;
        try {
            in = new FileInputStream(xmlFile);
            parser.setInput(in, "utf-8");
            eventType = parser.getEventType(); //获得事件类型

            //具体的解析工作
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("filter".equals(parser.getName())) {
                            //解析第二部分 顶点着色器
                            String filterId = parser.getAttributeValue(null, "filter_id");
                            ArrayList<String> filterIdArray = new ArrayList<>();
                            filterIdArray.add(filterId);
                            returnMap.put("filter_id", filterIdArray);

                            String vertex = parser.getAttributeValue(null, "vertex");
                            ArrayList<String> vertexArray = new ArrayList<>();
                            vertexArray.add(vertex);
                            returnMap.put("vertex", vertexArray);

                            //解析第一部分 片元着色器
                            String fragment = parser.getAttributeValue(null, "fragment");
                            ArrayList<String> fragmentArray = new ArrayList<>();
                            // Only the fragment value is turned into a path: fragment="f.glsl" in
                            // package /x becomes /x/f.glsl, while vertex is kept exactly as
                            // written.
                            fragmentArray.add(fxPackagePath + File.separator + fragment);
                            returnMap.put("fragment", fragmentArray);
                        }
                        if ("input_texture".equals(parser.getName())) {
                            //解析第三部分 texture
                            ArrayList<String> texturesIds = new ArrayList<>();
                            ArrayList<String> paths = new ArrayList<>();
                            String texturePath = null;
                            // Every attribute of the tag is treated as a texture. Its name goes to
                            // textureIds, and its value, joined to the package directory, goes to
                            // picture_path at the same index. For example, tex0="a.png" gives
                            // ["tex0"] and ["/x/a.png"].
                            for (int j = 0; j < parser.getAttributeCount(); j++) {
                                texturesIds.add(parser.getAttributeName(j));

                                String textId = parser.getAttributeName(j);
                                texturePath = parser.getAttributeValue(null, textId);
                                paths.add(fxPackagePath + File.separator + texturePath);
                            }
                            returnMap.put("textureIds", texturesIds);
                            returnMap.put("picture_path", paths);
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if ("filter".equals(parser.getName())) {
                        }
                        break;
                }
                // Moves to the next event; the loop ends once the parser reaches END_DOCUMENT.
                eventType = parser.next();
            }
        } catch (FileNotFoundException e) {
            BLog.e("XmlPullParserUtils", e.toString());
            ErrorReporter2.report(e);
        } catch (XmlPullParserException e) {
            BLog.e("XmlPullParserUtils", e.toString());
            ErrorReporter2.report(e);
        } catch (IOException e) {
            BLog.e("XmlPullParserUtils", e.toString());
            ErrorReporter2.report(e);
        } finally {
            // The stream is closed whether parsing succeeded or failed, and a failing close is
            // only logged and reported.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                BLog.e("XmlPullParserUtils", e.toString());
                ErrorReporter2.report(e);
            }
        }
        return returnMap;
    }

}
