/*
 * Reads one JSON font object into a Font, taking family, name, style and ascent and skipping the
 * value of any other key so the reader stays positioned after the object.
 */
package app.player;

import android.util.JsonReader;

import com.airbnb.lottie.model.Font;

import java.io.IOException;

class FontDescriptorReader {
  static Font parse(JsonReader reader) throws IOException {
    String family = null;
    String name = null;
    String style = null;
    float ascent = 0;

    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "fFamily":
          family = reader.nextString();
          break;
        case "fName":
          name = reader.nextString();
          break;
        case "fStyle":
          style = reader.nextString();
          break;
        case "ascent":
          ascent = (float) reader.nextDouble();
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();
    // Keys missing from the object leave the strings null and ascent at 0.
    return new Font(family, name, style, ascent);
  }
}
