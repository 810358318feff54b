/*
 * Reads a JSON string from the "upper_preview_data" preference, parses it into EditorGrayControl
 * and passes the result to the given EditVideoGrayControl. An empty string or a JSONException
 * leaves the control untouched, and the exception is logged.
 */
package com.bilibili.studio.videoeditor.editor.graycontrol;

import android.content.Context;
import android.text.TextUtils;

import app.player.ErrorLogger2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bilibili.base.BiliPreferences;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoGrayControl;

public class GrayControlLoader {

    public static void loadGrayControl(Context context, EditVideoGrayControl control) {
        String dataInfo = BiliPreferences.getInstance(context).getString("upper_preview_data", "");
        if (TextUtils.isEmpty(dataInfo)) {
            return;
        }
        EditorGrayControl editControl = null;
        try {
            editControl = JSON.parseObject(dataInfo, EditorGrayControl.class);
        } catch (JSONException e) {
            ErrorLogger2.logException(e);
        }
        // The update is skipped both after a caught parse error and whenever parsing yields null.
        if (editControl != null) {
            control.update(editControl);
        }

    }
}
