/*
 * Runs on the main looper and turns numbered upload messages into a status code, a progress value
 * and the remaining byte count. It then fans each event out to the registered UploadListeners as
 * progress, success, pause, speed or a coded failure. Messages 8 and 9 start a one-second Timer
 * whose ticks reach tickHandler, which computes the average speed and reports it only while status
 * is 1 and the upload is not paused. Completion, pause, cancel and every error message stop that
 * timer, and a tick that finds the network offline stops it too and reports a network failure.
 */
package com.bilibili.upper.videoup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.player.NetworkMonitor;
import app.player.ResourceIds9;
import app.player.SpeedFormatter;
import app.player.ToastHelper;
import app.player.UploadLog;

import com.bilibili.upper.videoup.model.TaskRemainByte;
import com.bilibili.upper.videoup.model.TaskSpeed;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频上传Handler
 * <p>
 * 主要负责监听和分发上传过程中的进度、成功、失败和取消的事件
 */
public class VideoUploadHandler extends Handler {
    private final String tag = "VideoUploadHandler";
    /**
     * Created on the first addListener and null until then, which every reader checks.
     */
    private List<UploadListener> listeners;//上传监听
    private Timer timer;
    private TimerTask timerTask;
    private Context context;
    /**
     * Set by message 7 and cleared by most other messages. While it is set, ticks compute the
     * speed but send none.
     */
    private boolean paused = false;
    private long totalBytes; //总共需要上传的字节总大小
    /**
     * Updated from progress messages; speed is derived from totalBytes minus this value.
     */
    private long remainBytes; // 剩余需要上传的字节总大小
    private long speed; // 上传速度
    // 上传状态：1 上传中，2 失败，3 暂停，4 完成，5 网络错误，6 服务器错误，7 文件不存在
    int status = 0;
    int progress  = 0; // 百分之百进度

    private VideoUploadHandler(Looper looper) {
        super(looper);
    }

    private VideoUploadHandler(Context context) {
        // Binding to the main looper makes handleMessage, and so every listener callback, run on
        // the UI thread.
        this(context.getMainLooper());
        this.context = context;
    }

    VideoUploadHandler(Context context, long totalBytes, long remainBytes) {
        this(context);
        this.totalBytes = totalBytes;
        this.remainBytes = remainBytes;
    }

    /**
     * 设置总字节数
     *
     * @param bytes 总字节数
     */
    public void setTotalBytes(long bytes) {
        this.totalBytes = bytes;
    }

    /**
     * 获取剩余字节量
     *
     * @return remainBytes  剩余字节数
     */
    long getRemainBytes() {
        return this.remainBytes;
    }

    /**
     * 添加视频上传的监听器Listener
     *
     * @param listener UploadListener listener上传视频监听
     */
    void addListener(UploadListener listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            // A listener is added once; repeated adds are ignored.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * 移除视频上传的监听器Listener
     *
     * @param listener UploadListener listener上传视频监听
     */
    void removeListener(UploadListener listener) {
        if (listener != null && listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 根据上传状态（成功/失败/进度等）来更新Listener的状态
     *
     * @param status Status 上传状态
     * @param obj    Object obj对象
     */
    private void notifyListeners(Status status, Object obj) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            UploadListener listener = listeners.get(i);
            switch (status) {
                case progress:
                    // Progress arrives as a string and is parsed back to an int here, so obj must
                    // hold a decimal number.
                    listener.onProgress(Integer.valueOf(String.valueOf(obj)));
                    break;
                case success:
                    listener.onSuccess(String.valueOf(obj));
                    break;
                case fail:
                    listener.onFail(3, String.valueOf(obj));
                    break;
                case speed:
                    listener.onSpeed((TaskSpeed) obj);
                    break;
                case netfai:
                    // netfai ignores obj and always sends the fixed network message, with code 1;
                    // the other failures use 3 for fail, 2 for server error and 4 for file error.
                    listener.onFail(1, "网络错误，上传中断");
                    break;
                case pause:
                    listener.onPause();
                    break;
                case server_error:
                    listener.onFail(2, String.valueOf(obj));
                    break;
                case file_error:
                    listener.onFail(4, String.valueOf(obj));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Codes 1 to 4 only log and change no state.
            case 1:
                UploadLog.logError(tag, "----UPLOAD_MSG_TASKONE_COMPLETE----");
                break;
            case 2:
                UploadLog.logError(tag, "----UPLOAD_MSG_TASKTWO_COMPLETE----");
                break;
            case 3:
                UploadLog.logError(tag, "----UPLOAD_MSG_TASKTHREE_COMPLETE----");
                break;
            case 4:
                UploadLog.logError(tag, "----UPLOAD_MSG_TASKFOUR_COMPLETE----");
                break;
            // For message 5, arg1 is the percentage and obj is an optional TaskRemainByte.
            case 5://进度
                paused = false;
                int prog = msg.arg1;
                progress = prog;
                status = 1;
                if (listeners != null && listeners.size() != 0) { // 判断Listener当前状态用于提示
                    TaskRemainByte tRb = (TaskRemainByte) msg.obj;
                    notifyListeners(Status.progress, prog + "");
                    // remainBytes is refreshed only while a listener is registered, so the speed
                    // uses the last value seen then.
                    if (tRb != null) {
                        remainBytes = tRb.remainBytes;
                        UploadLog.logError(tag, "----mRemainBytes----" + remainBytes);

                    }
                }
                break;
            case 6://完成
                paused = false;
                status = 4;
                // The timer is stopped before notifying, so no speed tick follows a success.
                stopTimer();
                if (listeners != null && listeners.size() != 0) {
                    if (msg.obj != null) {
                        notifyListeners(Status.success, String.valueOf(msg.obj));
                    } else {
                        notifyListeners(Status.success, null);
                    }

                }
                UploadLog.logError(tag, "----UPLOAD_MSG_TASK_COMPLETE----");
                break;
            case 7://有暂停的任务
                paused = true;
                status = 3;
                stopTimer();
                if (listeners != null && listeners.size() != 0) {
                    notifyListeners(Status.pause, null);
                }
                UploadLog.logError(tag, "----UPLOAD_MSG_TASK_PAUSE----");
                break;
            case 8://恢复上传
                paused = false;
                status = 1;
                // startTimer replaces any running timer, so a repeated resume still leaves a
                // single timer.
                startTimer();
                UploadLog.logError(tag, "----UPLOAD_MSG_TASK_RESUME----");
                break;
            // Message 9 does the same as 8 but without logging.
            case 9:
                paused = false;
                status = 1;
                startTimer();
                break;
            // Cancel leaves status untouched and sends one zeroed speed with "-" texts, so
            // listeners can clear their display.
            case 10://关闭timer
                paused = false;
                stopTimer();
                if (listeners != null && listeners.size() != 0) {
                    TaskSpeed taskSpeed = new TaskSpeed(0, 0, "-", "-");
                    notifyListeners(Status.speed, taskSpeed);
                }
                UploadLog.logError(tag, "----UPLOAD_MSG_TASK_CANCLE----");
                break;
            case 11://关闭timer
                paused = false;
                status = 2;
                stopTimer();
                if (listeners != null && listeners.size() != 0) {
                    notifyListeners(Status.fail, String.valueOf(msg.obj));
                }
                UploadLog.logError(tag, "----UPLOAD_MSG_TASK_ERROR----" + msg.obj);
                break;
            case 12://网络错误
            // Messages 12 and 15 share this handling. Only 12 shows the toast, and neither one
            // clears paused.
            case 15://关闭timer
                status = 5;
                stopTimer();
                if (msg.what == 12) {
                    ToastHelper.showShort(context, ResourceIds9.Strings.upper_network_exception);
                }

                if (listeners != null && listeners.size() != 0) {
                    notifyListeners(Status.netfai, String.valueOf(msg.obj));
                }

                if (msg.what == 12) {
                    UploadLog.logError(tag, "----UPLOAD_MSG_NET_ERROR----");

                } else {
                    UploadLog.logError(tag, "----UPLOAD_MSG_INNER_NET_ERROR----");

                }

                break;
            case 13://关闭timer
                paused = false;
                status = 6;
                stopTimer();
                // Server and missing-file errors show a toast even when no listener is registered.
                ToastHelper.showShort(context, ResourceIds9.Strings.upper_upload_failed_server_error);
                if (listeners != null && listeners.size() != 0) {
                    UploadLog.logError(tag, "----UPLOAD_MSG_SERVER_ERROR----size---");
                    notifyListeners(Status.server_error, String.valueOf(msg.obj));
                }
                UploadLog.logError(tag, "----UPLOAD_MSG_SERVER_ERROR----" + listeners);
                break;
            case 14://关闭timer
                paused = false;
                status = 7;
                stopTimer();
                ToastHelper.showShort(context, ResourceIds9.Strings.upper_upload_failed_file_not_exist);
                if (listeners != null && listeners.size() != 0) {
                    notifyListeners(Status.file_error, String.valueOf(msg.obj));
                }
                UploadLog.logError(tag, "----UPLOAD_MSG_INNER_ERROR_FILE_NOT_FOUND----" + listeners);
                break;
            default:
                break;
        }
    }

    // 计时
    private volatile int elapsedSeconds = 0; // 已经经过的时间  s
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs this object. That thread must have a looper, or construction throws.
     */
    private final Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // A tick that finds the device offline ends timing in the same way message 12 does.
            if (NetworkMonitor.getInstance().isOnlineNetwork()) {
                // elapsedSeconds counts every tick since this handler was created and is never
                // reset, so speed is the average over all timed seconds. For example, 10,000,000
                // total and 4,000,000 remaining after 20 ticks gives 300,000 bytes per second. The
                // zero check avoids dividing by zero on the first tick.
                if (elapsedSeconds != 0) {
                    speed = (totalBytes - remainBytes) / elapsedSeconds;
                    if (!paused && (listeners != null && listeners.size() != 0)) {
                        TaskSpeed taskSpeed = new TaskSpeed(
                                remainBytes,
                                totalBytes,
                                SpeedFormatter.formatSpeed(speed),
                                SpeedFormatter.formatRemainingTime(remainBytes, speed));
                        if (status == 1) {
                            notifyListeners(Status.speed, taskSpeed);
                        }
                    }
                }
            } else {
                status = 5;
                stopTimer();
                ToastHelper.showShort(context, ResourceIds9.Strings.upper_network_exception);
                UploadLog.logError(tag, "----UPLOAD_MSG_NET_ERROR---------");
                if (listeners != null && listeners.size() != 0) {
                    notifyListeners(Status.netfai, String.valueOf(msg.obj));
                }
            }
        }
    };

    private void startTimer() {
        // Cancels any earlier timer first so ticks never double up.
        stopTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so the tick is posted to tickHandler instead of
                // touching listeners here. Only this thread increments elapsedSeconds, and the
                // field is volatile so the handler thread sees the count.
                tickHandler.sendEmptyMessage(1);
                elapsedSeconds++;
            }
        };
        // A delay of 0 sends the first tick at once, then one every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    private void stopTimer() {
        if (null != timer) {
            if (timerTask != null) {
                timerTask.cancel();
            }
            // A cancelled Timer cannot be rescheduled, so it is dropped and startTimer builds a
            // new one.
            timer.cancel();
            timer = null;
            timerTask = null;
        }
    }

    /**
     * 上传的状态
     * <p>
     * progress 百分比
     * fail 失败
     * success 成功
     * speed 速度
     * netfai 网络错误
     */
    enum Status {
        progress, // 进度
        fail, // 失败
        success,//  成功
        speed, // 速度
        netfai, // 网络错误
        pause, // 暂停
        server_error, //服务器错误
        file_error // 本地文件失败
    }
}
