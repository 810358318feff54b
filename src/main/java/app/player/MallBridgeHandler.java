/*
 * Serves the mall web pages' bridge actions. handle picks a method by action name. These methods
 * relay broadcasts and activity results, report the network type, store an activity result and
 * optionally finish the page, forward report data, switch screen display, and read, add or delete
 * calendar reminders. Most answers go through the ResultCallback, but some are returned directly.
 * Reminder work runs on a background executor after calendar permission is requested, so its
 * toasts are posted to the main thread. Unknown actions answer code 1000.
 */
package app.player;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.ui.PermissionHelper;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.KFCWebFragment;

import java.lang.ref.WeakReference;

public class MallBridgeHandler implements HybridHandler {

    /**
     * The request code that a result for postNotification carries. It is the same for every call,
     * as the broadcast does not carry it.
     */
    private static final int REQUEST_CODE = 0x2ac;
    /**
     * Both calendar permissions are requested together before any reminder action, and both must
     * be granted for the action to run.
     */
    public static final String[] calendarPermissions = new String[]{
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };
    /**
     * Returns a non-null result only for getNetStatus, setCallBackData and reportJson. It also
     * returns one for setCallBackDataAndFinish or an unknown action when no callback is given;
     * with a callback, those two send code 1000 through it instead.
     */
    @Nullable
    @Override
    public JsResult2 handle(HybridBridge.HybridRequest request, JSONObject params, ActivityHost host, ResultCallback callback) {
        String action = request.getAction();
        if ("postNotification".equals(action)) {
            postNotification(params,host,callback);
        } else if ("getNetStatus".equals(action)) {
            return getNetStatus();
        } else if ("setCallBackData".equals(action)) {
            setCallBackData(params, host, callback);
            return JsResult2.success(null);
        } else if ("reportJson".equals(action)) {
            reportJson(params, host, callback);
            // This is returned whether or not reportJson has already sent code 1000 through the
            // callback for bad input.
            return JsResult2.success(null);
        } else if ("setCallBackDataAndFinish".equals(action)) {
            setCallBackDataAndFinish(params, host, callback);
            // Code 1000 is answered after the result is stored and the finish is posted.
            JsResult2 result = JsResult2.withCode(1000);
            if(callback != null){
                callback.onResult(result);
            }else{
                return result;
            }
        } else if ("screenDisplay".equals(action)) {
            screenDisplay(params, host);
        } else if("getRemindStatus".equals(action) || "addToReminder".equals(action) || "deleteReminder".equals(action)){
            // Returns null at once. The reminder result arrives later through the callback, from a
            // background task.
            handleReminder(action,params, host, callback);
        } else {
            JsResult2 result = JsResult2.withCode(1000);
            if(callback != null){
                callback.onResult(result);
            }else{
                return result;
            }
        }
        return null;
    }



    /**
     * Sends a broadcast named by params "name". When a callback is given, it then waits for an
     * activity result carrying REQUEST_CODE. params must be non-null. An empty name
     * answers code 1000 and sends nothing.
     */
    public void postNotification(final JSONObject params, ActivityHost host, final ResultCallback callback) {
        // Held weakly so the waiting listener does not keep the host reachable. The listener drops
        // the result if the host is gone.
        final WeakReference<ActivityHost> activityRef = new WeakReference<>(host);
        String name =  params.getString("name");
        if (TextUtils.isEmpty(name)) {
            if(callback != null){
                callback.onResult(JsResult2.withCode(1000));
            }
        } else {
            final int requestCode = REQUEST_CODE;
            if(callback != null){
                ActivityHost.NoOpActivityListener listener = new ActivityHost.NoOpActivityListener() {
                    @Override
                    public void onActivityResult(Activity activity, int code, int resultCode, Intent intent) {
                        ActivityHost host = activityRef.get();
                        if(host != null){
                            // Results with other request codes are ignored, and the listener stays
                            // registered.
                            if(requestCode == code){
                                JSONObject jsonData = new JSONObject();
                                // Maps back to the page's codes. RESULT_OK (-1) becomes 0,
                                // RESULT_CANCELED (0) becomes -1, and any other value, say 5,
                                // passes through as 5.
                                jsonData.put("resultCode", resultCode == Activity.RESULT_OK ? 0 : resultCode == Activity.RESULT_CANCELED ? -1 :resultCode);
                                JSONObject jsonExtras = extrasToJson(intent);
                                jsonData.put("resultData",jsonExtras);
                                callback.onResult(JsResult2.success(jsonData));
                                // Removed after the first matching result, so one call answers at
                                // most once.
                                host.removeLifecycleListener(this);
                            }
                        }
                    }
                };
                host.addLifecycleListener(listener);
            }
            if(activityRef != null && activityRef.get() != null) {
                Intent localIntent = new Intent();
                localIntent.setAction("mall.js.postNotification");
                localIntent.putExtra("name", name);
                activityRef.get().sendBroadcast(localIntent);
            }
        }
    }
    /**
     * Narrows the monitor's network type to 1, 2 or 0 for the page. For example, a type of 3, or
     * any other value, reports netStatus 0.
     */
    private JsResult2 getNetStatus(){
        JSONObject data = new JSONObject();
        int netType = NetworkMonitor.getInstance().getNetworkType();
        int networkStatus = 0;
        switch(netType){
            case 1:
                networkStatus = 1;
                break;
            case 2:
                networkStatus = 2;
                break;
            default:
                networkStatus = 0;
                break;
        }
        data.put("netStatus",networkStatus);
        JsResult2 result = JsResult2.success(data);
        return result;
    }


    /**
     * Stores the page's result on the host with setResult2 and never uses the callback. The
     * intent's code extra is always 0. Its data extra is a JSON string holding resultData and
     * resultCode.
     */
    private void setCallBackData(JSONObject params, ActivityHost host, ResultCallback callback) {
        int code = 0;
        int resultCode = 0;
        Intent intent = new Intent();
        JSONObject resultObj = new JSONObject();
        // With null params, the result code stays 0 and data is the empty object {}.
        if(params != null) {
            String callbackData = params.getString("callbackData");
            if (callbackData != null) {
                resultObj.put("resultData", callbackData);
            }
            // For example, a code of 3 is neither 0 nor -1, so it is stored unchanged as 3.
            int doneCode = NotchUtils.parseInt(params.getString("code"));
            // the page's 0 maps to RESULT_OK (-1), its -1 to RESULT_CANCELED (0)
            resultCode = doneCode == 0 ? -1 : doneCode == -1 ? 0 :doneCode;
            resultObj.put("resultCode", resultCode);
        }
        intent.putExtra("code", code);
        intent.putExtra("data", resultObj.toJSONString());
        host.setResult2(resultCode,intent);
    }

    /**
     * Stores the result first, so it is in place before the activity finishes.
     */
    private void setCallBackDataAndFinish(JSONObject params, final ActivityHost host , final ResultCallback callback) {
        setCallBackData(params,host,callback);
        // Only a KFCWebFragment host is finished. For other hosts the result is stored and the
        // page stays open.
        if (host.getArguments2() instanceof KFCWebFragment) {
            // Finishing is posted to the main thread, and the fragment's activity is read when the
            // post runs.
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    ((KFCWebFragment) host.getArguments2()).getActivity().finish();
                }
            });
        }
    }

    /**
     * Sends each reportData entry to InfoEyes under logId. Null params, an empty reportJson or an
     * empty logId answer code 1000 through the callback. A successful report sends nothing through
     * the callback.
     */
    private void reportJson(JSONObject params, ActivityHost host, ResultCallback callback) {
        if(params == null) {
            if(callback != null){
                callback.onResult(JsResult2.withCode(1000));
            }
        } else {
            String reportJson = params.getString("reportJson");
            if (TextUtils.isEmpty(reportJson)) {
                if(callback != null){
                    callback.onResult(JsResult2.withCode(1000));
                }
            } else {
                JSONObject rootObj = JSONObject.parseObject(reportJson);
                String logId = rootObj.getString("logId");
                if(TextUtils.isEmpty(logId)){
                    if(callback != null){
                        callback.onResult(JsResult2.withCode(1000));
                    }
                }else {
                    JSONArray reportDataJson = rootObj.getJSONArray("reportData");
                    int length = reportDataJson.size();
                    // An empty reportData array reports nothing and sends no answer.
                    if (length > 0) {
                        String[] reportDatas = new String[length];
                        for (int i = 0; i < length; i++) {
                            // Null entries become empty strings, and the others become URI-encoded
                            // text. For example, ["a b", 7] gives "a%20b" and "7".
                            reportDatas[i] = reportDataJson.get(i) == null ? "" : Uri.encode(reportDataJson.get(i).toString());
                        }
                        InfoEyesManager.getInstance().report(false, logId, reportDatas);
                    }
                }
            }
        }
    }


    /**
     * Copies an intent's extras into a JSON object as strings. A null intent, or one with no
     * extras, gives an empty object.
     */
    private JSONObject extrasToJson(Intent intent){
        JSONObject jsonObject = new JSONObject();
        if(intent != null){
            Bundle extras =intent.getExtras();
            if(extras != null && !extras.isEmpty()){
                for (String key : extras.keySet()) {
                    final Object value = extras.get(key);
                    // Copying stops at the first empty key or null value, so extras after it in
                    // the Bundle's iteration order are left out.
                    if(!TextUtils.isEmpty(key) && value != null){
                        jsonObject.put(key,value.toString());
                    }else{
                        break;
                    }
                }
            }
        }
        return jsonObject;
    }

    /**
     * Requests calendar permission from the host fragment's activity, then runs the chosen
     * reminder action on a background executor once the request task completes. The host's
     * getArguments2 must be a Fragment for the cast to succeed. A null one answers code 1000 at
     * once.
     */
    private void handleReminder(final String action,final JSONObject params, final ActivityHost host, final ResultCallback callback){
        if(host.getArguments2() != null){
            final Fragment fragment = (Fragment) host.getArguments2();
            PermissionHelper.requestPermissions(fragment.getActivity(), calendarPermissions, 173, AppResources12.AppStringIds.mall_calender_remind_permission).continueWith(task -> {
                Context context = fragment.getActivity().getApplication();
                // Permission is checked again after the request. Both calendar permissions must
                // return 0, the granted value. A denial shows a toast and sends no callback.
                boolean permissionDenied = !(
                        PermissionChecker.checkPermission(fragment.getActivity().getApplication(), Manifest.permission.WRITE_CALENDAR, android.os.Process.myPid(), android.os.Process.myUid(), host.getPackageName()) == 0 &&
                        PermissionChecker.checkPermission(fragment.getActivity().getApplication(), Manifest.permission.READ_CALENDAR, android.os.Process.myPid(), android.os.Process.myUid(), host.getPackageName()) == 0);
                if(permissionDenied){
                    showToast(context,context.getString(AppResources12.AppStringIds.mall_calender_remind_permission));
                }else{
                    if("getRemindStatus".equals(action)){
                        queryReminder(params,context,callback);
                    } else if("addToReminder".equals(action)){
                        addReminder(params,context,callback);
                    }else if("deleteReminder".equals(action)){
                        deleteReminder(params,context,callback);
                    }
                }
                return null;
            }, bolts.Task.BACKGROUND_EXECUTOR);
        }else{
            callback.onResult(JsResult2.withCode(1000));
        }
    }

    /**
     * Builds an event from title, location, startAt, endAt and url, with the url placed in the
     * description and a reminder set. startAt and endAt are unboxed, so both keys must be present.
     */
    private void addReminder(JSONObject params, Context context,ResultCallback callback){
        CalendarEventBuilder builder = new CalendarEventBuilder(context).fillDefaults()
                .setTitle(params.getString("title"))
                .setLocation(params.getString("location"))
                .setStart(params.getLong("startAt").longValue())
                .setEnd(params.getLong("endAt").longValue())
                .setDescription(params.getString("url"))
                .setReminder(true,10);
        long eventId = CalendarHelper.insertEvent(context,builder);
        // A negative id means the insert failed: a failure toast shows and the page gets no
        // answer. An id of 0 or more counts as success.
        if(eventId < 0){
            showToast(context,context.getString(AppResources12.AppStringIds.mall_calender_remind_fail));
        }else{
            showToast(context,context.getString(AppResources12.AppStringIds.mall_calender_remind_success));
            callback.onResult(JsResult2.success(null));
        }
    }

    /**
     * Looks the event up by title and start time. An id above 0 answers isAdd 1; an id of 0 or
     * below answers isAdd 0.
     */
    private void queryReminder(JSONObject params,Context context,ResultCallback callback){
        long eventId = CalendarHelper.findEventIdByTitleAndStart(context,params.getString("title"),params.getLong("startAt").longValue());
        boolean isAdd = eventId > 0;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("isAdd",isAdd ? 1 : 0);
        callback.onResult(JsResult2.success(jsonObject));
    }

    private void deleteReminder(JSONObject params,Context context,ResultCallback callback){
        long count = CalendarHelper.deleteEventsByTitle(context,params.getString("title"));
        // Only a deletion of at least one event answers. Deleting nothing sends no callback.
        if(count > 0 && callback != null){
            callback.onResult(JsResult2.success(null));
        }
    }

    /**
     * Posts the toast to the main looper because the reminder actions call this from the
     * background executor.
     */
    private void showToast(final Context context,final String message){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context,null,Toast.LENGTH_SHORT);
                toast.setText(message);
                toast.show();
            }
        });
    }

    /**
     * Passes the page's data string to the fragment as the screen direction, or null when params
     * is null. Hosts that are not a KFCWebFragment ignore the request.
     */
    private void screenDisplay(JSONObject params, final ActivityHost host) {
        if (host.getArguments2() != null && host.getArguments2() instanceof KFCWebFragment) {
            String screenDirection = null;
            if(params != null){
                screenDirection = params.getString("data");
            }
            ((KFCWebFragment) host.getArguments2()).setScreenDisplay(screenDirection);
        }
    }
}
