/*
 * Listens for push messages with op code 1007 and turns each one into a log upload. init registers
 * a MessageReceiver with BbcClientManager. onMessage keeps only JSON messages with that op, parses
 * the body into a LaserBody and passes it to the background executor. uploadLog runs only while
 * the network is online: it zips the logs, uploads the archive through FeedbackHelper, reads the
 * returned url and reports the outcome with LaserReporter. init must run before any message can
 * reach this client.
 */
package com.common.bili.laser;

import android.content.Context;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import app.player.ErrorReporter2;
import app.player.NetworkMonitor;

import bolts.Task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.comm.bbc.JsonOpMessage;
import com.bilibili.comm.bbc.OpMessage;
import com.bilibili.comm.bbc.service.BbcClientManager;
import com.bilibili.comm.bbc.service.MessageListener;
import com.bilibili.norraria.videoliveplayer.ui.userfeedback.FeedbackHelper;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

public class LaserClient {

    private static LaserClient instance = null;

    private MessageReceiver listener;

    public static LaserClient getInstance() {
        if (instance == null) {
            instance = new LaserClient();
        }
        return instance;
    }

    /**
     * Creates the receiver and registers it for op 1007; nothing is handled until this has run.
     */
    public void init(Context context) {
        listener = new MessageReceiver();
        // 1007: op code of the laser log-upload task messages
        BbcClientManager.registerReceiver(1007, listener);
    }

    @VisibleForTesting
    private LaserBody parseBody(String message) {
        try {
            final LaserBody body = JSON.parseObject(message, LaserBody.class);
            if (TextUtils.isEmpty(body.date)) {
                return null;
            }
            return body;
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    private void uploadLog(LaserBody body) {
        if (NetworkMonitor.getInstance().isOnlineNetwork()) {
            BLog.d("LaserClient", "laser task begin " + body.date);
            LaserReporter reporter = new LaserReporter();
            // A non-numeric or empty taskid cannot be reported, so the task is logged and dropped.
            int taskId;
            try {
                taskId = Integer.valueOf(body.taskid);
            } catch (NumberFormatException e) {
                BLog.e("LaserClient", "invalid taskid " + body.taskid);
                return;
            }
            // status stays -2 and url stays empty unless every step succeeds. For example, a
            // response with code 0 and data {url: u} leads to report(taskId, 3, u).
            int status = -2;
            String url = "";
            // Each return inside this try still runs the finally block. A missing archive, an
            // empty upload result or a nonzero code is therefore reported as status -2 with an
            // empty url.
            try {
                File file = BLog.zippingLogFiles(17, null);
                if (file == null || !file.exists() || !file.isFile()) {
                    BLog.d("LaserClient", "file failed");
                    return;
                }
                String result = FeedbackHelper.uploadFeedbackFile(file.getAbsolutePath());
                if (TextUtils.isEmpty(result)) {
                    BLog.d("LaserClient", "upload failed");
                    return;
                }
                // A result that is not a JSON object throws here and is handled by the catch
                // below.
                JSONObject upload = JSON.parseObject(result);
                int code = upload.getIntValue("code");
                JSONObject data = upload.getJSONObject("data");
                if (code != 0 || data == null) {
                    BLog.d("LaserClient", "get url failed");
                    return;
                }
                // If data has no url key, url becomes null but status is still set to 3.
                url = data.getString("url");
                status = 3;
                BLog.d("LaserClient", "success.");
            } catch (Exception e) {
                BLog.e("LaserClient", "doUploadTask fail, taskid=" + taskId);
                ErrorReporter2.report(e);
            } finally {
                reporter.report(taskId, status, url);
            }
        }
    }

    /**
     * Non-static inner class, so it can call the enclosing client's parseBody and uploadLog.
     */
    class MessageReceiver implements MessageListener {

        @Override
        public void onMessage(@NotNull OpMessage msg) {
            // Messages of any other type, or with any other op, are ignored even though the
            // receiver is registered only for 1007.
            if (!(msg instanceof JsonOpMessage) || msg.getOp() != 1007) {
                return;
            }

            JsonOpMessage message = (JsonOpMessage) msg;
            // The JSON body is turned into text with toString and then parsed into a LaserBody.
            final LaserBody body = parseBody(message.getJsonBody().toString());
            if (body == null) {
                BLog.e("LaserClient", "parse body error");
                return;
            }
            // The upload runs on the background executor instead of inside onMessage.
            Task.BACKGROUND_EXECUTOR.execute(() -> uploadLog(body));
        }
    }
}
