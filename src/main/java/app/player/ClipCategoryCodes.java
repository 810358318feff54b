package app.player;

public class ClipCategoryCodes {
  /**
   * Returns the code for the given category, or an empty string for an unknown one.
   */
  public static String getCategoryCode(int category) {
    switch (category) {
      case 5:
        return "5201";
      case 1:
        return "5202";
      case 6:
        return "5100";
      case 4:
        return "5500";
      case 2:
        return "5400";
      case 12:
        return "5700";
      case 7:
        return "5600";
      case 3:
        return "5501";
      case 9:
        return "5300";

      // Categories 8, 10, 11 and any value not listed all fall here.
      default:
        return "";
    }

  }
}
