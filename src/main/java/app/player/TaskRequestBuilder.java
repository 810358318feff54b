/*
 * Fills a TaskRequest's params with the seven account fields that HttpCallFactory.setTaskParams
 * copies into its common request parameters.
 */
package app.player;

import com.bilibili.upper.videoup.model.TaskRequest;

/**
 * Description:task请求builder
 */
public class TaskRequestBuilder {
    /**
     * One request per builder. build returns this same object, so setter calls made after build
     * still change it.
     */
    private TaskRequest request = new TaskRequest();

    public TaskRequestBuilder setMid(long mid) {
        // Each setter creates the shared TaskParams only if it is absent, so setters can be called
        // in any order and all write to one object.
        TaskRequest.TaskParams taskParams = request.mTaskParams;
        if (taskParams == null) {
            taskParams = new TaskRequest.TaskParams();
        }
        // Numbers are stored as decimal text, e.g. mid 42 becomes the string 42.
        taskParams.mid = mid + "";
        request.mTaskParams = taskParams;
        return this;
    }

    public TaskRequestBuilder setAccessKey(String accessKey) {
        TaskRequest.TaskParams taskParams = request.mTaskParams;
        if (taskParams == null) {
            taskParams = new TaskRequest.TaskParams();
        }
        taskParams.access_key = accessKey;
        request.mTaskParams = taskParams;
        return this;
    }

    public TaskRequestBuilder setAppkey(String appkey) {
        TaskRequest.TaskParams taskParams = request.mTaskParams;
        if (taskParams == null) {
            taskParams = new TaskRequest.TaskParams();
        }
        taskParams.appkey = appkey;
        request.mTaskParams = taskParams;
        return this;
    }

    public TaskRequestBuilder setProfile(String profile) {
        TaskRequest.TaskParams taskParams = request.mTaskParams;
        if (taskParams == null) {
            taskParams = new TaskRequest.TaskParams();
        }
        taskParams.profile = profile;
        request.mTaskParams = taskParams;
        return this;
    }

    public TaskRequestBuilder setR(String r) {
        TaskRequest.TaskParams taskParams = request.mTaskParams;
        if (taskParams == null) {
            taskParams = new TaskRequest.TaskParams();
        }
        taskParams.r = r;
        request.mTaskParams = taskParams;
        return this;
    }

    public TaskRequestBuilder setMobiApp(String mobiApp) {
        TaskRequest.TaskParams taskParams = request.mTaskParams;
        if (taskParams == null) {
            taskParams = new TaskRequest.TaskParams();
        }
        taskParams.mobi_app = mobiApp;
        request.mTaskParams = taskParams;
        return this;
    }

    public TaskRequestBuilder setBuild(int build) {
        TaskRequest.TaskParams taskParams = request.mTaskParams;
        if (taskParams == null) {
            taskParams = new TaskRequest.TaskParams();
        }
        taskParams.build = build + "";
        request.mTaskParams = taskParams;
        return this;
    }

    /**
     * Fields never set stay null. With no setter called, mTaskParams is whatever TaskRequest
     * starts with.
     */
    public TaskRequest build() {
        return request;
    }
}
