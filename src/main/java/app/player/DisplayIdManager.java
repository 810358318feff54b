/*
 * Manages a display id obtained from a server and cached in a private file. loadCachedDisplayId
 * reads the file on a background handler and publishes the id to AppKeyStore, along with a device
 * id. fetchDisplayId first resolves an identifier for ClientIdStore, then requests a new display
 * id with the current account's access key. On success it writes the id to the file and to
 * AppKeyStore. The file holds a marker string, version 1 and the id, written and read through
 * StreamIo.
 */
package app.player;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.AppKeyStore;
import com.bilibili.api.ClientIdStore;
import com.bilibili.api.DeviceIdStore;
import com.bilibili.api.base.util.BiliLog;
import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ServiceFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;
import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class DisplayIdManager {

    static void persistDisplayId(Context context, String displayId) {
        writeDisplayIdFile(context, displayId);
    }

    public static void loadCachedDisplayId(Context context) {
        // Keeps only the application context, so the posted task does not hold on to an Activity.
        final Context appContext = context.getApplicationContext();
        HandlerFactory.post(3, new Runnable() {
            @Override
            public void run() {
                // If the file is absent or unreadable, this sets the app key to null.
                AppKeyStore.setAppKey(readDisplayIdFile(appContext));
                DeviceIdStore.setDeviceId(DeviceIdentifier.getDeviceId(appContext));
            }
        });
    }

    public static void fetchDisplayId(Context context) {
        final Context appContext = context.getApplicationContext();
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return BuvidProvider.getInstance().resolveBuvid();
            }
        }).continueWith(new Continuation<String, String>() {
            @Override
            public String then(Task<String> buvidTask) throws Exception {
                ClientIdStore.setClientId(buvidTask.getResult());
                // The request runs synchronously on this background thread through execute(); a
                // body without a data object throws here, which faults the task.
                JSONObject body = ResponseHelper.getBody(ServiceFactory.create(DisplayIdService.class)
                        .getDisplayId(BiliAccount.getInstance(appContext).getAccessKey())
                        .execute());
                return body.getJSONObject("data").getString("id");
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> displayTask) throws Exception {
                // continueWith runs this step even after an earlier exception, so this check is
                // what stops a failed fetch from overwriting the cached id.
                if (displayTask.isCompleted() && !displayTask.isFaulted()) {
                    String newDisplayId = displayTask.getResult();
                    BiliLog.logInfo("DisplayID", "got new id " + newDisplayId);
                    persistDisplayId(appContext, newDisplayId);
                    AppKeyStore.setAppKey(newDisplayId);
                }
                return null;
            }
        }, new BoundedExecutor(HandlerFactory.getHandler(3)));
    }

    private static String readDisplayIdFile(Context context) {
        File file = context.getFileStreamPath("bili_display.id");
        // Returns null for a missing file, a wrong marker, a version other than 1, or an empty id.
        if (file.isFile()) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                return null;
            }

            BufferedInputStream bis = new BufferedInputStream(fis);
            try {
                if (!"d!sp1@y".equals(StreamIo.readString(bis))) {
                    return null;
                }

                int version = StreamIo.readInt(bis);
                if (version == 1) {
                    String id = StreamIo.readString(bis);

                    if (!id.isEmpty()) {
                        return id;
                    }
                }
                return null;
            } catch (IOException e) {
                // A truncated or corrupt file is deleted, so later reads do not hit the same
                // error.
                ErrorLogger2.log(e);
                file.delete();
                return null;
            } finally {
                IoUtils.closeQuietly(bis);
            }
        }

        return null;
    }

    private static void writeDisplayIdFile(Context context, String displayId) {
        File file = context.getFileStreamPath("bili_display.id");
        // Passing null clears the cache by deleting the file rather than writing an empty id.
        if (displayId == null) {
            file.delete();
        } else {
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                // If the file cannot be opened, the write is dropped without logging.
                return;
            }

            BufferedOutputStream bos = new BufferedOutputStream(fos);
            try {
                // The field order must match readDisplayIdFile: marker, then version, then id.
                StreamIo.writeString(bos, "d!sp1@y");
                StreamIo.writeInt(bos, 1);
                StreamIo.writeString(bos, displayId);
                bos.flush();
            } catch (IOException e) {
                ErrorLogger2.log(e);
            } finally {
                IoUtils.closeQuietly(bos);
            }
        }
    }

    /**
     * A Retrofit-style service with one GET that sends the access key as a query parameter and
     * returns a JSON body.
     */
    @BaseUrl("https://app.bilibili.com")
    interface DisplayIdService {
        @GET("/x/v2/display/id")
        ApiCall<JSONObject> getDisplayId(
                @Query("access_key") String accessKey
        );
    }
}
