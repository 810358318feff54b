package app.player;

public class ThumbUrlHelper {

  /**
   * The URL is built through the shared ImageUrlProcessor instance; the image keeps its extension.
   */
  public static String getThumbUrl(String url, int width, int height) {
    return getProcessor().buildUrl(UrlBuilder.UrlParams.create(url, width, height, true, null));
  }

  private static UrlBuilder getProcessor() {
    return ImageUrlProcessor.getInstance();
  }

}
