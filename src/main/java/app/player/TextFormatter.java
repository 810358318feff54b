package app.player;

public class TextFormatter {

    public static String format(String template) {
        return formatRange(template, 0, 0);
    }

    /**
     * Builds a WebP URL for template at width by height; format passes 0 and 0.
     */
    public static String formatRange(String template, int width, int height) {
        return  getFormatter().buildUrl(ImageProcessor.ImageUrlBuilder.createWebp(template,width,height,true));
    }

    private static ImageProcessor getFormatter() {
        return BfsThumbImageUriGetter.getInstance();
    }
}
