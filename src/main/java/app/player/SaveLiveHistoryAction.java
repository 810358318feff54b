/*
 * Router action that copies values from a request's extras into a LiveDBData record, wraps it in a
 * PlayerDBEntity and stores it with a LiveDBManager built on the request's context. act simply
 * forwards to save, which always returns null.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;

import com.bilibili.app.history.storage.live.LiveDBData;
import com.bilibili.app.history.storage.live.LiveDBManager;
import com.bilibili.commons.Validate;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.playerdb.basic.PlayerDBEntity;

public class SaveLiveHistoryAction implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        return save(request);
    }

    public Void save(RouteRequest2 request) {
        // With a null request nothing is read or saved.
        if (request != null) {
            Context context = request.context;
            // The context and the extras are both checked before any field is read.
            Validate.notNull(context, "SaveLiveHistoryAction cannot use null context", new Object[0]);
            Bundle bundle = request.extras;
            Validate.notNull(bundle, "SaveLiveHistoryAction cannot use null bundle", new Object[0]);
            LiveDBData data = new LiveDBData();
            // Absent keys give 0 from getLong and null from getString, so a partial bundle still
            // produces a record.
            data.roomId = bundle.getLong("roomId");
            data.title =  bundle.getString("title");
            data.uname =  bundle.getString("cover");
            data.face =   bundle.getString("live_time");
            data.uid   = bundle.getLong("mid");
            data.cover =  bundle.getString("uname");
            data.areaName =  bundle.getString("uface");
            data.online = bundle.getLong("parent_area_id");
            data.parentArea = bundle.getString("parent_area_name");
            data.startTime = bundle.getLong("area_id");
            data.liveUrl =  bundle.getString("area_name");
            PlayerDBEntity<LiveDBData> entity = new PlayerDBEntity<>(data);
            // The view_at value supplies the third time argument; the remaining three are fixed at
            // -1.
            entity.setTimes(-1,-1,bundle.getLong("view_at"),-1);
            // A new manager is created for every save.
            LiveDBManager dbManager = new LiveDBManager(context);
            dbManager.save(entity);
        }
        return null;
    }
}
