/*
 * Static entry points that forward events to the analytics instance registered under the default
 * tag, and do nothing while no such instance exists.
 */
package app.player;

import android.content.Context;

import java.util.LinkedHashMap;

public abstract class AnalyticsProxy {

  private static AnalyticsInstance sAnalyticsInstance = null;
  /**
   * True once the default tag has been initialised in AnalyticsManager.
   */
  public static boolean isConfigured(){
    return AnalyticsManager.isInitialized("_default_config_tag");
  }
  /**
   * Caches the instance on the first successful lookup. While the lookup returns null, each later
   * call retries it.
   */
  private static synchronized AnalyticsInstance getConfig() {
    if (sAnalyticsInstance == null) {
      sAnalyticsInstance = AnalyticsManager.getInstanceByTag("_default_config_tag");
    }

    return sAnalyticsInstance;
  }

  public static void onEvent(int type, String eventName, LinkedHashMap<String, String> eventMap) {
    if(getConfig()!=null)
    sAnalyticsInstance.onEvent(type, eventName, eventMap);
  }

  @Deprecated
  public static void onEvent(Context mContext, String eventID, String label) {
    if(getConfig()!=null)
    sAnalyticsInstance.onEvent(mContext, eventID, label);
  }

  /**
   * Shorthand that sends the event as type 0.
   */
  public static void onEvent(String eventName, LinkedHashMap<String, String> eventMap) {
    if(getConfig()!=null)
    sAnalyticsInstance.onEvent(0, eventName, eventMap);
  }

  public static void onStreamEvent(int type, String eventName, LinkedHashMap<String, String> eventMap) {
    if(getConfig()!=null)
    sAnalyticsInstance.onStreamEvent(type, eventName, eventMap);
  }

}
