/*
 * Reads the app label from the application's label resource and inserts it as the format argument
 * of another string resource.
 */
package app.player;

import android.content.Context;

public class AppLabels {
  public static String getAppLabel(Context context) {
    return context.getResources().getString(context.getApplicationInfo().labelRes);
  }

  public static String getFormattedLabel(Context context, int  stringRes) {
    String label = getAppLabel(context);
    return context.getResources().getString(stringRes, label);
  }

}
