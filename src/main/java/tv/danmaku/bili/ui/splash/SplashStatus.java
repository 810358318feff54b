/*
 * JSON model for a splash's remote show config, parsed by fastjson under the given field names.
 * configShow defaults to -1, so a missing field leaves it invalid; only 0 or 1 counts as valid,
 * and only 1 means show.
 */
package tv.danmaku.bili.ui.splash;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class SplashStatus {
    public static final int STATE_UNCONTROL = 0;
    public static final int STATE_CLOSE = 1;
    public static final int STATE_OPEN = 2;

    @JSONField(name = "config_state")
    public int configState;

    /**
     * 该开屏是否展示, 1展示,0不展示
     */
    @JSONField(name = "config_show")
    public int configShow = -1;

    public boolean isShow() {
        return configShow != 0 && configShow == 1;
    }

    public int getState() {
        return configState;
    }

    public boolean isValid() {
        return configShow == 0 || configShow == 1;
    }
}
