/*
 * Adds two headers to those of the base interceptor: apptype fixed to "2", and cpid taken from
 * UnicomStorage.getCipherKey().
 */
package tv.danmaku.bili.ui.freedata.unicom;

import app.player.UnicomStorage;
import app.player.BaseHeaderInterceptor;

import java.util.Map;

public class UnicomRequestInterceptor extends BaseHeaderInterceptor
{

    @Override
    protected void addHeaders(Map<String, String> headers)
    {
        super.addHeaders(headers);
        headers.put("apptype", String.valueOf(2));
        headers.put("cpid", UnicomStorage.getCipherKey());
    }
}
