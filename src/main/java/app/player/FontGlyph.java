/*
 * Holds the Lottie shape groups for one character of a font, which is identified by its character,
 * family and style.
 */
package app.player;

import com.airbnb.lottie.model.content.ShapeGroup;

import java.util.List;

public class FontGlyph {

    private final List<ShapeGroup> shapes;
    private final double size;
    private final char character;
    private final String style;
    private final String family;
    private final int width;

    public FontGlyph(List<ShapeGroup> shapes, char character, int width, double size,
            String style,
            String family) {
        this.shapes = shapes;
        this.character = character;
        this.width = width;
        this.size = size;
        this.style = style;
        this.family = family;
    }

    public List<ShapeGroup> getShapes() {
        return shapes;
    }

    public double getSize() {
        return size;
    }

    /**
     * Static, so the same hash can be computed from the three identifying values without a glyph
     * instance. It expands to 961*c + 31*family.hashCode() + style.hashCode() with int wraparound,
     * and size, width and shapes do not affect it.
     */
    public static int computeHash(char c, String family, String style) {
        int result = 0;
        result = 31 * result + (int) c;
        result = 31 * result + family.hashCode();
        result = 31 * result + style.hashCode();
        return result;
    }

    @Override
    public int hashCode() {
        return computeHash(character, family, style);
    }
}
