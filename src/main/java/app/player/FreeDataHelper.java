/*
 * Reads two on/off switches: the free-data state from its service manager, and the HTTP DNS switch
 * from a remote integer config where only 1 means enabled.
 */
package app.player;

import android.content.Context;

import com.bilibili.fd_service.FreeDataManager;

public class FreeDataHelper {

  public static boolean isFreeDataEnabled(Context context) {
    return FreeDataManager.getInstance().getServiceCondition(context).enabled;
  }

  public static class HttpDnsSwitch {
    public static boolean isHttpDnsEnabled() {
      return readIntConfig("http_dns_enable", 0) == 1;
    }

    static int readIntConfig(String key, int defaultValue) {
      int result = defaultValue;
      try {
        RemoteConfig config = RemoteConfig.getInstance();
        result = config.getInt(key, defaultValue);
      } catch (NumberFormatException e) {
      }
      return result;
    }
  }
}
