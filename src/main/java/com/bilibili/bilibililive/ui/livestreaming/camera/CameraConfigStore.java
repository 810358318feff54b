/*
 * Persists per-room camera and danmaku settings as Java-serialized CameraConfigurationModel
 * objects. They are Base64-encoded into the private "cameraConfiguration" SharedPreferences file,
 * keyed by the room id. Each save method reads the current model through getConfiguration, changes
 * only its own fields and writes the whole model back via saveModel, so the other settings are
 * kept. loadObject reverses saveModel, and getConfiguration replaces a missing or unreadable entry
 * with a portrait default.
 */
package com.bilibili.bilibililive.ui.livestreaming.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Base64;

import app.player.ErrorLogger2;
import com.bilibili.base.AppHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CameraConfigStore {
    /**
     * Application context taken from AppHolder, used only to open the preferences file.
     */
    private Context context;

    public CameraConfigStore(){
        context = AppHolder.getApplication();
    }

    public void saveCameraOrientation(long roomId, int orientation) throws Exception {
        CameraConfigurationModel model = getConfiguration(roomId);
        model.cameraOrantation = orientation;
        saveModel(String.valueOf(roomId), model);
    }

    public void saveBeautyLevel(long roomId, int level, boolean firstUseBeauty) throws Exception {
        CameraConfigurationModel model = getConfiguration(roomId);
        model.beautyLevel = level;
        model.firstUseBeauty = firstUseBeauty;
        saveModel(String.valueOf(roomId), model);
    }

    /**
     * Room 42 is looked up under the key "42", and the cast assumes only models are stored under
     * room keys. Changing the model's fields changes its computed serial version, so older entries
     * then fail to read and fall back to the default.
     */
    public CameraConfigurationModel getConfiguration(long roomId){
        Object o = loadObject(String.valueOf(roomId));
        CameraConfigurationModel model;
        // When nothing readable is stored, the default is camera orientation 0, portrait screen,
        // beauty 0, danmaku size 50, alpha 100 and speed 50, with firstUseBeauty and vertical
        // danmaku both on.
        if (o != null) {
            model = (CameraConfigurationModel) o;
        } else {
            //默认竖屏
            model = new CameraConfigurationModel(0, Configuration.ORIENTATION_PORTRAIT, 0, 50, 100, 50);
        }
        return model;
    }

    /**
      * @param obj    是需要保存的对象
      * 将obj存入手机内存
     */
    public void saveModel(String key, Serializable obj) throws Exception {
        // apply() writes to disk asynchronously, so the method returns before the data is on disk.
        // Any failure while serializing is rethrown as a plain Exception with a fixed message and
        // no cause.
        ObjectOutputStream out = null;
        try {
            // 首先需要将obj转化为字节数组.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(baos);
            out.writeObject(obj);
            byte[] data = baos.toByteArray();
            //然后通过Base64编码将其写入SharedPreferences
            SharedPreferences sharedPreferences = context.getSharedPreferences("cameraConfiguration", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString(key, Base64.encodeToString(data, Base64.DEFAULT));
            editor.apply();
        } catch (Exception e) {
            throw new Exception("保存数据失败");
        }finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {

                }
            }
        }
    }

    /**
     * If the key is absent or the stored text cannot be turned back into an object, the exception
     * is swallowed and null is returned, which getConfiguration turns into defaults.
     */
    public Object loadObject(String key) {
        Object obj = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences("cameraConfiguration", Context.MODE_PRIVATE);
        String base64 = sharedPreferences.getString(key, "");
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);

        if (bytes != null) {
            ByteArrayInputStream bais = null;
            ObjectInputStream ois = null;
            try {
                // 将byte数组转换成obj实例
                bais = new ByteArrayInputStream(bytes);
                ois = new ObjectInputStream(bais);
                obj = ois.readObject();
            } catch (Exception e) {
            } finally {
                if (bais != null) {
                    try {
                        bais.close();
                    } catch (IOException e) {
                        ErrorLogger2.log(e);
                    }
                }
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        ErrorLogger2.log(e);
                    }
                }
            }
        }
        return obj;
    }
}
