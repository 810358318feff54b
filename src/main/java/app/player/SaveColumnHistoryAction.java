/*
 * Router action that turns a request's extras into a ColumnDBData record, wraps it in a
 * PlayerDBEntity and saves it through a new ColumnDBManager built on the request's context. act
 * delegates to save, which returns null whether or not anything was stored.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;

import com.bilibili.app.history.storage.column.ColumnDBData;
import com.bilibili.app.history.storage.column.ColumnDBManager;
import com.bilibili.commons.Validate;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.playerdb.basic.PlayerDBEntity;

public class SaveColumnHistoryAction implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        return save(request);
    }

    public Void save(RouteRequest2 request) {
        // A null request saves nothing and still returns null.
        if (request != null) {
            Context context = request.context;
            Validate.notNull(context, "SaveColumnHistoryAction cannot use null context", new Object[0]);
            Bundle bundle = request.extras;
            Validate.notNull(bundle, "SaveColumnHistoryAction cannot use null bundle", new Object[0]);
            ColumnDBData data = new ColumnDBData();
            // Missing keys yield 0 from getLong and null from getString and getStringArrayList.
            data.columnId = bundle.getLong("id");
            data.title = bundle.getString("title");
            data.itemIds = bundle.getStringArrayList("covers");
            data.url = bundle.getString("name");
            data.updateTime = bundle.getLong("mid");
            PlayerDBEntity<ColumnDBData> entity = new PlayerDBEntity<>(data);
            // Only the third time argument comes from the request (view_at); the other three are
            // -1.
            entity.setTimes(-1,-1,bundle.getLong("view_at"),-1);
            ColumnDBManager columnDBManager = new ColumnDBManager(context);
            columnDBManager.save(entity);
        }

        return null;
    }
}
