/*
 * Stateless singleton JsonValueReader that reads one float and multiplies it by the scale: 2.5
 * with scale 2 yields 5.0.
 */
package app.player;

import android.util.JsonReader;

import java.io.IOException;

public class ScaledFloatReader implements JsonValueReader<Float> {
    public static final ScaledFloatReader INSTANCE = new ScaledFloatReader();

    private ScaledFloatReader() {
    }

    @Override
    public Float read(JsonReader reader, float scale) throws IOException {
        return JsonUtils.readFloat(reader) * scale;
    }
}
