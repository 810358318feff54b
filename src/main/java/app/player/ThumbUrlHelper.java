package app.player;

public class ThumbUrlHelper {

  /**
   * The URL is built through the shared BfsThumbImageUriGetter instance.
   */
  public static String getThumbUrl(String url, int width, int height) {
    return getProcessor().buildUrl(ImageProcessor.ImageUrlBuilder.create(url, width, height, true));
  }

  private static ImageProcessor getProcessor() {
    return BfsThumbImageUriGetter.getInstance();
  }

}
