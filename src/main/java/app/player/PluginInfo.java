/*
 * Mutable description of a downloadable plugin: its download url, size, checksum, local path, ABI
 * and listed items, plus a state value and an extras bundle.
 */
package app.player;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

public class PluginInfo {
    public int size;
    public String title;
    public String url;
    public String md5;
    public String path;
    public String abi;
    public ArrayList<PluginItem> items = new ArrayList<PluginItem>();
    private Bundle extras;
    private int state;

    /**
     * False when url is either null or empty, because TextUtils.isEmpty covers both cases.
     */
    public final boolean hasUrl() {
        return !TextUtils.isEmpty(url);
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
