package app.player;

import android.util.JsonReader;

import com.airbnb.lottie.LottieComposition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class CharacterParser {
    CharacterParser() {
    }

    static FontGlyph parseCharacter(JsonReader jsonReader, LottieComposition lottieComposition) throws IOException {
        char character = '\u0000';
        double width = 0.0d;
        List<com.airbnb.lottie.model.content.j> shapes = new ArrayList<>();
        jsonReader.beginObject();
        String fontFamily = null;
        String style = null;
        int size = 0;
        while (jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "ch":
                    character = jsonReader.nextString().charAt(0);
                    break;
                case "size":
                    size = jsonReader.nextInt();
                    break;
                case "w":
                    width = jsonReader.nextDouble();
                    break;
                case "style":
                    style = jsonReader.nextString();
                    break;
                case "fFamily":
                    fontFamily = jsonReader.nextString();
                    break;
                case "data":
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        if ("shapes".equals(jsonReader.nextName())) {
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                shapes.add((com.airbnb.lottie.model.content.j) ShapeParser.parseShape(jsonReader, lottieComposition));
                            }
                            jsonReader.endArray();
                        } else {
                            jsonReader.skipValue();
                        }
                    }
                    jsonReader.endObject();
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return new FontGlyph(shapes, character, size, width, style, fontFamily);
    }
}
