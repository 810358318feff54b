package app.player;

public class TextFormatter2 {
    public static String formatText(String text) {
        // Passes 0 for both width and height.
        return  formatText(text, 0, 0);
    }
    @Deprecated
    public static String formatText(String text, int width, int height) {
        // Builds a WebP request URL through the ImageUrlProcessor instance.
        return getFormatter().buildUrl(UrlBuilder.UrlParams.createWebp(text, width, height, true));
    }

    private static UrlBuilder getFormatter() {
        return ImageUrlProcessor.getInstance();
    }
}
