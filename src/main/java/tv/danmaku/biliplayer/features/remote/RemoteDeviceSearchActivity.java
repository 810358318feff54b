package tv.danmaku.biliplayer.features.remote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bilibili.suiseiseki.BrowseListener;
import com.bilibili.suiseiseki.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.features.remote.helper.RemoteCastHelper;

/**
 * The screen-cast device search: lists the devices that a browse finds (by name); picking one
 * connects to it and returns RESULT_OK with the video's extras, which the caller then casts.
 */
public class RemoteDeviceSearchActivity extends AppCompatActivity implements BrowseListener {
    private final List<DeviceInfo> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /** The video to cast, as the player's cast request gives it: a season's episode or an ugc video's page, and where it is. */
    public static Intent createIntent(Context context, @Nullable String title, boolean fromUser, boolean ugc,
                                      @Nullable String seasonId, @Nullable String epId, @Nullable String avid,
                                      @Nullable String cid, @Nullable String page, @Nullable String position) {
        return new Intent(context, RemoteDeviceSearchActivity.class)
                .putExtra("title", title)
                .putExtra("from_user", fromUser)
                .putExtra("ugc", ugc)
                .putExtra("season_id", seasonId)
                .putExtra("ep_id", epId)
                .putExtra("avid", avid)
                .putExtra("cid", cid)
                .putExtra("page", page)
                .putExtra("position", position);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            RemoteCastHelper.instance.connectDevice(devices.get(position));
            setResult(RESULT_OK, new Intent().putExtras(getIntent()));
            finish();
        });
        setContentView(list);
        RemoteCastHelper.instance.startBrowse(this);
    }

    @Override
    protected void onDestroy() {
        RemoteCastHelper.instance.stopBrowse();
        super.onDestroy();
    }

    @Override
    public void onSuccess(List<DeviceInfo> deviceInfos) {
        devices.clear();
        devices.addAll(deviceInfos);
        adapter.clear();
        for (DeviceInfo device : deviceInfos) {
            adapter.add(device.getName());
        }
    }

    @Override
    public void onFailed() {
        devices.clear();
        adapter.clear();
    }
}
