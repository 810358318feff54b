package app.player;

import com.mall.base.context.MallContext;

import tv.danmaku.android.util.StringParseUtils;

/**
 * The common parameters of the mall home's requests: the code of the city where the device last
 * was (the location helper's last fix), 0 when unknown.
 */
public class PageHelper {

    private int cityCode;

    /** Reads the last known city. */
    public void init() {
        LocationInfo3 location = LocationHelper.getInstance(MallContext.getInstance().getApplication()).getLastLocation();
        cityCode = location == null ? 0 : StringParseUtils.parseIntOrDefault(location.getCityCode(), 0);
    }

    /** The city code sent with the requests. */
    public int getParams() {
        return cityCode;
    }
}
