/*
 * Declares what an upload driver exposes: request, file path, avid, cancel flag, integer state, a
 * JSON string and listener registration.
 */
package app.player;

import com.bilibili.upper.contribute.up.entity.RequestAdd;

public interface UploadController {
    void setRequest(RequestAdd request);

    void setFilePath(String s);

    void setAvid(long avid);

    void setCancelled(boolean flag);

    int getState();

    void setState(int status);

    String getJson();

    void addListener(TaskListener taskListener);

    void removeListener(TaskListener taskListener);
}
