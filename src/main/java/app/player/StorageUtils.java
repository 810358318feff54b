/*
 * Lists storage volumes by calling StorageManager.getVolumeList and StorageVolume methods through
 * reflection. Each volume becomes a StorageBean with its path, removable flag and mount state. The
 * state comes from StorageVolume.getState when that method is found, otherwise from Environment
 * helpers chosen by API level. Any exception during lookup or invocation is reported and the
 * method returns null, so callers must handle a null list.
 */
package app.player;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.v4.os.EnvironmentCompat;

import com.bilibili.studio.videoeditor.picker.bean.StorageBean;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
    public static List<StorageBean> getStorageVolumes(Context context) {
        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
            Class storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Method getState = null;
            // getState is looked up only above KitKat; a missing method is reported but not fatal
            // and leaves the fallback below.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                try {
                    getState = storageVolumeClazz.getMethod("getState");
                } catch (NoSuchMethodException e) {
                    ErrorReporter2.report(e);
                }
            }

            Object result = getVolumeList.invoke(mStorageManager);

            final int length = Array.getLength(result);
            List<StorageBean> storageBeanList = new ArrayList<StorageBean>();
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                String state = null;
                if(getState != null) {
                    state = (String) getState.invoke(storageVolumeElement);
                }else {
                    // Reached on KitKat itself, or above it only when getState was not found.
                    // Environment.getStorageState then gives the state for the volume path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        state = Environment.getStorageState(new File(path));
                    }else {
                        // Before KitKat, removable volumes ask EnvironmentCompat and built-in ones
                        // are taken as mounted.
                        if (removable) {
                            state = EnvironmentCompat.getStorageState(new File(path));
                        } else {
                            state = Environment.MEDIA_MOUNTED;
                        }
                        Environment.getExternalStorageDirectory();
                    }
                }
                StorageBean storageBean = new StorageBean();
                // The mounted field holds a state string such as Environment.MEDIA_MOUNTED, not a
                // boolean.
                storageBean.mounted = state;
                storageBean.path = path;
                storageBean.removable = removable;
                storageBeanList.add(storageBean);
            }
            return storageBeanList;
        } catch (ClassNotFoundException e) {
            ErrorReporter2.report(e);
        } catch (NoSuchMethodException e) {
            ErrorReporter2.report(e);
        } catch (InvocationTargetException e) {
            ErrorReporter2.report(e);
        } catch (IllegalAccessException e) {
            ErrorReporter2.report(e);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return null;
    }
}
