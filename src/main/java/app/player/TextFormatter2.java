package app.player;

public class TextFormatter2 {
    public static String formatText(String text) {
        // Passes 0 for both width and height.
        return  formatText(text, 0, 0);
    }
    @Deprecated
    public static String formatText(String text, int width, int height) {
        // Builds a WebP request URL through the BfsThumbImageUriGetter instance.
        return getFormatter().buildUrl(ImageProcessor.Request.createWebp(text, width, height, true));
    }

    private static ImageProcessor getFormatter() {
        return BfsThumbImageUriGetter.getInstance();
    }
}
