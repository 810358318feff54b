/*
 * Reads one shape object from a Lottie JSON stream. It finds the "ty" key, picks the parser for
 * that type, then skips whatever is left and closes the object. The result is null for an unknown
 * type.
 */
package app.player;

import android.support.annotation.Nullable;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

class ShapeParser {

    @Nullable
    static com.airbnb.lottie.model.content.b_2 parseShape(JsonReader reader, com.airbnb.lottie.e composition) throws IOException {
        String type = null;
        reader.beginObject();
        while (reader.hasNext()) {
            // Fields that come before "ty" are skipped, so the chosen parser starts on the keys
            // after it.
            if (!reader.nextName().equals("ty")) {
                reader.skipValue();
                continue;
            }
            type = reader.nextString();
            break;
        }
        com.airbnb.lottie.model.content.b_2 shape = null;
        // If no "ty" key was found, the loop has already read to the end of the object, and null
        // is returned.
        if (type != null) {
            switch (type) {
                case "gr":
                    shape = ShapeGroup.parse(reader, composition);
                    break;
                case "st":
                    shape = ShapeStroke.parse(reader, composition);
                    break;
                case "gs":
                    shape = GradientStroke.parse(reader, composition);
                    break;
                case "fl":
                    shape = ShapeFill.parse(reader, composition);
                    break;
                case "gf":
                    shape = GradientFill.parse(reader, composition);
                    break;
                case "tr":
                    shape = ShapeTransform.parse(reader, composition);
                    break;
                case "sh":
                    shape = ShapePath.parse(reader, composition);
                    break;
                case "el":
                    shape = Ellipse.parse(reader, composition);
                    break;
                case "rc":
                    shape = Rectangle.parse(reader, composition);
                    break;
                case "tm":
                    shape = TrimPath.parse(reader, composition);
                    break;
                case "sr":
                    shape = Star.parse(reader, composition);
                    break;
                case "mm":
                    // MergePaths is the only parser here that gets the reader without the
                    // composition.
                    shape = MergePaths.parse(reader);
                    break;
                case "rp":
                    shape = Repeater.parse(reader, composition);
                    break;
                default:
                    // An unknown type only logs a warning; shape stays null, but the object is
                    // still consumed below.
                    Log.w("LOTTIE", "Unknown shape type " + type);
            }

            // Skips any fields the chosen parser left unread, so endObject finds the object's end
            // and the reader stays in step for the next element.
            while (reader.hasNext()) {
                reader.skipValue();
            }
            reader.endObject();
        }
        return shape;
    }

}
