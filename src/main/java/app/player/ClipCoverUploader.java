/*
 * Wraps a ServiceFactory-built ClipCoverApi in an eagerly created singleton and sends cover
 * uploads through it synchronously.
 */
package app.player;

import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.ServiceFactory;

import java.io.IOException;

public class ClipCoverUploader {

    private static ClipCoverUploader instance = new ClipCoverUploader();

    public static ClipCoverUploader getInstance() {
        return instance;
    }

    private ClipCoverApi clipCoverApi;

    private ClipCoverUploader() {
        clipCoverApi = ServiceFactory.createService(ClipCoverApi.class);
    }

    /**
     * execute blocks until the response arrives, so call this off the main thread; network
     * failures surface as IOException.
     */
    public retrofit2.Response<okhttp3.ResponseBody> uploadCover(okhttp3.MultipartBody body) throws IOException, BiliApiParseException {
        return clipCoverApi.uploadVideoCover(body).execute();
    }
}
