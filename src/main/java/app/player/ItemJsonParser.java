/*
 * Reads one JSON object that describes a text item into a ParsedItem, and exposes this through the
 * JsonValueReader interface via one shared instance.
 */
package app.player;

import android.util.JsonReader;

import java.io.IOException;

public class ItemJsonParser implements JsonValueReader {

  public static final ItemJsonParser INSTANCE = new ItemJsonParser();

  private ItemJsonParser() {

  }

  @Override
  public Object read(JsonReader reader, float aFloat) throws IOException {
    return parseItem(reader, aFloat);
  }

  /**
   * The reader must sit at the start of an object, and the whole object is consumed through its
   * closing brace. Each short key fills one field, unknown keys are skipped, and absent keys keep
   * the defaults above; a missing "of" leaves borderFill true.
   */
  public ParsedItem parseItem(JsonReader reader, float scale) throws IOException {
    String text = null;
    String fontFamily = null;
    double size = 0.0d;
    int justify = 0;
    int tracking = 0;
    double height = 0.0d;
    double tsume = 0.0d;
    int fillColor = 0;
    int strokeColor = 0;
    int strokeWidth = 0;
    boolean borderFill = true;
    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "t":
          text = reader.nextString();
          break;
        case "f":
          fontFamily = reader.nextString();
          break;
        case "s":
          size = reader.nextDouble();
          break;
        case "j":
          justify = reader.nextInt();
          break;
        case "tr":
          tracking = reader.nextInt();
          break;
        case "lh":
          height = reader.nextDouble();
          break;
        case "ls":
          tsume = reader.nextDouble();
          break;
        case "fc":
          // Both color keys hand the same reader to ColorParser to consume the color value.
          fillColor = ColorParser.parseColor(reader);
          break;
        case "sc":
          strokeColor = ColorParser.parseColor(reader);
          break;
        case "sw":
          strokeWidth = reader.nextInt();
          break;
        case "of":
          borderFill = reader.nextBoolean();
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();
    return new ParsedItem(text, fontFamily, size, justify, tracking, height, tsume, fillColor, strokeColor,
        strokeWidth, borderFill);
  }

}
