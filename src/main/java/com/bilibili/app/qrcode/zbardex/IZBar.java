/*
 * Turns a bitmap into decoded text; ZBarPluginDecoder returns this result directly.
 */
package com.bilibili.app.qrcode.zbardex;

import android.graphics.Bitmap;

public interface IZBar {
    String decode(Bitmap bitmap);
}
