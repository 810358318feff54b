package tv.danmaku.bili.services.videodownload.action;

import android.content.Context;
import android.content.Intent;

import com.bilibili.videodownloader.action.ServiceCustomizableAction;
import com.bilibili.videodownloader.service.VideoDownloadService;

import java.util.ArrayList;

/** Hands a customizable action to the download service, which applies it to its tasks. */
class ActionDispatcher {

    static void dispatch(Context context, ServiceCustomizableAction action) {
        ArrayList<ServiceCustomizableAction> actions = new ArrayList<>();
        actions.add(action);
        context.startService(new Intent(context, VideoDownloadService.class)
                .setAction("videodownload_customizable_action_by_service")
                .putParcelableArrayListExtra("videodownload_service_customizable_key", actions));
    }
}
