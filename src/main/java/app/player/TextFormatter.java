/*
 * Builds an image URL by passing the template, a width and a height to the ImageUrlProcessor
 * singleton with WebP enabled; format passes zero for both sizes.
 */
package app.player;

public class TextFormatter {

    public static String format(String template) {
        return formatRange(template, 0, 0);
    }

    public static String formatRange(String template, int width, int height) {
        return  getFormatter().buildUrl(UrlBuilder.UrlParams.createWebp(template,width,height,true));
    }

    private static UrlBuilder getFormatter() {
        return ImageUrlProcessor.getInstance();
    }
}
