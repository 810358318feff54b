/*
 * Builds two renderings of the same device and install description once, at construction: a
 * query-string form returned by toString and a pipe-separated form returned by getPipeString. Both
 * carry first start time, the fixed value 1, channel, app id, brand, device id, model and OS
 * release, in that order.
 */
package com.bilibili.lib.infoeyes;

import android.net.Uri;
import android.os.Build;

final class DeviceInfo2 {
    private String queryString;
    private String pipeString;

    DeviceInfo2(long firstStartTime, int appId, String channelId, String deviceId) {
        // In this form only the device id and the model are URI-encoded, while channel, brand and
        // OS release are inserted as they are.
        queryString = "fts=" + firstStartTime
                + "&proid=" + 1
                + "&chid=" + channelId
                + "&pid=" + appId
                + "&brand=" + Build.BRAND
                + "&deviceid=" + Uri.encode(deviceId)
                + "&model=" + Uri.encode(Build.MODEL)
                + "&osver=" + Build.VERSION.RELEASE;

        StringBuilder sb = new StringBuilder();
        // Every text field here is URI-encoded, which turns a '|' inside a value into %7C so it
        // cannot be read as a separator. For example, time 1000 and app id 5 give
        // "1000|1|<channel>|5|...".
        sb.append(firstStartTime).append('|')
                .append(1).append('|')
                .append(Uri.encode(channelId)).append('|')
                .append(appId).append('|')
                .append(Uri.encode(Build.BRAND)).append('|')
                .append(Uri.encode(deviceId)).append('|')
                .append(Uri.encode(Build.MODEL)).append('|')
                .append(Uri.encode(Build.VERSION.RELEASE));
        pipeString = sb.toString();
    }

    @Override
    public String toString() {
        return queryString;
    }

    public String getPipeString() {
        return pipeString;
    }
}
