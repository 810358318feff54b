/*
 * Holds one shared client whose api comes from ServiceFactory for IpInfoApi. fetchIpInfo starts an
 * asynchronous call and hands the result to the caller's ApiCallback.
 */
package app.player;

import com.bilibili.fd_service.api.beans.IpIspBean;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

public class IpInfoClient {

    private IpInfoApi api;

    private IpInfoClient() {
        if(api == null) api = ServiceFactory.create(IpInfoApi.class);
    }

    /**
     * The holder class is loaded only when getInstance first touches it. Class initialisation then
     * creates the instance exactly once, even with concurrent callers.
     */
    private static class InstanceHolder {
        public static IpInfoClient INSTANCE = new IpInfoClient();
    }

    public static IpInfoClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void fetchIpInfo(String usermob, ApiCallback<IpIspBean> callback) {
        // Each call builds a new request, and enqueue returns at once; the outcome arrives later
        // through callback.
        api.getIpInfo(usermob).enqueue(callback);
    }

}
