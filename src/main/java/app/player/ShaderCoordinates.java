package app.player;

/**
 * The full-frame quad that the editor's GL filters draw as a triangle strip: its corners in clip
 * space and the matching texture coordinates.
 */
public class ShaderCoordinates {
    public static final float[] VERTEX_COORDS = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };

    public static final float[] TEXTURE_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };
}
