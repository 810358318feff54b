/*
 * Handles session broadcasts sent by SessionMonitor.sendAction. The moduleName extra is the key
 * into SessionMonitor's static tracker map, and the action extra picks resume, pause, error or
 * crash on that tracker. Broadcasts with an empty key, with no live tracker in this process, or
 * with any other action are ignored.
 */
package com.bilibili.opd.app.bizcommon.sentinel.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ChildProcessSessionBroadcastReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    String action = intent.getStringExtra("action");
    String moduleName = intent.getStringExtra("moduleName");

    if(!TextUtils.isEmpty(moduleName)){
      SessionTracker tracker = SessionMonitor.getTracker(moduleName);
      if(null!=tracker){
        if("resume".equals(action)){
          tracker.onResume();
        }else if("pause".equals(action)){
          tracker.onPause();
        }else if("error".equals(action)){
          tracker.onError();
        }else if("crash".equals(action)){
          tracker.onCrash();
        }
      }
    }
  }
}
