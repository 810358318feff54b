/*
 * Sends a StatEvent to InfoEyesManager as fourteen URI-encoded strings, in the order of the
 * event's fields.
 */
package app.player;

import android.net.Uri;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public class StatTracker {
  public static void report(StatEvent event) {
    String[] params =
        encodeAll(
            event.eventId,
            event.origType,
            event.origName,
            event.origId,
            event.dynamicType,
            event.dynamicId,
            event.pageTab,
            event.status,
            event.mark,
            event.msg,
            event.args,
            event.args1,
            event.args2,
            event.args3);
    InfoEyesManager.getInstance().report(false, "000347", params);
  }

  /**
   * Encodes in place inside the varargs array built for this call, leaving the event's fields as
   * they were; Uri.encode returns null for null.
   */
  private static String[] encodeAll(String... param) {
    for (int i = 0; i != param.length; i++) {
      param[i] = Uri.encode(param[i]);
    }
    return param;
  }
}
